package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {
  private long count = 0; /* the number of bytes read so far		*/
  private boolean closed=false;
  private InputStream wrapped=null; /* the wrapped stream */
  private long limit;

  /**
   * Creates a stream that reads at most the given number of bytes from the specified underlying input stream.
   *
   * @param in the specified input stream
   */
  public LimitedInputStream(InputStream in, long inlimit) {
    wrapped=in;
    // limit is the total byte budget for the stream's lifetime; a limit of zero or less makes
    // every read return -1 at once.
    limit=inlimit;
  }

  /**
   * Closes this input stream and releases any system resources associated with the stream.
   * After closing, no further data may be read from the stream without an exception being thrown.
   * Future invocations to the {@code close()} method have no effect.
   */
  public final void close() throws IOException {
    if(!closed) {
      // The wrapped stream is closed quietly; closed is set even if
      // closing throws.
      try{StreamUtils.closeStream(wrapped);}
      finally{
        closed=true;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public final int read() throws IOException {
    if(closed) throw new IOException("Attempted read from closed stream.");
    if(count>=limit) return -1;
    // A byte is counted even when the wrapped stream is already at end and returns -1.
    count++;
    return wrapped.read();
  }

  /**
   * {@inheritDoc}
   */
  public final int read(byte[] buf, int off, int len) throws IOException {
    if(closed) throw new IOException("Attempted read from closed stream.");
    if(count>=limit) return -1;
    // len is cut to the remaining budget; for example limit 100, count 90, len 50 reads at most
    // 10.
    if(count+len>limit) len=(int)(limit-count);
    int result=wrapped.read(buf, off, len);
    // A -1 result from the wrapped stream lowers count by one, so end of stream must not be
    // followed by further reads.
    count+=result;
    return result;
  }

  /**
   * {@inheritDoc}
   */
  public final int read(byte[] buf) throws IOException {
    return read(buf, 0, buf.length);
  }

  /**
   * {@inheritDoc}
   */
  public final long skip(long count) throws IOException {
    // skip checks neither closed nor a negative remaining budget.
    long skip=Math.min(count, limit-this.count);
    long skipped=wrapped.skip(skip);
    if(skipped>0) this.count+=skipped;
    return skipped;
  }

  public final int available() throws IOException {
    if(closed) return 0;
    int avail=wrapped.available();
    // For example, limit 100, count 90 and 50 available reports 10.
    if(count+avail>limit) avail=(int)(limit-count);
    return avail;
  }
}
