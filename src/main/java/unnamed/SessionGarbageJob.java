package unnamed;

/**
 * Closes a pooled session away from the caller's thread.
 */
public final class SessionGarbageJob extends Thread {
    private final FtpSession session;
    /** Set when the session is dropped by an aborted transfer. */
    public final boolean force;

    public SessionGarbageJob(FtpSession session, boolean force) {
        super("SessionGarbageJob");
        this.session = session;
        this.force = force;
        setDaemon(true);
    }

    public void run() {
        FtpSession.closeSession(session);
    }
}
