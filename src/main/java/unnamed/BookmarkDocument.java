package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads a bookmarks document and writes it back out. While a Category is parsing,
 * every element, end and text event is passed to that category until it hands control back through
 * setCurrentHandler.
 */
public final class BookmarkDocument extends DefaultHandler implements Cloneable, ElementHandler, LexicalHandler, ParseListener {
  
	private List categories;
	private String version;
	private boolean versionSet;
	private String encoding;
	private boolean encodingSet;
	private String shadow;
	private boolean shadowSet;
	private String doctype;
  private String xmlEncoding;
	
	public ElementHandler currentHandler;
	private ElementHandler parentHandler;
	private boolean bookmarksStarted = false;
	
	private boolean hasDtd;
	private boolean validating;
	private Map namespaces;
	private static EntityResolver entityResolver;
	private static ErrorHandler errorHandler;
	private static BookmarkDocument prototype = null;
	
	/**
	 * Returns a clone of the prototype when one is set, otherwise a new instance. Returns null if
	 * cloning fails, so callers such as parse must not assume a result.
	 */
	public static BookmarkDocument newInstance() {
		try {
		  if (prototype != null) {
		    return (BookmarkDocument)prototype.clone();
		  } else {
		    return new BookmarkDocument();
		  }
		} catch (CloneNotSupportedException e) {
		  return null;
		}
	}
	
	/**
	 * The version defaults to "1", but versionSet stays false, so the default is never written
	 * back as an attribute.
	 */
	public BookmarkDocument() {
		categories = new LinkedList();
		version = "1";
		versionSet = false;
		encodingSet = false;
		shadowSet = false;
		doctype = "";
		hasDtd = false;
		validating = false;
		namespaces = new HashMap();
	}

	public final List getCategories() {
		return categories;
	}
	public final void addCategory(Category category) {
		categories.add(category);
	}
	public final String getVersion() {
		return version;
	}
	/**
	 * Marking the version as set is what makes writeBody emit the version attribute.
	 */
	public final void setVersion(String version) {
		this.version = version;
		versionSet = true;
	}
	private void setEncoding(String encoding) {
		this.encoding = encoding;
		encodingSet = true;
	}
	public final String getShadow() {
		return shadow;
	}
	public final void setShadow(String shadow) {
		this.shadow = shadow;
		shadowSet = true;
	}
  
  public final void setXmlEncoding(String xmlEncoding) {
    this.xmlEncoding = xmlEncoding;
  }
	
	/**
	 * Write the XML declaration, the doctype and the bookmarks element to the writer,
	 * then flush and close it.
	 */
	public final void write(Writer writer) throws IOException {
		// The declared encoding does not change how the Writer encodes characters, so the caller
		// must supply a Writer that matches it. The writer is closed on return.
		writer.write("<?xml version=\"1.0\" ");
    if (xmlEncoding != null) {
      writer.write("encoding=\"");
      writer.write(xmlEncoding);
      writer.write("\"?>\n\n");
    } else {
      writer.write("encoding=\"UTF-8\"?>\n\n");
    }
    
    // Empty when the parsed document had no DOCTYPE, which leaves a blank line before the root
    // element.
    writer.write(doctype);
    writer.write("\n");
    writeBody(writer, "");

		writer.flush();
		writer.close();
	}
  
	private void writeBody(Writer writer, String indent) throws IOException {
    writer.write(indent);
    writer.write("<bookmarks");
    // Namespace declarations come out in HashMap order, not in the order they appeared in the
    // source.
    Iterator it = namespaces.keySet().iterator();
    while (it.hasNext()) {
      String prefix = (String) it.next();
      String ns = (String) namespaces.get(prefix);
      writer.write(" xmlns");
      // SAX reports the default namespace with an empty prefix, and that is written as a plain
      // xmlns attribute.
      if (!prefix.trim().equals("")) {
        writer.write(":");
        writer.write(prefix);
      }
      writer.write("=\"");
      writer.write(ns);
      writer.write("\"\n        ");
    }
    // These attributes appear only if a setter ran or the parsed root element carried them.
    if (versionSet) {
      writer.write(" version=\"");
      writer.write(escapeXml(version));
      writer.write("\"");
    }
    if (encodingSet) {
      writer.write(" enc=\"");
      writer.write(escapeXml(encoding));
      writer.write("\"");
    }
    if (shadowSet) {
      writer.write(" shadow=\"");
      writer.write(escapeXml(shadow));
      writer.write("\"");
    }
    writer.write(">");
    writer.write("\n");
    Iterator categoryIt = categories.iterator();
    while (categoryIt.hasNext()) {
      Category category = (Category) categoryIt.next();
      // Each category is indented two spaces deeper than the bookmarks element.
      category.writeTo(writer, new StringBuffer(indent).append("  ").toString());
    }
    writer.write(indent);
    writer.write("</bookmarks>\n");
  }
	/**
	 * Null becomes an empty string. After a replacement the scan continues inside the inserted
	 * entity, whose remaining characters are letters and ';', so nothing is escaped twice. For
	 * example, "a<b" becomes "a&lt;b".
	 */
	private static String escapeXml(String xml) {
		if (xml == null) {
		    return "";
		}
    char c;
    String returnString = xml;
    for (int i = 0; i < returnString.length(); i++) {
      if ((c = returnString.charAt(i)) == '<') {
        returnString = new StringBuffer().append(returnString.substring(0, i)).append("&lt;").append(returnString.substring(i + 1)).toString();
      } else if (c == '>') {
        returnString = new StringBuffer().append(returnString.substring(0, i)).append("&gt;").append(returnString.substring(i + 1)).toString();
      } else if (c == '&') {
        returnString = new StringBuffer().append(returnString.substring(0, i)).append("&amp;").append(returnString.substring(i + 1)).toString();
      } else if (c == '"') {
        returnString = new StringBuffer().append(returnString.substring(0, i)).append("&quot;").append(returnString.substring(i + 1)).toString();
      } else if (c == '\'') {
        returnString = new StringBuffer().append(returnString.substring(0, i)).append("&apos;").append(returnString.substring(i + 1)).toString();
      }
    }
		return returnString;
	}

	/**
	 * Set a custom entity resolver used when parsing a bookmarks document.
	 */
	public static void setEntityResolver(EntityResolver resolver) {
	    entityResolver = resolver;
	}
	
	/**
	 * Set a custom error handler to receive warning, error and fatal error
	 * notifications as they occur when parsing a bookmarks document.
	 */
	public static void setErrorHandler(ErrorHandler handler) {
	    errorHandler = handler;
	}
	
	/**
	 * Parse a bookmarks document from the reader.
	 * If validation is requested and the document declares no DTD,
	 * parsing fails with an exception.
	 */
	public static BookmarkDocument parse(Reader docReader, boolean validating) throws IOException {
		// Validation errors reach this document's error method first, and only then the static
		// error handler.
		BookmarkDocument catalog = BookmarkDocument.newInstance();
		catalog.validating = validating;
	    catalog.currentHandler = catalog;
	    // A null parent marks this document as the top handler, so its endElement never hands
	    // control further up.
	    catalog.parentHandler = null;
	    XMLReader reader = null;
	    DefaultHandler handler = null;
	    
	    String parserClass = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
	    
	    try {
	      reader = AppContext.xmlReader;
	    	// Set the parser settings
	    	if (entityResolver != null) {
	    		reader.setEntityResolver(entityResolver);	
	    	}
	    	reader.setErrorHandler(catalog);
	    	// Registering as lexical handler is what makes startDTD run. Without it the doctype
	    	// would be lost and hasDtd would stay false.
	    	reader.setProperty("http://xml.org/sax/properties/lexical-handler", catalog);
	    	reader.setContentHandler(catalog);
	    } catch (SAXException ex) {
	        throw new IOException("Could not load XML parser: " + ex.getMessage());
	    }
	    
	    InputSource inputSource = new InputSource(docReader);
	    try {
	    	reader.setFeature("http://xml.org/sax/features/validation", Boolean.valueOf(validating).booleanValue());
	    	// Namespace processing fills in localName, which startElement compares against. With
	    	// prefixes off, xmlns attributes do not appear in the attribute list and arrive
	    	// through startPrefixMapping instead.
	    	reader.setFeature("http://xml.org/sax/features/namespaces", true);
	    	reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
	    	reader.parse(inputSource);
	    } catch (SAXException ex) {
	        
	        // Only the message survives; the SAX exception itself is not chained.
	        throw new IOException("Error parsing XML document: " + ex.getMessage());	        
	    }
		return catalog;
	}
	
	/**
	 * Return the parent handler for this handler class.
	 */
	public final ElementHandler getParentHandler() {
		return parentHandler;
	}
	/**
	 * Set the handler currently handling execution of element callbacks for this document.
	 */
	public final void setCurrentHandler(ElementHandler newHandler) {
		currentHandler = newHandler;	    
	}
	 // ContentHandler methods
	/**
	 * Receive notification of the beginning of a document.
	 */
	public final void startDocument() throws SAXException {
		
	}	
  /**
   * Receives the document locator; it is ignored.
   */
	public final void setDocumentLocator(Locator locator) {

	}
	/**
	 * Receive notification of the beginning of a Namespace scope.
	 * Add it to the hashmap for writing to the XML bookmarks file later.
   */
  public final void startPrefixMapping(String prefix, String uri) throws SAXException {
    // A prefix declared again, even on a nested element, overwrites the earlier URI. All mappings
    // end up on the root element when the document is written.
    namespaces.put(prefix, uri);
  }
	/**
	 * Receive notification of the start of an element, and hand category elements to a new handler.
	 * @throws SAXException 
	 */
	public final void startElement(String namespaceURI, String localName, String rawName, Attributes atts) throws SAXException {
		if (currentHandler != this) {
			// Delegate to the active child handler
			currentHandler.startElement(namespaceURI, localName, rawName, atts);	
			return;
		}
		// Only the first bookmarks element supplies attributes. Other elements outside a category
		// are ignored.
		if (localName.equals("bookmarks") && !bookmarksStarted) {
	      // Set document variables
	      int numAtts = atts.getLength();
	      for (int i=0; i<numAtts; i++) {
	        String attName = atts.getLocalName(i);
	        String attValue = atts.getValue(i);
	        if (attName.equals("version")) {
	            this.setVersion(attValue);
	        }
	        if (attName.equals("enc")) {
            this.setEncoding(attValue);
	        }
	        if (attName.equals("shadow")) {
            this.setShadow(attValue);
	        }
	      }
	      bookmarksStarted = true;
		} else if (localName.equals("category")) {
		    // Hand the entire parsing of Category details off to a new Category class
			  Category newCategory = Category.create();
		    // The handler must be switched before the start tag is forwarded, so that the
		    // category's nested elements reach the category.
		    newCategory.parentHandler = currentHandler;
		    newCategory.currentHandler = newCategory;
		    // Once Category is complete, return to handling events in the parent handler
		    currentHandler = newCategory;
		    // Call the startElement for the first time in this handler
		    newCategory.startElement(namespaceURI, localName, rawName, atts);
		    // Categories are kept in document order, which is the order write uses.
		    categories.add(newCategory);			
      return;
		}
	}
	/**
	 * Receive notification of the end of an element and maintain corrects state for parse.
	 */
	public final void endElement(java.lang.String namespaceURI, java.lang.String localName, java.lang.String rawName) throws SAXException {
		if (currentHandler != this) {
			currentHandler.endElement(namespaceURI, localName, rawName);
			return; 
		}
		// Reset this handler with the parent of the old one, unless closing the top elem
		if (currentHandler.getParentHandler() != null) {
			currentHandler.getParentHandler().setCurrentHandler(currentHandler.getParentHandler());
		}
	}
	/**
	 * Receive notification of character data inside an element, and do nothing with it.
	 */
	public final void characters(char[] ch, int start, int length) throws SAXException {
		if (currentHandler != this) {
			currentHandler.characters(ch, start, length);
			return;
		}
		// Text outside any category is trimmed and then dropped.
		String thisString = new String(ch, start, length);
		thisString = thisString.trim();
	}

  // LexicalHandler
  public final void comment(char[] comment, int start, int length) throws SAXException {
    
  }

	public final void warning(SAXParseException exception) throws SAXException {
	  if (errorHandler != null) {
	    errorHandler.warning(exception);
	  }
	}

	public final void error(SAXParseException exception) throws SAXException {
    // When validating without a DTD, every recoverable error aborts the parse with this message
    // before the custom handler sees it. Without a custom handler, errors are otherwise ignored.
    if (validating && !hasDtd) {
      throw new SAXException("Validation is turned on, but no DTD has been specified in the " + 
          "input XML document. Please supply a DTD through a DOCTYPE reference.");
    }
	  if (errorHandler != null) {
	    errorHandler.error(exception);	    
	  }
	}

	public final void fatalError(SAXParseException exception) throws SAXException {
    if (validating && !hasDtd) {
      throw new SAXException("Validation is turned on, but no DTD has been specified in the " + 
          "input XML document. Please supply a DTD through a DOCTYPE reference.");
    }
	  if (errorHandler != null) {
	    errorHandler.fatalError(exception);
	  }
	}

	/**
	 * A DOCTYPE with a public and a system id becomes <!DOCTYPE bookmarks PUBLIC "p" "s.dtd">.
	 * With only a system id it becomes <!DOCTYPE bookmarks SYSTEM "s.dtd">. Any internal subset is
	 * not kept.
	 */
	public final void startDTD(String name, String publicId, String systemId) throws SAXException {
    if (name == null || name.equals("")) {
      doctype = "";
      return;
    }
    // Set only for a named doctype. error and fatalError depend on it.
    hasDtd = true;
    StringBuffer dtdDecl = new StringBuffer();
    boolean hasPublicId = false;
    dtdDecl.append("<!DOCTYPE ").append(name);
    if ((publicId != null) && (!publicId.equals(""))) {
      dtdDecl.append(" PUBLIC \"").append(publicId).append("\"");
      hasPublicId = true;
    }
    if ((systemId != null) && (!systemId.equals(""))) {
      if (!hasPublicId) { 
        dtdDecl.append(" SYSTEM");
      }
      dtdDecl.append(" \"").append(systemId).append("\"");
    }
    dtdDecl.append(">");
    
    doctype = (String) dtdDecl.toString();
	}

	public final void endDTD() throws SAXException {
		
	}

    public final void startEntity(String name) throws SAXException {
    	
    }

    public final void endEntity(String name) throws SAXException {

    }

    public final void startCDATA() throws SAXException {
    	
    }

    public final void endCDATA() throws SAXException {

    }
    
}
