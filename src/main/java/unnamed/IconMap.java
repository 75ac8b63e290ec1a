package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Which file-type icon a file name gets when the program's own icons are used: the extension maps
 * to "group/name", drawn from resources/images/filetypes/group_name.png, else group.png.
 */
public final class IconMap {
	private static IconMap instance = null;

	/** Extensions (lower case) and their icons, in pairs. */
	private static final String[] TABLE = {
		"txt", "text/plain", "log", "text/plain", "ini", "text/plain", "cfg", "text/plain", "csv", "text/plain",
		"xml", "text/xml", "htm", "text/html", "html", "text/html", "css", "text/html",
		"pdf", "doc/pdf", "doc", "doc/word", "docx", "doc/word", "rtf", "doc/word", "odt", "doc/word",
		"xls", "doc/sheet", "xlsx", "doc/sheet", "ods", "doc/sheet", "ppt", "doc/slides", "pptx", "doc/slides",
		"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp",
		"ico", "image/bmp", "tif", "image/tiff", "tiff", "image/tiff", "svg", "image/svg",
		"mp3", "audio/mp3", "wav", "audio/wav", "ogg", "audio/ogg", "flac", "audio/ogg",
		"avi", "video/avi", "mpg", "video/mpeg", "mpeg", "video/mpeg", "mp4", "video/mpeg", "mov", "video/quicktime",
		"zip", "archive/zip", "jar", "archive/zip", "war", "archive/zip", "ear", "archive/zip", "gz", "archive/tar",
		"tgz", "archive/tar", "tar", "archive/tar", "bz2", "archive/tar", "tbz2", "archive/tar", "rar", "archive/rar", "7z", "archive/rar",
		"java", "code/java", "class", "code/java", "c", "code/c", "h", "code/c", "cpp", "code/c", "py", "code/script",
		"sh", "code/script", "pl", "code/script", "php", "code/script", "js", "code/script",
		"exe", "exec/exe", "bat", "exec/exe", "com", "exec/exe", "msi", "exec/exe",
	};

	private final Map map = new HashMap();
	private final String[] keys;

	private IconMap() {
		// Keys take the even-indexed entries, so the table must keep an even length; 40 entries
		// give 20 keys.
		keys = new String[TABLE.length / 2];
		for (int i = 0; i < TABLE.length; i += 2) {
			keys[i / 2] = TABLE[i];
			// A repeated extension keeps its later icon in the map but appears twice in keys.
			map.put(TABLE[i], TABLE[i + 1]);
		}
	}

	public static synchronized IconMap getInstance() {
		if (instance == null)
			instance = new IconMap();
		return instance;
	}

	/** The extensions that have an icon. */
	public final String[] getKeys() {
		// Returns the array itself; a change by a caller shows for every caller.
		return keys;
	}

	/** The icon ("group/name") for a file name, by its extension; null when it has none. */
	public final String getValue(String fileName) {
		if (fileName == null)
			return null;
		// Only the text after the last dot counts: "a.tar.gz" gives "gz"; a name without a dot, or
		// ending in one, gets no icon.
		int dot = fileName.lastIndexOf('.');
		// Lower-cased so "PHOTO.JPG" finds "jpg".
		return dot < 0 ? null : (String) map.get(fileName.substring(dot + 1).toLowerCase());
	}
}
