/*
 * Turns a key string into a FileEntryParser. The key is first tried as a class name and
 * instantiated by reflection. If no such class exists, the upper-cased key is matched by substring
 * to a built-in parser. For Windows and OS/400 keys the result depends on the systemKey of config,
 * and a parser implementing MessageHandler receives config before it is returned.
 */
package unnamed;

import java.util.Locale;

final
public class ParserFactory {

	private Options config = null;

	/**
	 * Rejects a null key, and every failure is rethrown as AppRuntimeException. For example "UNIX
	 * Type: L8" is not a loadable class, its upper-cased form contains "UNIX", and a UnixParser
	 * results.
	 */
	public final FileEntryParser createParser(String parserKey) {

		FileEntryParser parser;

		if (parserKey == null) {
			throw new AppRuntimeException("Parser key cannot be null");
		}

		Class parserClass = null;

		try {
			parserClass = Class.forName(parserKey);
			parser = (FileEntryParser) parserClass.newInstance();
		} catch (ClassNotFoundException e) {

			try {
				String upcaseKey = null;

				if (null != parserKey) {
					// Locale.ENGLISH keeps upper-casing independent of the default locale; the
					// tests below run in order, so the first match wins.
					upcaseKey = parserKey.toUpperCase(Locale.ENGLISH);
				}
				// determine parser type
				if (upcaseKey.indexOf("UNIX") >= 0
						|| upcaseKey.indexOf("TYPE: L8") >= 0) {
					parser = createUnixParser();
				} else if (upcaseKey.indexOf("VMS") >= 0) {
					parser = createVmsParser();
				} else if (upcaseKey.indexOf("WINDOWS") >= 0) {
					parser = createWindowsParser();
				} else if (upcaseKey.indexOf("OS/2") >= 0) {
					parser = createOs2Parser();
				} else if (upcaseKey.indexOf("OS/400") >= 0
						|| upcaseKey.indexOf("AS/400") >= 0) {
					parser = createOs400Parser();
				} else if (upcaseKey.indexOf("MVS") >= 0) {
					parser = createMvsParser();
				} else if (upcaseKey.indexOf("NETWARE") >= 0) {
					parser = createNetwareParser();
				} else {
					throw new AppRuntimeException("Unknown parser type: "
							+ parserKey);
				}
			} catch (NoClassDefFoundError e2) {
				throw new AppRuntimeException("Error initializing parser", e2);
			}
		} catch (NoClassDefFoundError e) {
			throw new AppRuntimeException("Error initializing parser", e);
		} catch (ClassCastException cce) {
			// Reached when the named class loads but is not a FileEntryParser.
			throw new AppRuntimeException(
					parserClass.getName()
							+ " does not implement the interface "
							+ "org.apache.commons.net.ftp.FTPFileEntryParser.",
					cce);
		} catch (Throwable t) {
			throw new AppRuntimeException("Error initializing parser", t);
		}

		if (parser instanceof MessageHandler) {
			((MessageHandler) parser).handle(config);
		}
		return parser;
	}

	private static FileEntryParser createUnixParser() {
		return new UnixParser();
	}

	private static FileEntryParser createVmsParser() {
		return new VmsParser();
	}

	private static FileEntryParser createNetwareParser() {
		return new NetwareParser();
	}

	private FileEntryParser createWindowsParser() {
		// Only an exact systemKey of "WINDOWS" gives a bare WindowsParser; otherwise it is paired
		// with a UnixParser in a FirstMatchResolver, Windows listed first.
		if (config != null && "WINDOWS".equals((config).systemKey)) {
			return new WindowsParser();
		}

		return new FirstMatchResolver(new FileEntryParser[] { new WindowsParser(),
				new UnixParser() });
	}

	private static FileEntryParser createOs2Parser() {
		return new Os2Parser();
	}

	private FileEntryParser createOs400Parser() {
		if (config != null && "OS/400".equals((config).systemKey)) {
			return new Os400Parser();
		}

		return new FirstMatchResolver(new FileEntryParser[] { new Os400Parser(),
				new UnixParser() });
	}

	/**
	 * MVS keys map to EntryParser.
	 */
	private static FileEntryParser createMvsParser() {
		return new EntryParser();
	}
}
