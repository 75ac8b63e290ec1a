package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Makes the objects of S3 uploads and the file writers of S3 downloads.
 */
public final class S3TransferFactory {

	private S3TransferFactory() {
	}

	/**
	 * The writer of a download to a file: it inflates gzip-encoded data when unzip is set.
	 * Encrypted data is not supported: decrypt and password are ignored, no cipher is used.
	 */
	public static ObjectFileWriter open(S3Object object, File file, boolean unzip, boolean decrypt, String password) {
		// Only data stored with the gzip encoding is inflated; with unzip set, any other data is
		// written as it is.
		boolean gzipped = unzip && "gzip".equalsIgnoreCase(object.contentEncoding);
		return new ObjectFileWriter(object, file, gzipped, null);
	}

	/**
	 * The object of an upload of a file under a key; with gzip its data is compressed (in a
	 * temporary file) and stored with the gzip content encoding. Reading the data reports to the
	 * monitor and stops with UserCanceledException once it is cancelled.
	 */
	public static S3Object open(String key, FileEntry3 file, boolean encrypt, String password, boolean gzip,
			final TransferProgress monitor) throws IOException {
		S3Object object = new S3Object(key);
		InputStream in = file.openInput();
		long length = file.getSize();
		if (gzip) {
			// The compressed copy goes to a temporary file so its length is known before the
			// upload starts; the file is deleted when the JVM exits.
			File tmp = File.createTempFile("s3up", ".gz");
			tmp.deleteOnExit();
			OutputStream out = new GZIPOutputStream(new FileOutputStream(tmp));
			try {
				byte[] buf = new byte[TransferConstants.BUFFER_SIZE];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
			} finally {
				// Both streams close even when the copy fails; closing the gzip stream writes its
				// trailer, so the file's length is read only after this.
				in.close();
				out.close();
			}
			in = new FileInputStream(tmp);
			length = tmp.length();
			object.contentEncoding = "gzip";
		}
		object.contentLength = length;
		// With a monitor, each read first checks for cancel, then reports the running total; e.g.
		// three reads of 8192 bytes report 8192, 16384 and 24576.
		object.dataInputStream = monitor == null ? in : new FilterInputStream(in) {
			private long count = 0;

			public int read() throws IOException {
				// The single-byte read goes through the block read, so it is counted and can be
				// cancelled too; the byte comes back as 0 to 255.
				byte[] b = new byte[1];
				return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				if (monitor.isCanceled())
					throw new IOException("User Canceled");
				int n = super.read(b, off, len);
				if (n > 0) {
					count += n;
					monitor.updateProgress(count);
				}
				return n;
			}
		};
		return object;
	}
}
