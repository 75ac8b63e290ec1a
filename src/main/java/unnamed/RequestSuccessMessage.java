/*
 * Carries message number 81, SSH_MSG_REQUEST_SUCCESS, whose body is an opaque run of bytes copied
 * as it is.
 */
package unnamed;

import java.io.IOException;

public class RequestSuccessMessage extends Message {
    public byte[] data;

    public RequestSuccessMessage(byte[] data_) {
        super(81);
        data = data_;
    }

    public RequestSuccessMessage() {
        super(81);
    }

    @Override
    public final String getName() {
        return "SSH_MSG_REQUEST_SUCCESS";
    }

    @Override
    public final void writeBody(PacketWriter writer) throws ProtocolException2 {
        try {
            // A message without data writes an empty body.
            if (data != null) {
                writer.write(data);
            }
            return;
        } catch (IOException ioException) {
            throw new ProtocolException2("Invalid message data");
        }
    }

    @Override
    public final void readBody(DataReader reader) throws ProtocolException2 {
        try {
            // All bytes left in the reader become the data, and an empty body leaves data null.
            if (reader.available() > 0) {
                data = new byte[reader.available()];
                reader.read(data);
            }
            return;
        } catch (IOException ioException) {
            throw new ProtocolException2("Invalid message data");
        }
    }
}
