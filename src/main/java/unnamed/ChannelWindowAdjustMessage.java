/*
 * Carries one SSH window-adjust message, number 93 as passed to Message, with the recipient
 * channel and the byte count to add. writeBody and readBody encode and decode the two values in
 * the same fixed order. An IOException from either becomes a ProtocolException.
 */
package unnamed;

import java.io.IOException;

public class ChannelWindowAdjustMessage extends Message {
    public ChannelWindowAdjustMessage(long recipientChannel, long bytesToAdd) {
        super(93);
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    /**
     * Used before readBody: both fields stay 0 until they are read.
     */
    public ChannelWindowAdjustMessage() {
        super(93);
    }

    @Override
    public final String getName() {
        return "SSH_MSG_CHANNEL_WINDOW_ADJUST";
    }

    @Override
    public final void writeBody(PacketWriter writer) throws ProtocolException {
        try {
            // The order here must match readBody: channel first, then bytes.
            writer.writeUInt32(recipientChannel);
            writer.writeUInt32(bytesToAdd);
        } catch (IOException e) {
            throw new ProtocolException("Invalid message data");
        }
    }

    @Override
    public final void readBody(DataReader reader) throws ProtocolException {
        try {
            // Unsigned 32-bit values are read into longs, so a value such as 4294967295 stays
            // positive.
            recipientChannel = reader.readUnsignedInt();
            bytesToAdd = reader.readUnsignedInt();
        } catch (IOException e) {
            throw new ProtocolException("Invalid message data");
        }
    }

    public long recipientChannel;
    public long bytesToAdd;
}
