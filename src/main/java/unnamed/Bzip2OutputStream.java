package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses to bzip2 data, leaving the "BZ" magic to the caller (Ant's CBZip2OutputStream).
 */
public class Bzip2OutputStream extends org.apache.tools.bzip2.CBZip2OutputStream
{
    /**
     * Write the "BZ" magic to out before creating this stream.
     */
    public Bzip2OutputStream(OutputStream out) throws IOException
    {
        super(out);
    }
}
