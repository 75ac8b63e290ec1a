/*
 * Builds a tree of categories and sites from SAX events and writes that tree back out as indented
 * XML. The parser feeds every event to the root object; while a nested category or site is open,
 * currentHandler points at it, and each event is passed down that chain until it reaches the
 * innermost open element. A nested Category hands control back through its parentHandler when its
 * own category element ends. Namespace prefixes reported during parsing are kept and written again
 * by writeTo, which recurses into sub-categories before sites. Parse errors go to one errorHandler
 * shared by all instances.
 */
package unnamed;

import org.xml.sax.SAXException;

public final class Category
        extends org.xml.sax.helpers.DefaultHandler
        implements java.lang.Cloneable,
        org.xml.sax.ext.LexicalHandler,
        ElementHandler, ParseListener {
    // Attributes
    private java.util.List subCategories;
    /**
     * Children are kept in insertion order, but writeTo emits every sub-category before any site,
     * so a mixed input order is not reproduced.
     */
    private java.util.List sites;

    private String name;
    /**
     * writeTo writes the name attribute only when this flag is set, which keeps the constructor's
     * default name out of the output.
     */
    private boolean hasName;

    private String id;
    /**
     * Same rule for id: once setId has been called, even a null id is written, as id="".
     */
    private boolean hasId;

    /**
     * Receives forwarded SAX events: this object while it handles its own elements, otherwise the
     * open child. A root made with new Category() starts with null here, so the caller must set it
     * to the object itself before parsing; otherwise the first startElement call fails with a
     * NullPointerException.
     */
    public ElementHandler currentHandler;
    /**
     * The handler that had control when this child was opened, and the one endElement gives
     * control back to. It stays null for the root, which is how endElement tells the root apart.
     */
    public ElementHandler parentHandler;
    /**
     * The first category element this object sees supplies its own name and id; every later
     * category element becomes a child.
     */
    private boolean rootStarted = false;
    /**
     * Set by startDTD for a non-empty doctype name; error and fatalError check it when validating.
     */
    private boolean hasDoctype;
    private boolean validating;
    private java.util.Map namespaces;

    /**
     * Static, so one handler serves every Category; when it is null, warnings and errors are
     * passed on to nobody.
     */
    private static org.xml.sax.ErrorHandler errorHandler;

    private static Category template = null;
    /**
     * Returns a clone of template when one is set, otherwise a fresh instance, and null if cloning
     * throws CloneNotSupportedException.
     */
    public static Category create() {
        try {
            if (Category.template != null) {
                return (Category)Category.template.clone();
            } else {
                return new Category();
            }
        } catch (java.lang.CloneNotSupportedException cns) {
            return null;
        }
    }

    // Constructors
    public Category() {
        subCategories = new java.util.LinkedList();
        sites = new java.util.LinkedList();
        name = "New Category";
        hasName = false;
        hasId = false;
        hasDoctype = false;
        validating = false;
        namespaces = new java.util.HashMap();
    }

    // Category nodes
    public final java.util.List getSubCategories() {
        // Returns the live list, so changes a caller makes alter this tree and what writeTo emits.
        return subCategories;
    }

    public final void addSubCategory(Category c) {
        subCategories.add(c);
    }

    public final void removeSubCategory(Category c) {
        // List.remove(Object) drops only the first element equal to c, and does nothing if none
        // matches.
        subCategories.remove(c);
    }

    // Site nodes
    public final java.util.List getSites() {
        return sites;
    }

    public final void addSite(SiteNode s) {
        sites.add(s);
    }

    public final void removeSite(SiteNode s) {
        sites.remove(s);
    }

    // Attributes
    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
        hasName = true;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
        hasId = true;
    }

    // I/O
    public final void writeTo(java.io.Writer writer, String indent)
            throws java.io.IOException {
        // Example: with indent "" and one child category, this element's start tag and its end tag
        // sit at column zero, and the child sits two spaces in; each level adds two spaces.
        writer.write(indent);
        writer.write("<category");

        for (java.util.Iterator iter = namespaces.keySet().iterator();
                iter.hasNext();) {
            java.lang.String ns = (java.lang.String)iter.next();
            java.lang.String uri = (java.lang.String)namespaces.get(ns);
            writer.write(" xmlns");

            // An empty or blank prefix yields a default declaration xmlns="uri", with no colon.
            if (!ns.trim().equals("")) {
                writer.write(":");
                writer.write(ns);
            }

            writer.write("=\"");
            writer.write(uri);
            // Each declaration ends with a newline and eight spaces, so the next attribute starts
            // on an indented line.
            writer.write("\"\n        ");
        }

        if (hasName) {
            writer.write(" name=\"");
            writer.write(escapeXml(name));
            writer.write("\"");
        }

        if (hasId) {
            writer.write(" id=\"");
            writer.write(escapeXml(id));
            writer.write("\"");
        }

        writer.write(">");
        writer.write("\n");

        // Sub-categories
        for (java.util.Iterator iter = subCategories.iterator();
                iter.hasNext();) {
            Category c = (Category)iter.next();
            c.writeTo(writer, new StringBuffer(indent).append("  ").toString());
        }

        // Sites
        for (java.util.Iterator iter = sites.iterator();
                iter.hasNext();) {
            SiteNode site = (SiteNode)iter.next();
            site.writeTo(writer, new StringBuffer(indent).append("  ")
                                                         .toString());
        }

        writer.write(indent);
        writer.write("</category>\n");
    }

    /**
     * Returns an escaped copy for attribute values, and null becomes the empty string. Both quote
     * kinds are escaped, so Tom's becomes Tom&apos;s.
     */
    private static String escapeXml(String s) {
        if (s == null) {
            return "";
        }

        String val = s;

        // Each replacement makes val longer, and i then points at the first character of the
        // entity. Since '&', '&', 'l', 't', 'g', 'q', 'u', 'o', 'a', 'p', 's', 'm' and ';' are not
        // escaped, the loop does not escape its own output. For example, "<a" becomes "&lt;a".
        for (int i = 0; i < val.length(); i++) {
            char c = val.charAt(i);

            if (c == '<') {
                val = new StringBuffer().append(val.substring(0, i))
                                        .append("&lt;")
                                        .append(val.substring(i + 1))
                                        .toString();
            } else if (c == '>') {
                val = new StringBuffer().append(val.substring(0, i))
                                        .append("&gt;")
                                        .append(val.substring(i + 1))
                                        .toString();
            } else if (c == '&') {
                val = new StringBuffer().append(val.substring(0, i))
                                        .append("&amp;")
                                        .append(val.substring(i + 1))
                                        .toString();
            } else if (c == '"') {
                val = new StringBuffer().append(val.substring(0, i))
                                        .append("&quot;")
                                        .append(val.substring(i + 1))
                                        .toString();
            } else if (c == '\'') {
                val = new StringBuffer().append(val.substring(0, i))
                                        .append("&apos;")
                                        .append(val.substring(i + 1))
                                        .toString();
            }
        }

        return val;
    }

    // Element handler implementation
    public final ElementHandler getParentHandler() {
        return this.parentHandler;
    }

    public final void setCurrentHandler(ElementHandler handler) {
        this.currentHandler = handler;
    }

    // ContentHandler implementation
    public final void startDocument()
            throws org.xml.sax.SAXException {
    }

    public final void setDocumentLocator(org.xml.sax.Locator loc) {
    }

    public final void startPrefixMapping(String prefix, String nsURI)
            throws SAXException {
        namespaces.put(prefix, nsURI);
    }

    /**
     * Elements are matched by localName. SAX may report an empty localName when the parser does
     * not process namespaces, and then no element matches.
     */
    public final void startElement(java.lang.String namespaceURI,
                                   java.lang.String localName,
                                   java.lang.String qualifiedName,
                                   org.xml.sax.Attributes atts)
            throws org.xml.sax.SAXException {
        // Handler declared. Use it
        if (this.currentHandler != this) {
            // Skip to next handler
            this.currentHandler.startElement(namespaceURI, localName,
                                             qualifiedName, atts);

            // Returning here stops this object from also treating a nested element as its own.
            return;
        }

        // Still using this handler. Process things
        if (localName.equals("category") && (this.rootStarted == false)) {
            // Parse atributes
            int len = atts.getLength();

            // Only attributes whose local name is name or id are used; others are ignored.
            for (int i = 0; i < len; i++) {
                String aLocalName = atts.getLocalName(i);
                String aValue = atts.getValue(i);

                if (aLocalName.equals("name")) {
                    setName(aValue);
                }

                if (aLocalName.equals("id")) {
                    setId(aValue);
                }
            }

            this.rootStarted = true;
        } else if (localName.equals("category")) {
            Category subCategory = Category.create();
            // Order matters. The child needs parentHandler and its own currentHandler set before
            // its startElement runs, because startElement forwards whenever currentHandler is not
            // the object itself. At this point currentHandler is this object, so the parent link
            // points here.
            subCategory.parentHandler = this.currentHandler;
            subCategory.currentHandler = subCategory;
            this.currentHandler = subCategory;
            // The child meets its first category element with rootStarted false, so it reads its
            // own name and id from atts.
            subCategory.startElement(namespaceURI, localName, qualifiedName,
                                     atts);
            subCategories.add(subCategory);
        } else if (localName.equals("site")) {
            // A site element gets the same hand-off as a sub-category, and the SiteNode receives
            // the events that follow.
            SiteNode site = SiteNode.create();
            site.parentHandler = this.currentHandler;
            site.currentHandler = site;
            this.currentHandler = site;
            site.startElement(namespaceURI, localName, qualifiedName, atts);
            this.sites.add(site);
        } else {
            // Other elements are ignored
        }
    }

    public final void endElement(java.lang.String namespaceURI,
                                 java.lang.String localName,
                                 java.lang.String qualifiedName)
            throws org.xml.sax.SAXException {
        // Handler declared. Use it
        if (this.currentHandler != this) {
            // Pass to next handler
            this.currentHandler.endElement(namespaceURI, localName,
                                           qualifiedName);

            return;
        }

        // Still using this handler. Process things
        ElementHandler parentHandler = this.currentHandler.getParentHandler();

        // Only a nested Category ending its own category element hands control back. The root has
        // no parent, and end tags of ignored elements change nothing.
        if ((parentHandler != null) && localName.equals("category")) {
            parentHandler.setCurrentHandler(parentHandler);
        }
    }

    /**
     * Text is forwarded to the open child; text directly inside this category is not kept.
     */
    public final void characters(char[] ch, int start, int length)
            throws org.xml.sax.SAXException {
        // Handler declared. Use it
        if (this.currentHandler != this) {
            // Pass to next handler
            this.currentHandler.characters(ch, start, length);

            return;
        }

        // Still using this handler. Process things
        String str = new String(ch, start, length);
        str = str.trim();
    }

    public final void comment(char ch[], int start, int length)
            throws org.xml.sax.SAXException {
    }

    public final void warning(org.xml.sax.SAXParseException exception)
            throws org.xml.sax.SAXException {
        if (Category.errorHandler != null) {
            Category.errorHandler.warning(exception);
        }
    }

    public final void error(org.xml.sax.SAXParseException exception)
            throws org.xml.sax.SAXException {
        // With validation on and no DOCTYPE seen, the error becomes this SAXException before
        // errorHandler is consulted, which ends the parse.
        if (this.validating && !hasDoctype) {
            throw new org.xml.sax.SAXException("Validation is turned on, but no " +
                                               "DTD has been specified in the input " +
                                               "XML document. Please supply a DTD " +
                                               "through a DOCTYPE reference.");
        }

        if (Category.errorHandler != null) {
            Category.errorHandler.error(exception);
        }
    }

    public final void fatalError(org.xml.sax.SAXParseException exception)
            throws org.xml.sax.SAXException {
        // Fatal errors get the same check as error.
        if (this.validating && !hasDoctype) {
            throw new org.xml.sax.SAXException("Validation is turned on, but no " +
                                               "DTD has been specified in the input " +
                                               "XML document. Please supply a DTD " +
                                               "through a DOCTYPE reference.");
        }

        if (Category.errorHandler != null) {
            Category.errorHandler.fatalError(exception);
        }
    }

    // LexicalHandler implementation
    public final void startDTD(String name, String publicId, String systemId)
            throws org.xml.sax.SAXException {
        // A null or empty doctype name leaves hasDoctype false, so validation errors still raise
        // the DOCTYPE message.
        if ((name == null) || name.equals("")) {
            /* no-op */
            return;
        }

        this.hasDoctype = true;
        StringBuffer dtd = new StringBuffer();
        boolean hasPublicId = false;
        // Example: name category, public id P and system id c.dtd give <!DOCTYPE category PUBLIC
        // "P" "c.dtd">; with only the system id, the result is <!DOCTYPE category SYSTEM "c.dtd">.
        dtd.append("<!DOCTYPE ").append(name);

        if ((publicId != null) && !publicId.equals("")) {
            dtd.append(" PUBLIC \"").append(publicId).append("\"");
            hasPublicId = true;
        }

        if ((systemId != null) && !systemId.equals("")) {
            // The SYSTEM keyword is only needed without a public ID
            if (!hasPublicId) {
                dtd.append(" SYSTEM");
            }

            dtd.append(" \"").append(systemId).append("\"");
        }

        dtd.append(">");
        dtd.toString();
    }

    public final void endDTD()
            throws org.xml.sax.SAXException {
    }

    public final void startEntity(String name)
            throws org.xml.sax.SAXException {
    }

    public final void endEntity(String name)
            throws org.xml.sax.SAXException {
    }

    public final void startCDATA()
            throws org.xml.sax.SAXException {
    }

    public final void endCDATA()
            throws org.xml.sax.SAXException {
    }
}
