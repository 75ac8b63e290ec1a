package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.math.BigInteger;
import java.net.SocketException;

import org.apache.commons.logging.LogFactory;

public class SshPacketReader {
	private TransportConnection connection;

	private BufferedInputStream input;

	private AlgorithmSet algorithms;

	public long macSequence;

	public long bytesRead;

	private BlockCipherBase decipher;

	private SeekableStore mac;

	private Compression decompressor;

	private Object macLock;

	public int packetType;

	public int packetLength;

	public int readCount;

	private long maxSequence;

	private static final int MAX_PACKET_LENGTH = 256 * 1024;

	public int remaining;

	public int blockSize;

	public int macLength;

	public PacketWriter packetBuffer;

	public byte[] headerBuffer;

	public byte[] payloadBuffer;

	public byte[] inputBuffer;

	public int inputStart;

	public int inputEnd;

	static {
		LogFactory.getLog(SshPacketReader.class);
	}

	public SshPacketReader(final TransportConnection connection, final InputStream in, final AlgorithmSet algs) throws IOException {
		this.macSequence = 0L;
		this.bytesRead = 0L;
		this.macLock = new Object();
		this.maxSequence = BigInteger.valueOf(2L).pow(32).longValue();
		this.blockSize = 8;
		this.macLength = 0;
		this.packetBuffer = new PacketWriter();
		this.headerBuffer = new byte[this.blockSize];
		this.payloadBuffer = new byte[65535];
		this.inputBuffer = new byte[65535];
		this.inputStart = 0;
		this.inputEnd = 0;
		this.connection = connection;
		this.input = new BufferedInputStream(in);
		this.algorithms = algs;
	}

	public final int readInto(final byte[] buf, final int off, final int len) throws IOException {
		if (this.inputEnd - this.inputStart < len) {
			if (this.inputBuffer.length - this.inputEnd < len) {
				System.arraycopy(this.inputBuffer, this.inputStart, this.inputBuffer, 0, this.inputEnd - this.inputStart);
				this.inputEnd -= this.inputStart;
				this.inputStart = 0;
				if (this.inputBuffer.length - this.inputEnd < len) {
					final byte[] tmp = new byte[this.inputBuffer.length + len];
					System.arraycopy(this.inputBuffer, 0, tmp, 0, this.inputEnd);
					this.inputBuffer = tmp;
				}
			}
			while (this.inputEnd - this.inputStart < len && ((StateHolder) this.connection.stateHolder).state != 5) {
				int read = 0;
				try {
					read = this.input.read(this.inputBuffer, this.inputEnd, this.inputBuffer.length - this.inputEnd);
				} catch (InterruptedIOException e) {
					// a timed out read still keeps the bytes it transferred
					read = e.bytesTransferred;
					for (final Object listener : this.connection.listeners) {
					}
				}
				if (read < 0) {
					throw new IOException("The socket is EOF");
				}
				this.inputEnd += read;
			}
		}
		try {
			System.arraycopy(this.inputBuffer, this.inputStart, buf, off, len);
		} catch (Throwable t) {
			System.out.println();
		}
		this.inputStart += len;
		if (this.inputStart >= this.inputEnd) {
			final int inputEnd = 0;
			this.inputStart = inputEnd;
			this.inputEnd = inputEnd;
		}
		return len;
	}

	public final byte[] readPacket() throws SocketException, IOException {
		this.packetBuffer.reset();
		this.readCount = this.readInto(this.headerBuffer, 0, this.blockSize);
		this.decipher = this.algorithms.cipher;
		this.mac = this.algorithms.mac;
		this.decompressor = this.algorithms.compression;
		if (this.decipher != null) {
			this.blockSize = this.decipher.getBlockSize();
		} else {
			this.blockSize = 8;
		}
		if (this.headerBuffer.length != this.blockSize) {
			final byte[] tmp = new byte[this.blockSize];
			System.arraycopy(this.headerBuffer, 0, tmp, 0, this.headerBuffer.length);
			this.headerBuffer = tmp;
		}
		if ((this.readCount = this.readCount) < this.headerBuffer.length) {
			this.readInto(this.headerBuffer, this.readCount, this.headerBuffer.length - this.readCount);
		}
		if (this.mac != null) {
			this.macLength = this.mac.getBufferSize();
		} else {
			this.macLength = 0;
		}
		if (this.decipher != null) {
			this.headerBuffer = this.decipher.transform(this.headerBuffer);
		}
		this.packetBuffer.write(this.headerBuffer);
		this.packetLength = (int) DataReader.readUnsignedIntAt(this.headerBuffer, 0);
		this.packetType = this.headerBuffer[4];
		this.remaining = this.packetLength - (this.blockSize - 4);
		if (this.packetLength < 0 || this.packetLength > MAX_PACKET_LENGTH || this.remaining < 0 || this.remaining % this.blockSize != 0) {
			throw new IOException("Invalid packet length " + (DataReader.readUnsignedIntAt(this.headerBuffer, 0)));
		}
		while (this.remaining > 0) {
			final int len = (this.remaining < this.payloadBuffer.length) ? (this.remaining / this.blockSize * this.blockSize) : (this.payloadBuffer.length / this.blockSize * this.blockSize);
			this.readCount = this.readInto(this.payloadBuffer, 0, len);
			this.remaining -= this.readCount;
			this.packetBuffer.write((this.decipher == null) ? this.payloadBuffer : this.decipher.transform(this.payloadBuffer, 0, this.readCount), 0, this.readCount);
		}
		synchronized (this.macLock) {
			if (this.mac != null) {
				this.readCount = this.readInto(this.payloadBuffer, 0, this.macLength);
				this.packetBuffer.write(this.payloadBuffer, 0, this.readCount);
				final byte[] tmp2 = this.packetBuffer.toByteArray();
				if (!this.mac.writeAt(this.macSequence, tmp2)) {
					throw new IOException("Corrupt Mac on input");
				}
			}
			if (this.macSequence < this.maxSequence) {
				++this.macSequence;
			} else {
				this.macSequence = 0L;
			}
		}
		this.bytesRead += this.packetBuffer.size();
		final byte[] packet = this.packetBuffer.toByteArray();
		if (this.decompressor != null) {
			return this.decompressor.decompress(packet);
		}
		return packet;
	}
}
