/*
 * ConfigException subtype with no added behavior, with or without a reason.
 */
package unnamed;

public final class NamedBase2 extends ConfigException {
    public NamedBase2() {
        super();
    }

    public NamedBase2(String reason) {
        super(reason);
    }
}
