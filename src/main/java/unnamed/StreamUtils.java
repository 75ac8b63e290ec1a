package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Stream helpers: copying a stream to the end, and closing without an error.
 */
public final class StreamUtils {
	private StreamUtils() {
	}

	/**
	 * Copies to the end of in and returns the byte count as a long, so sizes past 2 GB fit.
	 */
	public static long copyStream(InputStream in, OutputStream out) throws IOException {
		return IOUtils.copyLarge(in, out);
	}

	/**
	 * Close errors are swallowed, and a null stream is ignored.
	 */
	public static void closeStream(Closeable stream) {
		IOUtils.closeQuietly(stream);
	}
}
