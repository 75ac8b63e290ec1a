package unnamed;

/**
 * A property name for a report: its namespace and its local name.
 */
public final class StringPairNode {
	public String name;
	public String value;

	/**
	 * name receives the namespace and value the local name.
	 */
	public StringPairNode(String namespace, String localName) {
		this.name = namespace;
		this.value = localName;
	}
}
