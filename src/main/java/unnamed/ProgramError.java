/*
 * Error subclass with no message, created only through the no-argument constructor.
 */
package unnamed;

public final class ProgramError extends Error
{
    public ProgramError()
    {
        super();
    }
}
