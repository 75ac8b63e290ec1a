package unnamed;

/**
 * A grantee named by its canonical user id.
 */
public class NamedPrincipal implements Principal {

	public String name = null;

	public NamedPrincipal(String name) {
		this.name = name;
	}

	/** The grantee as the XML of an access control policy. */
	public final String getName() {
		// The name is put between the ID tags as it stands.
		return "<Grantee xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"CanonicalUser\"><ID>" + name + "</ID></Grantee>";
	}

	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * The plain id, where getName gives the XML form.
	 */
	public final String getLabel() {
		return name;
	}

	@Override
	public final boolean equals(Object obj) {
		// Two principals are equal only when both have the same non-null id.
		return obj instanceof NamedPrincipal && name != null && name.equals(((NamedPrincipal) obj).name);
	}

	@Override
	public final int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public final String toString() {
		return "NamedPrincipal [" + name + "]";
	}
}
