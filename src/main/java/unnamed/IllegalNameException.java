package unnamed;

/**
 * The name of a given field is illegal under XML naming rules.
 *
 */
public final class IllegalNameException extends IllegalArgumentException {
    /**
     * The message quotes the name and names the kind, e.g. "The name \"1a\" is not legal for
     * JDOM/XML elements: ...".
     */
    public IllegalNameException(final String name, final String type,
                                final String why) {super("The name \"" + name + "\" is not legal for JDOM/XML " +
                     type + "s: " + why + '.');
}}
