/*
 * Gives a read-only random-access view of a ByteSource and serves reads from one cached block of
 * 4096 bytes that starts at a multiple of the block size. The file pointer lives in this object,
 * and the delegate is seeked and read only when fillBuffer loads the block that holds the pointer.
 * Every length() call asks the delegate again and drops the cached block if the size has changed.
 * Every read is clamped to that length.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedReadOnlyFile extends DelegatingRandomAccessFile {
    private long cachedLength;
    private long pointer;
    private long bufferStart;
    private final byte[] buffer;
    private boolean closed = false;
    public static Class cachedClass;
    /**
     * Holds the negation of the class's assertion status, computed once through the cachedClass
     * field, so the assertion checks below run only when assertions are enabled.
     */
    public static final boolean assertionsDisabled = !(cachedClass == null ? (cachedClass = CachedReadOnlyFile.class) : cachedClass).desiredAssertionStatus();

    public static final long min(long max, long desired) {
        return max < desired ? max : desired;
    }

    public CachedReadOnlyFile(ByteSource backingFile_) throws NullPointerException, FileNotFoundException, IOException {
        this(backingFile_, (File) null, 4096);
    }

    private CachedReadOnlyFile(ByteSource backingFile_, File file, int bufferSize) throws NullPointerException, FileNotFoundException, IOException {
        super(backingFile_);
        // With the public constructor a null source has no file to fall back to, so it ends in a
        // NullPointerException.
        if (backingFile_ == null) {
            if (file == null) {
                throw new NullPointerException();
            }
            backingFile_ = openFile(file);
        } else if (!assertionsDisabled && file != null) {
            throw new AssertionError();
        }
        if (bufferSize <= 0) {
            throw new IllegalArgumentException();
        }
        delegate = backingFile_;
        cachedLength = backingFile_.length();
        pointer = backingFile_.getFilePointer();
        buffer = new byte[bufferSize];
        invalidateBuffer();
        if (!assertionsDisabled && buffer.length <= 0) {
            throw new AssertionError();
        }
    }

    public static ByteSource openFile(File file) throws IOException {
        return new ReadOnlyRandomAccessFile(file);
    }

    public long length() throws IOException {
        long l;
        if ((l = delegate.length()) != cachedLength) {
            cachedLength = l;
            invalidateBuffer();
        }
        return cachedLength;
    }

    public long getFilePointer() throws IOException {
        ensureOpen();
        return pointer;
    }

    public void seek(long target) throws IOException {
        if (target < 0L) {
            throw new IOException("File pointer must not be negative!");
        } else {
            ensureOpen();
            long length;
            if (target > (length = length())) {
                throw new IOException(new StringBuffer().append("File pointer (").append(target).append(") is larger than file length (").append(length).append(")!")
                        .toString());
            } else {
                pointer = target;
                return;
            }
        }
    }

    public int read() throws IOException {
        ensureOpen();
        if (pointer >= length()) {
            return -1;
        } else {
            fillBuffer();
            // bufferStart is a multiple of the buffer length, so the pointer modulo that length is
            // the offset inside the loaded block.
            return buffer[(int) (pointer++ % buffer.length)] & 0xff;
        }
    }

    public int read(byte[] buf, int off, int len) throws IOException {
        if (buf == null) {
            throw new NullPointerException("buf");
        }
        long l;
        // ORing the values sets the sign bit if any of them is negative. This catches a negative
        // offset or length, an int overflow of off + len, and a range that runs past the end of
        // buf.
        if ((off | len | off + len | buf.length - (off + len)) < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        ensureOpen();
        if (pointer >= (l = length())) {
            return -1;
        }
        int bsize = buffer.length;
        int totalBytesRead = 0;
        int bufferOffset;
        // first copy the rest of a partly consumed buffer
        if ((bufferOffset = (int) (pointer % bsize)) != 0) {
            fillBuffer();
            int maxBytes;
            // For example, with a 4096-byte block, pointer 5000 and len 10000 the offset is 904,
            // so 3192 bytes are copied and the pointer reaches the block boundary 8192.
            totalBytesRead = (int) min(maxBytes = (int) min(len, bsize - bufferOffset), l - pointer);
            System.arraycopy(buffer, bufferOffset, buf, off, totalBytesRead);
            pointer += totalBytesRead;
        }
        // Continuing the example, one whole block of 4096 bytes is copied (total 7288, pointer
        // 12288). Since 7288 + 4096 is not below 10000, the loop stops there.
        while (totalBytesRead + bsize < len && pointer + bsize <= l) {
            fillBuffer();
            System.arraycopy(buffer, 0, buf, off + totalBytesRead, bsize);
            totalBytesRead += bsize;
            pointer += bsize;
        }
        // The tail copies the remaining 2712 bytes, or fewer if the file ends first.
        if (totalBytesRead < len && pointer < l) {
            fillBuffer();
            int bytesRead = (int) min(len - totalBytesRead, l - pointer);
            System.arraycopy(buffer, 0, buf, off + totalBytesRead, bytesRead);
            totalBytesRead += bytesRead;
            pointer += bytesRead;
        }
        if (!assertionsDisabled && totalBytesRead <= 0) {
            throw new AssertionError();
        } else {
            return totalBytesRead;
        }
    }

    public int skipBytes(int n) throws IOException {
        if (n <= 0) {
            return 0;
        } else {
            ensureOpen();
            if (pointer >= length()) {
                return 0;
            } else {
                long nLong = length() - pointer;
                // Skips at most the bytes left before the end and returns the count actually
                // skipped.
                if (n > nLong) {
                    n = (int) nLong;
                }
                pointer += n;
                return n;
            }
        }
    }

    private final void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException("RaesReadOnlyFile has been closed!");
        }
    }

    public void close() throws IOException {
        if (!closed) {
            closed = true;
            delegate.close();
        }
    }

    private void fillBuffer() throws IOException {
        long pointer = this.pointer;
        int bufferSize = buffer.length;
        long bufferEnd = bufferStart + bufferSize;
        // Nothing is loaded while the pointer lies inside the cached block.
        if (bufferStart <= pointer && pointer < bufferEnd) {
            return;
        }
        try {
            // Rounds the pointer down to a block boundary, for example 5000 with a block of 4096
            // becomes 4096.
            bufferStart = pointer / bufferSize * bufferSize;
            // no seek needed when the new block directly follows the previous one
            if (bufferStart != bufferEnd) {
                delegate.seek(bufferStart);
            }
            int totalBytesRead = 0;
            int bytesRead;
            do {
                // Fills the block in a loop because one delegate read may return fewer bytes. At
                // end of file the rest of the block keeps older bytes, which the read methods
                // never hand out because they stop at the length.
                if ((bytesRead = delegate.read(buffer, totalBytesRead, bufferSize - totalBytesRead)) < 0) {
                    return;
                }
            } while ((totalBytesRead += bytesRead) < bufferSize);
        } catch (IOException ioException) {
            // After a failure the block start is set so that the block end is -1. No non-negative
            // pointer falls inside that block and no aligned start equals its end, so the next
            // call reloads with a seek.
            bufferStart = -bufferSize - 1;
            throw ioException;
        }
    }

    private final void invalidateBuffer() {
        // Long.MIN_VALUE makes the block end negative, so the next fillBuffer always reloads and
        // seeks.
        bufferStart = Long.MIN_VALUE;
    }

    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException classNotFoundException) {
            // A missing class is rethrown as NoClassDefFoundError with the original exception as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

}
