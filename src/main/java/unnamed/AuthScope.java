package unnamed;

/**
 * The class represents an <tt>authentication scope</tt>, consisting of a host,
 * a port, a realm name and an authentication scheme name. A <tt>null</tt>
 * host, realm or scheme and a negative port stand for any value.
 */
public final class AuthScope {
    // Static constants
    /** Any host */
    public static final String ANY_HOST = null;

    /** Any realm */
    public static final String ANY_REALM = null;

    /** Any authentication scheme */
    public static final String ANY_SCHEME = null;

    static {
        // The constructed scope is discarded, so this block has no lasting effect beyond running
        // the constructor once at class load.
        new AuthScope(ANY_HOST, -1, ANY_REALM, ANY_SCHEME);
    }

    // Attributes
    private String scheme = null;
    private String realm = null;
    private String host = null;
    private int port = -1;

    /**
     * Creates a new credentials scope for the given <tt>host</tt>,
     * <tt>port</tt>, <tt>realm</tt>, and <tt>scheme</tt>. A <tt>null</tt>
     * value for any of the above arguments will match any value in this scope.
     * 
     * @param host the host to which credentials apply.
     * @param port the port to which credentials apply.
     * @param realm the realm to which the credentials apply.
     * @param scheme the authentication scheme to which credentials apply.
     * @see #ANY_HOST
     * @see #ANY_REALM
     * @see #ANY_SCHEME
     */
    public AuthScope(final String host, 
                     final int port, 
                     final String realm, 
                     final String scheme) {
        // Host is lower-cased and scheme upper-cased so that matching and equality ignore case in
        // those two fields, while realm stays case-sensitive.
        this.host = (host == null ? ANY_HOST : host.toLowerCase());
        // Every negative port collapses to -1, the single "any port" marker that match() and
        // toString() test for.
        this.port = (port < 0 ? -1 : port);
        this.realm = (realm == null ? ANY_REALM : realm);
        this.scheme = (scheme == null ? ANY_SCHEME : 
                                        scheme.toUpperCase());
    }

    /**
     * Creates a new credentials scope for the given <tt>host</tt>, 
     * <tt>port</tt>. A <tt>null</tt> value for either of the above arguments
     * will match any value in this scope.
     *
     * @param host the host to which credentials apply.
     * @param port the port to which credentials apply.
     * @see #ANY_HOST
     * @see #ANY_REALM
     * @see #ANY_SCHEME
     */
    public AuthScope(final String host, final int port) {
        this(host, port, ANY_REALM, ANY_SCHEME);
    }

    /**
     * Tests if the given strings are equal handling <tt>null</tt>s correctly.
     * 
     * @param first the first <tt>String</tt> to compare.
     * @param second the second <tt>String</tt> to compare.
     * @return <tt>true</tt> if the strings are equal; <tt>false</tt> otherwise.
     */
    private static boolean equalsNullable(final String first, 
                                          final String second) {
        if (first == null) {
            // With first null, this is true only when second is also null.
            return (first == second);
        }
        return first.equals(second);
    }

    /**
     * Kept as a helper so match() and equals() read the same way for the int field as for the
     * string fields.
     */
    private static boolean intEquals(final int first, final int second) {
        return (first == second);
    }

    /**
     * Sees if the given <code>AuthScope</code> matches this one.
     * 
     * @param authscope the <code>AuthScope</code> to match.
     * @return a match score, higher for closer matches, or <code>-1</code>
     *         if the scopes do not match.
     */
    public final int match(final AuthScope authscope) {
        // Each field that matches exactly adds a bit weighted by how specific it is: scheme 1,
        // realm 2, port 4, host 8. A wildcard on either side lets a mismatch pass without adding
        // its bit, and any other mismatch returns -1 at once. For example, equal host and port
        // with one realm null and different schemes where one is null scores 8 + 4 = 12, which
        // outranks every score that lacks a host match (at most 7).
        int offset = 0;
        
        if (equalsNullable(this.scheme, authscope.scheme)) {
            offset += 1;
        } else {
            // The comparison uses identity against the null wildcard, so it is true only when both
            // sides name a concrete, different scheme.
            if (this.scheme != ANY_SCHEME && authscope.scheme != ANY_SCHEME) {
                return -1;
            }
        }
        
        if (equalsNullable(this.realm, authscope.realm)) {
            offset += 2;
        } else {
            if (this.realm != ANY_REALM && authscope.realm != ANY_REALM) {
                return -1;
            }
        }
        
        if (intEquals(this.port, authscope.port)) {
            offset += 4;
        } else {
            // Here -1 is the wildcard, as the constructor normalises every negative port to it.
            if (this.port != -1 && authscope.port != -1) {
                return -1;
            }
        }
        
        if (equalsNullable(this.host, authscope.host)) {
            offset += 8;
        } else {
            if (this.host != ANY_HOST && authscope.host != ANY_HOST) {
                return -1;
            }
        }
        
        return offset;
    }

    /**
     * Indicated whether this scope (<code>this</code>) is equivalent to the 
     * <code>AuthScope</code> passed as a parameter. Two scopes are equivalent 
     * if all of their attributes match exactly.
     * 
     * @param o the reference object with which to compare.
     * @return <tt>true</tt> if this scope is equivalent to the one provided;
     *         <tt>false</tt> otherwise.
     */
    public final boolean equals(final Object o) {
        boolean equals = false;

        if (o == null) {
            equals = false;
        } else if (o == this) {
            equals = true;
        } else if (!(o instanceof AuthScope)) {
            // For a non-AuthScope argument this falls back to Object identity, which is false here
            // because o == this was ruled out above.
            equals = super.equals(o);
        } else {
            AuthScope that = (AuthScope)o;
            // Compares all four fields exactly, so a wildcard equals only another wildcard;
            // hashCode() combines the same four fields to stay consistent with this.
            equals = (equalsNullable(this.host, that.host)
                      && intEquals(this.port, that.port)
                      && equalsNullable(this.realm, that.realm)
                      && equalsNullable(this.scheme, that.scheme));
        }
        
        return equals;
    }

    /**
     * Gets the string representation of this scope.
     * 
     * @return the string representation of this scope.
     */
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        
        if (this.scheme != null) {
            // The scheme is already upper case from the constructor, so this call does not change
            // it.
            buf.append(this.scheme.toUpperCase());
            buf.append(' ');
        }
        
        if (this.realm != null) {
            buf.append('\'');
            buf.append(this.realm);
            buf.append('\'');
        } else {
            buf.append("<any realm>");
        }
        
        if (this.host != null) {
            buf.append('@');
            buf.append(this.host);
            
            // The port is printed only when the host is present; with a null host even a concrete
            // port is left out.
            if (this.port >= 0) {
                buf.append(':');
                buf.append(this.port);
            }
        }
        
        return buf.toString();
    }

    /**
     * Gets the hash code of this scope.
     * 
     * @return the hash code.
     */
    public final int hashCode() {
        // Uses the same four fields as equals(), so equal scopes hash alike.
        int hash = 17;
        hash = HashUtil.combineObject(hash, this.host);
        hash = HashUtil.combine(hash, this.port);
        hash = HashUtil.combineObject(hash, this.realm);
        hash = HashUtil.combineObject(hash, this.scheme);
        return hash;
    }
}
