package unnamed;

import java.util.Vector;

/**
 * The program a quick look (a file downloaded to be looked at) opens a file with: the first
 * program Choose Program stored for the file's extension.
 */
public final class QuickLookRegistry {
	private QuickLookRegistry() {
	}

	/** The preferred program for the file's extension, or null to open it as the desktop does. */
	public static Association find(FileEntry3 file) {
		if (file == null)
			return null;
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return null;
		// The extension is the text after the last dot, lower-cased: "a.tar.GZ" looks up "gz".
		Vector programs = (Vector) FileAssociations.getInstance().associations.get(name.substring(dot + 1).toLowerCase());
		if (programs == null || programs.isEmpty())
			return null;
		Association first = (Association) programs.get(0);
		// Only the first program counts; if it has type 2 or no path, the desktop opens the file
		// and later programs are not tried.
		return first.type == 2 || first.path == null ? null : first;
	}
}
