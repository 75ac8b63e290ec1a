/*
 * Adapts a MessageDigest to the Checksum type, counting each byte fed in and computing the digest
 * lazily. Updates go straight to the engine. getDigestBytes finishes the engine only once and
 * keeps the result until reset, so repeated calls return copies of the same value.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MessageDigestHash extends Checksum {

    public MessageDigestHash(final String name) throws NoSuchAlgorithmException {
        this.byteCount = 0L;
        this.suffix = null;
        this.separator = " ";
        this.encoding = "hex";
        needsDigest = true;
        digestEngine = MessageDigest.getInstance(name);
        this.name = name;
    }

    @Override
    public final void reset() {
        digestEngine.reset();
        this.byteCount = 0;
        needsDigest = true;
    }

    @Override
    public final void update(final byte[] b, final int off, final int len) {
        digestEngine.update(b, off, len);
        this.byteCount += len;
    }

    @Override
    public final void updateByte(final byte b) {
        digestEngine.update(b);
        this.byteCount++;
    }

    @Override
    public final void update(final int b) {
        updateByte((byte) (b & 0xff));
    }

    @Override
    public final String toString() {
        return getName() + this.separator + (this.isGrouped() ? (groupValue() + this.separator) : "") + this.suffix;
    }

    @Override
    public final byte[] getDigestBytes() {

        // MessageDigest.digest() also resets the engine, so a second call would hash empty input;
        // the flag limits it to one call per reset.
        if (this.needsDigest) {
            this.digestValue = digestEngine.digest();
            this.needsDigest = false;
        }

        // Hands back a copy so callers cannot change the cached digest.
        final byte[] temp = new byte[this.digestValue.length];
        System.arraycopy(this.digestValue, 0, temp, 0, this.digestValue.length);
        return temp;
    }

//The digest engine
    private MessageDigest digestEngine = null;

//The digest value
    private boolean needsDigest = true;
    private byte[] digestValue = null;

}
