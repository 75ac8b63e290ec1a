package unnamed;

/**
 * A name with an associated flag.
 */
public final class NamedFlag {
    public String name;
    public String value;
    public boolean active;

    public NamedFlag(String pName, boolean pActive) {
        this.name = pName;
        this.active = pActive;
    }
}
