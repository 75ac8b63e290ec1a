package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil
{
	/**
	 * close a closeable resource quietly.
	 */
	private static void closeQuietly(OutputStream out) {
		// Any exception from close is swallowed, so callers cannot tell whether the close failed.
		try {
			if (out != null) {
				out.close();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * close a closeable resource quietly.
	 */
	public static final void closeQuietly(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * The values of a command-line option as one string, joined by spaces; null for none.
	 */
	public static String toSingleValue(String[] values) {
		// Example: {"a", "b"} gives "a b". An empty array gives "", which is not the same as null.
		if (values == null)
			return null;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				buffer.append(' ');
			buffer.append(values[i]);
		}
		return buffer.toString();
	}

	/*
	 * Encodes and writes the target configuration.
	 */
	public static void writeConfig(LogConfig log4j, File f, String encoding) {
		OutputStream s = null;
		try {
			// Both argument checks throw an IOException that the catch below turns into a
			// RuntimeException. Every failure therefore reaches the caller unchecked, with the
			// cause attached.
			if (f == null) {
				throw new IOException("Cannot open configuration file");
			}
			if (log4j == null) {
				throw new IOException("Configuration is null.");
			}

			s = new FileOutputStream(f);
			log4j.save(s, encoding);
		}
		catch (Exception e) {
			throw new RuntimeException("Cannot write configuration", e);
		}
		finally {
			// Runs on success and on failure, so the file stream is always closed; a failed close
			// is ignored.
			if (s != null) {
				closeQuietly(s);
			}
		}
	}

	/**
	 * generates a unique file name.
	 *
	 * @param baseName the base file name
	 * @return a unique file
	 */
	public static File uniqueFile(String baseName) {
		File dir = null;
		// Returns null when there is no temp directory, so callers must check for it.
		if ((dir = AppPaths.getTempDir()) == null) {
			return null;
		}

		File unique = new File(dir, baseName);
		int k = 1;

		while (unique.exists()) {
			String fileName = null;

			String extension;
			if ((extension = FileIconProvider.extensionOf(baseName)) == null) {
				fileName = baseName + "(" + k + ")";
			}
			else {
				// Cuts off the extension and the one separator character before it, then puts the
				// counter in front of the extension. With extension "txt", "a.txt" becomes
				// "a(1).txt", then "a(2).txt", and so on.
				fileName = baseName.substring(0, baseName.length() - 1 - extension.length());
				fileName += ("(" + k + ")" + "." + extension);
			}

			unique = new File(dir, fileName);
			// Counts up until a free name is found. The file is not created, so another writer
			// could take the name before the caller uses it.
			k++;
		}

		return unique;
	}
}
