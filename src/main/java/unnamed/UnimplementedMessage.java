/*
 * SSH_MSG_UNIMPLEMENTED message, type 3, whose body is only a 32-bit unsigned sequence number.
 * writeBody and readBody convert any IOException into a ProtocolException2.
 */
package unnamed;

import java.io.IOException;

public class UnimplementedMessage extends Message {
	
	/**
	 * Held in a long so unsigned values above 2147483647 stay positive.
	 */
	public long sequenceNumber;
	
	public UnimplementedMessage(final long sequenceNumber) {
		super(3);
		this.sequenceNumber = sequenceNumber;
	}
	
	/**
	 * Leaves the sequence number at 0 until readBody fills it.
	 */
	public UnimplementedMessage() {
		super(3);
	}
	
	@Override
    public final String getName() {
		return "SSH_MSG_UNIMPLEMENTED";
	}
	
	@Override
    public final void writeBody(final PacketWriter writer) throws ProtocolException2 {
		try {
			writer.writeUInt32(this.sequenceNumber);
		}catch(IOException econst) {
			throw new ProtocolException2("Error extracting SSH_MSG_UNIMPLMENTED, expected int value");
		}
	}
	
	@Override
    public final void readBody(final DataReader reader) throws ProtocolException2{
		try {
			this.sequenceNumber = reader.readUnsignedInt();
		}catch(IOException econst) {
			throw new ProtocolException2("Error contructing SSH_MSG_UNIMPLEMENTED, expected int value");
		}
	}

}
