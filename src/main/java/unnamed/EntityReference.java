/*
 * An entity reference that keeps a name and checks optional public and system identifiers. Each
 * value goes through Validator, which returns null when the value is acceptable and otherwise
 * returns error text that is thrown in an exception.
 */
package unnamed;

public final class EntityReference extends BaseConfig {

    public String name;

    /**
     * Skips all validation and leaves name null, so toString then gives "[EntityRef: &null;]".
     */
    public EntityReference() {
    }

    public EntityReference(String name) {
        // Passes null for both identifiers, so whether this constructor succeeds depends on
        // checkPublicId and checkSystemId accepting null.
        this(name, null, null);
    }

    public EntityReference(String name, String publicId, String systemId) {
        setName(name);
        setPublicId(publicId);
        setSystemId(systemId);
    }

    /**
     * Returns the empty string every time, independent of any instance.
     */
    public static String defaultValue() {
        return "";
    }

    private EntityReference setName(String name) {
        String errorType = Validator.checkName(name);
        if (errorType != null) {
            throw new IllegalNameException(name, "EntityRef", errorType);
        }
        this.name = name;
        return this;
    }

    private EntityReference setPublicId(String publicId) {
        String errorType = Validator.checkPublicId(publicId);
        if (errorType != null) {
            throw new InvalidValueException(publicId, "EntityRef", errorType);
        }
        return this;
    }

    private EntityReference setSystemId(String systemId) {
        String errorType = Validator.checkSystemId(systemId);
        if (errorType != null) {
            throw new InvalidValueException(systemId, "EntityRef", errorType);
        }
        return this;
    }

    /**
     * For name "amp" this gives "[EntityRef: &amp;]".
     */
    public String toString() {
        return new StringBuffer().append("[EntityRef: ").append("&").append(name).append(";").append("]").toString();
    }
}
