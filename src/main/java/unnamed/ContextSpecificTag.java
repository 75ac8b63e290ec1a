/*
 * Wraps one ASN.1 object under a context-specific tag number with an implicit or explicit flag.
 * The constructor sets the fields and checks what kind of object is wrapped. The reset method
 * clears the fields for reuse under a given class, and copyFrom takes them from another tag.
 */
package unnamed;

import java.io.Serializable;

public final class ContextSpecificTag extends Asn1Object implements Serializable {

    public int tagNumber;					// tag number
    public boolean implicit;				// determines how to encode underlying
    public Asn1Object underlying;	// container for the resulting type

    public ContextSpecificTag() {
    }

    public ContextSpecificTag(int number, boolean isImplicit, Asn1Object u) {
        type = Asn1Class.CONTEXT_SPECIFIC;
        encoded = null;
        tagNumber = number;
        implicit = isImplicit;
        // Only primitive, constructed or nested context-specific objects are accepted. Any other
        // type throws IllegalArgumentException, and so does null, since instanceof is false for
        // it.
        if (u instanceof Asn1Primitive) {
            underlying = u;
        } else if (u instanceof Asn1Constructed) {
            underlying = u;
        } else if (u instanceof ContextSpecificTag) {
            underlying = u;
        } else {
            throw new IllegalArgumentException("invalid ContextSpecific underlying object");
        }
    }

    @Override
    public final void reset(Asn1Class cls) {
        type = cls;
        encoded = null;
        implicit = false;
        tagNumber = 0;
        underlying = null;
    }

    @Override
    public final void copyFrom(Object other) {
        // Copies the tag number, the implicit flag and the underlying reference, so both tags
        // share one wrapped object; type and encoded are left unchanged.
        if (other instanceof ContextSpecificTag) {
            ContextSpecificTag o = (ContextSpecificTag) other;
            tagNumber = o.tagNumber;
            underlying = (Asn1Object) o.underlying;
            implicit = o.implicit;
        } else {
            throw new IllegalArgumentException("incompatible type");
        }
    }

    @Override
    public final Object getUnderlying() {
        return underlying;
    }

    @Override
    public final int getTagNumber() {
        return tagNumber;
    }

    @Override
    public final boolean isImplicit() {
        return implicit;
    }

    @Override
    public final String toString() {
        String s = super.toString();
        s += "\n\tcontext specific tag [" + tagNumber + "] implicit? " + implicit;
        s += "\n\tunderlying type: " + underlying.toString();
        return s;
    }
}
