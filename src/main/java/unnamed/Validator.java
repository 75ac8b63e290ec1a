package unnamed;

import org.jdom.Verifier;

/**
 * Checks of XML names, identifiers and comment text; each returns the error text, or null when
 * the value is valid.
 */
public final class Validator {
	/**
	 * Static checks only, so there are no instances.
	 */
	private Validator() {
	}

//	comment text
	public static String validate(String text) {
		// Text containing "--" or ending in "-" is rejected, as are characters XML does not allow.
		return Verifier.checkCommentData(text);
	}

	public static String checkName(String name) {
		return Verifier.checkXMLName(name);
	}

	public static String checkPublicId(String publicId) {
		return Verifier.checkPublicID(publicId);
	}

	public static String checkSystemId(String systemId) {
		return Verifier.checkSystemLiteral(systemId);
	}
}
