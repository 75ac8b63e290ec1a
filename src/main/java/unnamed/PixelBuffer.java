package unnamed;

import java.awt.image.BufferedImage;

/**
 * Base of the icon bitmap decoders: one value a pixel, rows top-down, width by the fitted height.
 */
public abstract class PixelBuffer extends ImageHandler {
    public int[] pixels;

    public PixelBuffer(ImageConfig config) {
        super(config);
        // Sized once here. Later changes to the width or fitted size do not resize it.
        pixels = new int[getWidth() * getFittedSize()];
    }

    /**
     * Rows of the image (the fitted size: an icon header counts the colour and mask bitmaps
     * together).
     */
    public final int getHeight() {
        return getFittedSize();
    }

    /**
     * Bytes one stored row takes: rows are padded to whole 32-bit words, e.g. 16 pixels at 4 bits
     * take 8 bytes and 3 pixels at 1 bit take 4.
     */
    public static int bytesPerLine(int width, int bitsPerPixel) {
        return (width * bitsPerPixel + 31) / 32 * 4;
    }

    public BufferedImage createImage() {
        // Creates a blank ARGB image of the buffer's size. The pixels are not copied into it here.
        return new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
    }
}
