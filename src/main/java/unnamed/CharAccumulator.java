package unnamed;

/**
 * Accumulates chunks of UTF-16 encoded text.
 */
public final class CharAccumulator {
    /**
     * A buffer for storing data in.  It grows as needed.
     */
    private char buffer[] = new char[4096];
    /** The number of chars in this buffer. */
    private int length = 0;
    /**
     * The first string appended to the buffer.  This string is handled
     * separately, for performance reasons.
     */
    private String head = null;

    /**
     * The first call keeps its text in head, and later calls go into buffer. length counts only
     * buffer chars, never head.
     */
    public final void append2(final char[] buf, final int offset, final int len) {
        if (head == null) {
            // This is the first string being appended to this
            // buffer.  We store it directly (which is very fast,
            // because no data is copied), instead of copying the
            // data.
            head = new String(buf, offset, len);
            return;
        }

        // Grow the buffer if necessary
        ensureCapacity(length + len);

        // buf must hold len chars starting at offset.
        System.arraycopy(buf, offset, buffer, length, len);
        length += len;
    }

    /**
     * Clears this buffer.  This doesn't delete the buffer, but just resets the
     * size of the buffer to 0.
     */
    public final void clear() {
        // Keeps the grown array, so reuse after clear avoids reallocating.
        length = 0;
        head = null;
    }

    /**
     * buffer.length is fixed during the loop, so each step adds the same half. Example: capacity
     * 4096, desired 10000 gives 6144, 8192, then 10240.
     */
    private void ensureCapacity(final int desiredCapacity) {
        int newCapacity = buffer.length;

        if (desiredCapacity > newCapacity) {
            final char[] oldBuffer = buffer;

            // Grow the buffer by half of the current length each
            // step until it is large enough.
            while (desiredCapacity > newCapacity)
                newCapacity += buffer.length / 2;

            buffer = new char[newCapacity];
            // Only the first length chars hold data, so only those are copied.
            System.arraycopy(oldBuffer, 0, buffer, 0, length);
        }
    }
    /**
     * Returns the accumulated character string.
     */
    public final String toString() {
        // Returns an empty string when nothing has been appended since creation or clear.
        if (head == null) {
            // If the head is null, then this method has been called
            // before anything has been appended to this buffer, so
            // nothing has been stored.
            return "";
        }

        if (length == 0) {
            // The buffer has been appended to only once, so just return
            // the head, without making a copy.
            return head;
        }
        else {
            // There is data in both the head and the buffer, so copy it
            // into a single string.
            final StringBuffer ret = new StringBuffer(head.length() + length);
            // head goes first so the text keeps append order.
            ret.append(head);
            ret.append(buffer, 0, length);
            return ret.toString();
        }
    }
}
