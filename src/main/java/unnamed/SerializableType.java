package unnamed;

import java.io.Serializable;

/**
 * <p>A marker for types which can be serialised.</p>
 */

public interface SerializableType
        extends Serializable {}
