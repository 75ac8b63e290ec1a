/*
 * Receives multicast datagrams on jmDNS.socket in a loop until the state becomes DNSState.f.
 * Duplicate packets are dropped, and the rest are parsed and handed to handleQuery or
 * handleResponse while jmDNS.ioLock is held. A failure on a single packet is logged and the loop
 * goes on. A receive failure ends the loop and calls handleFailure unless the state is already
 * DNSState.f.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.logging.Level;

/**
 * Listen for multicast packets.
 */
public final class SocketListener implements Runnable {
    public SocketListener(JmDNS jmDNS) {
        this.jmDNS = jmDNS;
    }

    public final void run() {
        try {
            // One buffer and packet are reused for every receive.
            byte buf[] = new byte[8972];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            for (; jmDNS.state != DNSState.f;) {
                // receive() shrinks the length to the size of the last datagram, so it is reset
                // before each call, or larger packets would be cut short.
                packet.setLength(buf.length);
                jmDNS.socket.receive(packet);
                // The state is checked again because receive() may have blocked across a state
                // change.
                if (jmDNS.state == DNSState.f)
                    return;
                try {
                    if (jmDNS.packetFilter.isDuplicate(packet))
                        continue;
                    DNSIncoming msg = new DNSIncoming(packet);
                    jmDNS.logger.finest((new StringBuffer()).append("SocketListener.run() JmDNS in:").append(msg.describe(true)).toString());
                    synchronized (jmDNS.ioLock) {
                        if (msg.isQuery()) {
                            // A query from a port other than 5353 is also answered straight to its
                            // sender. Every query is then handled again toward localAddress on
                            // 5353.
                            if (packet.getPort() != 5353) {
                                jmDNS.handleQuery(msg, packet.getAddress(), packet.getPort());
                            }
                            jmDNS.handleQuery(msg, jmDNS.localAddress, 5353);
                        } else {
                            jmDNS.handleResponse(msg);
                        }
                    }
                } catch (IOException e) {
                    jmDNS.logger.log(Level.WARNING, "run() exception ", e);
                }
            }

        } catch (IOException e) {
            // Once the state is DNSState.f, a receive error ends the thread without logging or
            // handling a failure.
            if (jmDNS.state != DNSState.f) {
                jmDNS.logger.log(Level.WARNING, "run() exception ", e);
                jmDNS.handleFailure();
            }
        }
    }

    private final JmDNS jmDNS;
}
