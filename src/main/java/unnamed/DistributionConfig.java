package unnamed;

/**
 * The configuration of a CloudFront distribution as the service last sent it.
 */
public class DistributionConfig {

	/** The DNS name of the origin, e.g. "bucket.s3.amazonaws.com". */
	public String origin = null;
	/** "origin-access-identity/cloudfront/ID", or null. */
	public String originAccessIdentity = null;
	/**
	 * Kept from the loaded config, since save changes only the fields the dialog shows.
	 */
	public String callerReference = null;
	/**
	 * Empty, not null, when there are none.
	 */
	public String[] cnames = new String[0];
	public String comment = null;
	public boolean enabled = false;
	/** The host of the bucket the access log goes to, or null when logging is off. */
	public String loggingBucket = null;
	/**
	 * Read only alongside loggingBucket; the edit dialog sets both to null together when logging
	 * is off.
	 */
	public String loggingPrefix = null;
	/** AWS account numbers allowed to sign URLs; "Self" stands for the owner's account. */
	public String[] trustedSigners = new String[0];
}
