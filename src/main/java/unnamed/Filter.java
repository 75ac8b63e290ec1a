package unnamed;

import java.io.Serializable;

/**
 * Chooses objects of the XML tree.
 */
public interface Filter extends Serializable {
    /**
     * Answers whether the given tree object is chosen.
     */
    boolean matches(Object candidate);
}
