/*
 * Base for serializable objects that keep named attributes in a private HashMap. Callers can read
 * them through a read-only view, or add, remove and replace them, and subclasses may override the
 * two setters. The map is not synchronized.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Attributes holder.
 */ 
public abstract class AttributeMap implements Serializable
{
    private Map attributes = new HashMap();
    
    public final Map entries()
    {
    	// Collections.unmodifiableMap returns a view, so later attribute changes show through it.
    	return Collections.unmodifiableMap(attributes);
    }
    
    public final Object getAttribute(String id)
    {
        return attributes.get(id);
    }

    public final boolean hasAttribute(String id)
    {
        // Returns true for a key mapped to null, while getAttribute returns null both for that key
        // and for a missing one.
        return attributes.keySet().contains(id);
    }

    public void setAttribute(String id, Object value)
    {
        attributes.put(id, value);
    }

    public void setAttributes(Map entries)
    {
        attributes.putAll(entries);
    }
    
    public final void removeAttribute(String name)
    {
    	attributes.remove(name);
    }
    
    public final void replaceAttributes(Map entries)
    {
    	// Goes through setAttributes, so a subclass override of it also runs on replacement.
    	attributes.clear();
    	setAttributes(entries);
    }
}
