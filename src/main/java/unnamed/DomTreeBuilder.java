/*
 * Converts a W3C DOM subtree into the program's own node model, creating every node through a
 * shared ObjectFactory. buildTree makes an empty document wrapper, hands the element to appendNode
 * as the top node, and returns whatever element appendNode set as root. appendNode dispatches on
 * the DOM node type and recurses into element and document children. Elements resolve a namespace
 * key and attach themselves, then copy namespace declarations and ordinary attributes in two
 * passes before their children. The top flag decides whether a node lands on the document or on
 * its parent element.
 */
package unnamed;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DomTreeBuilder
{
    /**
     * One factory per builder; every node and attribute created here comes from it.
     */
    private ObjectFactory factory = new ObjectFactory();
    
    public final XmlNode buildTree(Element element)
    {
        // Starts from a wrapper with no root; the root is set when the top element is appended.
        XmlDocument doc = factory.wrapElement((XmlNode)null);
        appendNode(element, doc, null, true);
        return doc.getRoot();
    }
    
    private void appendNode(Node node, XmlDocument doc, XmlNode parent, boolean top)
    {
        switch (node.getNodeType())
        {
            case Node.ELEMENT_NODE:
            {
                // A qualified name such as "svg:rect" splits into prefix "svg" and local name
                // "rect"; a name without a colon keeps an empty prefix.
                final String name = node.getNodeName();
                String profile = "";
                String localName = name;
                int colon;
                if ((colon = name.indexOf(':')) >= 0)
                {
                    profile = name.substring(0, colon);
                    localName = name.substring(colon + 1);
                }
                String namespace = null;
                StackEntry key;
                // With no namespace URI on the DOM node, the key is inherited by looking up the
                // prefix on the parent, or is NO_NAMESPACE for a node with no parent; otherwise
                // the DOM's URI is paired with the prefix.
                if ((namespace = node.getNamespaceURI()) == null)
                    key = (parent == null) ? StackEntry.NO_NAMESPACE : parent.findNamespace(profile);
                else
                    key = StackEntry.of(profile, namespace);
                XmlNode element = factory.newElementWith(localName, key);
                // Only the top node becomes the document root; every other element is attached
                // under its parent before its own attributes and children are added.
                if (top)
                    doc.setRoot(element);
                else
                    factory.addEntry(parent, element);
                NamedNodeMap map = node.getAttributes();
                final int length = map.getLength();
                // Namespace declarations first, so prefixed attributes can resolve them.
                for (int n1 = 0; n1 < length; n1++)
                {
                    Attr attr = (Attr)map.item(n1);
                    String attrName = attr.getName();
                    // "xmlns" gives an empty scope and "xmlns:a" the scope "a"; a declaration
                    // whose scope matches the element's own prefix is declared on the element, and
                    // any other is stored as an attribute entry.
                    if (attrName.startsWith("xmlns"))
                    {
                        String scope = "";
                        if ((colon = attrName.indexOf(':')) >= 0)
                            scope = attrName.substring(colon + 1);
                        StackEntry namespacePair = StackEntry.of(scope, attr.getValue());
                        if (profile.equals(scope))
                            element.declareNamespace(namespacePair);
                        else
                            factory.addAttribute(element, namespacePair);
                    }
                }
                for (int n2 = 0; n2 < length; n2++)
                {
                    Attr attr = (Attr)map.item(n2);
                    String attrName = attr.getName();
                    if (!attrName.startsWith("xmlns"))
                    {
                        String profilePrefix = ""; String attributeName = attrName;
                        int delimiterIndex;
                        if ((delimiterIndex = attrName.indexOf(':')) >= 0)
                        {
                            profilePrefix = attrName.substring(0, delimiterIndex);
                            attributeName = attrName.substring(delimiterIndex + 1);
                        }
                        String attributeValue = attr.getValue();
                        StackEntry attributeNamespaceEntry;
                        // An unprefixed attribute gets NO_NAMESPACE, not the element's default
                        // namespace.
                        if ("".equals(profilePrefix))
                            attributeNamespaceEntry = StackEntry.NO_NAMESPACE;
                        else
                            attributeNamespaceEntry = element.findNamespace(profilePrefix);
                        XmlAttribute attribute = factory.newHandledField(attributeName, attributeValue, attributeNamespaceEntry);
                        factory.addField(element, attribute);
                    }
                }
                NodeList list;
                if ((list = node.getChildNodes()) != null)
                {
                    int len = list.getLength();
                    for (int i = 0; i < len; i++)
                    {
                        Node child;
                        // Children are appended with top false, so text, comments and nested
                        // elements all attach to this element.
                        if ((child = list.item(i)) != null)
                            appendNode(child, doc, element, false);
                    }
                }
                break;
            }
            case Node.CDATA_SECTION_NODE:
            {
                // CDATA, text and entity-reference nodes always attach to the parent, never to the
                // document.
                String stringValue = node.getNodeValue();
                CDATAText cdataSectionElement = factory.newRef(stringValue);
                factory.addEntry(parent, cdataSectionElement);
                break;
            }
            case Node.TEXT_NODE:
            {
                String stringValue = node.getNodeValue();
                TextValue textNode = factory.newText(stringValue);
                factory.addEntry(parent, textNode);
                break;
            }
            case Node.PROCESSING_INSTRUCTION_NODE:
                // Comments and processing instructions at the top level go to the document itself,
                // so content outside the root element keeps its place.
                if (top)
                    factory.addEntry(doc, factory.newPair(node.getNodeName(), node.getNodeValue()));
                else
                    factory.addEntry(parent, factory.newPair(node.getNodeName(), node.getNodeValue()));
                break;
            case Node.COMMENT_NODE:
            {
                if (top)
                    factory.addEntry(doc, factory.newLabel(node.getNodeValue()));
                else
                    factory.addEntry(parent, factory.newLabel(node.getNodeValue()));
                break;
            }
            case Node.DOCUMENT_NODE:
            {
                // Document children are appended with top true, which makes the document element
                // the root and lets top-level comments, processing instructions and the doctype
                // attach to the document.
                NodeList list = node.getChildNodes();
                for (int i = 0, len = list.getLength(); i < len; i++)
                    appendNode(list.item(i), doc, parent, true);
                break;
            }
            case Node.ENTITY_REFERENCE_NODE:
            {
                EntityReference element = factory.newPath(node.getNodeName());
                factory.addEntry(parent, element);
                break;
            }
            case Node.DOCUMENT_TYPE_NODE:
            {
                DocumentType doctype = (DocumentType)node;
                String publicId = doctype.getPublicId();
                String systemId = doctype.getSystemId();
                String internalSubset = doctype.getInternalSubset();
                // The doctype is rebuilt from its name, public id, system id and internal subset,
                // and is always attached to the document.
                DocType internalDTD = factory.newIdentifier(doctype.getName());
                internalDTD.setPublicId(publicId);
                internalDTD.setSystemId(systemId);
                internalDTD.internalSubset = internalSubset;
                factory.addEntry(doc, internalDTD);
                break;
            }
        }
    }
}
