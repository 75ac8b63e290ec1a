package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Logger;

/**
 * A small multicast DNS responder and resolver: it listens on the mDNS group (SocketListener),
 * caches the records it hears (DNSCache, CacheReaper), answers questions for the services
 * registered with it, resolves services (ProbingTask) and tells ServiceListeners about them.
 */
public final class JmDNS {
    public static Logger logger = Logger.getLogger(JmDNS.class.getName());
    public static String logName;

    /**
     * A daemon timer, so scheduled tasks never keep the JVM alive; finishClose cancels it.
     */
    public final Timer timer = new Timer("JmDNS.Timer", true);
    public DNSState state = DNSState.e;
    public final DNSCache cache = new DNSCache();
    public Thread thread;
    public final MulticastSocket socket;
    public final PacketFilter packetFilter = new PacketFilter();
    public final Object ioLock = new Object();
    /** The mDNS group: where queries are answered and messages are sent. */
    public final InetAddress localAddress;

    /**
     * Service type to its list of ServiceListeners; keys are stored in lower case.
     */
    private final Map listeners = new HashMap();
    /**
     * ServiceInfos being resolved; each record delivered by handleResponse is offered to every one
     * of them.
     */
    private final List pending = new ArrayList();
    /**
     * Records of registered services: the answers to queries, and the set used to skip our own
     * records when the group echoes them back.
     */
    private final List own = new ArrayList();

    public JmDNS(InetAddress bind) throws IOException {
        localAddress = InetAddress.getByName("224.0.0.251");
        // A MulticastSocket enables address reuse before binding, so other mDNS software on the
        // host can share port 5353.
        socket = new MulticastSocket(5353);
        if (bind != null)
            socket.setInterface(bind);
        // mDNS messages are sent with an IP time to live of 255.
        socket.setTimeToLive(255);
        socket.joinGroup(localAddress);
        thread = new Thread(new SocketListener(this), "JmDNS.SocketListener");
        thread.setDaemon(true);
        thread.start();
    }

    public static String createLogName(String name) {
        return JmDNS.class.getName() + "." + name;
    }

    /** Tells the listener about services of the type (e.g. "_ftp._tcp.local.") and asks for them. */
    public void addServiceListener(String type, ServiceListener listener) throws IOException {
        // Lower-casing the key lets deliver and expire find it by a record's key, which is
        // compared as given, so only lower-case record keys match.
        type = type.toLowerCase();
        synchronized (listeners) {
            List list = (List) listeners.get(type);
            if (list == null)
                listeners.put(type, list = new ArrayList());
            list.add(listener);
        }
        DNSOutgoing out = new DNSOutgoing(0);
        // Type 12 is PTR and class 1 is IN: a PTR question for the type asks every responder to
        // name its instances.
        out.addQuestion(new QuestionRecord(type, 12, 1));
        send(out);
    }

    /** Announces the service and answers questions for it from now on. */
    public void registerService(ServiceInfo info) throws IOException {
        info.dns = this;
        // Defaults come from the local host: its name plus ".local." as the server and its
        // address.
        if (info.server == null)
            info.server = InetAddress.getLocalHost().getHostName() + ".local.";
        if (info.address == null)
            info.address = InetAddress.getLocalHost();
        String qualified = info.getQualifiedName();
        byte[] target = DNSOutgoing.encodeName(info.server);
        // SRV data: bytes 0 to 3 (priority and weight) stay 0, bytes 4 and 5 hold the port
        // big-endian, and the target name follows from byte 6; port 21 gives 0,0,0,0,0,21.
        byte[] srv = new byte[6 + target.length];
        srv[4] = (byte) (info.port >> 8);
        srv[5] = (byte) info.port;
        System.arraycopy(target, 0, srv, 6, target.length);
        List records = new ArrayList();
        // PTR (12) from the type to the instance, SRV (33), TXT (16; one zero byte when there is
        // no text), and an A record (1) only for IPv4, each with a time to live of 3600 seconds.
        records.add(new Record(info.type, 12, 1, 3600, DNSOutgoing.encodeName(qualified)));
        records.add(new Record(qualified, 33, 1, 3600, srv));
        records.add(new Record(qualified, 16, 1, 3600, info.text == null ? new byte[1] : info.text));
        if (info.address instanceof Inet4Address)
            records.add(new Record(info.server, 1, 1, 3600, info.address.getAddress()));
        // 0x8400 sets the response and authoritative-answer flags in the header.
        DNSOutgoing out = new DNSOutgoing(0x8400);
        synchronized (own) {
            for (Iterator i = records.iterator(); i.hasNext();) {
                Lease rec = (Lease) i.next();
                // contains uses Lease equality, so registering the same service again adds no
                // duplicates to own, yet every record is still announced.
                if (!own.contains(rec))
                    own.add(rec);
                out.addAnswer(rec, 0);
            }
        }
        send(out);
    }

    /** Starts resolving a service; waits up to timeout ms for it (0: does not wait). */
    public void requestServiceInfo(String type, String name, int timeout) {
        ServiceInfo info = new ServiceInfo(type, name);
        // The wait below relies on info being notified; each wakeup rechecks whether it is
        // announced and how much time is left, so a timeout of 3000 waits at most about 3 seconds,
        // and an interrupt ends the wait at once.
        new ProbingTask(this, info).start();
        long end = System.currentTimeMillis() + timeout;
        synchronized (info) {
            for (long left = timeout; timeout > 0 && left > 0 && !info.isAnnounced(); left = end - System.currentTimeMillis()) {
                try {
                    info.wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The info takes the records that answer its questions, from the cache now and as they come. */
    public void addQuestion(ServiceInfo info, QuestionRecord question) {
        // Joining pending before scanning the cache means records arriving during the scan reach
        // the info through deliver as well, so one record may be applied twice.
        synchronized (pending) {
            if (!pending.contains(info))
                pending.add(info);
        }
        long now = System.currentTimeMillis();
        List found = new ArrayList();
        // Matches are collected under the cache lock and applied after it is released, so
        // info.update never runs while holding it; each cache entry is a chain of CacheNodes
        // linked by next.
        synchronized (cache) {
            for (Iterator i = cache.entries(); i.hasNext();) {
                for (CacheNode node = (CacheNode) i.next(); node != null; node = node.next) {
                    if (question.answeredBy(node.value) && !node.value.isExpiredAt(now))
                        found.add(node.value);
                }
            }
        }
        for (Iterator i = found.iterator(); i.hasNext();)
            info.update((Record) i.next());
    }

    public void finishProbing(ServiceInfo info) {
        synchronized (pending) {
            pending.remove(info);
        }
    }

    public void send(DNSOutgoing out) throws IOException {
        byte[] bytes = out.finish();
        // Sends to the group, not to any single peer.
        socket.send(new DatagramPacket(bytes, bytes.length, localAddress, 5353));
    }

    /** Answers the questions that registered services can answer, less the answers the asker knows. */
    public void handleQuery(DNSIncoming in, InetAddress address, int port) throws IOException {
        DNSOutgoing out = null;
        synchronized (own) {
            for (Iterator q = in.questions.iterator(); q.hasNext();) {
                QuestionRecord question = (QuestionRecord) q.next();
                for (Iterator r = own.iterator(); r.hasNext();) {
                    Lease rec = (Lease) r.next();
                    if (question.answeredBy(rec) && !rec.isSuppressedBy(in)) {
                        // The message is made only when some record answers, so a query none of
                        // our records can answer gets no reply.
                        if (out == null)
                            out = new DNSOutgoing(0x8400);
                        out.addAnswer(rec, 0);
                    }
                }
            }
        }
        if (out != null) {
            byte[] bytes = out.finish();
            // Replies go back to the asker's own address and port rather than to the group.
            socket.send(new DatagramPacket(bytes, bytes.length, address, port));
        }
    }

    /** Caches the records heard (a time to live of 0 removes one) and hands them to who waits for them. */
    public void handleResponse(DNSIncoming in) {
        long now = System.currentTimeMillis();
        for (Iterator i = in.leases.iterator(); i.hasNext();) {
            Record rec = (Record) i.next();
            // Our own records echoed back by the group are neither cached nor delivered.
            if (rec.canHandle(this))
                continue;
            Lease cached;
            boolean added = false;
            synchronized (cache) {
                cached = cache.get(rec);
                // A record with priority 0 removes its cached match, telling PTR listeners through
                // expire, and is itself neither cached nor delivered.
                if (rec.priority == 0) {
                    if (cached != null) {
                        expire(now, cached);
                        cache.remove(cached);
                    }
                    continue;
                }
                if (cached != null) {
                    // A known record refreshes the cached copy in place and leaves added false, so
                    // serviceAdded fires only the first time a record is cached.
                    cached.copyFrom(rec);
                } else {
                    cache.add(rec);
                    added = true;
                }
            }
            // Delivery happens outside the cache lock, so listener callbacks never run while
            // holding it.
            if (rec.canAccept(this))
                deliver(rec, added);
        }
    }

    /** Tells the listeners of its type that a service went away when its PTR record expires. */
    public void expire(long now, Lease rec) {
        // Only PTR records turn into service events: rec.key is the service type and the record's
        // target the instance's full name.
        List list = rec.type == 12 ? listenersOf(rec.key) : null;
        if (list == null)
            return;
        String name = instanceName(rec.key, ((Record) rec).target());
        for (Iterator i = list.iterator(); i.hasNext();)
            ((ServiceListener) i.next()).serviceRemoved(new NamedEvent(this, rec.key, name, null));
    }

    public void handleFailure() {
        logger.warning("handleFailure() closing JmDNS");
        finishClose();
    }

    public void finishClose() {
        state = DNSState.f;
        timer.cancel();
        // Leaving the group can fail on a socket already broken; the socket is closed either way.
        try {
            socket.leaveGroup(localAddress);
        } catch (IOException e) {
            // closing anyway
        }
        socket.close();
    }

    void fireResolved(ServiceInfo info) {
        // The type is lower-cased to match the keys that addServiceListener stores.
        List list = listenersOf(info.type.toLowerCase());
        if (list == null)
            return;
        for (Iterator i = list.iterator(); i.hasNext();)
            ((ServiceListener) i.next()).serviceResolved(new NamedEvent(this, info.type, info.name, info));
    }

    private void deliver(Record rec, boolean added) {
        List list = rec.type == 12 ? listenersOf(rec.key) : null;
        // serviceAdded fires only for a PTR record new to the cache, while every delivered record,
        // new or refreshed, is offered to the pending infos.
        if (list != null && added) {
            String name = instanceName(rec.key, rec.target());
            for (Iterator i = list.iterator(); i.hasNext();)
                ((ServiceListener) i.next()).serviceAdded(new NamedEvent(this, rec.key, name, null));
        }
        Object[] infos;
        synchronized (pending) {
            // A snapshot, so update runs without the pending lock and finishProbing can remove
            // infos meanwhile.
            infos = pending.toArray();
        }
        for (int i = 0; i < infos.length; i++)
            ((ServiceInfo) infos[i]).update(rec);
    }

    private boolean accepts(Record rec) {
        // A record is wanted when it is a PTR of a listened type, or its name equals the full name
        // or server of a pending service, both lower-cased for the comparison.
        if (rec.type == 12 && listenersOf(rec.key) != null)
            return true;
        synchronized (pending) {
            for (Iterator i = pending.iterator(); i.hasNext();) {
                ServiceInfo info = (ServiceInfo) i.next();
                String qualified = info.getQualifiedName().toLowerCase();
                if (rec.key.equals(qualified) || (info.server != null && rec.key.equals(info.server.toLowerCase())))
                    return true;
            }
        }
        return false;
    }

    private List listenersOf(String type) {
        synchronized (listeners) {
            List list = (List) listeners.get(type);
            // A copy, so callers iterate without holding the lock while other threads add
            // listeners.
            return list == null ? null : new ArrayList(list);
        }
    }

    private static String instanceName(String type, String qualified) {
        // Example: type "_ftp._tcp.local." and name "Printer._ftp._tcp.local." give "Printer"; a
        // name not ending in "." plus the type is returned whole.
        if (qualified.toLowerCase().endsWith("." + type))
            return qualified.substring(0, qualified.length() - type.length() - 1);
        return qualified;
    }

    /**
     * A record with its data in wire form (names in it uncompressed).
     */
    public static final class Record extends Lease {
        public final byte[] data;

        public Record(String name, int type, int clazz, int ttl, byte[] data) {
            super(name, type, clazz, ttl);
            this.data = data;
        }

        public boolean matchesSpecific(Lease other) {
            // Records are the same when their data bytes are equal, whatever object holds them.
            return other instanceof Record && Arrays.equals(data, ((Record) other).data);
        }

        /** True when it is one of the responder's own records (heard back from the group). */
        public boolean canHandle(JmDNS dns) {
            synchronized (dns.own) {
                return dns.own.contains(this);
            }
        }

        /** True when a listener or a service being resolved waits for it. */
        public boolean canAccept(JmDNS dns) {
            return dns.accepts(this);
        }

        public void write(DNSOutgoing out) throws IOException {
            out.writeBytes(data);
        }

        /** The host or service name a PTR, CNAME or SRV record points at. */
        public String target() {
            StringBuffer name = new StringBuffer();
            // Reads length-prefixed labels up to a zero byte, skipping the six SRV bytes before
            // the name: 3,'f','o','o',5,'l','o','c','a','l',0 gives "foo.local.".
            for (int at = type == 33 ? 6 : 0; at < data.length && data[at] != 0; at += 1 + (data[at] & 0xff))
                name.append(DNSIncoming.utf8(data, at + 1, data[at] & 0xff)).append('.');
            return name.toString();
        }

        public int port() {
            // The port sits big-endian in bytes 4 and 5 of SRV data: 0x00, 0x15 gives 21.
            return ((data[4] & 0xff) << 8) | (data[5] & 0xff);
        }

        public String toString() {
            // PTR, CNAME (5) and SRV print their target name; any other type prints its data
            // length.
            return formatRecord(type == 12 || type == 5 || type == 33 ? target() : data.length + " bytes");
        }
    }

    /**
     * Drops a packet that repeats the previous one from the same sender within 10 ms (the same
     * datagram heard twice).
     */
    public static final class PacketFilter {
        private byte[] last;
        private InetAddress lastFrom;
        private long lastAt;

        public synchronized boolean isDuplicate(DatagramPacket packet) {
            byte[] bytes = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), packet.getOffset(), bytes, 0, bytes.length);
            long now = System.currentTimeMillis();
            // Example: the same bytes from the same address 4 ms later are a duplicate, 15 ms
            // later they are not. The fields change on every call, so each packet is compared only
            // with the one just before it, from whatever sender.
            boolean duplicate = last != null && now - lastAt < 10 && packet.getAddress().equals(lastFrom) && Arrays.equals(bytes, last);
            last = bytes;
            lastFrom = packet.getAddress();
            lastAt = now;
            return duplicate;
        }
    }
}
