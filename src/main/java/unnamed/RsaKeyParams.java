/*
 * Reads an RSA private key from a DER stream in the field order of the PKCS #1 RSAPrivateKey
 * structure and keeps its modulus, public exponent, private exponent and second prime. read checks
 * each tag with expect before readBytes takes the value, so the fields must arrive in exactly this
 * order.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

/**
 * RSA private key parameters
 */
public final class RsaKeyParams {
    public BigInteger modulus;
    public BigInteger publicExponent;
    public BigInteger privateExponent;
    public BigInteger prime2;

    /**
     * read passes the primes as prime2, then prime1, matching this parameter order.
     */
    private RsaKeyParams(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger prime2, BigInteger prime1)
    {
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        this.privateExponent = privateExponent;
        this.prime2 = prime2;
    }

    public static RsaKeyParams read(DerReader reader) throws IOException {
        // 48 is the DER SEQUENCE tag, 2 the INTEGER tag
        reader.expect(48);
        reader.readLength();
        reader.expect(2);
        // version, ignored
        reader.readBytes();
        reader.expect(2);
        byte[] modbytes = reader.readBytes();
        // BigInteger(byte[]) reads big-endian two's complement; DER prefixes a zero byte to a
        // positive integer whose top bit is set, so the value stays positive.
        BigInteger modulus = new BigInteger(modbytes);
        reader.expect(2);
        byte[] pubbytes = reader.readBytes();
        BigInteger publicExponent = new BigInteger(pubbytes);
        reader.expect(2);
        byte[] privbytes = reader.readBytes();
        BigInteger privateExponent = new BigInteger(privbytes);
        reader.expect(2);
        // The first prime precedes the second in the stream, so these two reads cannot be
        // reordered.
        byte[] prime1buf = reader.readBytes();
        reader.expect(2);
        byte[] prime2buf = reader.readBytes();
        BigInteger prime1 = new BigInteger(prime1buf);
        BigInteger prime2 = new BigInteger(prime2buf);
        return new RsaKeyParams(modulus, publicExponent, privateExponent, prime2, prime1);
    }
}
