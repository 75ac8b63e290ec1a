package unnamed;

/**
 * A value (text, public or system id) that XML does not allow where it was given.
 */
public final class InvalidValueException extends IllegalArgumentException {
    /**
     * The message quotes the value, names the XML type it was given for, and gives the reason.
     */
    public InvalidValueException(String value, String type, String why) {
        super("The value \"" + value + "\" is not legal for a JDOM/XML " + type + ": " + why + '.');
    }
}
