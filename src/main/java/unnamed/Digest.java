/*
 * Feeds values into a MessageDigest chosen by name. Big integers and strings are prefixed with
 * their length, written as an int by PacketWriter, so that adjacent fields cannot run together.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digest {
    private MessageDigest messageDigest;

    public Digest(String digestName) throws NoSuchAlgorithmException {
        messageDigest = MessageDigest.getInstance(digestName);
    }

    public final void update(BigInteger value) {
        byte[] bytes;
        // A BigInteger goes in as its two's-complement bytes, preceded by their count.
        updateInt((bytes = value.toByteArray()).length);
        messageDigest.update(bytes);
    }

    public final void update(byte value) {
        messageDigest.update(value);
    }

    public final void update(byte[] bytes) {
        messageDigest.update(bytes);
    }

    public final void updateInt(int theInt) {
        PacketWriter writer = new PacketWriter();
        try {
            writer.writeInt(theInt);
        } catch (IOException ioException) {
        }

        messageDigest.update(writer.toByteArray());
    }

    public final void updateString(String string) {
        // The prefix is the char count, while the bytes themselves come from the platform default
        // charset.
        updateInt(string.length());
        messageDigest.update(string.getBytes());
    }

    public final void reset() {
        messageDigest.reset();
    }

    public final byte[] digest() {
        return messageDigest.digest();
    }
}
