/*
 * A final ProgramException with a no-argument and a message-only constructor.
 */
package unnamed;

public final class GeneralException extends ProgramException
{
	public GeneralException() {
	}

	public GeneralException(String msg) {
		super(msg);
	}
}
