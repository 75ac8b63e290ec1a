package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decompresses bzip2 data whose "BZ" magic has been read already (Ant's CBZip2InputStream).
 */
public class Bzip2InputStream extends org.apache.tools.bzip2.CBZip2InputStream
{
    /**
     * in must already be past the "BZ" magic.
     */
    public Bzip2InputStream(InputStream in) throws IOException
    {
        super(in);
    }
}
