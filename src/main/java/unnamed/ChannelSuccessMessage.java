/*
 * Models the SSH channel-success message, type 99, whose body is only the recipient channel number
 * as an unsigned 32-bit value. writeBody and readBody mirror each other and turn any IOException
 * into ProtocolException2.
 */
package unnamed;

import java.io.IOException;

public class ChannelSuccessMessage extends Message
{

    private long recipientChannel;

    public ChannelSuccessMessage() {
        super(99);
    }

    @Override
    public final String getName() {
        return "SSH_MSG_CHANNEL_SUCCESS";
    }

    @Override
    public final void writeBody(PacketWriter w) throws ProtocolException2 {
        try {
            w.writeUInt32(this.recipientChannel);
        } catch (IOException ex) {
            throw new ProtocolException2("Invalid message data");
        }
    }

    @Override
    public final void readBody(DataReader r) throws ProtocolException2 {
        try {
            this.recipientChannel = r.readUnsignedInt();
        } catch (IOException ex) {
            throw new ProtocolException2("Invalid message data");
        }
    }
}
