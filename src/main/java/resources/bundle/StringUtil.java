package resources.bundle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates the text shown to the user through the string bundle resources/bundle/strings (for the
 * default locale, which start-up sets from the options).
 */
public final class StringUtil {
	private StringUtil() {
	}

	/** The bundle's text for the key, or the key itself when the bundle has none. */
	public static String tran(String key) {
		try {
			// A missing bundle also throws MissingResourceException, so then every key is shown as
			// itself.
			return ResourceBundle.getBundle("resources/bundle/strings").getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
