/*
 * Holds one S3 object version. Key, version id, latest flag, date and owner go to the BaseCookie
 * constructor, while etag, size and storage class are kept here.
 */
package unnamed;

import java.util.Date;

/**
 * Version object for S3.
 */

public final class S3Version extends BaseCookie
{
	private String etag = null;
	private long size = 0;
	private String storageClass = null;

	private S3Version(String key, String versionId, boolean isLatest, Date lastModified, OwnerInfo owner) {
		super(key, versionId, isLatest, lastModified, owner);
	}

	/**
	 * This is the only public constructor. It passes the shared fields through the private one,
	 * then sets the S3-specific ones.
	 */
	public S3Version(String key, String versionId, boolean isLatest, Date lastModified, OwnerInfo owner, String etag, long size, String storageClass) {
		this(key, versionId, isLatest, lastModified, owner);

		this.etag = etag;
		this.size = size;
		this.storageClass = storageClass;
	}

	@Override
	public final String toString() {
		// The inherited name, value, secure, expiryDate and origin fields are printed under the
		// labels key, versionId, isLatest, lastModified and owner.
		return "S3Version [key="          + super.name +
			   ", versionId="     + value +
			   ", isLatest="      + secure +
			   ", lastModified="  + expiryDate +
			   ", owner="         + origin +
			   ", etag="          + etag +
			   ", size="          + size +
			   ", storageClass="  + storageClass + "]";
	}
}
