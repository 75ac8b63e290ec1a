/*
 * A titled group that reports its size and yields its entries as an Enumeration.
 */
package unnamed;

public interface NamedEntries {
    public String getTitle();

    public int getSize();

    public java.util.Enumeration getEntries();
}
