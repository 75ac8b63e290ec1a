package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Typed reading of a properties file (options, file associations, the logging configuration).
 * Booleans are stored as "T" and "F". A value that is absent or cannot be read gives the default.
 */
public final class LogConfig extends Properties {

	/** Reads through to the given properties; what is set here is kept (and saved) apart from them. */
	public LogConfig(Properties properties) {
		// Missing keys are looked up in the given properties. store writes only the keys set on
		// this object.
		super(properties);
	}

	public LogConfig(InputStream in) throws IOException {
		load(in);
	}

	public final String getString(String key, String defaultValue) {
		return getProperty(key, defaultValue);
	}

	/** Throws NumberFormatException when the value is absent or not a number. */
	public final int getInt(String key) {
		// An absent key gives null, and parseInt rejects null with NumberFormatException.
		return Integer.parseInt(getProperty(key));
	}

	public final int getInt(String key, int defaultValue) {
		try {
			return getInt(key);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public final int getIntProperty(String key, int defaultValue) {
		return getInt(key, defaultValue);
	}

	public final long getLong(String key, long defaultValue) {
		try {
			// An absent key gives null, which parseLong rejects too, so it takes the default as
			// well.
			return Long.parseLong(getProperty(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public final short getShort(String key, short defaultValue) {
		try {
			// A number outside -32768..32767, such as 40000, also gives the default.
			return Short.parseShort(getProperty(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public final boolean getBoolean(String key, boolean defaultValue) {
		String value = getProperty(key);
		// Only the exact strings "T" and "F" count. "true", "t" or "f" give the default.
		if ("T".equals(value))
			return true;
		if ("F".equals(value))
			return false;
		return defaultValue;
	}
}
