package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * One image of an .ico file: its bitmap header (width, height counting the colour and mask
 * bitmaps together, bits per pixel), its colour table and its bitmap bytes; or a PNG-coded
 * image, which newer icons hold.
 */
public final class ImageConfig {
	public int width;
	public int height;
	public int bitCount;
	/** The colour table, one ARGB value an entry. */
	public Palette frames = new Palette(new int[0]);
	/** The image's bytes, from the bitmap header on. */
	public final byte[] data;
	/** Where the colour bitmap starts in data. */
	public int bitmapOffset;

	/** The colour table of an image of 1, 4 or 8 bits a pixel. */
	public static final class Palette {
		public final int[] colors;

		public Palette(int[] colors) {
			this.colors = colors;
		}

		public int count() {
			return colors.length;
		}
	}

	public ImageConfig(byte[] data) throws IOException {
		this.data = data;
		if (isPng())
			return;
		RenderTarget in = new RenderTarget(data, 0);
		int headerSize = in.readInt();
		width = in.readInt();
		// Counts the colour and mask bitmaps together, so a 32x32 icon gives 64.
		height = in.readInt();
		in.readUnsignedShort(); // planes
		bitCount = in.readUnsignedShort();
		int compression = in.readInt();
		in.readInt(); // image size
		in.readInt(); // pixels per metre, x
		in.readInt(); // pixels per metre, y
		int colorsUsed = in.readInt();
		if (compression != 0)
			throw new IOException("compressed icon bitmaps are not supported");
		// Jumps to the declared header size, so a header longer than the fields read here is
		// skipped whole.
		in.position = headerSize;
		if (bitCount <= 8) {
			// A count of 0 means a full table: 16 entries for 4 bits, 256 for 8.
			int[] colors = new int[colorsUsed > 0 ? colorsUsed : 1 << bitCount];
			for (int i = 0; i < colors.length; i++) {
				byte[] bgr = in.readBytes(4, null);
				// Entries are blue, green, red, unused. Bytes 10 20 30 00 give 0xff302010, always
				// opaque.
				colors[i] = 0xff000000 | (bgr[2] & 0xff) << 16 | (bgr[1] & 0xff) << 8 | (bgr[0] & 0xff);
			}
			frames = new Palette(colors);
		}
		// With 24 or 32 bits there is no table, so the bitmap follows the header directly.
		bitmapOffset = in.position;
	}

	public final boolean isPng() {
		// Checks the first four bytes of the PNG signature; a PNG image never carries a bitmap
		// header.
		return data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
	}

	/**
	 * Decodes the image: 1, 4 and 8 bits a pixel through the colour table, 24 and 32 bits
	 * directly; the mask bitmap that follows makes its pixels transparent (32 bits carry their
	 * own alpha).
	 */
	public final BufferedImage toImage() {
		try {
			if (isPng())
				return ImageIO.read(new ByteArrayInputStream(data));
			RenderTarget in = new RenderTarget(data, bitmapOffset);
			PixelBuffer colors = null;
			BufferedImage image;
			int[] argb;
			if (bitCount == 1)
				colors = new BitPlaneDecoder(this);
			else if (bitCount == 4)
				colors = new NibbleDecoder(this);
			else if (bitCount == 8)
				colors = new ByteMatrixReader(this);
			else if (bitCount != 24 && bitCount != 32)
				throw new IllegalArgumentException("unsupported bits per pixel: " + bitCount);
			if (colors != null) {
				colors.render(in);
				image = colors.createImage();
				argb = new int[colors.pixels.length];
				for (int i = 0; i < argb.length; i++)
					argb[i] = frames.colors[colors.pixels[i]];
			} else {
				// This decoder is used only for the size and the empty image; the pixels are read
				// below.
				BitPlaneDecoder size = new BitPlaneDecoder(this);
				image = size.createImage();
				argb = readTrueColor(in, size.getWidth(), size.getHeight());
			}
			// the mask bitmap: 1 marks a transparent pixel
			if (bitCount != 32 && in.position < data.length) {
				BitPlaneDecoder mask = new BitPlaneDecoder(this);
				mask.render(in);
				for (int i = 0; i < argb.length; i++)
					if (mask.pixels[i] != 0)
						argb[i] = 0;
			}
			image.setRGB(0, 0, image.getWidth(), image.getHeight(), argb, 0, image.getWidth());
			return image;
		} catch (IOException e) {
			// Read errors come out unchecked, the same as an unsupported bit count.
			throw new IllegalArgumentException("broken icon image: " + e.getMessage());
		}
	}

	/** 24-bit rows (blue, green, red) or 32-bit rows (blue, green, red, alpha), bottom-up. */
	private int[] readTrueColor(RenderTarget in, int w, int h) throws IOException {
		// 3 bytes a pixel for 24 bits, 4 for 32.
		int bytes = bitCount / 8;
		int[] argb = new int[w * h];
		for (int row = 0; row < h; row++) {
			byte[] line = in.readBytes(PixelBuffer.bytesPerLine(w, bitCount), null);
			// Rows are stored bottom-up: with w = h = 16, the first row read fills the image from
			// index 240.
			for (int x = 0, k = (h - 1 - row) * w; x < w; x++) {
				int p = x * bytes;
				// 24-bit pixels are opaque.
				int alpha = bytes == 4 ? line[p + 3] & 0xff : 0xff;
				argb[k++] = alpha << 24 | (line[p + 2] & 0xff) << 16 | (line[p + 1] & 0xff) << 8 | (line[p] & 0xff);
			}
		}
		return argb;
	}

	public String toString() {
		// Halved because the header height counts both bitmaps.
		return isPng() ? "PNG image" : width + "x" + height / 2 + ", " + bitCount + " bits";
	}
}
