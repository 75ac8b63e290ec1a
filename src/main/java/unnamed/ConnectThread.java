package unnamed;

/**
 * Connects to a site in the background, retrying until connected, aborted or
 * the retry limit is reached.
 */
public final class ConnectThread extends Thread {
	private final RemoteFileModel model;

	/** the directory to open once connected */
	public FileEntry file = null;

	public FtpSession session = null;

	public ErrorReporter listener = null;

	/** whether the connect attempt was aborted */
	public boolean aborted = false;

	/** whether to resolve the root to the session's current directory */
	public boolean resolveRoot = false;

	/**
	 * Creates a thread that connects to the site of the given file.
	 */
	public ConnectThread(RemoteFileModel arg0, FileEntry arg1, ErrorReporter arg2,
			boolean b) {
		super();
		model = arg0;
		this.listener = arg2;
		this.file = arg1;
		this.resolveRoot = b;
	}

	/**
	 * Aborts the connect attempt.
	 * 
	 * @return false if it was already aborted
	 */
	public final boolean abort() {
		// Idempotent: only the first call detaches the reporter and logs.
		if (aborted) {
			return false;
		}

		aborted = true;

		if (session != null) {
			TextPaneLogger dialog = AppContext.getInstance().createItemPanel(listener);
			// getLogSink's result is used without a null check.
			if (session.initialConnect) {
				dialog.debug("Connect aborted");
			} else {
				dialog.debug("Reconnect aborted");
			}

			session.setOwnerPanel((ErrorReporter) null);
		}

		return true;
	}

	/**
	 * Waits one second before the next retry
	 * @throws InterruptedException
	 */
	private synchronized void waitRetry() throws InterruptedException {
		// Waits on this thread's own monitor; abort() does not notify it, so an abort takes effect
		// after the current second.
		wait(1000L);
	}

	/**
	 * Processes running connect attempt
	 */
	public final void run() {
		int numbers = 0;
		SiteProfile profile = (SiteProfile) file.getSite();
		boolean lastChecked = true;

		while (AppContext.getInstance().confirmOnExit && !aborted && lastChecked) {
			// getStatusInterval() caps the number of attempts; for example, 3 allows attempts 1 to
			// 3.
			if (++numbers > profile.getStatusInterval()) {
				break; // retry limit reached
			}

			// initiate connect
			if ( (session = model.lockSession(file, listener)) == null) {
				break;
			}

			try {
				session.connect();

				// With resolveRoot, an empty remote path and the file at the separator root, the
				// file is replaced by the server's login directory.
				if (resolveRoot && session.connected
						&& profile.remotePath.trim().equals("")
						&& file.getPath().equals(file.getSeparator())) { // on root
					file = FileEntry.resolve(file, session.currentDir);
				}

			} catch (UserCanceledException e) {
				// A user cancel ends retries; an FtpException falls through to a retry.
				lastChecked = false;
				if (session.listeners != null) {
					session.listeners.error(e.getMessage());
				}
				RemoteFileModel.log.info(e.getMessage());
				break; // failed. don't retry
			} catch (FtpException e) {
				if (session.listeners != null) {
					session.listeners.error(e.getMessage());
				}
				RemoteFileModel.log.error(e);
			} catch (IllegalArgumentException e) {
				if (session.listeners != null) {
					session.listeners.error(e.getMessage());
				}
				RemoteFileModel.log.error(e);
				break;
			} finally {
				if (!aborted && !session.connected && lastChecked
						&& session.listeners != null) {
					session.listeners.debug("Reconnect #" + numbers
							+ " to " + profile.getDisplayName()
							+ " in " + profile.getPollInterval() + " seconds.");
				}
				// The lock is released after every attempt so other work can use the session
				// between retries.
				model.unlockSession();

				// close active connection
				if (aborted) {
					FtpSession.garbageSession(session, false);
					break;
				}
			}

			if (session.connected) {
				if (!aborted) {
					( (RemoteTab) listener).activeSession = session;
					( (RemoteTab) listener).navigateTo(file);
					( (RemoteTab) listener).setConnected(true);
				}

				// break from loop -- connection successfully established
				break;
			}

			// wait before the next attempt
			try {
				if (!aborted && lastChecked) {
					// Waits getPollInterval() one-second steps, checking for an abort after each.
					for (int i = 0; i < profile.getPollInterval()
							&& !aborted && lastChecked; i++) {
						waitRetry();
					}
				} else {
					break;
				}
			} catch (InterruptedException e) {
				RemoteFileModel.log.info("Reconnect interrupted");
				break;
			}
		} // end of while loop

		// Clears the field only if no newer connect thread has replaced this one.
		if (model.connectThread == this) {
			model.connectThread = null;
		}
	}

} // end of ConnectThread
