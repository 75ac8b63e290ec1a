/*
 * Holds the caller reference and comment of a CloudFront origin access identity as two public
 * fields, set together by the constructor and written out by toString.
 */
package unnamed;

/**
 * The configuration of a CloudFront origin access identity.
 */
public final class CloudFrontOriginAccessIdentityConfig {

	public String callerReference = null;
	public String comment = null;

	public CloudFrontOriginAccessIdentityConfig(String callerReference, String comment) {
		this.callerReference = callerReference;
		this.comment = comment;
	}

	public final String toString() {
		return "CloudFrontOriginAccessIdentityConfig: callerReference=" + callerReference + ", comment=" + comment;
	}
}
