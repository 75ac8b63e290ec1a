/*
 * Forwards every ByteSource operation to the wrapped source held in the public delegate field,
 * which can be replaced at any time. The only behavior of its own is readFullyRange, which
 * readFully also goes through: it keeps calling read until the requested length is filled.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

/**
 * {@link DelegatingRandomAccessFile} is an implementation of {@link ByteSource}.
 * All methods are delegated.
 */
public class DelegatingRandomAccessFile implements ByteSource
{
	
	public ByteSource delegate;
  
	public DelegatingRandomAccessFile(ByteSource byteSource)
	{
		this.delegate = byteSource;
	}
	
	public long length() throws IOException { return this.delegate.length(); }
	
	public long getFilePointer() throws IOException { return this.delegate.getFilePointer(); }
	
	public void seek(long pos) throws IOException { this.delegate.seek(pos); }

	public int read() throws IOException { return this.delegate.read(); }
	
	public int read(byte[] b) throws IOException { return read(b, 0, b.length); }
	
	public int read(byte[] b, int off, int len) throws IOException { return this.delegate.read(b, off, len); }
	
	public void readFully(byte[] b) throws IOException { readFullyRange(b, 0, b.length); }
	
	/**
	 * Each read asks only for the bytes still missing. A negative count throws EOFException. With
	 * len 0, exactly one zero-length read is made.
	 */
	public final void readFullyRange(byte[] b, int off, int len) throws IOException
	{
		int n = 0;
		do
		{
			int count = read(b, off + n, len - n);
			if (count < 0)
			{
				throw new EOFException();
			}
			n += count;
		} while (n < len);
	}

	public int skipBytes(int n) throws IOException { return this.delegate.skipBytes(n); }

	public void close() throws IOException { this.delegate.close(); }
}
