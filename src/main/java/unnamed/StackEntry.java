package unnamed;

/**
 * A namespace of the XML tree: a prefix (name) bound to a URI (value). Two entries are equal
 * when their URIs are.
 */
public final class StackEntry {

    /**
     * The shared entry for an empty prefix and URI; of returns it for that pair.
     */
    public static final StackEntry NO_NAMESPACE = new StackEntry("", "");

    public static final StackEntry XML_NAMESPACE = new StackEntry("xml", "http://www.w3.org/XML/1998/namespace");

    public final String name;

    public final String value;

    private StackEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * null counts as empty. The two predefined pairs return the shared constants; anything else
     * gets a new entry.
     */
    public static StackEntry of(String prefix, String uri) {
        if (prefix == null)
            prefix = "";
        if (uri == null)
            uri = "";
        if (prefix.equals("") && uri.equals(""))
            return NO_NAMESPACE;
        if (prefix.equals("xml") && uri.equals(XML_NAMESPACE.value))
            return XML_NAMESPACE;
        return new StackEntry(prefix, uri);
    }

    /**
     * The prefix is ignored, so two prefixes bound to the same URI are equal; hashCode follows the
     * URI to match.
     */
    public boolean equals(Object o) {
        return o instanceof StackEntry && value.equals(((StackEntry) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
