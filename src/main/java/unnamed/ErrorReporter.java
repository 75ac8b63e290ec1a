package unnamed;

/**
 * A file pane as the rest of the program sees it (BrowserTab implements it).
 */
public interface ErrorReporter {
	/** Brings the pane to the front and makes it the active one. */
	void process();

	/** True when the pane shows a directory and can take part in a transfer. */
	boolean isReady();

	/** True for a pane of the primary (left) side. */
	boolean isPrimary();

	boolean isLocal();

	boolean isRemote();
}
