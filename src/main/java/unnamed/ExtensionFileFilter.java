package unnamed;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * <p>A simple filter which uses filename extensions to decide which files to
 * display to the user. Each supported file type is added as follows:</p>
 * <pre>
 * &#160;&#160;&#160;&#160;ExtensionFileFilter filter = new ExtensionFileFilter();
 * &#160;&#160;&#160;&#160;filter.addExtension(&quot;gif&quot;);
 * &#160;&#160;&#160;&#160;filter.addExtension(&quot;jpg&quot;);
 * </pre>
 * <p>Directories are always accepted.</p>
 */

public final class ExtensionFileFilter extends FileFilter {

    /**
     * <p>Creates a new file filter with no registered extensions.</p>
     */
    public ExtensionFileFilter() {
        // Only the keys, which are lower-case extensions, matter. The stored value is never read.
        this.extensions = new Hashtable();
    }

    /**
     * <p>Decides whether to accept a given file: directories are accepted, as
     * are files whose extension has been registered.</p>
     *
     * @param f The file to check
     * @return <code>true</code> if the file should be included
     * or <code>false</code> otherwise
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    @Override
    public final boolean accept(final File f) {
        // A null file is always rejected.
        if (f != null) {
            if (f.isDirectory()) {
                return true;
            }
            final String extension;
            // Both sides are lower-cased, so matching is case-insensitive: "PHOTO.GIF" matches the
            // registered "gif".
            if ((extension = getExtension(f)) != null && this.extensions.get(getExtension(f)) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Returns the lower-case file extension, or <code>null</code> if the
     * file has no extension.</p>
     *
     * @param f The file to check
     * @return The file extension or <code>null</code> if none
     */
    private static String getExtension(final File f) {
        if (f != null) {

            final String filename = f.getName();
            final int i = filename.lastIndexOf('.');
            // A leading dot is not an extension, so ".profile" gives null. A trailing dot gives
            // null too. "a.tar.gz" gives "gz".
            if (i > 0 && i < filename.length() - 1) {
                return filename.substring(i + 1).toLowerCase();
            }

        }
        return null;
    }

    /**
     * <p>Adds a file type that will be accepted by this filter.</p>
     *
     * @param extension The type to add, not including the dot
     */
    public final void addExtension(final String extension) {
        // Recreates the table if it is ever absent, so adding an extension never hits a null
        // table.
        if (this.extensions == null) {
            this.extensions = new Hashtable(5);
        }
        this.extensions.put(extension.toLowerCase(), this);
        // Clears the cached description so the next call lists the new extension.
        this.cachedDescription = null;
    }

    /**
     * <p>Returns the file filter display description. The returned text is
     * the application-defined description, optionally followed by the
     * registered extensions in brackets.</p>
     *
     * @return The filter display description
     * @see javax.swing.filechooser.FileFilter#getDescription()
     * @see #setDescription(java.lang.String)
     */
    @Override
    public final String getDescription() {
        if (this.cachedDescription == null) {
            if (this.description != null && !this.acceptAll) {
                this.cachedDescription = this.description;
            } else {

                // "Images" with gif and jpg gives "Images | (*.gif, *.jpg)". Without a description
                // this gives "(*.gif, *.jpg)", and with no extensions "()". The order follows
                // Hashtable enumeration, not the order extensions were added.
                this.cachedDescription = this.description == null ? "(" : this.description + " | (";
                final Enumeration enumeration;
                if ((enumeration = this.extensions.keys()) != null && enumeration.hasMoreElements()) {
                    this.cachedDescription += "*." + (String) enumeration.nextElement();
                    while (enumeration.hasMoreElements()) {
                        this.cachedDescription += ", *." + (String) enumeration.nextElement();
                    }
                }
                this.cachedDescription += ")";

            }
        }
        // The cached text is kept until addExtension or setDescription clears it.
        return this.cachedDescription;
    }

    /**
     * <p>Sets the filter description to an application-defined value. If
     * <code>null</code> then the filter description will be generated from
     * the registered extensions.</p>
     *
     * @param description The filter description
     * @see #getDescription()
     */
    public final void setDescription(final String description) {
        this.description = description;
        // Clears the cache so the description is rebuilt on the next call.
        this.cachedDescription = null;
    }

    //The implementation
    private Hashtable extensions = null;
    private String description = null;
    private String cachedDescription = null;
    private boolean acceptAll = true;

}
