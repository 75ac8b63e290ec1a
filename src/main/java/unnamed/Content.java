package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of a request: its type, its length (-1 when unknown) and how it is written.
 */
public interface Content {
	/**
	 * Whether writeTo may be called more than once for one body.
	 */
	public boolean isRepeatable();

	public String getContentType();

	public void writeTo(OutputStream out) throws IOException;

	public long getContentLength();
}
