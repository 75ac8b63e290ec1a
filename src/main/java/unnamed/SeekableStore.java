/*
 * Declares offset-based reads and writes, a whole-buffer write and a buffer-size query.
 */
package unnamed;

public interface SeekableStore
{
	public byte[] readAt(long offset, byte[] buffer, int readOffset, int readSize);
	public boolean writeAt(long offset, byte[] buffer);
	public void writeAll(byte[] buffer) throws AuthenticationException;
	public int getBufferSize();
}
