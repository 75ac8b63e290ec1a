package unnamed;

/**
 * A DNS entry: a name (kept lower case and interned, so equal keys are the same string), a type
 * and a class. Base of the questions and of the records (Lease).
 */
public class BaseLease {
    public final String key;
    public final int type;
    public final int clazz;

    public BaseLease(String name, int type, int clazz) {
        // Lower-casing makes names match without case: "A.B" and "a.b" give the same key.
        // Lower-casing uses the default locale, and a null name throws NullPointerException.
        this.key = name.toLowerCase().intern();
        this.type = type;
        this.clazz = clazz;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof BaseLease))
            return false;
        BaseLease other = (BaseLease) obj;
        return key.equals(other.key) && type == other.type && clazz == other.clazz;
    }

    public int hashCode() {
        // This agrees with equals because key is already lower case. For example, type 1 and class
        // 1 add 31 + 1 = 32 to the key's hash.
        return key.hashCode() + type * 31 + clazz;
    }

    public final String wrap(String kind, String other) {
        // For example, wrap("entry", null) gives "[entry a.b type 1 class 1]".
        return "[" + kind + " " + key + " type " + type + " class " + clazz + (other == null ? "" : " " + other) + "]";
    }

    public String toString() {
        return wrap("entry", null);
    }
}
