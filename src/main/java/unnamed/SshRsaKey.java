package unnamed;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Holds an RSA key pair read from "ssh-rsa" key data and signs with SHA1withRSA. Equality and hash
 * use the private key only.
 */
public final class SshRsaKey extends PayloadCodec {

    /**
     * @param key The private key data
     * @throws InvalidSshKeyException If the key cannot be read
     */
    public SshRsaKey(final byte[] key) throws InvalidSshKeyException {

        try {

//Create a data reader to read the key in
            final DataReader reader = new DataReader(key);

//Check the key type is supported
            if (!reader.readString().equals(keyType())) {
                throw new InvalidSshKeyException();
            }

//Read the key data in
            final BigInteger pe = reader.readBigInteger();
            final BigInteger mod = reader.readBigInteger();
            final BigInteger pr = reader.readBigInteger();

//Generate the keys
            final RSAPrivateKeySpec pvk = new RSAPrivateKeySpec(mod, pr);
            final RSAPublicKeySpec pbk = new RSAPublicKeySpec(mod, pe);
            final KeyFactory kf = KeyFactory.getInstance("RSA");
            privateKey = (RSAPrivateKey) kf.generatePrivate(pvk);
            publicKey = (RSAPublicKey) kf.generatePublic(pbk);

//Error reading key
        } catch (final Exception e) {
            // Any failure, including a wrong key type or short data, becomes
            // InvalidSshKeyException, and the cause is dropped.
            throw new InvalidSshKeyException();
        }

    }

    @Override
    public final boolean equals(final Object other) {
        if (other instanceof SshRsaKey) {
            return privateKey.equals(((SshRsaKey) other).privateKey);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return privateKey.hashCode();
    }

    private static String keyType() {
        return "ssh-rsa";
    }

    @Override
    public final KeyFingerprint getFormat() {
        return new SshPublicKeyData(publicKey);
    }

    @Override
    public final byte[] transform(final byte[] data) {

        try {

//Generate the signature data
            final Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(privateKey);
            sig.update(data);

//Write out the signature data
            final PacketWriter out = new PacketWriter();

//Write out the key type and the signature data itself
            out.writeString(keyType());
            out.writeBytes(sig.sign());
            return out.toByteArray();

//Unable to generate signature data
        } catch (final Exception e) {
            return null;
        }

    }

//The private and public keys
    public RSAPrivateKey privateKey;
    public RSAPublicKey publicKey;

}
