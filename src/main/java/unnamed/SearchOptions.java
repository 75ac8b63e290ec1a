package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.regex.Pattern;

import resources.bundle.StringUtil;

/**
 * Criteria of a file search, filled by FileSearchDialog; the file model's walk hands each entry it
 * reaches to matches. With no criteria set every file matches.
 */
public class SearchOptions {
	/** The walk goes on; false stops it from visiting anything. */
	public boolean enabled = true;
	/** The roots are on a remote site: attributes are matched as a permission string. */
	public boolean remote = false;
	/** Levels below a root that are visited; 1 visits the root's entries only. */
	public int maxDepth = Integer.MAX_VALUE;

	/** Name pattern: a wildcard (* and ?) or, with regex, a regular expression over the whole name. */
	public String namePattern = "*";
	public boolean regex = false;
	public boolean caseSensitive = false;
	/** Archives (zip, tar ...) are opened as folders and searched too. */
	public boolean archives = false;

	/** Content: files that contain text (or, with textNotContaining, that do not). */
	public boolean containsText = false;
	public String text = null;
	public boolean textCaseSensitive = false;
	public boolean textRegex = false;
	public boolean textNotContaining = false;

	/** Modified not before dateAfter and not after dateBefore; a null bound is open. */
	public boolean dateFilter = false;
	public Date dateBefore = null;
	public Date dateAfter = null;

	/** Size compared with sizeBytes by sizeOperator: 0 =, 1 >, 2 <. */
	public boolean sizeFilter = false;
	public long sizeBytes = 0;
	public int sizeOperator = 0;

	/** Remote: the permission string matches attributeRegex. Local: read-only and/or hidden. */
	public boolean attributesFilter = false;
	public String attributeRegex = null;
	public boolean readOnly = false;
	public boolean hidden = false;

	private Pattern namePatternCompiled = null;
	private Pattern textPatternCompiled = null;
	private Pattern attributePatternCompiled = null;

	/**
	 * Whether the entry meets every criterion that is set. The content is read last, only when the
	 * cheaper tests pass; a file that cannot be read does not match.
	 */
	public boolean matches(FileEntry3 file) {
		String name = file.getName();
		// An entry without a name never matches.
		if (name == null || !matchesName(name)) {
			return false;
		}
		if (dateFilter) {
			Date modified = file.getLastModified();
			// With the date filter on, an entry without a date is left out.
			if (modified == null) {
				return false;
			}
			// Both bounds are inclusive: a date equal to either one passes.
			if (dateAfter != null && modified.before(dateAfter)) {
				return false;
			}
			if (dateBefore != null && modified.after(dateBefore)) {
				return false;
			}
		}
		if (sizeFilter) {
			// A folder has no size of its own to compare.
			if (file.isDirectory()) {
				return false;
			}
			long size = file.getSize();
			// Operator 1 keeps sizes above sizeBytes, 2 below, any other value only equal ones;
			// e.g. sizeBytes 100 with operator 1 drops a file of exactly 100 bytes.
			if (sizeOperator == 1 ? size <= sizeBytes : sizeOperator == 2 ? size >= sizeBytes : size != sizeBytes) {
				return false;
			}
		}
		if (attributesFilter) {
			if (remote) {
				// An empty pattern lets every remote entry pass.
				if (attributeRegex != null && attributeRegex.length() > 0) {
					String permissions = file.getPermissions();
					// Compiled once and kept, so a later change of attributeRegex has no effect on
					// this instance.
					if (attributePatternCompiled == null) {
						attributePatternCompiled = Pattern.compile(attributeRegex);
					}
					// find, not matches: the pattern may hit any part of the permission string.
					if (permissions == null || !attributePatternCompiled.matcher(permissions).find()) {
						return false;
					}
				}
			} else {
				// readOnly keeps only files that cannot be written, hidden only hidden ones; with
				// both set a file must be both.
				if (readOnly && file.canWrite()) {
					return false;
				}
				if (hidden && !file.isHidden()) {
					return false;
				}
			}
		}
		// A null text turns the content test off even with containsText set.
		if (containsText && text != null) {
			if (file.isDirectory()) {
				return false;
			}
			boolean found;
			try {
				found = containsText(file);
			} catch (IOException e) {
				// A file that cannot be read is left out, also when searching for files not
				// containing the text.
				return false;
			}
			// found equal to textNotContaining means the wanted outcome failed: found when looking
			// for absence, or missing when looking for presence.
			if (found == textNotContaining) {
				return false;
			}
		}
		return true;
	}

	private boolean matchesName(String name) {
		if (regex) {
			if (namePatternCompiled == null) {
				// Compiled once on first use; with regex the whole name must match, not just a
				// part.
				namePatternCompiled = Pattern.compile(namePattern, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			}
			return namePatternCompiled.matcher(name).matches();
		}
		if (namePattern == null || namePattern.equals("*")) {
			return true;
		}
		return WildcardMatcher.create("/").matches(namePattern, name, caseSensitive);
	}

	/**
	 * Reads the file in the viewer's encoding. A regular expression is tried on each line; plain
	 * text is looked for with BoyerMooreSearch over blocks that overlap by the text's length, so a
	 * match across two blocks is found.
	 */
	private boolean containsText(FileEntry3 file) throws IOException {
		String encoding = GlobalOptions.getInstance().viewEncoding;
		// Falls back to the platform charset when the viewer's encoding is unset or unknown.
		Charset charset = encoding != null && Charset.isSupported(encoding) ? Charset.forName(encoding) : Charset.defaultCharset();
		InputStream in = file.openInput();
		if (in == null) {
			throw new IOException(StringUtil.tran("Cannot open") + " " + file.getName());
		}
		Reader reader = new InputStreamReader(in, charset);
		try {
			if (textRegex) {
				if (textPatternCompiled == null) {
					textPatternCompiled = Pattern.compile(text, textCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				}
				BufferedReader lines = new BufferedReader(reader);
				String line;
				while ((line = lines.readLine()) != null) {
					// Lines are matched one at a time, so an expression never spans a line break.
					if (textPatternCompiled.matcher(line).find()) {
						return true;
					}
				}
				return false;
			}
			// Empty text is found in every file that opens.
			if (text.length() == 0) {
				return true;
			}
			BoyerMooreSearch search = new BoyerMooreSearch(text, textCaseSensitive);
			int keep = text.length() - 1;
			// The buffer holds at least twice the text, so after keeping a tail of length - 1
			// there is always room to read more.
			char[] buffer = new char[Math.max(65536, text.length() * 2)];
			int filled = 0;
			int read;
			while ((read = reader.read(buffer, filled, buffer.length - filled)) > 0) {
				filled += read;
				if (search.indexOf(new String(buffer, 0, filled)) >= 0) {
					return true;
				}
				// keep the tail that could start a match in the next block
				int tail = Math.min(keep, filled);
				// E.g. a text of 5 chars keeps the last 4, so a match starting there is completed
				// by the next read.
				System.arraycopy(buffer, filled - tail, buffer, 0, tail);
				filled = tail;
			}
			return false;
		} finally {
			// Closing the reader also closes the file's stream.
			reader.close();
		}
	}
}
