/*
 * SSH key-exchange reply, message number 31, carrying the server's host key, public value and
 * signature. writeBody and readBody handle these three fields in the same order and turn an
 * IOException into ProtocolException2 with its message.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

public class KexDhReplyMessage extends Message {

	public KexDhReplyMessage() {
		super(31);
	}

	public BigInteger serverPublicValue;
	
	public byte[] hostKey;

	public byte[] signature;

	@Override
	public final String getName() {
		return "SSH_MSG_KEXDH_REPLY";
	}

	@Override
	public final void writeBody(PacketWriter writer) throws ProtocolException2 {
		try {
			// This order must match readBody for a written message to read back unchanged.
			writer.writeBytes(hostKey);
			writer.writeBigInteger(serverPublicValue);
			writer.writeBytes(signature);

		} catch (IOException e) {
			throw new ProtocolException2("Error writing message data: " + e.getMessage());
		}
	}

	@Override
	public final void readBody(DataReader reader) throws ProtocolException2 {
		try {
			hostKey = reader.readByteArray();
			serverPublicValue = reader.readBigInteger();
			signature = reader.readByteArray();
			
		} catch (IOException e) {
			throw new ProtocolException2("Error reading message data: " + e.getMessage());
		}
	}

}
