/*
 * Supplies a request body of known length and content type by copying its stream once into the
 * output that writeTo is given, in BUFFER_SIZE chunks. isRepeatable is false because the stream is
 * read through and never reset.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A request body read once from a stream.
 */
public class StreamEntity implements Content {

	public InputStream input;
	private final long length;
	private final String contentType;

	public StreamEntity(InputStream input, long length, String contentType) {
		this.input = input;
		this.length = length;
		this.contentType = contentType;
	}

	public boolean isRepeatable() {
		return false;
	}

	public String getContentType() {
		return contentType;
	}

	public long getContentLength() {
		return length;
	}

	public void writeTo(OutputStream out) throws IOException {
		byte[] buf = new byte[TransferConstants.BUFFER_SIZE];
		int n;
		while ((n = input.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
