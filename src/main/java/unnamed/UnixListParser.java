/*
 * Turns one UNIX-style listing line into a FileEntry. A FileEntryParser made by ParserFactory from
 * the constructor argument yields a FileEntry2; its name is stripped of ANSI colour codes, and its
 * type and permission bits become a flag string. The constructor rethrows the factory's
 * AppRuntimeException as an FtpException with the same message.
 */
package unnamed;

import java.text.ParseException;
import java.util.Locale;

/**
 * Generic parser for UNIX style listings.
 */

public final class UnixListParser extends ValueParser
{
	/**
	 * ESC followed by '[' opens an ANSI escape sequence, such as a terminal colour code.
	 */
	public static final byte[] ansiPrefixBytes = { 0x1b, '[' };
	public static final String ansiPrefix      = new String(ansiPrefixBytes);

	private ParserFactory listParser;
	private FileEntryParser parseTree;

	public UnixListParser(String param) throws FtpException {

		this.listParser = new ParserFactory();
		parseTree = null;

		try {
			parseTree = listParser.createParser(param);
		}
		catch (AppRuntimeException e) {
			throw new FtpException(e.getMessage());
		}
	}

	@Override
	public final void setLocale(Locale locale) {
	}

	/*
	 * parses a FileEntry from a server line.
	 *
	 * @return the FileEntry parsed.
	 */
	@Override
	public final FileEntry parse(String line) throws ParseException {
		// Covers a factory that returned null rather than throwing.
		if(parseTree == null) {
			throw new ParseException("Parser has not been initialized", 0);
		}

		FileEntry2 u = null;
		// A line the tree cannot parse yields null, not an exception.
		if ((u = parseTree.parse(line)) == null) {
			return null;
		}

		int type = 1;
		String flag = "";
		if (u.isDirectory()) {
			type = 1;
			flag = "-";
		}
		if (u.isFile()) {
			type = 2;
			flag = "d";
		}
		if (u.isLink()) {
			type = 3;
			flag = "l";
		}

		// strip ANSI color sequences from the name
		String s = u.name;
		int indexOf = 0, indexEnd = 0;
		// Keeps the text between the first 'm' after ESC[ and the next ESC[, e.g.
		// ESC[01;34mdocsESC[0m becomes docs. With no second ESC[, the rest of the name after the
		// 'm' is kept.
		if ((indexOf = s.indexOf(ansiPrefix)) >= 0
		    && (indexEnd = s.indexOf("m", indexOf)) >= 0) {

			int ansiPrefixBegin;
			if ((ansiPrefixBegin = s.indexOf(ansiPrefix, indexEnd)) >= 0) {
				s = s.substring(indexEnd+"m".length(), ansiPrefixBegin);
			}
			else {
				s = s.substring(indexEnd+"m".length());
			}
		}

		// A null modification date is passed on as null.
		FileEntry entry = FileEntry.create(1, (short)type, line, s, u.size, u.modified == null ? null : u.modified.getTime());
		// Nine characters follow the type character: read, write and execute for owner, group and
		// public in turn, e.g. rwxr-x---.
		if(u.hasPermission(0, 0)) {
			flag += "r";
		} else {
			flag += "-";
		}
		if(u.hasPermission(0, 1)) {
			flag += "w";
		} else {
			flag += "-";
		}
		if(u.hasPermission(0, 2)) {
			flag += "x";
		} else {
			flag += "-";
		}
		if(u.hasPermission(1, 0)) {
			flag += "r";
		} else {
			flag += "-";
		}
		if(u.hasPermission(1, 1)) {
			flag += "w";
		} else {
			flag += "-";
		}
		if(u.hasPermission(1, 2)) {
			flag += "x";
		} else {
			flag += "-";
		}
		if(u.hasPermission(2, 0)) {
			flag += "r";
		} else {
			flag += "-";
		}
		if(u.hasPermission(2, 1)) {
			flag += "w";
		} else {
			flag += "-";
		}
		if(u.hasPermission(2, 2)) {
			flag += "x";
		} else {
			flag += "-";
		}
		entry.description = u.owner;
		entry.rawPath = u.linkTarget;
		entry.name = flag;
		return entry;
	}
}
