/*
 * Serializes one DNS message: callers add questions and answers, then finish writes the
 * twelve-byte header, each question and each answer into a fixed buffer and returns a copy trimmed
 * to the bytes used. Each answer's record writes its own data back through the write methods, so
 * the length field in front of that data is filled in afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A DNS message to send: flags (0 = query, 0x8400 = authoritative response), questions and answers,
 * written in wire form by finish(). Names are written without compression.
 */
public final class DNSOutgoing {
    private final int flags;
    private final List questions = new ArrayList();
    private final List answers = new ArrayList();
    /**
     * Parallel to answers: entry i is the time given with answer i, which decides how that
     * answer's time to live is written.
     */
    private final List answerTimes = new ArrayList();
    private final byte[] data = new byte[8972];
    /**
     * Next free index in data; finish resets it, so each call to finish rebuilds the whole
     * message.
     */
    private int off;

    public DNSOutgoing(int flags) {
        this.flags = flags;
    }

    public final void addQuestion(QuestionRecord question) {
        questions.add(question);
    }

    /** Adds a record unless it is null or expired at now; now 0 sends its full time to live. */
    public final void addAnswer(Lease rec, long now) {
        // An answer already added (by equals) is skipped, and it keeps the time it was first added
        // with.
        if (rec != null && (now == 0 || !rec.isExpiredAt(now)) && !answers.contains(rec)) {
            answers.add(rec);
            answerTimes.add(new Long(now));
        }
    }

    public final byte[] finish() throws IOException {
        off = 0;
        writeShort(0);
        writeShort(flags);
        writeShort(questions.size());
        writeShort(answers.size());
        writeShort(0);
        writeShort(0);
        for (Iterator i = questions.iterator(); i.hasNext();) {
            QuestionRecord q = (QuestionRecord) i.next();
            writeName(q.key);
            writeShort(q.type);
            writeShort(q.clazz);
        }
        for (int i = 0; i < answers.size(); i++) {
            Lease rec = (Lease) answers.get(i);
            long now = ((Long) answerTimes.get(i)).longValue();
            writeName(rec.key);
            writeShort(rec.type);
            writeShort(rec.clazz);
            // A time of 0 writes rec.priority here as the time to live; any other time writes the
            // seconds remaining at that time.
            writeInt(now == 0 ? rec.priority : rec.remainingSeconds(now));
            int lengthAt = off;
            // Placeholder, patched once rec.write is done: with lengthAt 40 and off ending at 46,
            // length is 46 - 40 - 2 = 4.
            writeShort(0);
            rec.write(this);
            int length = off - lengthAt - 2;
            data[lengthAt] = (byte) (length >> 8);
            data[lengthAt + 1] = (byte) length;
        }
        byte[] out = new byte[off];
        System.arraycopy(data, 0, out, 0, off);
        return out;
    }

    public final void writeShort(int value) throws IOException {
        // Big-endian, keeping only the low 16 bits: 0x8400 gives the bytes 0x84, 0x00.
        writeBytes(new byte[] { (byte) (value >> 8), (byte) value });
    }

    public final void writeInt(int value) throws IOException {
        writeShort(value >> 16);
        writeShort(value);
    }

    public final void writeBytes(byte[] bytes) throws IOException {
        // A message that grows too long ends in this IOException rather than an array index error.
        if (off + bytes.length > data.length)
            throw new IOException("DNS message too long");
        System.arraycopy(bytes, 0, data, off, bytes.length);
        off += bytes.length;
    }

    public final void writeName(String name) throws IOException {
        writeBytes(encodeName(name));
    }

    /** A name as length-prefixed labels ending with an empty one. */
    public static byte[] encodeName(String name) {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            String[] labels = name.split("\\.");
            for (int i = 0; i < labels.length; i++) {
                byte[] label = labels[i].getBytes("UTF-8");
                // Empty labels from leading, trailing or doubled dots are skipped: "a.bc." gives 1
                // a 2 b c 0, and "" gives only the final 0.
                if (label.length == 0)
                    continue;
                out.write(label.length);
                out.write(label, 0, label.length);
            }
            out.write(0);
            return out.toByteArray();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
