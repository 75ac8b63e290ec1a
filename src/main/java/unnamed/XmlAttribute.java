/*
 * Holds one attribute in public fields. Every constructor leads to the four-argument one, which
 * replaces a null namespace with StackEntry.NO_NAMESPACE.
 */
package unnamed;

/**
 * An attribute of an element: name, value, declared type (0 when undeclared) and namespace.
 */
public final class XmlAttribute extends BaseConfig {

    public String name;

    public String value;

    public int type;

    public StackEntry ref;

    public XmlAttribute(String name, String value, int type) {
        this(name, value, type, StackEntry.NO_NAMESPACE);
    }

    public XmlAttribute(String name, String value, StackEntry ref) {
        this(name, value, 0, ref);
    }

    public XmlAttribute(String name, String value, int type, StackEntry ref) {
        this.name = name;
        this.value = value;
        this.type = type;
        // XmlNode.addField calls a.ref.equals, so a null ref would fail there.
        this.ref = ref == null ? StackEntry.NO_NAMESPACE : ref;
    }
}
