package unnamed;

/**
 * An exception type built only on AppException's message constructors.
 */
public final class DefaultRecord extends AppException
{
    
    /**
     * Creates a new instance of <code>DefaultRecord</code> without detail message.
     */
    public DefaultRecord() {
    }
    
    
    /**
     * Constructs an instance of <code>DefaultRecord</code> with the specified detail message.
     * @param msg the detail message.
     */
    public DefaultRecord(String msg) {
        super(msg);
    }
}
