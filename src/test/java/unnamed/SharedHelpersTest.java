package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Small shared helpers as the program's classes call them. */
public class SharedHelpersTest {

	static class TrackedStream extends ByteArrayInputStream {
		boolean closed;
		TrackedStream(byte[] b) { super(b); }
		public void close() throws IOException { closed = true; super.close(); }
	}

	@Test
	void limitedStreamStopsAtItsLimitAndClosesTheWrappedStream() throws Exception {
		TrackedStream wrapped = new TrackedStream(new byte[100]);
		LimitedInputStream in = new LimitedInputStream(wrapped, 10);
		assertEquals(10, in.read(new byte[50], 0, 50));
		assertEquals(-1, in.read());
		in.close();
		assertTrue(wrapped.closed);
		assertThrows(IOException.class, () -> in.read());
	}

	@Test
	void optionValuesKeepCommasAndQuotes() {
		// the form TransferTask.create splits on commas and unquotes
		assertEquals("\"a,b \"\"c\"\"\"", NumberParser.encodeValue("a,b \"c\""));
		assertTrue(NumberParser.parseBoolean("T", false));
		assertFalse(NumberParser.parseBoolean("F", true));
		assertTrue(NumberParser.parseBoolean("x", true));
		assertEquals(21, NumberParser.parseInt("21x", 21));
		assertEquals(2121, NumberParser.parseInt(" 2121 ", 21));
	}

	@Test
	void absolutePathsAndDrivePrefixes() {
		assertTrue(NumberParser.isAbsolute("/pub"));
		assertTrue(NumberParser.isAbsolute("C:\\data"));
		assertFalse(NumberParser.isAbsolute("pub/x"));
		assertFalse(NumberParser.isAbsolute(""));
		assertArrayEquals(new String[] { "C:", "a\\b" }, NumberParser.splitOnce("C:\\a\\b", '\\'));
	}
}
