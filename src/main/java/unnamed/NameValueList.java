/*
 * Keeps MimeHeader entries in insertion order, allows duplicates, and looks them up by name
 * without regard to case. getMerged joins the values of all entries that share a name into one
 * header.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NameValueList {
    private List entries;

    public NameValueList() {
        entries = new ArrayList();
    }

    public final void clear() {
        entries.clear();
    }

    public final void add(MimeHeader property) {
        entries.add(property);
    }

    public final void remove(MimeHeader property) {
        // Removes only the first entry equal to the given one.
        entries.remove(property);
    }

    public final void addAll(MimeHeader[] properties) {
        // Replaces the whole list rather than appending to it.
        clear();
        for (int i = 0; i < properties.length; i++) {
            add(properties[i]);
        }
    }

    public final MimeHeader getMerged(String name) {
        MimeHeader[] matches;
        if ((matches = findAll(name)).length == 0) {
            return null;
        }
        // A single match comes back as a new header carrying its own name and value.
        if (matches.length == 1) {
            return new MimeHeader(((NameValuePair) matches[0]).name, ((NameValuePair) matches[0]).value);
        }
        // Several matches are joined with ", " in list order under the lower-cased query name; for
        // example, Accept: a and accept: b give accept: a, b.
        StringBuffer value = new StringBuffer(((NameValuePair) matches[0]).value);
        for (int i = 1; i < matches.length; i++) {
            value.append(", ");
            value.append(((NameValuePair) matches[i]).value);
        }
        return new MimeHeader(name.toLowerCase(), value.toString());
    }

    public final MimeHeader[] findAll(String name) {
        ArrayList results = new ArrayList();
        java.lang.Object theObject;
        for (Iterator entryIterator = entries.iterator(); entryIterator.hasNext(); ) {
            MimeHeader entry;
            if (((NameValuePair) (entry = (MimeHeader) (theObject = entryIterator.next()))).name.equalsIgnoreCase(name)) {
                results.add(entry);
            }
        }
        return (MimeHeader[])(MimeHeader[]) results.toArray(new MimeHeader[results.size()]);
    }

    public final MimeHeader findFirst(String name) {
        java.lang.Object theObject;
        for (Iterator entryIterator = entries.iterator(); entryIterator.hasNext(); ) {
            MimeHeader entry;
            theObject = entryIterator.next();
            if (((NameValuePair) (entry = (MimeHeader) theObject)).name.equalsIgnoreCase(name)) {
                // Returns the earliest match in insertion order, or null when none matches.
                return entry;
            }
        }
        return null;
    }

    public final MimeHeader[] toArray() {
        return (MimeHeader[])(MimeHeader[]) entries.toArray(new MimeHeader[entries.size()]);
    }
}
