package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * An object (or a folder placeholder whose key ends with "/") in a bucket: its key, size, date,
 * storage class and metadata, and the data stream of an upload or a download.
 */
public class S3Object {

	public String key = null;
	public String bucketName = null;
	/**
	 * Zero until a listing, download or upload sets it; an upload sets it to the size of the data
	 * sent, compressed or not.
	 */
	public long contentLength = 0;
	public Date lastModified = null;
	public String contentType = null;
	/** "gzip" when the data is stored compressed. */
	public String contentEncoding = null;
	public String storageClass = null;
	/** The user metadata (names without the x-amz-meta- prefix). */
	public Map metadata = new HashMap();
	public InputStream dataInputStream = null;

	public S3Object(String key) {
		this.key = key;
	}

	/**
	 * A null bucket leaves bucketName null.
	 */
	public S3Object(S3Bucket bucket, String key) {
		this.key = key;
		if (bucket != null)
			this.bucketName = bucket.name;
	}

	public final long getContentLength() {
		return contentLength;
	}

	public final Date getLastModifiedDate() {
		return lastModified;
	}

	public final void setStorageClass(String storageClass) {
		this.storageClass = storageClass;
	}

	/**
	 * Hands out the object's own stream, so reading it consumes the data for every holder of this
	 * object.
	 */
	public final InputStream getDataInputStream() throws IOException {
		return dataInputStream;
	}

	@Override
	public String toString() {
		return key;
	}
}
