package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an input stream into a ring of buffers on a separate thread.
 */
public final class AsyncStreamReader extends Thread {
	/**
	 * The underlying input stream to read from.
	 */
	private final InputStream inputStream;

	/**
	 * The ring of buffers to read into.
	 */
	private final ReadBuffer[] buffers;

	/**
	 * The index of the first filled buffer.
	 */
	public int readIndex;

	/**
	 * The number of buffers that have been filled by the reading thread.
	 */
	public int filledBuffers;

	/**
	 * The exception encountered during read.
	 * Is only set before <code>run()</code> terminates.
	 */
	public volatile InvalidEntryException error;

	/**
	 * Creates a new instance.
	 */
	public AsyncStreamReader(final InputStream in, final ReadBuffer[] readBuffers) {
		super("TrueZIP Async Stream Reader");
		inputStream = in;
		buffers = readBuffers;
	}

	public final void run() {
		final InputStream in = inputStream;
		final ReadBuffer[] aBuffers = buffers;
		final int length = buffers.length;
		while (true) {
			final ReadBuffer buffer;
			synchronized (this) {
				// wait until a buffer is free
				while (filledBuffers >= length) {
					try {
						wait();
					} catch (final InterruptedException ignore) {
						return;
					}
				}
				// The next free slot follows the filled ones. For example, length 4, readIndex 3
				// and 2 filled gives slot (3 + 2) % 4 = 1.
				buffer = aBuffers[(readIndex + filledBuffers) % length];
			}
			final byte[] bytes = buffer.data;
			int readCount;
			try {
				readCount = in.read(bytes, 0, bytes.length);
			} catch (IOException ioe) {
				readCount = -1;
				error = new InvalidEntryException(ioe);
			}
			// An interrupt during the read turns the result into end of stream, so the consumer
			// sees -1 and this loop stops.
			if (Thread.interrupted()) {
				readCount = -1;
			}

			buffer.bytesRead = readCount;
			synchronized (this) {
				// The count is updated and notify is called under the same lock that the wait
				// uses.
				filledBuffers ++;
				notify();
			}
			if (readCount == -1)
				break;
		}
	}

	private void stopAndJoin() {
		interrupt();
		// join is retried until it completes, so interrupts of the calling thread are swallowed.
		while(true) {
			try {
				join();
				break;
			} catch (final InterruptedException ignore) {}
		}
	}

	/**
	 * Calls <code>stopAndJoin()</code> on <code>r</code>.
	 */
	public static void stop(final AsyncStreamReader r) {
		r.stopAndJoin();
	}
}
