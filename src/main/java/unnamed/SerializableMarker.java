package unnamed;

import java.io.Serializable;

/**
 * Denote that a class is able to be serialized.
 */
public interface SerializableMarker extends Serializable {
}
