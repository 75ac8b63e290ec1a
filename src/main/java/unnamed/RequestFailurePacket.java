/*
 * The SSH_MSG_REQUEST_FAILURE message, type code 82, which has no payload, so writing and reading
 * its body do nothing.
 */
package unnamed;

public class RequestFailurePacket extends Message {

    public RequestFailurePacket() {
        super(82);
    }

    @Override
    public final String getName() {
        return "SSH_MSG_REQUEST_FAILURE";
    }

    @Override
    public final void writeBody(PacketWriter psw) throws ProtocolException2 {
    }

    @Override
    public final void readBody(DataReader psr) throws ProtocolException2 {
    }
}
