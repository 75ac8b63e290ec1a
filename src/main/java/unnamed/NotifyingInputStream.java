package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that closes automatically when
 * all data is read.
 */
public final class NotifyingInputStream extends FilterInputStream
{
    /**
     * open tracks the underlying stream; closed records an explicit close() call. Closing at end
     * of data clears only open, so later reads return -1 or 0 instead of throwing.
     */
    private boolean open = true;
    private boolean closed = false;
    private unnamed.CloseListener closeListener = null;

    public NotifyingInputStream(InputStream is, unnamed.CloseListener listener)
    {
        super(is);
        closeListener = listener;
    }

    /**
     * Reads the next byte of data from this input stream.
     *
     * @return the next byte of data, or <code>-1</code> if the end of the
     *         stream is reached.
     * @throws IOException if an I/O error occurs.
     */
    public int read() throws IOException
    {
        int res = -1;
        if (ensureOpen())
        {
            res = super.read();
            // Reaching end of data closes the underlying stream and notifies the listener once.
            closeOnEof(res);
        }
        return res;
    }


    public int read(byte[] buf, int off, int len) throws IOException
    {
        int res = -1;
        if (ensureOpen())
        {
            res = super.read(buf, off, len);
            closeOnEof(res);
        }
        return res;
    }

    public int read(byte[] data) throws IOException
    {
        int res = -1;
        if (ensureOpen())
        {
            res = super.read(data);
            closeOnEof(res);
        }
        return res;
    }

    public int available() throws IOException
    {
        int res = 0;
        if (ensureOpen())
        {
            res = super.available();
        }
        return res;
    }

    public void close() throws IOException
    {
        // Repeated close() calls have no effect. Once closed is set, any read throws.
        if (!closed)
        {
            closed = true;
            closeStream();
        }
    }


    private void closeOnEof(int result) throws IOException
    {
        if (result == -1)
        {
            closeStream();
        }
    }




    private boolean ensureOpen() throws IOException
    {
        // Throws only after an explicit close(); auto-close at end of data just returns false.
        if (!(open) && (closed))
        {
            throw new IOException("Attempted read on closed stream.");
        }
        return open;
    }


    private void closeStream() throws IOException
    {
        // Guards against closing twice, so the listener runs at most once whichever path closes
        // first.
        if (open)
        {
            super.close();
            open = false;
            if (closeListener != null) closeListener.onClose();
        }
    }

}
