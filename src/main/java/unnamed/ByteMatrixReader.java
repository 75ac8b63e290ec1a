package unnamed;

import java.io.IOException;

public final class ByteMatrixReader extends PixelBuffer {

    public ByteMatrixReader(final ImageConfig cfg) {
        super(cfg);
    }

    @Override
    public final void render(final RenderTarget target) throws IOException {

//Calculate the block size
        final int blockSize = bytesPerLine(getWidth(), 8);

//For each row...
        for (int row = 0; row < this.getHeight(); row++) {

//Read the next row in
            final byte[] buf = target.readBytes(blockSize, null);

//Copy the row over to the array, last row first
            for (int i = 0, k = (this.getHeight() - row - 1) * this.getWidth(); i < this.getWidth(); i++) {
                // Rows are stored bottom-up. With 4 rows and 10 columns, input row 0 fills indexes
                // 30 to 39. Bytes are masked to 0..255.
                this.pixels[k++] = ((int) buf[i]) & 0xff;
            }

        }

    }

}
