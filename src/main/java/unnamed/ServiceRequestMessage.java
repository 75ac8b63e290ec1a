/*
 * Carries one SSH service request, message number 5 as passed to Message, whose body is just the
 * service name as a single string. writeBody and readBody convert an IOException into a
 * ProtocolException.
 */
package unnamed;

import java.io.IOException;

public final class ServiceRequestMessage extends Message {

    public ServiceRequestMessage(String serviceName) {
        super(5);
        this.serviceName = serviceName;
    }

    /**
     * Used before readBody, so serviceName stays null until it is read.
     */
    public ServiceRequestMessage() {
        super(5);
    }

    @Override
    public final String getName() {
        return "SSH_MSG_SERVICE_REQUEST";
    }

    @Override
    public final void writeBody(PacketWriter writer) throws ProtocolException {
        try {
            writer.writeString(serviceName);
        } catch (IOException e) {
            throw new ProtocolException("Error writing message data");
        }
    }

    @Override
    public final void readBody(DataReader reader) throws ProtocolException {
        try {
            serviceName = reader.readString();
        } catch (IOException e) {
            throw new ProtocolException("Error reading message data");
        }
    }

    private String serviceName;
}
