/*
 * Builds the nodes of an XML tree by calling their constructors: elements, attributes, text,
 * CDATA, comments, doctype declarations, entity references and processing instructions. It also
 * attaches children, attributes and fields to existing nodes, so a builder can create and link
 * nodes through one instance.
 */
package unnamed;

public final class ObjectFactory
{
	public final void addEntry(Node2 parent, BaseConfig child)
	{
		// Only an XmlDocument parent is handled separately. Any other Node2 is cast to XmlNode, so
		// a parent of some third type throws ClassCastException.
		if (parent instanceof XmlDocument)
		{
			((XmlDocument)parent).addChild(child);
		}
		else
		{
			((XmlNode)parent).addChild(child);
		}
	}

	//adds an attribute to a node
	public final void addAttribute(XmlNode xx_parent, StackEntry consume)
	{
		xx_parent.addAttribute(consume);
	}

	
	public final XmlAttribute newField(String name, String type, int scratch)
	{
		return new XmlAttribute(name,type,scratch);
	}
	
	public final XmlAttribute newFieldWithHandler(String name, String type, int mode, StackEntry e)
	{
		return new XmlAttribute(name, type, mode, e);
	}
	
	public final XmlAttribute newHandledField(String name, String type, StackEntry consume)
	{
		return new XmlAttribute(name, type, consume);
	}
	
	public final TextValue newText(String value)
	{
		return new TextValue(value);
	}
	
	public final Comment newLabel(String s)
	{
		return new Comment(s);
	}

	public final DocType newIdentifier(String name)
	{
		return new DocType(name);
	}
	
	public final DocType newIdentifierWithScope(String name, String publicIdentifier, String systemIdentifier)
	{
		return new DocType(name, publicIdentifier, systemIdentifier);
	}

	//wrap an element in a document
	public final XmlDocument wrapElement(XmlNode element)
	{
		return new XmlDocument(element);
	}

	//creates a new element node
	public final XmlNode newElement(String tag)
	{
		return new XmlNode(tag);
	}
	
	
	public final XmlNode newElementWith(String tag, StackEntry consume)
	{
		return new XmlNode(tag, consume);
	}
	
	public final EntityReference newPath(String name)
	{
		return new EntityReference(name);
	}
	
	public final EntityReference newPathWith(String name, String publicId, String systemId)
	{
		return new EntityReference(name, publicId, systemId);
	}
	
	public final ProcessingInstruction newPair(String target, String data)
	{
		return new ProcessingInstruction(target, data);
	}

	/**
	 * Unlike addAttribute, which hands over a StackEntry, this attaches an already built
	 * XmlAttribute, such as one returned by newField.
	 */
	public final void addField(XmlNode xx_parent, XmlAttribute attrib)
	{
		//add method on the node class must be available
		xx_parent.addField(attrib);
	}
	
	public final CDATAText newRef(String value)
	{
		return new CDATAText(value);
	}
}
