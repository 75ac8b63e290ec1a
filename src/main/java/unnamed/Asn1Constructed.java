package unnamed;

/**
 * A constructed ASN.1 value (SEQUENCE or SET) whose elements are its children.
 */
public class Asn1Constructed extends Asn1Object {
	/**
	 * Nothing is set here; the type and children come from Asn1Object.
	 */
	public Asn1Constructed() {
	}
}
