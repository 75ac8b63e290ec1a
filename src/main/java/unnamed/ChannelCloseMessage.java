/*
 * Holds the SSH_MSG_CHANNEL_CLOSE message, type 97. Its body is one recipient channel number,
 * written and read as an unsigned 32-bit integer. An IOException in either direction is rethrown
 * as ProtocolException2 with a fixed message.
 */
package unnamed;

import java.io.IOException;

public class ChannelCloseMessage extends Message {

	public long recipientChannel;

	public ChannelCloseMessage(long recipientChannel) {
        super(97);
		this.recipientChannel = recipientChannel;
	}

	/**
	 * recipientChannel stays 0 until readBody fills it from a received packet.
	 */
	public ChannelCloseMessage() {
        super(97);
    }

	@Override
	public final String getName() {
		return "SSH_MSG_CHANNEL_CLOSE";
	}

	@Override
	public final void writeBody(PacketWriter message)
		throws ProtocolException2 {
		try {
			message.writeUInt32(recipientChannel);
		} catch (IOException e) {
			throw new ProtocolException2("Invalid message data");
		}
	}
	
	@Override
	public final void readBody(DataReader messageReader)
		throws ProtocolException2 {
		try {
			recipientChannel = messageReader.readUnsignedInt();
		} catch (IOException e) {
			throw new ProtocolException2("Invalid message data");
		}
	}
}
