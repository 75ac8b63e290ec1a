/*
 * Exception type that passes its message string unchanged to MessageException2.
 */
package unnamed;

public final class StringFault extends MessageException2 {
    public StringFault(String msg) {
        super(msg);
    }
}
