/*
 * Sets up a forwarding channel of type direct-tcpip, forwarded-tcpip or x11. A ForwardingRequest
 * holds the endpoint details and supplies the type, host, port, label and serialized channel data.
 * The channel reports fixed window and packet limits. On open confirmation it hands itself to the
 * inherited connection for activation.
 */
package unnamed;

import java.io.IOException;

import org.apache.commons.logging.LogFactory;

public class ForwardingChannel extends Channel implements Endpoint {
  static {
    LogFactory.getLog(ForwardingChannel.class);
  }

  private ForwardingRequest channelInfo;

  public ForwardingChannel(final String channelType, final String remoteHost, final String remoteAddress,
      final int remotePort, final String connectHost, final int connectPort) throws TransferIOException {
    // A null channelType throws NullPointerException here. Any type other than the three listed is
    // rejected before channelInfo is set.
    if ((channelType.equals("direct-tcpip"))
        || (channelType.equals("forwarded-tcpip"))
        || (channelType.equals("x11"))) {
      channelInfo = new ForwardingRequest(channelType, remoteHost, remoteAddress, remotePort, connectHost,
          connectPort);
    } else {
      throw new TransferIOException("The forwarding type is invalid");
    }
  }

  @Override
public final String getTargetHost() {
    return channelInfo.label;
  }

  @Override
public final byte[] getChannelData() {
    return channelInfo.serialize();
  }

  @Override
public final byte[] getDefaultData() {
    return ForwardingRequest.getNullPayload();
  }

  @Override
public final String getChannelType() {
    return channelInfo.type;
  }

  @Override
public final int getInitialWindowSize() {
    // The initial and maximum windows are both 32768 bytes, so the window starts at its ceiling;
    // packets may be up to 131072 bytes.
    return 32768;
  }

  @Override
public final int getMaxPacketSize() {
    return 131072;
  }

  @Override
public final int getMaxWindowSize() {
    return 32768;
  }

  public final String getHost() {
    return channelInfo.host;
  }

  public final int getPort() {
    return channelInfo.getPort();
  }

  @Override
public final void onOpenConfirmation(final String label, final boolean accepted, final byte[] extra) throws IOException {
    // Activation does not depend on label, accepted or extra.
    connection.activateChannel(this);
  }
}
