package unnamed;

/**
 * <p>An encoding configuration to use the UTF-8 character set.</p>
 */

public final class Utf8Config
        extends EncodingConfig {

    public Utf8Config() {
        // Only the charset name is set; the other settings are false or null.
        super("UTF-8", false, false, null, null);
    }

}
