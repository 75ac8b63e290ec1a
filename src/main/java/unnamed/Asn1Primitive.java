package unnamed;

/**
 * A primitive ASN.1 value (boolean, integer, strings, object identifier, times, null); its type
 * says which, and its value is a Boolean, a Number, a byte[] or a String (an object identifier in
 * dotted form).
 */
public class Asn1Primitive extends Asn1Object {
	/**
	 * Nothing is set here; the type and value come from Asn1Object.
	 */
	public Asn1Primitive() {
	}
}
