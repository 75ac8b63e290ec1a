package unnamed;

/**
 * Character data of an element.
 */
public class TextValue extends BaseConfig {

    public String value;

    public TextValue(String value) {
        // The constructor never leaves value null; null becomes "".
        this.value = value == null ? "" : value;
    }
}
