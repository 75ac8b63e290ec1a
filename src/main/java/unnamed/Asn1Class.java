/*
 * Fixed set of ASN.1 types, each a single shared instance that holds its identifier byte and a
 * display name. The constructor is private, so only the seventeen constants below exist, and
 * within one run two types can be compared with ==. toString gives the display name, for use in
 * messages.
 */
package unnamed;

import java.io.Serializable;

/**
 * The ASN.1 types this code knows, each with its universal tag (context-specific: the class bits
 * 0x80 alone; the tag number travels in ContextSpecificTag).
 */
public final class Asn1Class implements Serializable {
	public static final Asn1Class BOOLEAN = new Asn1Class(0x01, "BOOLEAN");
	public static final Asn1Class INTEGER = new Asn1Class(0x02, "INTEGER");
	public static final Asn1Class BIT_STRING = new Asn1Class(0x03, "BIT STRING");
	public static final Asn1Class OCTET_STRING = new Asn1Class(0x04, "OCTET STRING");
	public static final Asn1Class NULL = new Asn1Class(0x05, "NULL");
	public static final Asn1Class OBJECT_IDENTIFIER = new Asn1Class(0x06, "OBJECT IDENTIFIER");
	public static final Asn1Class UTF8_STRING = new Asn1Class(0x0C, "UTF8String");
	/**
	 * SEQUENCE and SET carry the constructed bit 0x20 added to their universal numbers: 0x10|0x20
	 * is 0x30, and 0x11|0x20 is 0x31.
	 */
	public static final Asn1Class SEQUENCE = new Asn1Class(0x30, "SEQUENCE");
	public static final Asn1Class SET = new Asn1Class(0x31, "SET");
	public static final Asn1Class PRINTABLE_STRING = new Asn1Class(0x13, "PrintableString");
	public static final Asn1Class T61_STRING = new Asn1Class(0x14, "T61String");
	public static final Asn1Class IA5_STRING = new Asn1Class(0x16, "IA5String");
	public static final Asn1Class UTC_TIME = new Asn1Class(0x17, "UTCTime");
	public static final Asn1Class GENERALIZED_TIME = new Asn1Class(0x18, "GeneralizedTime");
	public static final Asn1Class VISIBLE_STRING = new Asn1Class(0x1A, "VisibleString");
	public static final Asn1Class BMP_STRING = new Asn1Class(0x1E, "BMPString");
	public static final Asn1Class CONTEXT_SPECIFIC = new Asn1Class(0x80, "CONTEXT SPECIFIC");

	/**
	 * This is the whole identifier byte, class and constructed bits included, not just the tag
	 * number.
	 */
	public final int tag;
	private final String name;

	private Asn1Class(int tag, String name) {
		this.tag = tag;
		this.name = name;
	}

	/**
	 * Returns the display name, with spaces as in "OBJECT IDENTIFIER", not the field name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
