/*
 * Carries the SSH Diffie-Hellman key exchange init message, number 30, whose body is one big
 * integer. writeBody sends the held value and readBody replaces it from the reader. Each wraps an
 * IOException in a ProtocolException2 that keeps the cause's message text.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

public class KexdhInitMessage extends Message {

//The value transferred by the message
    private BigInteger value;

    public KexdhInitMessage(final BigInteger value) {
        super(30);
        this.value = value;
    }

    /**
     * Leaves the value null until readBody sets it from an incoming packet.
     */
    public KexdhInitMessage() {
        super(30);
    }

    @Override
    public final String getName() {
        return "SSH_MSG_KEXDH_INIT";
    }

    @Override
    public final void writeBody(final PacketWriter writer) throws ProtocolException2 {
        try {
            writer.writeBigInteger(this.value);
        }

//Outgoing packet error
        catch (final IOException e) {
            throw new ProtocolException2("Error writing message data: " + e.getMessage());
        }
    }

    @Override
    public final void readBody(final DataReader reader) throws ProtocolException2 {
        try {
            this.value = reader.readBigInteger();
        }

//Incoming packet error
        catch (final IOException e) {
            throw new ProtocolException2("Error reading message data: " + e.getMessage());
        }
    }

}
