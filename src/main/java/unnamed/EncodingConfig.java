package unnamed;

/**
 * A character set by name, with the two switches and two values given with it (Utf8Config is the
 * UTF-8 one).
 */
public class EncodingConfig {
    public final String charset;
    public final boolean option1;
    public final boolean option2;
    public final String value1;
    public final String value2;

    /**
     * All fields are set once and never checked, so any of them may be null.
     */
    public EncodingConfig(String charset, boolean option1, boolean option2, String value1, String value2) {
        this.charset = charset;
        this.option1 = option1;
        this.option2 = option2;
        this.value1 = value1;
        this.value2 = value2;
    }
}
