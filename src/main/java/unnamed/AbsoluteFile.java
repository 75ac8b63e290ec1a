package unnamed;

import java.io.File;

public final class AbsoluteFile extends File {

//	wraps the file by its absolute path
	public AbsoluteFile(File file) {
		// A relative path is resolved against the working directory once, at construction.
		super(file.getAbsolutePath());
	}
} // AbsoluteFile
