package unnamed;

import java.io.IOException;

public final class ByteMatrixReader extends ArrayReaderBase {

    public ByteMatrixReader(final ImageConfig cfg) {
        super(cfg);
    }

    @Override
    public final void readBlocks(final RenderTarget target) throws IOException {

//Calculate the block size
        final int blockSize = blockSize(this.getCols(), 8);

//For each row...
        for (int row = 0; row < this.getRows(); row++) {

//Read the next row in
            final byte[] buf = target.read(blockSize, null);

//Copy the row over to the array, last row first
            for (int i = 0, k = (this.getRows() - row - 1) * this.getCols(); i < this.getCols(); i++) {
                // Rows are stored bottom-up. With 4 rows and 10 columns, input row 0 fills indexes
                // 30 to 39. Bytes are masked to 0..255.
                this.data[k++] = ((int) buf[i]) & 0xff;
            }

        }

    }

}
