package unnamed;

/**
 * The access key and secret key of an S3 account, in the form the storage library signs with.
 */
public class AWSCredentials extends org.jets3t.service.security.AWSCredentials {

	public AWSCredentials(String accessKey, String secretKey) {
		// Both keys go straight to the jets3t class; nothing is checked here.
		super(accessKey, secretKey);
	}
}
