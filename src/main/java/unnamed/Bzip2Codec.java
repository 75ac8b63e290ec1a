/*
 * Reads and writes BZIP2 archive entries by wrapping the raw stream in a bzip2 decompressor or
 * compressor and handing it to the US-ASCII entry handling of AsciiEncoding. The reader checks and
 * consumes the magic header; the writer emits its first two bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Bzip2Codec extends AsciiEncoding {
    public Bzip2Codec() {
        super("US-ASCII", null, null);
    }

    public final EntryReader createReader(ArchiveFileSystem archive, InputStream input) throws IOException {
        return super.createReader(archive, createBlockReader(input));
    }

    /**
     * Reads four header bytes, then pushes back the last two so the decompressor starts at the 'h'
     * and block-size digit. Only "BZh" followed by '1' to '9' is accepted.
     */
    private static Bzip2InputStream createBlockReader(InputStream input) throws IOException {
        ReadFullyInputStream in = new ReadFullyInputStream(input, 4);
        byte hdr[] = new byte[4];
        in.readFully(hdr);
        in.unread(hdr, 2, 2);
        if (!(hdr[0] == 'B' && hdr[1] == 'Z' && hdr[2] == 'h' && '1' <= hdr[3] && hdr[3] <= '9')) {
            throw new IOException("Not a BZIP2 compressed input stream!");
        }
        return new Bzip2InputStream(in);
    }

    public final EntryStore createWriter(ArchiveFileSystem archive, OutputStream output, EntryReader e) throws IOException {
        byte[] buf = new byte[] { 'B', 'Z' }; // write BZ2 header
        output.write(buf);
        return super.createWriter(archive, new Bzip2OutputStream(output), e);
    }
}
