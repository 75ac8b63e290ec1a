/*
 * Declares random-access reading of a file in the style of RandomAccessFile: a position set by
 * seek and reported by getFilePointer, plus read, skip, length and close calls.
 */
package unnamed;

import java.io.IOException;

/**
 * A file that is read at random positions (TrueZIP's ReadOnlyFile).
 */
public interface ByteSource
{
    public long length() throws IOException;

    public long getFilePointer() throws IOException;

    public void seek(long pos) throws IOException;

    public int read() throws IOException;

    public int read(byte[] b) throws IOException;

    public int read(byte[] b, int off, int len) throws IOException;

    public int skipBytes(int n) throws IOException;

    public void close() throws IOException;
}
