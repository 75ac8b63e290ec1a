package unnamed;

import org.xml.sax.SAXException;

/**
 * SAX handler and data node for a <site> element of sites.xml: one attribute per saved field of a
 * SiteProfile (SiteProfile.saveTo writes them, SiteProfile.loadFrom reads them). The password
 * attribute holds the text encrypted with the master key. Attributes keep the order they were set
 * in, and only set attributes are written.
 */
public final class SiteNode
        extends org.xml.sax.helpers.DefaultHandler
        implements java.lang.Cloneable, ElementHandler, ParseListener {
    // Attributes
    private java.util.Map attributes;

    public ElementHandler currentHandler;
    public ElementHandler parentHandler;
    private boolean rootStarted = false;

    private static SiteNode template = null;

    /**
     * Returns a clone of the template when one is set, otherwise a fresh instance; returns null if
     * cloning is refused.
     */
    public static SiteNode create() {
        try {
            if (SiteNode.template != null) {
                return (SiteNode)SiteNode.template.clone();
            } else {
                return new SiteNode();
            }
        } catch (java.lang.CloneNotSupportedException cns) {
            return null;
        }
    }

    public static SiteNode createNew() {
        return create();
    }

    // Constructors
    public SiteNode() {
        attributes = new java.util.LinkedHashMap();
    }

    // Attributes
    public final String getAttribute(String name) {
        return (String)attributes.get(name);
    }

    /**
     * A null value removes the attribute, so it is not written.
     */
    public final void setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public final String getSiteId() {
        return getAttribute("id");
    }

    public final String getId() {
        return getSiteId();
    }

    public final String getKey() {
        return getSiteId();
    }

    public final String getName() {
        return getAttribute("name");
    }

    public final void setName(String name) {
        setAttribute("name", name);
    }

    /**
     * The site name, or the host when the site has no name.
     */
    public final String getDisplayName() {
        String name = getName();

        if ((name == null) || name.trim().equals("")) {
            name = getAttribute("host");
        }

        return (name == null) ? "" : name;
    }

    public final String getPassword() {
        return getAttribute("password");
    }

    public final void setPassword(String password) {
        setAttribute("password", password);
    }

    // I/O
    public final void writeTo(java.io.Writer writer, String indent)
            throws java.io.IOException {
        writer.write(indent);
        writer.write("<site");

        for (java.util.Iterator iter = attributes.entrySet().iterator();
                iter.hasNext();) {
            java.util.Map.Entry e = (java.util.Map.Entry)iter.next();
            writer.write(" ");
            writer.write((String)e.getKey());
            writer.write("=\"");
            writer.write(escapeXml((String)e.getValue()));
            writer.write("\"");
        }

        writer.write("/>\n");
    }

    private static String escapeXml(String s) {
        StringBuffer val = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if (c == '<') {
                val.append("&lt;");
            } else if (c == '>') {
                val.append("&gt;");
            } else if (c == '&') {
                val.append("&amp;");
            } else if (c == '"') {
                val.append("&quot;");
            } else if (c == '\'') {
                val.append("&apos;");
            } else if (c == '\n') {
                val.append("&#10;");
            } else if (c == '\r') {
                val.append("&#13;");
            } else if (c == '\t') {
                val.append("&#9;");
            } else {
                val.append(c);
            }
        }

        return val.toString();
    }

    // Element handler implementation
    public final ElementHandler getParentHandler() {
        return this.parentHandler;
    }

    public final void setCurrentHandler(ElementHandler handler) {
        this.currentHandler = handler;
    }

    // ContentHandler implementation
    public final void startElement(java.lang.String namespaceURI,
                                   java.lang.String localName,
                                   java.lang.String qualifiedName,
                                   org.xml.sax.Attributes atts)
            throws org.xml.sax.SAXException {
        if (localName.equals("site") && (this.rootStarted == false)) {
            int len = atts.getLength();

            for (int i = 0; i < len; i++) {
                setAttribute(atts.getLocalName(i), atts.getValue(i));
            }

            this.rootStarted = true;
        } else {
            // A site holds no elements; others are ignored
        }
    }

    public final void endElement(java.lang.String namespaceURI,
                                 java.lang.String localName,
                                 java.lang.String qualifiedName)
            throws org.xml.sax.SAXException {
        if (!localName.equals("site")) {
            return;
        }

        ElementHandler parentHandler = getParentHandler();

        if (parentHandler != null) {
            parentHandler.setCurrentHandler(parentHandler);
        }
    }

    public final void characters(char[] ch, int start, int length)
            throws org.xml.sax.SAXException {
    }
}
