package unnamed;

public abstract class PixelBuffer extends ImageHandler {
    public int[] pixels;

    public PixelBuffer(ImageConfig config) {
        super(config);
        pixels = new int[getWidth() * getFittedSize()];
    }
}
