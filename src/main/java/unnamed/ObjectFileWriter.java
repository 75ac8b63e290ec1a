/*
 * Opens the output file for a stored object, creating any missing parent directories, and
 * truncates it unless append was set first. When gzipped, the stream is wrapped for inflation;
 * when a cipher is given, it is wrapped again on the outside, so writes are decrypted, then
 * inflated, and then reach the file.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes stored object to file.
 */
public class ObjectFileWriter {

	private static final Log log = LogFactory.getLog(ObjectFileWriter.class);

	private S3Object storedObject = null;
	private File file = null;
	public boolean gzipped = false;
	private StreamCipher cipher = null;
	public boolean append = false;

	public ObjectFileWriter(S3Object object, File file, boolean gzipped,
			StreamCipher cipher) {
		this.storedObject = object;
		this.file = file;
		this.gzipped = gzipped;
		this.cipher = cipher;
	}
	
	public final OutputStream openStream() throws Exception {
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file, append);
		if (gzipped) {
			log.debug("Inflating gzipped data for object: " + storedObject.key);
			out = new InflatingStream(out);
		}
		if (cipher != null) {
			log.debug("Decrypting encrypted data for object: " + storedObject.key);
			out = cipher.wrapOutputStream(out);
		}
		return out;
	}
	
}
