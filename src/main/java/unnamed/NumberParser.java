package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers for the option strings ("key=value,key=value") and paths: parsing values with a
 * default, quoting a value, telling absolute paths, and a simple timer for debug output.
 */
public final class NumberParser {
	private static Log log = LogFactory.getLog(NumberParser.class);

//	start of the last timed run
	private static long timerStart = 0;

	private NumberParser() {
	}

	public static int parseInt(String value, int defaultValue) {
		try {
			// Surrounding spaces are ignored (" 42 " gives 42). Null, blank or non-numeric input
			// gives the default, since any exception is caught.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long parseLong(String value, long defaultValue) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static short parseShort(String value, short defaultValue) {
		// Values outside -32768 to 32767 also give the default.
		try {
			return Short.parseShort(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Option strings write flags as "T" or "F"; "true" and "false" are read too.
	 */
	public static boolean parseBoolean(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		value = value.trim();
		// Case does not matter: "t", "TRUE" and " F " are all read. Anything else, such as "yes"
		// or "1", gives the default.
		if (value.equalsIgnoreCase("T") || value.equalsIgnoreCase("true")) {
			return true;
		}
		if (value.equalsIgnoreCase("F") || value.equalsIgnoreCase("false")) {
			return false;
		}
		return defaultValue;
	}

	public static String parseString(String value, String defaultValue) {
		// Only null takes the default; empty text is returned as it is.
		return value == null ? defaultValue : value;
	}

	/**
	 * Quotes a value for an option string: the value is put in double quotes and each quote in it
	 * is doubled, the form TransferTask.create reads back, so commas may appear in the value.
	 */
	public static String encodeValue(String value) {
		StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"') {
				// Example: a"b,c becomes "a""b,c".
				sb.append('"');
			}
			sb.append(c);
		}
		return sb.append('"').toString();
	}

	/**
	 * A path is absolute when it starts at a root ("/" or "\") or with a drive letter ("C:").
	 */
	public static boolean isAbsolute(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		char c = path.charAt(0);
		// "C:foo" counts as absolute too, because only the drive prefix is checked.
		return c == '/' || c == '\\' || hasPrefix(path);
	}

	/**
	 * Whether the path begins with a drive letter and a colon, such as "C:".
	 */
	public static boolean hasPrefix(String path) {
		// Character.isLetter accepts any Unicode letter, not only A to Z.
		return path != null && path.length() >= 2 && path.charAt(1) == ':'
			&& Character.isLetter(path.charAt(0));
	}

	/**
	 * Splits at the first separator: "C:\a\b" gives "C:" and "a\b"; without a separator the
	 * second part is empty.
	 */
	public static String[] splitOnce(String source, char separator) {
		int i = source.indexOf(separator);
		if (i < 0) {
			return new String[] { source, "" };
		}
		// Example: "a=b=c" split at '=' gives "a" and "b=c".
		return new String[] { source.substring(0, i), source.substring(i + 1) };
	}

	/**
	 * The path of the entry below the root, without a leading separator; the entry's name when it
	 * is not below the root.
	 */
	public static String relativize(FileEntry3 root, FileEntry3 entry) {
		String rootPath = root.getPath();
		String path = entry.getPath();
		if (rootPath == null || path == null || !path.startsWith(rootPath)) {
			// An entry whose path equals the root's gives an empty string, not its name.
			return entry.getName();
		}
		String relative = path.substring(rootPath.length());
		// Strips every leading separator of either kind: root "/a" with "/a//b" gives "b".
		while (relative.length() > 0 && (relative.charAt(0) == '/' || relative.charAt(0) == '\\')) {
			relative = relative.substring(1);
		}
		return relative;
	}

	/**
	 * Copies the content of one file to another; false when it fails.
	 */
	public static boolean copyFile(FileEntry3 from, FileEntry3 to) {
		InputStream in = null;
		OutputStream out = null;
		// If opening fails, in or out may still be null when the finally block closes them.
		try {
			in = from.openInput();
			out = to.openOutput();
			StreamUtils.copyStream(in, out);
			return true;
		} catch (Exception e) {
			// Failures are logged and reported as false, never thrown.
			log.error("Failed to copy " + from + " to " + to + ": " + e.getMessage());
			return false;
		} finally {
			StreamUtils.closeStream(in);
			StreamUtils.closeStream(out);
		}
	}

	public static void startTimer() {
		timerStart = System.currentTimeMillis();
	}

//	milliseconds since the last startTimer
	public static long elapsedTime() {
		// Before any startTimer this counts from the epoch, since timerStart starts at 0. A clock
		// change between the calls skews the result.
		return System.currentTimeMillis() - timerStart;
	}
}
