/*
 * Reads the DAV:activelock elements under the property element into LockInfo objects, one per lock
 * in document order. Scope becomes 0 for exclusive, 1 for shared and -1 for neither. Type is set
 * to 0 only for a write lock. Depth "infinity" and timeout "Infinite" map to Integer.MAX_VALUE,
 * and numbers that cannot be parsed map to -1. A missing child element leaves that LockInfo field
 * unset.
 */
package org.apache.webdav.lib.properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unnamed.LockInfo;
import unnamed.NamedEntries;
import unnamed.PropertyFactory;

/**
 * The DAV:lockdiscovery property: the active locks of the resource.
 */
public class LockDiscoveryProperty extends PropertyFactory.ElementProperty {

	public LockDiscoveryProperty(NamedEntries response, Element element) {
		super(response, element);
	}

	public LockInfo[] getActiveLocks() {
		NodeList list = element.getElementsByTagNameNS("DAV:", "activelock");
		LockInfo[] locks = new LockInfo[list.getLength()];
		for (int i = 0; i < locks.length; i++) {
			Element active = (Element) list.item(i);
			LockInfo lock = locks[i] = new LockInfo();
			Element e = PropertyFactory.child(active, "lockscope");
			if (e != null) {
				// An exclusive child is checked first, so a scope listing both counts as exclusive
				// (0).
				lock.scope = PropertyFactory.child(e, "exclusive") != null ? 0 : PropertyFactory.child(e, "shared") != null ? 1 : -1;
			}
			e = PropertyFactory.child(active, "locktype");
			if (e != null && PropertyFactory.child(e, "write") != null) {
				lock.type = 0;
			}
			e = PropertyFactory.child(active, "depth");
			if (e != null) {
				String d = PropertyFactory.text(e);
				// "infinity" (any case) gives Integer.MAX_VALUE, " 1 " gives 1, and "one" gives
				// -1.
				lock.depth = d.equalsIgnoreCase("infinity") ? Integer.MAX_VALUE : number(d);
			}
			e = PropertyFactory.child(active, "owner");
			if (e != null) {
				lock.owner = PropertyFactory.text(e);
			}
			e = PropertyFactory.child(active, "timeout");
			if (e != null) {
				String t = PropertyFactory.text(e);
				// "Second-3600" drops its 7-character prefix and parses 3600; "infinite" in any
				// case gives MAX_VALUE; any other form gives -1.
				lock.timeout = t.equalsIgnoreCase("Infinite") ? Integer.MAX_VALUE
						: t.startsWith("Second-") ? number(t.substring(7)) : -1;
			}
			e = PropertyFactory.child(active, "locktoken");
			if (e != null) {
				lock.lockToken = PropertyFactory.text(e);
			}
		}
		return locks;
	}

	/**
	 * Trims before parsing and turns a NumberFormatException into -1, so -1 also stands for a
	 * literal "-1".
	 */
	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
