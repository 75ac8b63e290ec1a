/*
 * Builds small .ico files in memory, writes each to a temporary favicon.ico, and reads it back
 * through IcoFile and its first ImageConfig to compare the 2x2 pixels. Palette images take colours
 * from the palette and transparency from the AND mask; a 32-bit image keeps its own alpha, and a
 * PNG entry is decoded as a PNG.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Site favicons: .ico files written here (4, 8 and 32 bits a pixel, and PNG inside) decode through
 * IcoFile and the tree's bitmap decoders to the pixels put in.
 */
class IconTest {

	@TempDir
	Path dir;

	/** A one-image .ico of 2x2 pixels: bitmap header, colour table, colour rows and mask rows (bottom row first). */
	static byte[] ico(int bits, int[] palette, byte[] rows, byte[] mask) {
		int size = 40 + palette.length * 4 + rows.length + mask.length;
		// The 6-byte icon header and one 16-byte directory entry come before the bitmap, which is
		// why the offset written below is 22.
		ByteBuffer b = ByteBuffer.allocate(6 + 16 + size).order(ByteOrder.LITTLE_ENDIAN);
		// Reserved 0, type 1 for icon, and one image.
		b.putShort((short) 0).putShort((short) 1).putShort((short) 1);
		// Width 2, height 2, colour count 0, reserved 0, 1 plane, the bit depth, the bitmap size
		// and its offset 22.
		b.put((byte) 2).put((byte) 2).put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) bits).putInt(size).putInt(22);
		// BITMAPINFOHEADER with height 4, twice the real height to count the mask. The
		// colours-used field is set to the palette length.
		b.putInt(40).putInt(2).putInt(4).putShort((short) 1).putShort((short) bits).putInt(0).putInt(0).putInt(0).putInt(0).putInt(palette.length).putInt(0);
		// Each palette entry is written blue, green, red, then a zero byte, so 0xff0000 gives red.
		for (int c : palette)
			b.put((byte) c).put((byte) (c >> 8)).put((byte) (c >> 16)).put((byte) 0);
		b.put(rows).put(mask);
		return b.array();
	}

	/**
	 * IcoFile reads from a path, so the bytes go to a file first; exactly one image must come
	 * back.
	 */
	BufferedImage decode(byte[] data) throws IOException {
		File f = new File(dir.toFile(), "favicon.ico");
		Files.write(f.toPath(), data);
		IcoFile ico = new IcoFile(f.getAbsolutePath());
		assertEquals(1, ico.images.size());
		return ((ImageConfig) ico.images.get(0)).toImage();
	}

	/**
	 * Colours are compared as hex strings, so a failure shows readable ARGB values.
	 */
	static void assertPixels(BufferedImage img, int topLeft, int topRight, int bottomLeft, int bottomRight) {
		assertEquals(2, img.getWidth());
		assertEquals(2, img.getHeight());
		assertEquals(Integer.toHexString(topLeft), Integer.toHexString(img.getRGB(0, 0)));
		assertEquals(Integer.toHexString(topRight), Integer.toHexString(img.getRGB(1, 0)));
		assertEquals(Integer.toHexString(bottomLeft), Integer.toHexString(img.getRGB(0, 1)));
		assertEquals(Integer.toHexString(bottomRight), Integer.toHexString(img.getRGB(1, 1)));
	}

	// mask rows, bottom first: the bottom-right pixel is transparent
	static final byte[] MASK = { 0x40, 0, 0, 0, 0, 0, 0, 0 };

	@Test
	void fourBitIconDecodesThroughThePaletteAndMask() throws Exception {
		int[] palette = new int[16];
		palette[1] = 0xff0000;
		palette[2] = 0x00ff00;
		palette[3] = 0x0000ff;
		// bottom row 3,0 then top row 1,2; each row padded to 4 bytes
		byte[] rows = { 0x30, 0, 0, 0, 0x12, 0, 0, 0 };
		// Row 0x30 at the bottom gives indices 3 and 0, and row 0x12 at the top gives 1 and 2.
		// Colours come out opaque, and the masked index 0 becomes 0.
		assertPixels(decode(ico(4, palette, rows, MASK)), 0xffff0000, 0xff00ff00, 0xff0000ff, 0);
	}

	@Test
	void eightBitIconDecodesThroughThePaletteAndMask() throws Exception {
		int[] palette = new int[256];
		palette[200] = 0x123456;
		palette[7] = 0xabcdef;
		palette[255] = 0xffffff;
		// The bottom row 255,0 gives white and the masked pixel; the top row 200,7 gives the two
		// other palette colours.
		byte[] rows = { (byte) 255, 0, 0, 0, (byte) 200, 7, 0, 0 };
		assertPixels(decode(ico(8, palette, rows, MASK)), 0xff123456, 0xffabcdef, 0xffffffff, 0);
	}

	@Test
	void thirtyTwoBitIconKeepsItsOwnAlpha() throws Exception {
		// blue, green, red, alpha; bottom row first
		byte[] rows = { 1, 2, 3, (byte) 0xff, 4, 5, 6, (byte) 0x80, 7, 8, 9, (byte) 0xff, 10, 11, 12, 0 };
		// Bottom-right bytes 4,5,6,0x80 give 0x80060504 although MASK sets that pixel, so 32-bit
		// alpha wins over the mask.
		assertPixels(decode(ico(32, new int[0], rows, MASK)), 0xff090807, 0x000c0b0a, 0xff030201, 0x80060504);
	}

	@Test
	void pngInsideAnIconIsRead() throws Exception {
		BufferedImage src = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		src.setRGB(0, 0, 0xff112233);
		src.setRGB(1, 1, 0x80445566);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(src, "png", png);
		byte[] p = png.toByteArray();
		// The directory entry points at offset 22, where the PNG bytes start directly.
		ByteBuffer b = ByteBuffer.allocate(22 + p.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0).putShort((short) 1).putShort((short) 1);
		b.put((byte) 2).put((byte) 2).put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 32).putInt(p.length).putInt(22);
		b.put(p);
		// Pixels the source never set stay 0 in TYPE_INT_ARGB.
		assertPixels(decode(b.array()), 0xff112233, 0, 0, 0x80445566);
	}

	@Test
	void aFileThatIsNotAnIconIsRefused() throws Exception {
		File f = new File(dir.toFile(), "favicon.ico");
		Files.write(f.toPath(), "<html>not found</html>".getBytes("US-ASCII"));
		// HTML bytes have no icon header, so the constructor throws an IOException.
		assertThrows(IOException.class, () -> new IcoFile(f.getAbsolutePath()));
	}
}
