package unnamed;

import java.io.IOException;

/**
 * A "channel request" message.
 */
public class ChannelRequestMessage extends Message {
	/**
	 * The request type.
	 */
	public String requestType;
	/**
	 * The request data.
	 */
	public byte[] requestData;
	/**
	 * Flag indicating that a reply is wanted.
	 */
	public boolean wantReply;
	/**
	 * The recipient channel ID.
	 */
	public long recipientChannel;

	/**
	 * Creates a new ChannelRequestMessage.
	 * @param recipientChannel             The recipient channel ID.
	 * @param requestType                  The request type.
	 * @param wantReply                    Flag indicating that a reply is wanted.
	 * @param requestData                  The request data.
	 */
	public ChannelRequestMessage(long recipientChannel, String requestType, boolean wantReply, byte[] requestData) {
		// 98 is the message code this class reports as SSH_MSG_CHANNEL_REQUEST in getName.
		super(98);
		// Held in a long so the full unsigned 32-bit range written by writeUInt32 fits.
		this.recipientChannel = recipientChannel;
		this.requestType = requestType;
		this.wantReply = wantReply;
		this.requestData = requestData;
	}

	/**
	 * Create a new empty ChannelRequestMessage to be populated.
	 */
	public ChannelRequestMessage() {
		super(98);
	}

	/**
	 * Get the text name for this message.  Mainly used for debugging.
	 * @return                             The text name.
	 */
	@Override
	public final String getName() {
		return "SSH_MSG_CHANNEL_REQUEST";
	}

	/**
	 * Write the message bytes to the writer.
	 * @see unnamed.PacketWriter
	 * @exception ProtocolException2        on error generating the output
	 */
	@Override
	public final void writeBody(PacketWriter writer) throws ProtocolException2 {
		try {
			writer.writeUInt32(recipientChannel);
			writer.writeString(requestType);
			// Written as one byte, 1 or 0. readBody treats any nonzero byte as true.
			writer.write(wantReply ? 1 : 0);
			// The data has no length prefix, so readBody takes every remaining byte as
			// requestData.
			if (requestData != null)
				writer.write(requestData);
		}
		catch (IOException ex) {
			// Only a fixed message is kept. The IOException cause is not attached.
			throw new ProtocolException2("Invalid message data");
		}
	}

	/**
	 * Read the message bytes to the reader.
	 * @see unnamed.DataReader
	 * @exception ProtocolException2        on error reading the input data
	 */
	@Override
	public final void readBody(DataReader reader) throws ProtocolException2 {
		try {
			recipientChannel = reader.readUnsignedInt();
			requestType = reader.readString();
			wantReply = reader.read() != 0;

			// With no bytes left, requestData stays null. A zero-length array written here
			// therefore reads back as null.
			if (reader.available() > 0) {
				requestData = new byte[reader.available()];
				reader.read(requestData);
			}
		}
		catch (IOException ex) {
			throw new ProtocolException2("Invalid message data");
		}
	}
}
