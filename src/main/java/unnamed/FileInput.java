package unnamed;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Input stream of a local file or of an entry inside an archive (TrueZIP's FileInputStream).
 */
public class FileInput extends de.schlichtherle.io.FileInputStream
{
    public FileInput(File file) throws FileNotFoundException
    {
        // The file may name an entry inside an archive path.
        super(file);
    }
}
