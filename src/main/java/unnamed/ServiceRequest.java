/*
 * Encodes and decodes the user-authentication request with message number 50. writeBody sends the
 * user, service and method names as strings, then the method's raw data; readBody reads them back
 * in that order, taking all remaining bytes as method data. Both turn I/O failures into
 * ProtocolException2.
 */
package unnamed;

import java.io.IOException;

/**
 * SSH_MSG_USERAUTH_REQUEST (50): the user, the service to start, the method name and the
 * method's own data.
 */
public class ServiceRequest extends Message {
	public String username;
	public String serviceName;
	public String methodName;
	public byte[] methodData;

	public ServiceRequest() {
		super(50);
	}

	public ServiceRequest(String username, String serviceName, String methodName, byte[] methodData) {
		super(50);
		this.username = username;
		this.serviceName = serviceName;
		this.methodName = methodName;
		this.methodData = methodData;
	}

	@Override
	public final String getName() {
		return "SSH_MSG_USERAUTH_REQUEST";
	}

	@Override
	public final void writeBody(PacketWriter writer) throws ProtocolException2 {
		try {
			writer.writeString(username);
			writer.writeString(serviceName);
			writer.writeString(methodName);
			// With null methodData the body ends after the method name, and readBody then yields
			// an empty array rather than null.
			if (methodData != null) {
				writer.write(methodData);
			}
		} catch (IOException e) {
			throw new ProtocolException2("Error writing message data");
		}
	}

	@Override
	public final void readBody(DataReader reader) throws ProtocolException2 {
		try {
			username = reader.readString();
			serviceName = reader.readString();
			methodName = reader.readString();
			// Sized by the reader's remaining count, because everything after the three strings
			// belongs to the method.
			methodData = new byte[reader.available()];
			reader.read(methodData);
		} catch (IOException e) {
			throw new ProtocolException2("Error reading message data");
		}
	}
}
