package unnamed;

/**
 * MOVE: renames or moves the resource on the server (as COPY, then the source is gone).
 */
public final class MoveCommand extends CopyMethod {

	/**
	 * Takes source and destination just as COPY; only the method name differs.
	 */
	public MoveCommand(String source, String destination) {
		super(source, destination);
	}

	@Override
	public String getMethodName() {
		return "MOVE";
	}
}
