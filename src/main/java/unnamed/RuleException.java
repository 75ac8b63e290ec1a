/*
 * Serializable checked exception that has no state of its own and can be built with or without a
 * message.
 */
package unnamed;

import java.io.Serializable;

@SuppressWarnings("serial")
public final class RuleException extends Exception implements Serializable
{
    public RuleException()
    {
    }

    public RuleException(String msg)
    {
        super(msg);
    }
}
