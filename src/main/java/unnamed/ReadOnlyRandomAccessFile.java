package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * {@link ReadOnlyRandomAccessFile} is a read-only implementation of {@link RandomAccessFile}
 */
public class ReadOnlyRandomAccessFile extends RandomAccessFile implements ByteSource
{

	public ReadOnlyRandomAccessFile(File file) throws FileNotFoundException
	{
		// Mode "r" opens the file read-only, and any write attempt throws IOException.
		super(file, "r");
	}
}
