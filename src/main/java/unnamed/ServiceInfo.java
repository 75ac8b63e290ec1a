package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A service announced over multicast DNS: its type (e.g. "_ftp._tcp.local."), instance name, and
 * what its SRV, TXT and A records give (server host, port, text, address).
 */
public final class ServiceInfo {
    public JmDNS dns;
    public final String type;
    public final String name;
    public String server;
    public int port;
    public byte[] text;
    public InetAddress address;
    private boolean resolved;

    public ServiceInfo(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public final String getQualifiedName() {
        return name + "." + type;
    }

    /** True once the SRV, TXT and A records have all been heard. */
    public final synchronized boolean isAnnounced() {
        return server != null && text != null && address != null;
    }

    /** Takes the data of a record about this service; true when it was one. */
    final boolean update(JmDNS.Record rec) {
        synchronized (this) {
            // Record keys are compared in lower case; types 33, 16 and 1 are the SRV, TXT and A
            // records.
            if (rec.type == 33 && rec.key.equals(getQualifiedName().toLowerCase())) {
                server = rec.target();
                port = rec.port();
            } else if (rec.type == 16 && rec.key.equals(getQualifiedName().toLowerCase())) {
                text = rec.data;
            } else if (rec.type == 1 && server != null && rec.key.equals(server.toLowerCase())) {
                try {
                    address = InetAddress.getByAddress(rec.data);
                } catch (UnknownHostException e) {
                    // Data that is not a valid address is not taken.
                    return false;
                }
            } else {
                return false;
            }
            // Waiters and listeners are told only once, on the first record that completes all
            // three.
            if (resolved || !isAnnounced())
                return true;
            resolved = true;
            notifyAll();
        }
        // The listeners are called outside the lock.
        if (dns != null)
            dns.fireResolved(this);
        return true;
    }

    public String toString() {
        return "service[" + getQualifiedName() + "," + server + ":" + port + "," + address + "]";
    }
}
