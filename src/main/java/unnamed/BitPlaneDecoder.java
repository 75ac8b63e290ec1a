/*
 * Decodes a 1-bit-per-pixel image into the inherited pixels array, one 0 or 1 value per pixel.
 * Each row is read as bytesPerLine(width, 1) bytes from the source, and the rows arrive bottom row
 * first.
 */
package unnamed;

import java.io.IOException;

public final class BitPlaneDecoder extends PixelBuffer
{

	public BitPlaneDecoder(ImageConfig config)
	{
		super(config);
	}

	@Override
	public final void render(RenderTarget source) throws IOException
	{
		int shift = bytesPerLine(getWidth(), 1);
		for (int i = 0; i < getHeight(); i++)
		{
			byte[] data = source.readBytes(shift, null);
			int index = 0;
			// rows are stored bottom-up
			int avitaPartLines = getHeight() - 1 - i;
			int lineIndex = avitaPartLines * getWidth();
			int mask = 128;
			for (int x = 0; x < getWidth(); x++)
			{
				// Bits are taken from the most significant bit down, so byte 0xA0 yields the
				// pixels 1,0,1,0,0,0,0,0. After the lowest bit the next byte starts.
				pixels[lineIndex++] = ((data[index] & mask) / mask) & 0xff;
				if (mask == 1)
				{
					mask = 128;
					index++;
				} else
				{
					mask = mask >> 1;
				}
			}
		}
	}

}
