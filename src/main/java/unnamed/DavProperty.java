/*
 * Wraps a DOM node. getEntries turns each element child of every "prop" element in the "DAV:"
 * namespace into a property through PropertyFactory. toString writes the node back out as XML text
 * through XmlWriter. Subclasses supply the size and the title.
 */
package unnamed;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

abstract public class DavProperty implements NamedEntries
{
    public Node node = null;

    public DavProperty(Node root)
    {
        node = root;
    }

    /**
    * {@inheritDoc}
    */
    public final Enumeration getEntries()
    {
        NodeList props = DomUtil.findElements(node, "prop", "DAV:");
        Vector v = new Vector();
        // If findElements gives null, no loop runs and the enumeration is empty.
        for (int i = 0; (props != null) && (i < props.getLength()); i++)
        {
            Element propsElement = (Element)props.item(i);
            NodeList _props = propsElement.getChildNodes();
            for (int j = 0; (_props != null) && (j < _props.getLength()); j++)
            {
                try
                {
                    // Child nodes can include text or comment nodes. The Element cast fails for
                    // those, and the catch skips them, so only element children become properties.
                    v.addElement(PropertyFactory.create(this, (Element)_props.item(j)));
                }
                catch(ClassCastException e){}
            }
        }
        return v.elements();
    }

    public abstract int getSize();

    public abstract String getTitle();

    /**
    * {@inheritDoc}
    */
    @Override
    public String toString()
    {
        StringWriter writer = new StringWriter();
        XmlWriter xmlWriter = new XmlWriter(writer, true);
        xmlWriter.write(node);
        return writer.getBuffer().toString();
    }
}
