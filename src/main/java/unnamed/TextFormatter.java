package unnamed;

import resources.bundle.StringUtil;

/**
 * Names of the X.509 extended key usages (RFC 5280), by object identifier.
 */
public final class TextFormatter {
	private TextFormatter() {
	}

//	the name of the usage, or null when the identifier is unknown
	public static String format(String oid) {
		// The literal is tested first, so a null oid matches nothing and yields null. The names
		// pass through tran for translation.
		if ("1.3.6.1.5.5.7.3.1".equals(oid)) return StringUtil.tran("Server Authentication");
		if ("1.3.6.1.5.5.7.3.2".equals(oid)) return StringUtil.tran("Client Authentication");
		if ("1.3.6.1.5.5.7.3.3".equals(oid)) return StringUtil.tran("Code Signing");
		if ("1.3.6.1.5.5.7.3.4".equals(oid)) return StringUtil.tran("Email Protection");
		if ("1.3.6.1.5.5.7.3.5".equals(oid)) return StringUtil.tran("IP Security End System");
		if ("1.3.6.1.5.5.7.3.6".equals(oid)) return StringUtil.tran("IP Security Tunnel");
		if ("1.3.6.1.5.5.7.3.7".equals(oid)) return StringUtil.tran("IP Security User");
		if ("1.3.6.1.5.5.7.3.8".equals(oid)) return StringUtil.tran("Time Stamping");
		if ("1.3.6.1.5.5.7.3.9".equals(oid)) return StringUtil.tran("OCSP Signing");
		// This identifier lies outside the 1.3.6.1.5.5.7.3 arc of the entries above, so it needs
		// its own test.
		if ("2.5.29.37.0".equals(oid)) return StringUtil.tran("Any Extended Key Usage");
		return null;
	}
}
