package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An element of the XML tree: name, namespace (ref), attributes, namespace declarations and
 * content (elements, text, CDATA, comments, processing instructions, entity references).
 */
public final class XmlNode extends BaseConfig implements Node2 {

    public String name;

    public StackEntry ref;

    public final List attributes = new ArrayList();

    public final List namespaces = new ArrayList();

    public final List content = new ArrayList();

    public XmlNode(String name) {
        this(name, StackEntry.NO_NAMESPACE);
    }

    public XmlNode(String name, StackEntry ref) {
        this.name = name;
        declareNamespace(ref);
    }

    public XmlNode declareNamespace(StackEntry ref) {
        // Null is stored as NO_NAMESPACE, so findNamespace and addField can use ref.name and
        // ref.equals without a null check.
        this.ref = ref == null ? StackEntry.NO_NAMESPACE : ref;
        return this;
    }

    /** Declares an additional namespace on this element. */
    public XmlNode addAttribute(StackEntry entry) {
        // There is no duplicate check. A prefix declared twice resolves to the first entry in
        // findNamespace.
        namespaces.add(entry);
        return this;
    }

    /** Sets the attribute, replacing one of the same name and namespace. */
    public XmlNode addField(XmlAttribute attribute) {
        for (int i = 0; i < attributes.size(); i++) {
            XmlAttribute a = (XmlAttribute) attributes.get(i);
            // Name and namespace must both match, so the same name in another namespace is kept as
            // a separate attribute. The replaced attribute is detached, and the new one goes last,
            // which changes the order.
            if (a.name.equals(attribute.name) && a.ref.equals(attribute.ref)) {
                a.setDn(null);
                attributes.remove(i);
                break;
            }
        }
        attribute.setDn(this);
        attributes.add(attribute);
        return this;
    }

    public XmlNode addChild(BaseConfig child) {
        child.setDn(this);
        content.add(child);
        return this;
    }

    /** The namespace the prefix stands for here: this element's, one declared here, or an ancestor's. */
    public StackEntry findNamespace(String prefix) {
        // A null prefix never resolves.
        if (prefix == null)
            return null;
        // The xml prefix is bound by XML itself and needs no declaration.
        if (prefix.equals("xml"))
            return StackEntry.XML_NAMESPACE;
        // This element's own namespace is tried before the ones declared on it.
        if (prefix.equals(ref.name))
            return ref;
        for (Iterator i = namespaces.iterator(); i.hasNext();) {
            StackEntry e = (StackEntry) i.next();
            if (prefix.equals(e.name))
                return e;
        }
        // The search walks up through parent elements. At the top, only the empty prefix resolves,
        // to NO_NAMESPACE.
        if (dn instanceof XmlNode)
            return ((XmlNode) dn).findNamespace(prefix);
        return prefix.equals("") ? StackEntry.NO_NAMESPACE : null;
    }

    /** The value of the attribute of that name, or null. */
    public String getAttribute(String attributeName) {
        for (Iterator i = attributes.iterator(); i.hasNext();) {
            XmlAttribute a = (XmlAttribute) i.next();
            // Matches by name alone, ignoring namespace, and the first match wins.
            if (a.name.equals(attributeName))
                return a.value;
        }
        return null;
    }

    /** The first child element of that name, or null. */
    public XmlNode getChild(String childName) {
        for (Iterator i = content.iterator(); i.hasNext();) {
            Object o = i.next();
            // Matches by name alone, ignoring namespace.
            if (o instanceof XmlNode && ((XmlNode) o).name.equals(childName))
                return (XmlNode) o;
        }
        return null;
    }

    /** The child elements, in document order. */
    public List getChildren() {
        // A new list, so changing it leaves content as it is.
        List children = new ArrayList();
        for (Iterator i = content.iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof XmlNode)
                children.add(o);
        }
        return children;
    }

    /** The text and CDATA content of this element, joined. */
    public String getText() {
        StringBuffer text = new StringBuffer();
        for (Iterator i = content.iterator(); i.hasNext();) {
            Object o = i.next();
            // Only direct TextValue children count, and text inside child elements is left out. If
            // x and z are direct text with y inside a child element, the result is "xz".
            if (o instanceof TextValue)
                text.append(((TextValue) o).value);
        }
        return text.toString();
    }
}
