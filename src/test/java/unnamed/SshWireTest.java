package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/** The SSH and SFTP wire layer that SFTP file jobs rest on: packets, messages, ciphers, MACs, attributes. */
class SshWireTest {

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static byte[] write(SftpPacket p) throws Exception {
		PacketWriter w = new PacketWriter();
		p.writeTo(w);
		return w.toByteArray();
	}

	private static <T extends SftpPacket> T read(T p, byte[] body) throws Exception {
		p.readFrom(new DataReader(body));
		return p;
	}

	@Test
	void sftpPacketsReadBackWhatWasWritten() throws Exception {
		byte[] data = "file content".getBytes(StandardCharsets.US_ASCII);
		WritePacket w = new WritePacket(new FileHandle(7), "handle-1".getBytes(), new UnsignedLong("4294967296"), data, 0, data.length);
		byte[] bytes = write(w);
		// request id, length-prefixed handle, uint64 offset, length-prefixed data (SSH_FXP_WRITE)
		assertEquals(4 + 4 + 8 + 8 + 4 + data.length, bytes.length);
		WritePacket back = read(new WritePacket(), bytes);
		assertEquals(new FileHandle(7), back.getRequestId());
		assertArrayEquals(bytes, write(back));

		SftpRenameRequest r = read(new SftpRenameRequest(), write(new SftpRenameRequest(new FileHandle(3), "/a", "/b")));
		assertEquals("/a", r.oldPath);
		assertEquals("/b", r.newPath);
		assertEquals(new FileHandle(3), r.getRequestId());

		SftpStatusPacket status = new SftpStatusPacket();
		PacketWriter sw = new PacketWriter();
		sw.writeUInt32(new FileHandle(9));
		sw.writeUInt32(new FileHandle(2));
		sw.writeString("No such file");
		sw.writeString("en");
		read(status, sw.toByteArray());
		assertEquals(2, status.statusCode.intValue());
		assertEquals("No such file", status.message);
		assertArrayEquals(sw.toByteArray(), write(status));
	}

	@Test
	void sshMessageReadsBackFromAPacket() throws Exception {
		byte[] body = new ChannelWindowAdjustMessage(5, 3000000000L).toBytes();
		assertEquals(93, body[0]);
		// a packet as the packet reader returns it: length and padding length come first
		byte[] packet = new byte[body.length + 5];
		System.arraycopy(body, 0, packet, 5, body.length);
		ChannelWindowAdjustMessage back = new ChannelWindowAdjustMessage();
		back.readFrom(new DataReader(packet));
		assertEquals(5, back.recipientChannel);
		assertEquals(3000000000L, back.bytesToAdd);

		ChannelWindowAdjustMessage other = new ChannelWindowAdjustMessage();
		packet[5] = 94;
		assertThrows(ProtocolException2.class, () -> other.readFrom(new DataReader(packet)));
	}

	@Test
	void fileAttributesToBytesAndBack() throws Exception {
		FileAttributes a = new FileAttributes();
		a.flags = 0x1 | 0x2 | 0x4 | 0x8;
		a.owner = new UnsignedLong("1234567890123");
		a.uid = new FileHandle(1000);
		a.gid = new FileHandle(100);
		a.setPermissions(new FileHandle(040755));
		a.atime = new FileHandle(1700000000L);
		a.mtime = new FileHandle(1700000500L);
		a.extensions.put("ext@example", "v");
		FileAttributes b = new FileAttributes(new DataReader(a.toBytes()));
		assertEquals("1234567890123", b.getOwner().toString());
		assertEquals(1000, b.getUid().intValue());
		assertEquals(100, b.getGid().intValue());
		assertEquals(1700000500L, b.getMtime().longValue());
		assertEquals("v", b.extensions.get("ext@example"));
		assertTrue(b.isDirectory());
		assertEquals("drwxr-xr-x", b.formatMode());
		assertArrayEquals(a.toBytes(), b.toBytes());
	}

	@Test
	void aesCbcKnownAnswers() throws Exception {
		byte[] iv = hex("000102030405060708090a0b0c0d0e0f");
		byte[] plain = hex("6bc1bee22e409f96e93d7e117393172a");
		BlockCipherBase aes128 = new AesCbcCipher();
		aes128.init(0, iv, hex("2b7e151628aed2a6abf7158809cf4f3c"));
		assertArrayEquals(hex("7649abac8119b246cee98e9b12e9197d"), aes128.transform(plain));
		BlockCipherBase aes256 = new AesCipher();
		aes256.init(0, iv, hex("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4"));
		assertArrayEquals(hex("f58c4c04d6e5f1ba779eabfb5f7bfbd6"), aes256.transform(plain));
		BlockCipherBase back = new AesCbcCipher();
		back.init(1, iv, hex("2b7e151628aed2a6abf7158809cf4f3c"));
		assertArrayEquals(plain, back.transform(hex("7649abac8119b246cee98e9b12e9197d")));
	}

	@Test
	void arcfourCiphersKnownAnswersAndBlockSize() throws Exception {
		BlockCipherBase rc4 = new RC4Cipher();
		rc4.init(0, new byte[0], "Secret".getBytes(StandardCharsets.US_ASCII));
		assertArrayEquals(hex("45a01f645fc35b383552544b9bf5"), rc4.transform("Attack at dawn".getBytes(StandardCharsets.US_ASCII)));

		// arcfour128 drops the first 1536 bytes of key stream (RFC 4345)
		byte[] key = hex("0102030405060708090a0b0c0d0e0f10");
		Cipher jce = Cipher.getInstance("RC4");
		jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
		jce.update(new byte[1536]);
		byte[] expected = jce.update(new byte[16]);
		BlockCipherBase a128 = new Arcfour128Cipher();
		a128.init(0, new byte[0], key);
		assertArrayEquals(expected, a128.transform(new byte[16]));

		BlockCipherBase a256 = new ArcFourCipher();
		a256.init(0, new byte[0], key);
		// the packet reader reads whole blocks: a stream cipher must still say 8
		for (BlockCipherBase c : new BlockCipherBase[] { rc4, a128, a256 }) {
			assertEquals(8, c.getBlockSize());
		}
	}

	@Test
	void hmacRfc2202VectorsAndPacketCheck() throws Exception {
		// the MAC covers a 4-byte sequence number then the data: "Hi T" is the sequence, "here" the data
		long seq = 0x48692054L;
		byte[] rest = "here".getBytes(StandardCharsets.US_ASCII);
		SeekableStore sha1 = new HmacSha1Authenticator();
		sha1.writeAll(hex("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b"));
		assertArrayEquals(hex("b617318655057264e28bc0b6fb378c8ef146be00"), sha1.readAt(seq, rest, 0, 4));
		SeekableStore md5 = new HmacMd5Authenticator();
		md5.writeAll(hex("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b"));
		assertArrayEquals(hex("9294727a3638bb1c13f48ef8158bfc9d"), md5.readAt(seq, rest, 0, 4));
		SeekableStore sha196 = new TruncatedMacAlgorithm();
		sha196.writeAll(hex("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b"));
		assertArrayEquals(hex("b617318655057264e28bc0b6"), sha196.readAt(seq, rest, 0, 4));

		byte[] payload = "packet".getBytes(StandardCharsets.US_ASCII);
		byte[] mac = sha1.readAt(3, payload, 0, payload.length);
		byte[] withMac = Arrays.copyOf(payload, payload.length + mac.length);
		System.arraycopy(mac, 0, withMac, payload.length, mac.length);
		assertTrue(sha1.writeAt(3, withMac));
		assertFalse(sha1.writeAt(4, withMac));
		withMac[0] ^= 1;
		assertFalse(sha1.writeAt(3, withMac));
	}

	@Test
	void fileAttributesReadExtendedPairsUnderTheProtocolBit() throws Exception {
		PacketWriter w = new PacketWriter();
		w.writeUInt32(0x80000000L | 0x4);
		w.writeUInt32(0100644);
		w.writeInt(1);
		w.writeString("ext@example");
		w.writeString("v");
		FileAttributes b = new FileAttributes(new DataReader(w.toByteArray()));
		assertEquals("v", b.extensions.get("ext@example"));
		assertArrayEquals(w.toByteArray(), b.toBytes());
	}
}
