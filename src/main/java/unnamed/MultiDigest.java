package unnamed;

import java.security.NoSuchAlgorithmException;

public final class MultiDigest extends Checksum {
	public Crc32Checksum crc32;

	public MessageDigestHash md5;

	public MessageDigestHash sha1;

	public MessageDigestHash sha256;

	public MessageDigestHash sha384;

	public MessageDigestHash sha512;

	public MultiDigest() throws NoSuchAlgorithmException {
		this.crc32 = null;
		this.md5 = null;
		this.sha1 = null;
		this.sha256 = null;
		this.sha384 = null;
		this.sha512 = null;
		this.crc32 = new Crc32Checksum();
		this.crc32.setFormat("hexup");
		this.md5 = new MessageDigestHash("MD5");
		this.sha1 = new MessageDigestHash("SHA-1");
		this.sha256 = new MessageDigestHash("SHA-256");
		this.sha384 = new MessageDigestHash("SHA-384");
		this.sha512 = new MessageDigestHash("SHA-512");
	}

	@Override
	public final void reset() {
		this.crc32.reset();
		this.md5.reset();
		this.sha1.reset();
		this.sha256.reset();
		this.sha384.reset();
		this.sha512.reset();
	}

	@Override
	public final void update(final byte[] buffer, final int offset, final int length) {
		this.crc32.update(buffer, offset, length);
		this.md5.update(buffer, offset, length);
		this.sha1.update(buffer, offset, length);
		this.sha256.update(buffer, offset, length);
		this.sha384.update(buffer, offset, length);
		this.sha512.update(buffer, offset, length);
	}

	@Override
	public final void updateByte(final byte b) {
		this.crc32.updateByte(b);
		this.md5.updateByte(b);
		this.sha1.updateByte(b);
		this.sha256.updateByte(b);
		this.sha384.updateByte(b);
		this.sha512.updateByte(b);
	}

	@Override
	public final void update(final int b) {
		this.crc32.update(b);
		this.md5.update(b);
		this.sha1.update(b);
		this.sha256.update(b);
		this.sha384.update(b);
		this.sha512.update(b);
	}

	@Override
	public final String toString() {
		return this.md5.toString();
	}

	@Override
	public final String getDigestString() {
		return this.md5.getDigestString();
	}

	public final String getHexDigest(final String digest) {
		if (digest == null) {
			return null;
		}
		if (digest.equals("MD5")) {
			return this.md5.getDigestString();
		}
		if (digest.equals("SHA-1")) {
			return this.sha1.getDigestString();
		}
		if (digest.equals("SHA-256")) {
			return this.sha256.getDigestString();
		}
		if (digest.equals("SHA-384")) {
			return this.sha384.getDigestString();
		}
		if (digest.equals("SHA-512")) {
			return this.sha512.getDigestString();
		}
		if (digest.equals("CRC32")) {
			return this.crc32.getDigestString();
		}
		return null;
	}

	@Override
	public final byte[] getDigestBytes() {
		return this.md5.getDigestBytes();
	}
}
