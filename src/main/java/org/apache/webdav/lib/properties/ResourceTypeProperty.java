package org.apache.webdav.lib.properties;

import org.w3c.dom.Element;

import unnamed.NamedEntries;
import unnamed.PropertyFactory;

/**
 * The DAV:resourcetype property: whether the resource is a collection (folder).
 */
public class ResourceTypeProperty extends PropertyFactory.ElementProperty {

	public ResourceTypeProperty(NamedEntries response, Element element) {
		super(response, element);
	}

	/**
	 * False for an empty resourcetype and for any type other than DAV:collection.
	 */
	public boolean isCollection() {
		return PropertyFactory.child(element, "collection") != null;
	}
}
