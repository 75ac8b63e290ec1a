package unnamed;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import de.schlichtherle.util.zip.BasicZipOutputStream;
import de.schlichtherle.util.zip.ZipEntry;

/**
 * Writes a zip stream through TrueZIP's BasicZipOutputStream, under the names the archive writers
 * use.
 */
public class FilterBase extends FilterOutputStream
{
    /** The file whose data this archive is written over, or null. */
    protected File source;

    private final BasicZipOutputStream zip;
    private boolean finished;

    public FilterBase(OutputStream out, String charset) throws NullPointerException, UnsupportedEncodingException
    {
        // The zip stream becomes this.out, so FilterOutputStream's flush and close act on it.
        super(new BasicZipOutputStream(out, charset));
        // The typed field keeps the zip stream's own methods at hand.
        zip = (BasicZipOutputStream) this.out;
    }

    /** Sets the compression method of the following entries. */
    public void setType(int method)
    {
        zip.setMethod(method);
    }

    public Enumeration enumerate()
    {
        return zip.entries();
    }

    public ZipEntry findEntry(String name)
    {
        return zip.getEntry(name);
    }

    public boolean isFinished()
    {
        return finished;
    }

    public void finish() throws IOException
    {
        zip.finish();
        // Set only once finish returns, so a failed finish leaves isFinished false.
        finished = true;
    }

    public long getBytesWritten()
    {
        return zip.length();
    }

    /** Starts an entry; process says whether its data is compressed as it is written. */
    public void beginEntry(ZipEntry entry, boolean process) throws IOException
    {
        zip.putNextEntry(entry, process);
    }

    /** Writes the header of an entry that has no data. */
    public void writeHeader(ZipEntry entry) throws IOException
    {
        zip.putNextEntry(entry);
    }

    public void closeEntry() throws IOException
    {
        zip.closeEntry();
    }

    /**
     * Passes the whole range on at once; FilterOutputStream's own version would write it one byte
     * at a time.
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        zip.write(b, off, len);
    }
}
