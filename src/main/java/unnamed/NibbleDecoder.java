/*
 * Decodes 4-bit pixel data row by row from a render target into the inherited pixels array.
 */
package unnamed;

import java.io.IOException;

public final class NibbleDecoder extends PixelBuffer
{
    public NibbleDecoder(ImageConfig config)
    {
        super(config);
    }
    
    // Two 4-bit values per byte, high nibble first; rows are stored bottom-up.
    @Override
    public final void render(RenderTarget target) throws IOException
    {
        // Each scanline reads the whole row length that bytesPerLine gives for this width at 4
        // bits, so the next row starts at the right byte.
        int entireRowWidth = bytesPerLine(getWidth(), 4);
        for (int scanline = 0; scanline < this.getHeight(); scanline++)
        {
            byte[] byteArray = target.readBytes(entireRowWidth, null);
            int i = 0;
            boolean isUpper = true;
            int value;
            // Scanline 0 fills the bottom row: with width 8 and height 10 it starts writing at
            // index 9 * 8 = 72.
            int valueIndex = (this.getHeight() - scanline - 1) * this.getWidth();
            for (int x = 0; x < this.getWidth(); x++)
            {
                if (isUpper)
                {
                    value = (byteArray[i] & 0xf0) >> 4;
                }
                else
                {
                    value = (byteArray[i] & 0x0f);
                    i++;
                }
                pixels[valueIndex++] = (value & 0xff);
                isUpper = isUpper ? false : true;
            }
        }
    }
}
