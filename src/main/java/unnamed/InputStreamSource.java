package unnamed;

import java.io.InputStream;

/**
 * Supplies an input stream on request through its single method.
 */
public interface InputStreamSource {

    /**
     * Return the InputStream for this object.
     */
    public InputStream openStream();

}
