/*
 * Holds an owner's id and display name as public, serializable fields.
 */
package unnamed;

import java.io.Serializable;

/**
 * <p>Provides information about the owner of an object.</p>
 */

public final class OwnerInfo
        implements Serializable {

    public String id;
    public String name;

    public OwnerInfo() {}

    public OwnerInfo(final String id, final String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public final String toString() {
        // When the name is null only the id appears inside the brackets.
        return "S3Owner [" + (this.name != null ? "name=" + this.name + ", " : "") + "id=" + this.id + "]";
    }

}
