package unnamed;

import org.jets3t.service.Jets3tProperties;

/**
 * Builds the properties a storage service starts from. The endpoint, its ports and the scheme
 * are set later from the site (see RestS3Service).
 */
public final class ProtocolResolver {

	private ProtocolResolver() {
	}

	public static Jets3tProperties resolve(ProtocolType type) {
		Jets3tProperties props = new Jets3tProperties();
		// Only the https-only flag is set here; HTTPS gives "true" and HTTP "false".
		props.setProperty("s3service.https-only", String.valueOf(type.secure));
		return props;
	}
}
