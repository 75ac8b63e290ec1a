/*
 * Holds one SSH port-forwarding channel request and encodes its address and port pairs as a packet
 * payload. The constructor rejects every type except the three listed channel names. serialize
 * writes the address, local port, remote host and remote port in that order, and returns null if
 * the writer raises IOException. The label is stored but is not part of the payload.
 */
package unnamed;

import java.io.IOException;

import org.apache.commons.logging.LogFactory;

// 端口转发请求(ssh)
public class ForwardingRequest implements Endpoint {

	public String label;
	// 通道类型
	public String type;
	// 主机地址
	private String address;
	// 本机端口
	private int addressPort;
	// 外部地址
	public String host;
	// 外部端口
	public int port;

	static {
		LogFactory.getLog(ForwardingRequest.class);
	}

	public ForwardingRequest(String type, String label, String address, int addressPort, String host, int port)
			throws TransferIOException {
		// 支持三种通道类型:直接转发、远程转发、x11
		if (!type.equals("direct-tcpip") && !type.equals("forwarded-tcpip") && !type.equals("x11")) {
			throw new TransferIOException("The forwarding type is invalid");
		}
		this.type = type;
		this.address = address;
		this.addressPort = addressPort;
		this.host = host;
		this.port = port;
		this.label = label;
	}

	// 生成转发请求数据包
	public final byte[] serialize() {
		// The order of these four writes is the payload layout, so reordering them changes the
		// bytes sent.
		try {
			PacketWriter n = new PacketWriter();
			n.writeString(address);// 主机地址
			n.writeInt(addressPort);// 本机端口
			n.writeString(host);// 转发地址
			n.writeInt(port);// 转发端口
			return n.toByteArray();
		} catch (IOException ex) {
		}
		return null;
	}

	// 获取空的数据
	public static byte[] getNullPayload() {
		return null;
	}

	// 获取远程地址
	public final String getHost() {
		return host;
	}

	// 获取远程端口
	public final int getPort() {
		return port;
	}

}
