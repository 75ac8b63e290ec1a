package unnamed;

/**
 * Progress of one transfer, reported to a LockScope at most every <code>interval</code> bytes,
 * and the user's cancel request.
 */
public final class TransferProgress {
    /** Told the byte count; may be null. */
    public LockScope listener = null;
    /** Bytes between two reports; 0 reports every update. */
    public long interval = 0;
    /**
     * Volatile, so a cancel set on one thread is seen by another thread that reads isCanceled.
     */
    public volatile boolean canceled = false;
    private long reported = 0;
    private long position = 0;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** A transfer starts: no bytes yet, no cancel request. */
    public void start() {
        canceled = false;
        reported = 0;
        position = 0;
    }

    public void begin() {
        start();
    }

    public void updateProgress(long bytes) {
        position = bytes;
        // bytes is the running total, not a step. A report is sent only after at least interval
        // bytes since the last report. With interval 100, updates at 50, 120 and 180 report only
        // 120.
        if (listener != null && bytes - reported >= interval) {
            reported = bytes;
            listener.onProgress(bytes);
        }
    }

    /** The transfer ended: the last count is reported. */
    public void finish() {
        // Skipped when the last count was already reported, so finish never sends the same count
        // twice.
        if (listener != null && position != reported) {
            reported = position;
            listener.onProgress(position);
        }
    }
}
