/*
 * Encodes and decodes the SSH channel end-of-file message, number 96, whose body is a single
 * unsigned 32-bit recipient channel number; writing and reading each turn an IOException into a
 * ProtocolException2.
 */
package unnamed;

import java.io.IOException;

public class ChannelEofMessage extends Message {

    public long recipientChannel;

    public ChannelEofMessage(final long recipientChannel) {
        super(96);
        this.recipientChannel = recipientChannel;
    }

    /**
     * The no-argument form leaves the channel at zero until readBody fills it in.
     */
    public ChannelEofMessage() {
        super(96);
    }

    @Override
    public final String getName() {
        return "SSH_MSG_CHANNEL_EOF";
    }

    @Override
    public final void writeBody(final PacketWriter writer) throws ProtocolException2 {
        try {
            writer.writeUInt32(this.recipientChannel);
        } catch (final IOException e) {
            throw new ProtocolException2("Invalid message data");
        }
    }

    @Override
    public final void readBody(final DataReader reader) throws ProtocolException2 {
        try {
            this.recipientChannel = reader.readUnsignedInt();
        } catch (final IOException e) {
            throw new ProtocolException2("Invalid message data");
        }
    }

}
