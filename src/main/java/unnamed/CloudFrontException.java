package unnamed;

/**
 * A CloudFront request that failed: the HTTP status, and the error code and message of the
 * service's error document when it sent one.
 */
public class CloudFrontException extends Exception {

	/**
	 * Stays -1 when no HTTP answer came, e.g. on a connection error.
	 */
	public int responseCode = -1;
	public String errorCode = null;
	public String errorMessage = null;

	public CloudFrontException(String message) {
		super(message);
		this.errorMessage = message;
	}

	public CloudFrontException(String message, Throwable cause) {
		super(message, cause);
		this.errorMessage = message;
	}
}
