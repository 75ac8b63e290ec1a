package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * A list of unique file extensions for fast item lookup.
 */
public final class ExtensionSet {
  private Hashtable extensions;

  public static ExtensionSet FIRST;
  public static ExtensionSet SECOND;
  public static ExtensionSet THIRD;
  public static ExtensionSet FOURTH;

  static {
    FIRST = new ExtensionSet();
    SECOND = new ExtensionSet();
    THIRD = new ExtensionSet();
    FOURTH = new ExtensionSet();
  }

  /**
   * Creates an empty ExtensionSet.
   */
  private ExtensionSet() {
    extensions = new Hashtable();
  }

  public static ExtensionSet create() {
    return new ExtensionSet();
  }

  /**
   * Returns all the entries in the table.
   */
  public final List getValues() {
    List values = new ArrayList(extensions.size());
    for (Enumeration elems = extensions.elements(); elems.hasMoreElements();) {
      values.add(elems.nextElement());
    }
    return values;
  }

  /**
   * Adds a unique value to the list, stored in upper case.
   */
  public final void add(String value) {
    // Keys are kept in upper case so lookups ignore case; a null value throws here.
    value = value.toUpperCase();
    extensions.put(value, value);
  }

  /**
   * Checks whether the extension after the last '.' of the given name is in the set.
   */
  public final boolean containsExtension(String value) {
    // Only the last dot counts, so "archive.tar.gz" checks "GZ".
    int offset = value.lastIndexOf(".");
    // A dot at position 0 is not treated as an extension separator, so ".profile" returns false,
    // as does a name with no dot.
    if (offset > 0) {
      // Upper-cased to match the stored keys, so "photo.jpg" matches an added "jpg".
      String extension = value.substring(offset + 1).toUpperCase();
      return extensions.get(extension) != null;
    }

    return false;
  }
}
