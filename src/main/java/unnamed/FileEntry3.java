package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Any file or directory the program shows: the base of LocalFileNode (local disk and entries
 * inside archives) and FileEntry (a remote file of any protocol, reached through its session).
 * Type: 0 unknown, 1 file, 2 directory, 3 link.
 */
public abstract class FileEntry3 {
	protected static final Log log = LogFactory.getLog(FileEntry3.class);

	/** The last local nodes made by the factories, by path; LocalFileNode.getParent reuses them. */
	private static final Map<String, FileEntry3> cache = new LinkedHashMap<String, FileEntry3>(64, 0.75f, true) {
		// The map is in access order with a limit of 256, so adding a 257th node drops the least
		// recently used one.
		protected boolean removeEldestEntry(Map.Entry<String, FileEntry3> eldest) {
			return size() > 256;
		}
	};

	public FtpSite site = null;
	public String path = null;
	public long size = 0;
	public short type = 0;
	public boolean fresh = false;
	public boolean valid = false;
	public String canonicalPath = null;
	public SearchListener listener = null;
	/** A remote entry, reached through a site's session (the one that has a site profile). */
	public boolean remote = false;
	/** An archive opened as a folder, or an entry inside one. */
	public boolean inArchive = false;
	/** A stream an S3 upload keeps open on its source until the task closes it. */
	public InputStream archiveStream = null;
	/** An entry that stands for no real file (the queue saves it under site id -2). */
	public boolean special = false;
	/** A file system root, which has no containing folder. */
	public boolean root = false;
	/** A symbolic link taken from a cached listing, resolved again before a transfer. */
	public boolean cachedLink = false;
	/** Dates and attributes are shown even for file system roots. */
	public boolean showAllDetails = false;
	/** Left out of drag and drop as a file list. */
	public boolean ignored = false;

	// factories

	/**
	 * A node for a local file (or an archive, or an entry inside one).
	 */
	public static FileEntry3 fromFile(File file) {
		return fromPath(file.getAbsolutePath());
	}

	/**
	 * A node for a local path (or an archive, or an entry inside one).
	 */
	public static FileEntry3 fromPath(String fullPath) {
		if (fullPath == null) // e.g. the "open natively" association, which has no program path
			return null;
		FileEntry3 node = LocalFileNode.fromPath(fullPath);
		// The cache is static and shared by all threads, so every use locks it.
		synchronized (cache) {
			// The key is the node's display path, so findCached finds the node only under that
			// exact form.
			cache.put(node.getDisplayPath(), node);
		}
		return node;
	}

	/**
	 * The node made earlier for this path, or null.
	 */
	public static FileEntry3 findCached(String path) {
		synchronized (cache) {
			return cache.get(path);
		}
	}

	/**
	 * The child (or, for an absolute name, the node) named by name, on the same side as parent.
	 */
	public static FileEntry3 resolve(FileEntry3 parent, String name) {
		// Any parent that is not a FileEntry must be a LocalFileNode, or the cast fails.
		if (parent instanceof FileEntry)
			return FileEntry.resolve((FileEntry) parent, name);
		return LocalFileNode.resolve((LocalFileNode) parent, name, false);
	}

	/**
	 * A node from a line of text: a URL of a remote site, a file: URL or a local path.
	 */
	public static FileEntry3 parse(String text) {
		if (text.startsWith("file:")) {
			try {
				// A malformed file: URL yields null, not an exception.
				return fromFile(new File(new java.net.URI(text)));
			} catch (Exception e) {
				return null;
			}
		}
		// "://" must come after at least one character to count as a remote URL.
		if (text.indexOf("://") > 0)
			return FileEntry.fromUrl(text);
		return fromPath(text);
	}

	/**
	 * Joins name onto base with one separator between them.
	 */
	public static String combinePath(String base, String name, char separator) {
		if (base == null || base.length() == 0)
			return name;
		// With '/', "a/" and "b" give "a/b", and so do "a" and "b".
		if (base.charAt(base.length() - 1) == separator)
			return base + name;
		return base + separator + name;
	}

	/**
	 * Drops "." and empty parts and applies "..". Returns null when nothing is left, or when
	 * ".." climbs above the root.
	 */
	public static String normalizePath(String path, String separator) {
		if (path == null)
			return null;
		boolean absolute = path.startsWith(separator);
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		// start may equal the length so that the last part is read; a trailing separator only adds
		// an empty part, which is skipped. "/a/./b/../c" gives "/a/c", "../x" keeps its "..",
		// "a/.." gives null and "/" gives "/".
		while (start <= path.length()) {
			int end = path.indexOf(separator, start);
			if (end < 0)
				end = path.length();
			String part = path.substring(start, end);
			start = end + separator.length();
			if (part.length() == 0 || part.equals("."))
				continue;
			if (part.equals("..")) {
				// ".." cancels a real part, while a leading ".." in a relative path is kept.
				if (parts.size() > 0 && !parts.get(parts.size() - 1).equals(".."))
					parts.remove(parts.size() - 1);
				else if (absolute)
					return null;
				else
					parts.add(part);
			}
			else
				parts.add(part);
		}
		StringBuilder sb = new StringBuilder();
		if (absolute)
			sb.append(separator);
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0)
				sb.append(separator);
			sb.append(parts.get(i));
		}
		if (sb.length() == 0)
			return null;
		return sb.toString();
	}

	/**
	 * True for an archive file that can be opened as a folder.
	 */
	public boolean isArchive() {
		return LocalFileNode.isArchive(getName());
	}

	// site

	/**
	 * The site this entry lives on; the local machine for local nodes.
	 */
	public FtpSite getSite() {
		if (site == null)
			return SystemInfo.getInstance();
		return site;
	}

	// stat

	public abstract boolean exists();

	public abstract boolean isDirectory();

	public abstract boolean isFile();

	public boolean isSymlink() {
		return false;
	}

	public abstract long getSize();

	public abstract Date getLastModified();

	/**
	 * Modification time in milliseconds, 0 when unknown.
	 */
	public long lastModified() {
		Date d = getLastModified();
		return d == null ? 0 : d.getTime();
	}

	public boolean setLastModified(Date time) {
		// Only local entries can have their time changed, and time must not be null.
		if (isVirtual())
			return false;
		return toFile().setLastModified(time.getTime());
	}

	public boolean canWrite() {
		return true;
	}

	/**
	 * Permissions as the server lists them, or null when unknown.
	 */
	public String getPermissions() {
		return null;
	}

	/**
	 * Every entry can be described by FileIconProvider.describeType, so types can be compared.
	 */
	public boolean hasTypeDescription() {
		return true;
	}

	public boolean isReadable() {
		return true;
	}

	public boolean isHidden() {
		String name = getName();
		// A leading dot counts as hidden on every platform.
		return name != null && name.startsWith(".");
	}

	/**
	 * True for entries that are not on the local disk.
	 */
	public boolean isVirtual() {
		return true;
	}

	// names and paths

	public abstract String getName();

	public String getPath() {
		// When the field is null, a subclass's getDisplayPath supplies the path.
		if (path != null)
			return path;
		return getDisplayPath();
	}

	public String getDisplayPath() {
		return path;
	}

	public String getAbsolutePath() {
		return getPath();
	}

	public String getCanonicalPath() throws IOException {
		return getPath();
	}

	public void setCanonicalPath(String path) {
		canonicalPath = path;
	}

	public String getSeparator() {
		return File.separator;
	}

	public char getSeparatorChar() {
		return getSeparator().charAt(0);
	}

	/**
	 * The local file, or null for entries that are not on the local disk.
	 */
	public File toFile() {
		if (isVirtual())
			return null;
		return new File(getAbsolutePath());
	}

	/**
	 * The entry as a URL; pwd adds the password, type the transfer type.
	 */
	public String getUrl(boolean pwd, boolean type) {
		File f = toFile();
		// The base ignores pwd and type, and a virtual entry gives its plain path.
		if (f == null)
			return getPath();
		return f.toURI().toString();
	}

	// tree

	public FileEntry3 getParent() {
		// getParent and getParentFile call each other, so a subclass must override at least one of
		// them.
		return getParentFile();
	}

	public FileEntry3 getParentFile() {
		return getParent();
	}

	/**
	 * The top of the tree this entry is in.
	 */
	public FileEntry3 root() {
		FileEntry3 top = this;
		FileEntry3 up;
		// This climbs until getParentFile returns null, so a root returns itself.
		while ((up = top.getParentFile()) != null)
			top = up;
		return top;
	}

	public FileEntry3[] listChildren() {
		// listChildren and listFiles call each other, so a subclass must override at least one of
		// them.
		return listFiles();
	}

	public FileEntry3[] listFiles() {
		return listChildren();
	}

	public FileEntry3[] listFiles(boolean refresh, boolean recurse) {
		// The base ignores refresh and recurse.
		return listFiles();
	}

	public FileEntry3[] listFiles(FilenameFilter filter) {
		FileEntry3[] all = listFiles();
		if (all == null)
			return null;
		ArrayList<FileEntry3> kept = new ArrayList<FileEntry3>();
		// For a virtual entry dir is null, so the filter gets a null directory.
		File dir = toFile();
		for (int i = 0; i < all.length; i++)
			if (filter == null || filter.accept(dir, all[i].getName()))
				kept.add(all[i]);
		return kept.toArray(new FileEntry3[kept.size()]);
	}

	public String[] listNames() {
		FileEntry3[] all = listFiles();
		if (all == null)
			return null;
		String[] names = new String[all.length];
		for (int i = 0; i < all.length; i++)
			names[i] = all[i].getName();
		return names;
	}

	// streams

	public InputStream openInput() throws IOException {
		throw new FileNotFoundException(getPath());
	}

	public OutputStream openOutput() throws IOException {
		throw new FileNotFoundException(getPath());
	}

	public OutputStream openAppendOutput(boolean noOpen) throws IOException {
		throw new FileNotFoundException(getPath());
	}

	// changes

	public boolean createFile() throws IOException {
		return false;
	}

	public boolean makeDirectory(ResourceRef ref) {
		return false;
	}

	public boolean makeDirectories() {
		return false;
	}

	public abstract boolean delete() throws UserCanceledException;

	public abstract boolean renameTo(FileEntry3 target) throws UserCanceledException;

	public boolean chmod(TableDataSource permissions, boolean recurse) throws UserCanceledException {
		return false;
	}

	/**
	 * Visits this entry and, down to the options' depth, what is below it; visitor gets the
	 * entries that match.
	 */
	public boolean walk(FileVisitor visitor, int level, SearchOptions options) throws UserCanceledException {
		// walk and search call each other, so a subclass must override at least one of them.
		return search(visitor, level, options);
	}

	public boolean search(FileVisitor visitor, int level, SearchOptions options) throws UserCanceledException {
		return walk(visitor, level, options);
	}

	/**
	 * Entries of one kind with one path on one site are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		// Only the same concrete class can be equal, so a local node never equals a remote entry
		// with the same path.
		if (o == null || o.getClass() != getClass())
			return false;
		FileEntry3 other = (FileEntry3) o;
		String p = getPath();
		if (p == null || !p.equals(other.getPath()))
			return false;
		return site == other.site || (site != null && site.equals(other.site));
	}

	@Override
	public int hashCode() {
		String p = getPath();
		// Only the path is hashed, so equal entries always get equal hashes.
		return p == null ? 0 : p.hashCode();
	}

	@Override
	public String toString() {
		return getPath();
	}
}
