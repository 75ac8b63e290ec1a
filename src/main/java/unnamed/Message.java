package unnamed;

/**
 * Base for protocol messages framed as a length prefix, an id and a body written and read by
 * subclasses.
 */
public abstract class Message {
	
	public int messageId;
	
	/** Returns the name of this message. */
	public abstract String getName();

	/**
	 * Serializes the message id followed by the message body.
	 */
	public final byte[] toBytes() throws ProtocolException2 {
		PacketWriter bw = new PacketWriter();
		bw.write(messageId);
		writeBody(bw);
		return bw.toByteArray();
	}
	
	public Message(int id) {
		this.messageId = id;
	}
	
	/**
	 * Populates message from stream (length prefix and message id have not been read yet).
	 */
	public final void readFrom(DataReader is) throws ProtocolException2 {
		// Five bytes of prefix are skipped, so the id is read from offset 5, matching readId.
		is.skip(5L);  // skip the length prefix
		
		int id = is.read();
		if (id != messageId) {
			// Sanity check has failed
			
			throw new ProtocolException2 
				("The message id " + id + " is not the same as the message implementation id " +
						messageId);
		}
		
		// read body
		readBody(is);
	}	
	
	/**
	 * Writes protocol message body to stream.
	 */
	public abstract void writeBody(PacketWriter w) throws ProtocolException2;
	
	/**
	 * Populates the protocol message from stream data. On entry, the stream is positioned
	 * at the start of the message body data.
	 */
	public abstract void readBody(DataReader r) throws ProtocolException2;
	
	/** Returns the message id stored at offset 5 of the given packet. */
	public static Integer readId(byte[] buf) {
		// The byte is sign-extended, so ids above 127 come back negative.
		return new Integer(buf[5]);
	}
}
