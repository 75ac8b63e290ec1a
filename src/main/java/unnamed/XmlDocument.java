package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * An XML document: its top-level content (doctype, comments, processing instructions) and one
 * root element.
 */
public final class XmlDocument implements Node2 {

    public final List content = new ArrayList();

    private XmlNode root;

    public XmlDocument(XmlNode root) {
        // With a null root the document stays empty until setRoot is called.
        if (root != null)
            setRoot(root);
    }

    public XmlNode getRoot() {
        return root;
    }

    /** Puts the element in place of the current root, or after the other top-level content. */
    public XmlDocument setRoot(XmlNode element) {
        // A replacement takes the old root's place among comments and processing instructions, and
        // the old root loses its parent. With no root yet, the element goes last.
        int i = root == null ? -1 : content.indexOf(root);
        if (i >= 0) {
            root.setDn(null);
            content.set(i, element);
        } else
            content.add(element);
        element.setDn(this);
        root = element;
        return this;
    }

    public XmlDocument addChild(BaseConfig child) {
        // A document holds one element, so adding an element replaces the root.
        if (child instanceof XmlNode)
            return setRoot((XmlNode) child);
        child.setDn(this);
        content.add(child);
        return this;
    }
}
