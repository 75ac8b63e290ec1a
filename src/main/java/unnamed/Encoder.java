/*
 * Encodes an Asn1Object tree to DER, recursing through encode. Context-specific objects are either
 * retagged or wrapped, SEQUENCE and SET concatenate their encoded children, and other types build
 * their content in primitiveContent. tlv then writes the tag, the definite length and the content.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.StringTokenizer;

/**
 * DER encoding of an Asn1Object tree.
 */
public final class Encoder {
	private Encoder() {
	}

	public static byte[] encode(Asn1Object obj) throws RuleException {
		if (obj.type == null) {
			throw new RuleException("Object not initialised, does not have a type");
		}
		if (obj.type == Asn1Class.CONTEXT_SPECIFIC) {
			Asn1Object u = (Asn1Object) obj.getUnderlying();
			if (u == null) {
				throw new RuleException("context specific tag without underlying object");
			}
			byte[] inner = encode(u);
			// Implicit tagging ORs the tag number into the low five bits over class bits 0x80. For
			// example, [1] over an INTEGER (0x02) becomes 0x81, and over a SEQUENCE (0x30) becomes
			// 0xA1.
			if (obj.isImplicit()) {
				// the tag replaces the underlying tag, keeping its constructed bit
				inner[0] = (byte) (0x80 | (inner[0] & 0x20) | obj.getTagNumber());
				return inner;
			}
			// Explicit tagging wraps the whole underlying encoding in a constructed context tag,
			// so [0] gives 0xA0.
			return tlv(0xA0 | obj.getTagNumber(), inner);
		}
		if (obj.type == Asn1Class.SEQUENCE || obj.type == Asn1Class.SET) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Children are written in their stored order; SET members are not sorted.
			for (int i = 0; i < obj.getChildCount(); i++) {
				byte[] child = encode(obj.getChild(i));
				body.write(child, 0, child.length);
			}
			return tlv(obj.type.tag, body.toByteArray());
		}
		return tlv(obj.type.tag, primitiveContent(obj));
	}

	private static byte[] primitiveContent(Asn1Object obj) throws RuleException {
		Object v = obj.getValue();
		Asn1Class t = obj.type;
		if (t == Asn1Class.NULL) {
			return new byte[0];
		}
		if (t == Asn1Class.BOOLEAN && v instanceof Boolean) {
			// DER writes true as 0xFF and false as 0x00.
			return new byte[] { (byte) (((Boolean) v).booleanValue() ? 0xFF : 0) };
		}
		if (t == Asn1Class.INTEGER && v instanceof Number) {
			// Other Numbers go through longValue, which truncates fractions. toByteArray gives
			// minimal two's complement, so 128 becomes 00 80.
			BigInteger n = v instanceof BigInteger ? (BigInteger) v : BigInteger.valueOf(((Number) v).longValue());
			return n.toByteArray();
		}
		if (t == Asn1Class.OBJECT_IDENTIFIER && v instanceof String) {
			return oid((String) v);
		}
		if (v instanceof byte[]) {
			return (byte[]) v;
		}
		if (v instanceof String) {
			try {
				// A BMP string is written as UTF-16BE; every other string type is written as
				// UTF-8.
				return ((String) v).getBytes(t == Asn1Class.BMP_STRING ? "UTF-16BE" : "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				throw new RuleException(e.toString());
			}
		}
		throw new RuleException(t + " : cannot encode value " + v);
	}

	private static byte[] oid(String dotted) throws RuleException {
		StringTokenizer st = new StringTokenizer(dotted, ".");
		if (st.countTokens() < 2) {
			throw new RuleException("invalid object identifier " + dotted);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			long first = Long.parseLong(st.nextToken());
			long second = Long.parseLong(st.nextToken());
			// The first two arcs are packed as 40 times the first plus the second, so "1.2.840"
			// starts with 42, followed by 840 as 0x86 0x48.
			base128(out, first * 40 + second);
			while (st.hasMoreTokens()) {
				base128(out, Long.parseLong(st.nextToken()));
			}
		} catch (NumberFormatException e) {
			throw new RuleException("invalid object identifier " + dotted);
		}
		return out.toByteArray();
	}

	private static void base128(ByteArrayOutputStream out, long n) {
		// shift is the index of the highest set bit, and n|1 makes 0 encode as the single byte
		// 0x00. For 840 the shift is 9, so the group at 7 gives 0x86 and the last group gives
		// 0x48.
		int shift = 63 - Long.numberOfLeadingZeros(n | 1);
		for (int s = shift / 7 * 7; s > 0; s -= 7) {
			out.write((int) (0x80 | ((n >> s) & 0x7F)));
		}
		out.write((int) (n & 0x7F));
	}

	private static byte[] tlv(int tag, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = content.length;
		// Lengths below 128 take a single byte. Longer ones give a byte count, (39 minus leading
		// zeros) over 8, after 0x80: 200 becomes 0x81 0xC8, and 300 becomes 0x82 0x01 0x2C.
		if (len < 0x80) {
			out.write(len);
		} else {
			int bytes = (39 - Integer.numberOfLeadingZeros(len)) / 8;
			out.write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--) {
				// write keeps only the low 8 bits of each shifted value.
				out.write(len >> (8 * i));
			}
		}
		out.write(content, 0, content.length);
		return out.toByteArray();
	}
}
