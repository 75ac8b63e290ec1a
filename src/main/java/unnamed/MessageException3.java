/*
 * Adds no behaviour; the message goes straight to MessageException2.
 */
package unnamed;

public final class MessageException3
    extends MessageException2
{
    public MessageException3(String s)
    {
        super(s);
    }
}
