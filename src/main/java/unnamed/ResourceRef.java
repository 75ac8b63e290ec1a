package unnamed;

/**
 * Refers to a resource either by name or by a session and a loader.
 */
public final class ResourceRef {
    public String name = null;
    public FileEntry3 loader = null;
    public FtpSession source = null;

    /**
     * The name form leaves loader and source null.
     */
    public ResourceRef(final String n) {
        name = n;
    }

    /**
     * The session form leaves name null.
     */
    public ResourceRef(final FtpSession source, final FileEntry3 loader) {
        this.loader = loader;
        this.source = source;
    }
}
