package unnamed;

import java.util.Date;
import java.util.Map;

/**
 * A CloudFront download distribution as the service lists it; TarFileEntry is the streaming kind.
 */
public class CloudFrontDistribution {

	public String id = null;
	public String status = null;
	public Date lastModified = null;
	public String domainName = null;
	/** The DNS name of the origin, e.g. "bucket.s3.amazonaws.com". */
	public String origin = null;
	/** The name of the origin bucket, taken from the origin. */
	public String originBucket = null;
	/**
	 * The first constructor stores whatever array it is given, null included.
	 */
	public String[] cnames = new String[0];
	public String comment = null;
	public boolean enabled = false;

	public CloudFrontDistribution(String id, String status, Date lastModified, String domainName,
			String origin, String[] cnames, String comment, boolean enabled) {
		this.id = id;
		this.status = status;
		this.lastModified = lastModified;
		this.domainName = domainName;
		this.origin = origin;
		// The bucket name comes from the origin's host with an empty path; a null origin leaves it
		// null.
		this.originBucket = origin == null ? null : new BucketLocation(origin, "").getBucketName();
		this.cnames = cnames;
		this.comment = comment;
		this.enabled = enabled;
	}

	/** A distribution as a create or update answers it: its summary fields are in its config. */
	public CloudFrontDistribution(String id, String status, Date lastModified, String domainName,
			Map activeTrustedSigners, DistributionConfig config) {
		// activeTrustedSigners is not kept, and config must not be null.
		this(id, status, lastModified, domainName, config.origin, config.cnames, config.comment, config.enabled);
	}

	public final String getId() {
		return id;
	}

	/** The origin bucket's name, under which the site's bucket icons find the distribution. */
	public final String getName() {
		return originBucket;
	}

	public final boolean isStreaming() {
		// Streaming is decided by the subclass alone, not by any field.
		return this instanceof TarFileEntry;
	}

	public String toString() {
		return domainName + " (" + id + ", " + origin + ")";
	}
}
