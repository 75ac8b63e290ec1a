/*
 * Holds an RSA public key in the SSH "ssh-rsa" format. The blob constructor parses the
 * length-prefixed type name, exponent and modulus, and getEncoded writes them in the same order.
 * verify checks SHA1withRSA signatures against the key.
 */
package unnamed;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * An "ssh-rsa" public key: its wire blob (type, e, n) and SHA1withRSA signature checks.
 */
public final class SshPublicKeyData extends KeyFingerprint {
	private RSAPublicKey publicKey;

	public SshPublicKeyData(byte[] blob) throws InvalidSshKeyException {
		try {
			DataReader reader = new DataReader(blob);
			// A blob of any other key type is refused before its numbers are read.
			if (!reader.readString().equals(getAlgorithm())) {
				throw new InvalidSshKeyException();
			}
			BigInteger e = reader.readBigInteger();
			BigInteger n = reader.readBigInteger();
			// RSAPublicKeySpec takes the modulus first, while the wire order is exponent and then
			// modulus.
			publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
		} catch (InvalidSshKeyException ex) {
			// Caught first so the catch below does not replace it; any other parse or key failure
			// turns into an InvalidSshKeyException.
			throw ex;
		} catch (Exception ex) {
			throw new InvalidSshKeyException();
		}
	}

	public SshPublicKeyData(RSAPublicKey key) {
		this.publicKey = key;
	}

	@Override
	public final String getAlgorithm() {
		return "ssh-rsa";
	}

	@Override
	public final int getKeySize() {
		// This counts the bits of the modulus, so a 2048-bit key gives 2048.
		return publicKey.getModulus().bitLength();
	}

	@Override
	public final byte[] getEncoded() {
		try {
			PacketWriter out = new PacketWriter();
			out.writeString(getAlgorithm());
			out.writeBigInteger(publicKey.getPublicExponent());
			out.writeBigInteger(publicKey.getModulus());
			return out.toByteArray();
		} catch (java.io.IOException e) {
			// A write failure returns null rather than throwing.
			return null;
		}
	}

	/** The signature is an SSH signature blob ("ssh-rsa", signature bytes) or the bare bytes. */
	@Override
	public final boolean verify(byte[] data, byte[] signature) throws InvalidSignatureException {
		try {
			byte[] sigBytes = signature;
			// A blob starts with the 4-byte length 7 followed by "ssh-rsa", and only then is the
			// inner length-prefixed signature taken out. Any other input is verified as raw
			// signature bytes.
			if (signature.length > 4 && DataReader.readUnsignedIntAt(signature, 0) == getAlgorithm().length()
					&& getAlgorithm().equals(DataReader.readStringAt(signature, 0))) {
				DataReader reader = new DataReader(signature);
				reader.readString();
				sigBytes = reader.readByteArray();
			}
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(data);
			return sig.verify(sigBytes);
		} catch (Exception e) {
			// Any failure, including a malformed blob, ends as an InvalidSignatureException rather
			// than a false result.
			throw new InvalidSignatureException();
		}
	}
}
