/*
 * Parses a whole DNS message from a datagram in the constructor: the 12-byte header, then each
 * question, then the answer, authority and additional records all into one list. A single cursor,
 * off, moves forward through the packet; readShort, readInt and readName advance it and fail past
 * the end, and the constructor turns those failures into IOException. PTR, type 5 and SRV data are
 * re-encoded through DNSOutgoing.encodeName, so they no longer hold compression pointers into this
 * packet.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A DNS message read from a packet: its questions, and its answer, authority and additional records
 * in leases (count of them). Names inside PTR and SRV data are stored uncompressed.
 */
public final class DNSIncoming {
    public final int id;
    public final int flags;
    public final List questions = new ArrayList();
    public final List leases = new ArrayList();
    public int count;

    private final byte[] data;
    /**
     * Start of the message in the packet's array; compression pointers count from here.
     */
    private final int base;
    /**
     * An absolute end index (offset plus length), not a byte count, so bounds checks compare
     * positions directly.
     */
    private final int length;
    private int off;

    public DNSIncoming(DatagramPacket packet) throws IOException {
        data = packet.getData();
        off = base = packet.getOffset();
        length = off + packet.getLength();
        try {
            id = readShort();
            flags = readShort();
            int questionCount = readShort();
            // The answer, authority and additional counts are summed because all three kinds go
            // into the one leases list.
            int recordCount = readShort() + readShort() + readShort();
            for (int i = 0; i < questionCount; i++) {
                String name = readName();
                // The mask drops the class's top bit, which mDNS uses as a flag rather than part
                // of the class.
                questions.add(new QuestionRecord(name, readShort(), readShort() & 0x7fff));
            }
            for (int i = 0; i < recordCount; i++) {
                String name = readName();
                int type = readShort();
                int clazz = readShort() & 0x7fff;
                int ttl = readInt();
                int size = readShort();
                int end = off + size;
                if (end > length)
                    throw new IOException("DNS record runs past the packet");
                byte[] rdata;
                if (type == 12 || type == 5) {
                    rdata = DNSOutgoing.encodeName(readName());
                } else if (type == 33) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // SRV data starts with six bytes of priority, weight and port, copied
                    // unchanged ahead of the target name.
                    out.write(data, off, 6);
                    off += 6;
                    byte[] target = DNSOutgoing.encodeName(readName());
                    out.write(target, 0, target.length);
                    rdata = out.toByteArray();
                } else {
                    rdata = new byte[size];
                    System.arraycopy(data, off, rdata, 0, size);
                }
                // Jumping to the declared end keeps the next record aligned, whatever readName
                // consumed inside this one.
                off = end;
                leases.add(new JmDNS.Record(name, type, clazz, ttl, rdata));
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("truncated DNS message");
        }
        count = leases.size();
    }

    public final boolean isQuery() {
        // The top flag bit (QR) is clear in queries and set in responses.
        return (flags & 0x8000) == 0;
    }

    public final String describe(boolean detailed) {
        StringBuffer buf = new StringBuffer(isQuery() ? "dns[query," : "dns[response,");
        buf.append("id=0x").append(Integer.toHexString(id)).append(",flags=0x").append(Integer.toHexString(flags));
        buf.append(",questions=").append(questions.size()).append(",records=").append(count).append("]");
        if (detailed) {
            for (Iterator i = questions.iterator(); i.hasNext();)
                buf.append("\n\t").append(i.next());
            for (Iterator i = leases.iterator(); i.hasNext();)
                buf.append("\n\t").append(i.next());
        }
        return buf.toString();
    }

    public String toString() {
        return describe(false);
    }

    private int readShort() {
        if (off + 2 > length)
            throw new ArrayIndexOutOfBoundsException(off);
        int value = ((data[off] & 0xff) << 8) | (data[off + 1] & 0xff);
        off += 2;
        return value;
    }

    private int readInt() {
        // Each half is 0 to 0xffff, so OR joins them; 0x0001 then 0x0000 gives 65536.
        return (readShort() << 16) | readShort();
    }

    /** Reads a name, following compression pointers (at most 64, so a loop cannot hang it). */
    private String readName() throws IOException {
        StringBuffer name = new StringBuffer();
        int at = off;
        boolean jumped = false;
        // at reads the labels while off only records where the caller resumes; the jump counter
        // caps pointer loops.
        for (int jumps = 0;; ) {
            if (at >= length)
                throw new IOException("truncated DNS name");
            int len = data[at++] & 0xff;
            if (len == 0)
                break;
            if ((len & 0xc0) == 0xc0) {
                if (at >= length || ++jumps > 64)
                    throw new IOException("bad DNS name pointer");
                if (!jumped)
                    off = at + 1;
                jumped = true;
                // The low 14 bits are an offset from base: bytes 0xC0 0x0C jump to byte 12, just
                // after the header.
                at = base + (((len & 0x3f) << 8) | (data[at] & 0xff));
                continue;
            }
            if (at + len > length)
                throw new IOException("truncated DNS name");
            // Each label is followed by a dot, so "local" becomes "local." and the root name
            // becomes "".
            name.append(utf8(data, at, len)).append('.');
            at += len;
        }
        // Without a pointer, off moves past the terminating zero byte.
        if (!jumped)
            off = at;
        return name.toString();
    }

    static String utf8(byte[] bytes, int from, int len) {
        try {
            return new String(bytes, from, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
