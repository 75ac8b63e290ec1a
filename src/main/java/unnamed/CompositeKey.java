package unnamed;

/**
 * <p>A filter that matches items whose name and reference equal the
 * configured ones. Fields left as <code>null</code> are ignored.</p>
 */

public final class CompositeKey
        extends ObjectFilter {

    /**
     * <p>Creates a blank filter with all fields left unconfigured.</p>
     */
    public CompositeKey() {
        super();
    }

    /**
     * @param fieldName  The name to filter against
     * @param refObj     The reference object to compare, or
     *                   &lt;code&gt;null&lt;/code&gt; to attach no condition
     *                   to the field
     */
    public CompositeKey(final String fieldName, final StackEntry refObj) {
        this.name = fieldName;
        this.ref = refObj;
    }

    @Override
    public final boolean equals(final Object obj) {

//Check if the arguments are the same object
        if (this == obj) {
            return true;
        }

//Perform standard equality checks
        if (!(obj instanceof CompositeKey)) {
            return false;
        }
        final CompositeKey caste = (CompositeKey) obj;
        // A null-safe comparison: two null names count as equal.
        if (this.name != null ? !this.name.equals(caste.name) : (caste.name != null)) {
            return false;
        }
        return this.ref != null ? this.ref.equals(caste.ref) : (caste.ref == null);
    }

    @Override
    public final int hashCode() {
        int hash;
        // The name hash is multiplied by 29 and the ref hash is added. This uses the same fields
        // as equals, so equal filters hash alike.
        hash = 29 * (this.name != null ? this.name.hashCode() : 0);
        hash += (this.ref != null ? this.ref.hashCode() : 0);
        return hash;
    }

    @Override
    public final boolean matches(final Object obj) {
        // Only XmlNode objects can match. A null field matches anything, so a blank filter accepts
        // every XmlNode.
        if (obj instanceof XmlNode) {
            final XmlNode node = (XmlNode) obj;
            return !(this.name != null && !this.name.equals(node.name) ||
                    this.ref != null && !this.ref.equals(node.ref));
        }
        return false;
    }

//The filter values
    private String name;
    /**
     * Java serialization skips transient fields. A deserialized filter therefore has a null ref
     * and ignores that field.
     */
    private transient StackEntry ref;

}
