package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.ChunkedOutputStream;

/**
 * Writes a body in HTTP chunks; finish() writes the closing chunk.
 */
public class ChunkingOutputStream extends ChunkedOutputStream {

	/**
	 * Every write becomes chunk data on out until finish() ends the body.
	 */
	public ChunkingOutputStream(OutputStream out) throws IOException {
		super(out);
	}
}
