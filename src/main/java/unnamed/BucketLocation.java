package unnamed;

/**
 * Holds a bucket host and a path; the path defaults to an empty string.
 */
public final class BucketLocation {

	public String host = null;
	public String path = null;

	public BucketLocation() {
		super();
		path = "";
	}

	public BucketLocation(String host, String path) {
		super();
		this.host = host;
		this.path = path;
	}

	public final String getBucketName() {
		// Strips the virtual-host suffix, so "b.s3.amazonaws.com" gives "b"; throws
		// NullPointerException when host is null.
		if (host.endsWith(".s3.amazonaws.com")) {
			return host.substring(0, host.length() - ".s3.amazonaws.com".length());
		}
		return host;
	}
}
