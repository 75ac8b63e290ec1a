package unnamed;

/**
 * One buffer of the ring that AsyncStreamReader fills: the bytes and how many were read (-1 at
 * the end of the stream).
 */
public final class ReadBuffer
{
    public final byte[] data;
    /**
     * The constructor does not set it; it holds 0 until the reader fills the buffer.
     */
    public int bytesRead;

    public ReadBuffer(int size)
    {
        data = new byte[size];
    }
}
