/*
 * Exception holding only a message, passed straight to MessageException.
 */
package unnamed;

public final class TextException2 extends MessageException
{
    public TextException2(String message)
    {
        super(message);
    }
}
