package unnamed;

/**
 * How a WebDAV transfer reports to the session's TransferProgress: begin, bytes so far, complete,
 * and whether the user cancelled.
 */
public final class ProgressMonitor {

	private final TransferProgress progress;

	public ProgressMonitor(TransferProgress progress) {
		this.progress = progress;
	}

	public void begin() {
		progress.begin();
	}

	public void resetProgress() {
		// Reports zero bytes, which starts the count over.
		progress.updateProgress(0);
	}

	public boolean isCancelled() {
		return progress.isCanceled();
	}

	public void setBytesTransferred(long bytes) {
		progress.updateProgress(bytes);
	}

	public void setProgress(int bytes) {
		// Same as setBytesTransferred for an int count; both pass the total so far, not an
		// increment.
		progress.updateProgress(bytes);
	}

	public void complete() {
		progress.finish();
	}
}
