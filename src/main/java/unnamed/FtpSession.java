package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * A pooled connection to one site. getSession hands out at most getMaxConnections sessions per
 * site key, and disconnectIdleSessions keeps idle ones alive or retires them.
 */
public class FtpSession {
    /** Logging support. */
    public static Log log = LogFactory.getLog(FtpSession.class);

    /** Pool of all of the open FtpSessions, keyed by site key. */
    public static Map sessions = Collections.synchronizedMap(new Hashtable());

    /** Indicates if this FtpSession is currently in use. */
    public boolean locked = false;

    /** Keeps track of the last time this session was accessed. */
    public long lastActivity = -1;
    /** When connected the time of the session started. */
    public long connectTime = -1;

    /** Remote directory panel that owns this session. */
    public RemoteTab ownerPanel = null;

    /** Site manager information about our FTP site. */
    public FileEntry site = null;

    /** Connection to the server. */
    public WebDavSession client = null;

    /** Listener to notify on for FTP activity. */
    public CollectorGroup listeners = new CollectorGroup();

    /** Listener to notify when transferring data. */
    public LockScope transferListener = null;

    /**
     * Empty while disconnected. uploadFile and deleteFile compare against it to choose relative
     * paths.
     */
    public String currentDir = "";
    /** If the session is busy doing a command. */
    public boolean busy = false;
    /** Indicates if we are connected to the server or not. */
    public boolean connected = false;

    /** Listening to antiIdle command. */
    public ProgressState command = new ProgressState();

    /** Cleared to stop the recursive jobs of FileEntry that check it. */
    public boolean running = true;
    /** True until the first connection succeeded; later connects are reconnects. */
    public boolean initialConnect = true;

    /**
     * Sweeps every pooled session. It sends anti-idle commands to sessions that have been quiet
     * too long and hands sessions past the stop interval to the garbage job. It then writes an
     * idle summary into the primary and secondary tabs. Only sessions whose key matches a
     * connected tab's site are counted for that tab.
     */
    public static void disconnectIdleSessions() {
        String site1 = null;
        String site2 = null;
        int s1cnt = 0;
        int s2cnt = 0;
        boolean finishTask1 = false;
        boolean finishTask2 = false;
        boolean garbage1 = false;
        boolean garbage2 = false;

        BrowserTab tab1 = (BrowserTab) AppContext.getInstance().primarySite;
        BrowserTab tab2 = (BrowserTab) AppContext.getInstance().secondarySite;
        FtpSite tabSite1;
        if (tab1 != null && tab1.connected && (tabSite1 = tab1.getSite()) != null) {
            site1 = tabSite1.getKey();
        }

        FtpSite tabSite2;
        if (tab2 != null && tab2.connected && (tabSite2 = tab2.getSite()) != null) {
            site2 = tabSite2.getKey();
        }
        FtpSession session;
        long now = System.currentTimeMillis();
        // Iterating the key set of a Collections.synchronizedMap must be done while holding the
        // map's monitor. Without it, a concurrent getSession or closeSession could change the map
        // during the loop.
        synchronized (sessions) {
            Set keys = sessions.keySet();
            for (Iterator i = keys.iterator(); i.hasNext();) {
                Object key = i.next();
                List sl = (List) sessions.get(key);
                if (sl == null) {
                    continue;
                }
                for (int j = 0; j < sl.size(); j++) {
                    session = (FtpSession) sl.get(j);
                    // A session is considered only when it is unlocked, connected and not busy.
                    // Sessions in use by a panel or in the middle of a command are never touched
                    // by the sweep.
                    if (session.locked != true && session.connected && !session.busy) {
                        // A lastActivity of -1 is what touch(-1) and setConnected(false) leave
                        // behind. It keeps never-used and disconnected sessions out of the sweep.
                        if (session.lastActivity > 0) {
                            // Converts the quiet time to seconds. For example, 2,500 ms gives 2.5,
                            // which passes the one-second threshold below.
                            double idleTime = (now - session.lastActivity) / 1000.0;
                            if (idleTime >= 1) {
                                // Sessions older than antiIdleStopInterval minutes since
                                // connectTime are handed to the garbage job, unless antiIdleStop
                                // is off. For example, an interval of 30 allows 1,800,000 ms.
                                // Younger sessions only add to the idle count of the tab showing
                                // their site.
                                if (now - session.connectTime <= (60000L * GlobalOptions.getInstance().antiIdleStopInterval)
                                        || !GlobalOptions.getInstance().antiIdleStop) {
                                    if (key.equals(site1)) {
                                        s1cnt++;
                                    }
                                    if (key.equals(site2)) {
                                        s2cnt++;
                                    }
                                } else {
                                    garbageSession(session, false);
                                    if (key.equals(site1)) {
                                        garbage1 = true;
                                    }
                                    if (key.equals(site2)) {
                                        garbage2 = true;
                                    }
                                    // Skips the anti-idle step, so a session already passed to the
                                    // garbage job is not also sent a keep-alive command.
                                    continue;
                                }
                            }

                            // The keep-alive runs only when both antiIdleStop and antiIdleIsSend
                            // are set and the idle time exceeds antiIdleInterval seconds. For
                            // example, 60 seconds gives 60,000 ms. connectTime of -1 means the
                            // session counts as disconnected and is skipped.
                            if (GlobalOptions.getInstance().antiIdleStop
                                    && session.connectTime >= 0
                                    && (now - session.lastActivity) > (1000L * GlobalOptions.getInstance().antiIdleInterval)
                                    && GlobalOptions.getInstance().antiIdleIsSend) {
                                if (key.equals(site1)) {
                                    finishTask1 = true;
                                }
                                if (key.equals(site2)) {
                                    finishTask2 = true;
                                }
                                // This runs synchronously while the sessions map lock is held.
                                // runTask takes the session lock through tryLock, so a session
                                // locked elsewhere since the check above is simply skipped.
                                session.runTask();
                            }
                        }
                    }
                }
            }
            if (tab1 != null) {
                if (tab1.connected) {
                    // The status text looks like "[3 Idles ]". The translated anti-idle and
                    // disconnect words are appended directly before the closing bracket when those
                    // events happened for this site in this sweep.
                    String idleText = "[" + s1cnt + " " + StringUtil.tran("Idles") + " ";
                    if (finishTask1) {
                        idleText += StringUtil.tran("Anti Idle");
                    }
                    if (garbage1) {
                        idleText += StringUtil.tran("Disconnect");
                    }
                    idleText += "]";
                    tab1.setStatus(idleText);
                } else {
                    // A tab that is no longer connected has its site cleared instead of receiving
                    // a status.
                    tab1.setSite((FtpSite) null);
                }
            }
            if (tab2 != null) {
                if (tab2.connected) {
                    String idleText = "[" + s2cnt + " " + StringUtil.tran("Idles") + " ";
                    if (finishTask2) {
                        idleText += StringUtil.tran("Anti Idle");
                    }
                    if (garbage2) {
                        idleText += StringUtil.tran("Disconnect");
                    }
                    idleText += "]";
                    tab2.setStatus(idleText);
                } else {
                    tab2.setSite((FtpSite) null);
                }
            }
        }
    }

    /**
     * Updates our last activity time to be <code>time</code>.
     *
     * @param time
     *            New session activity time
     */
    public final void touch(long time) {
        if (time < 0) {
            connectTime = -1;
        } else {
            if (connectTime < 0) {
                connectTime = time;
            }
        }
        lastActivity = time;
        busy = false;
    }

    /**
     * Sends one anti-idle command on behalf of the idle sweep. It does nothing if the session
     * cannot be locked. The owner panel's sink and the command listener are attached only for the
     * duration of the command.
     */
    public final void runTask() {
        int antiCommand;
        if (tryLock()) {
            if (ownerPanel != null) {
                MessageSink io = (MessageSink) AppContext.getInstance().createItemPanel(ownerPanel);
                addListener(io);
            }
            addListener(command);
            try {
                ensureConnected();
                antiCommand = GlobalOptions.getInstance().antiIdleCommand;
                // 4 picks one of the commands at random
                if (antiCommand == 4) {
                    antiCommand = (int) Math.round(Math.random() * 3);
                }
                switch (antiCommand) {
                case 0:
                    client.sendKeepAlive();
                    break;
                case 1:
                    client.getWorkingDirectory();
                    break;
                case 2:
                    try {
                        client.listFiles(null);
                    } catch (ParseException e) {
                        log.error(e.getMessage());
                    }
                    break;
                case 3:
                    client.changeDirectory(".");
                    break;
                default:
                    client.sendKeepAlive();
                }
            } catch (FtpException fe) {
                log.error(fe);
                return;
            } catch (SocketException e) {
                updateConnectionState(false);
                log.error(e);
                return;
            } catch (IOException e) {
                log.error(e);
                return;
            } finally {
                if (ownerPanel != null) {
                    addOwnerListener(ownerPanel);
                }
                removeListener(command);
                unlock();
                touch(System.currentTimeMillis());
            }
        }
    }

    /**
     * Change the connected state.
     *
     * @param flag
     *            True if connected false otherwise.
     */
    public final void setConnected(boolean flag) {
        // Disconnecting resets the activity times through touch(-1) and clears currentDir. This
        // keeps the idle sweep off the session and forces a fresh directory lookup.
        connected = flag;
        if (!flag) {
            touch(-1);
            currentDir = "";
        }
    }

    /**
     * Creates an instance of FtpSession.
     *
     * @param site
     *            FTP site information.
     * @param ownerPanel
     *            The remote directory panel that owns this session instance.
     */
    public FtpSession(FileEntry site, ErrorReporter ownerPanel) {
        if (site == null) {
            log.error("error create the FTPSesion, file is null.");
        }
        if (site.site == null) {
            log.error("error create the FTPSesion, file site is null.");
        }
        this.site = site;
        setOwnerPanel(ownerPanel);
    }

    /**
     * Adds a listener to the client.
     *
     * @param mp
     *            Client listener.
     */
    public final void addListener(MessageSink mp) {
        listeners.addCollector(mp);
    }

    /**
     * Removes a listener from the client.
     *
     * @param mp
     *            Client listener.
     */
    public final void removeListener(MessageSink mp) {
        listeners.removeCollector(mp);
    }

    public final void addOwnerListener(ErrorReporter owner) {
        listeners.removeCollectorFor(owner);
    }

    /**
     * Adds a new receiver for session information. If the <code>sessionListener</code> is null, then all listeners will be
     * removed for the session.
     *
     * @param sessionListener
     *            Receiver of the output to be logged.
     */
    public final void setSessionListener(TextPaneLogger sessionListener) {
        // A null listener removes every collector and detaches the client's status callback. A
        // non-null listener is added alongside the existing ones.
        if (sessionListener == null) {
            listeners.clearCollectors();
            if (client != null) {
                client.setStatusCallback((MessageSink) null);
            }
        } else {
            listeners.addCollector(sessionListener);
            if (client != null) {
                client.setStatusCallback(listeners);
            }
        }
    }

    /**
     * Set a timed listener for transfer of data handling.
     *
     * @param l
     *            LockScope that should be associated with this client session.
     * @param maxRetry
     *            Value passed on to the client together with the listener.
     */
    public final void setTransferState(LockScope l, long maxRetry) {
        transferListener = l;
        if (client != null) {
            client.addTimedListener(l, maxRetry);
        }
    }

    /**
     * Quit and disconnect from an FTP session.
     */
    public final void quit() {
        // Logs out only when busy is set and the session is connected. Logout failures are logged,
        // not thrown.
        if (busy) {
            try {
                ensureConnected();
            } catch (UserCanceledException e) {
                log.debug(e);
            }
            if (connected) {
                try {
                    client.logout();
                } catch (SocketException e) {
                    updateConnectionState(false);
                    log.warn(e);
                } catch (IOException e) {
                    log.warn(e);
                } catch (FtpException fe) {
                    log.warn(fe);
                }
            }
            touch(System.currentTimeMillis());
        }
    }

    /**
     * Downloads a file from the server.
     *
     * @param source
     *            Local file to write.
     * @param target
     *            Remote file to read.
     */
    public final void download(String source, String target) throws SocketException, IOException, FtpException {
        ensureConnected();
        try {
            client.downloadFile(source, target);
        } catch (SocketException e) {
            updateConnectionState(false);
            log.warn(e);
            throw e;
        } catch (IOException e) {
            log.warn(e);
            throw e;
        } catch (FtpException fe) {
            log.warn(fe);
            throw fe;
        } finally {
            touch(System.currentTimeMillis());
        }
    }

    /**
     * Returns the permission information of the FileEntry <code>remoteFile</code>.
     *
     * @param remoteFile
     *            File to get permission value for.
     * @return Permission value of <code>remoteFile</code> or null if one could not be found.
     */
    public final TableDataSource getPermission(FileEntry remoteFile) throws FtpException, IOException {
        ensureConnected();
        try {
            TableDataSource data = null;
            // For TransferConstants clients, the parent directory is listed and a permission is
            // cached for every directory in it. The entry equal to remoteFile, file or folder, is
            // returned. A file without a parent yields null, and a failed listing raises FtpException.
            if (client instanceof TransferConstants) {
                FileEntry3 parent = remoteFile.getParentFile();
                if (parent != null) {
                    FileEntry3[] tmp;
                    tmp = listFiles((FileEntry) parent, false, false);
                    if (tmp != null) {
                        for (int i = 0; i < tmp.length; i++) {
                            if (tmp[i].getPermissions() != null) {
                                ChannelHandler d = new ChannelHandler(tmp[i].getPermissions());
                                if (tmp[i].isDirectory())
                                    FileListCache.getInstance().setInfo(tmp[i], d);
                                if (tmp[i].equals(remoteFile)) {
                                    data = d;
                                }
                            }
                        }
                    } else {
                        throw new FtpException("Error: Failed to retrieve the permission");
                    }
                } else {
                    return null;
                }
            } else if (client instanceof WebDavClient) {
                return null;
            } else {
                String path = remoteFile.getPath();
                // S3 paths of this kind need a trailing separator
                if (((SiteProfile) remoteFile.getSite()).isS3() && remoteFile.isDirectory()) {
                    path = path + remoteFile.getSeparator();
                }
                data = client.getPermissions(path);
                // As in uploadFile, only directories are written to the cache.
                if (remoteFile.isDirectory()) {
                    FileListCache.getInstance().setInfo(remoteFile, data);
                }
            }
            return data;
        } catch (IOException e) {
            log.warn(e);
            throw e;
        } catch (FtpException fe) {
            log.warn(fe);
            throw fe;
        } finally {
            touch(System.currentTimeMillis());
        }
    }

    /**
     * Returns information about this object
     *
     * @param fullPath
     *            using absolute path for object name, including bucket name as the prefix
     * @return bucket information or null
     */
    public final S3Bucket getObjectInfo(String fullPath) {
        try {
            ensureConnected();
        } catch (UserCanceledException e) {
            log.debug(e);
        }
        S3Bucket info = null;
        if (client instanceof S3FileProtocol) {
            // Both IOException and FtpException end in a null result. Non-S3 clients also get
            // null.
            try {
                return ((S3FileProtocol) client).getBucket(fullPath);
            } catch (IOException e) {
                log.warn(e);
            } catch (FtpException fe) {
                log.warn(fe);
                return info;
            } finally {
                touch(System.currentTimeMillis());
            }
        }
        return info;
    }

    /**
     * Returns file information for an object
     *
     * @param fullPath
     *            using absolute path for object name, including bucket name as the prefix
     * @return S3Object object
     */
    public final S3Object getInfo(String fullPath) {
        try {
            ensureConnected();
        } catch (UserCanceledException e) {
            log.debug(e);
        }
        S3Object details = null;
        if (client instanceof S3FileProtocol) {
            try {
                return ((S3FileProtocol) client).getObjectDetails(fullPath);
            } catch (IOException e) {
                log.warn(e);
            } catch (FtpException fe) {
                log.warn(fe);
                return details;
            } finally {
                touch(System.currentTimeMillis());
            }
        }
        return details;
    }

    /**
     * Updates the metadata of an object
     *
     * @param fullPath
     *            using absolute path for object name, including bucket name as the prefix
     * @param storedObject
     *            object with details
     * @return metadata map returned by the client, or null
     */
    public final Map getMetadata(String fullPath, S3Object storedObject) {
        try {
            ensureConnected();
        } catch (UserCanceledException e) {
            log.debug(e);
        }
        Map details = null;
        if (client instanceof S3FileProtocol) {
            try {
                return ((S3FileProtocol) client).updateMetadata(fullPath, storedObject);
            } catch (IOException e) {
                log.warn(e);
            } catch (FtpException fe) {
                log.warn(fe);
                return details;
            } finally {
                touch(System.currentTimeMillis());
            }
        }
        return details;
    }

    /**
     * Returns the checksum for the object
     *
     * @param checksumAlgo
     *            a checksum hash
     * @param file
     *            the existing FileEntry
     * @return checksum for the object or an error string
     */
    public final String getChecksum(String checksumAlgo, FileEntry3 file) {
        try {
            ensureConnected();
        } catch (UserCanceledException e) {
            log.debug(e);
        }
        String hash = null;
        if (client instanceof TransferConstants) {
            try {
                if ("MD5".equals(checksumAlgo)) {
                    // The checksum is the text after the last space in the reply. For example, "a
                    // b c" gives "c", and a reply with no space is returned whole. An unknown
                    // algorithm or a non-TransferConstants client yields null.
                    String preview = client.executeCommand("XMD5 " + file.getPath());
                    hash = preview.substring(preview.lastIndexOf(" ") + 1);
                } else if ("SHA-1".equals(checksumAlgo)) {
                    String preview = client.executeCommand("XSHA1 " + file.getPath());
                    hash = preview.substring(preview.lastIndexOf(" ") + 1);
                } else if ("CRC32".equals(checksumAlgo)) {
                    String preview = client.executeCommand("XCRC " + file.getPath());
                    hash = preview.substring(preview.lastIndexOf(" ") + 1);
                }
            } catch (IOException e) {
                hash = e.getMessage();
            } catch (FtpException fe) {
                hash = fe.getMessage();
            }
        }
        return hash;
    }

    /**
     * Sends a raw command; its reply goes to the listeners.
     */
    public final void sendCommand(String file) throws FtpException, IOException {
        ensureConnected();
        try {
            client.executeCommand(file);
        } catch (IOException e) {
            log.warn(e);
            throw e;
        } catch (FtpException fe) {
            log.warn(fe);
            throw fe;
        } finally {
            touch(System.currentTimeMillis());
        }
    }

    public final void transfer(String remoteFile, FtpSession sess2, String targetFileName, boolean isCompleted, long length) throws SocketException,
            IOException, FtpException {
        // Both sessions must be connected before copying. Both are touched with the same timestamp
        // afterwards, so their idle clocks stay in step.
        ensureConnected();
        sess2.ensureConnected();
        try {
            client.copyFile(remoteFile, sess2.client, targetFileName, isCompleted, length);
        } catch (SocketException e) {
            updateConnectionState(false);
            log.warn(e);
            throw e;
        } catch (IOException e) {
            log.warn(e);
            throw e;
        } catch (FtpException fe) {
            log.warn(fe);
            throw fe;
        } finally {
            long now = System.currentTimeMillis();
            touch(now);
            sess2.touch(now);
        }
    }

    /**
     * Uploads the local <code>file</code> to the server.
     *
     * @param file
     *            Local file to send.
     * @param newValue
     *            Remote name.
     * @param onlyCurrent
     *            Append to the remote file.
     */
    public final void upload(FileEntry3 file, String newValue, boolean onlyCurrent) throws SocketException, IOException, FtpException {
        ensureConnected();
        try {
            client.uploadFile(file, newValue, onlyCurrent);
        } catch (SocketException e) {
            updateConnectionState(false);
            log.warn(e);
            throw e;
        } catch (IOException e) {
            log.warn(e);
            throw e;
        } catch (FtpException fe) {
            log.warn(fe);
            throw fe;
        } finally {
            touch(System.currentTimeMillis());
        }
    }

    /**
     * Try to lock the FtpSession so that it will be currently used and not be garbage collected.
     *
     * @return True if we could lock it or false otherwise.
     */
    private synchronized boolean tryLock() {
        if (locked) {
            return false;
        } else {
            locked = true;
            return true;
        }
    }

    /**
     * Unlocks a FtpSession and releases its owner panel.
     */
    public final synchronized void unlock() {
        // Releasing also drops the owner panel, so a session returned to the pool no longer
        // reports to the panel that last used it. Unlocking an unlocked session is only logged.
        if (locked) {
            setOwnerPanel(null);
            locked = false;
        } else {
            String msg = "FtpSession.unlock session was not locked, current session: " + site.toString();
            log.error(msg);
        }
    }

    /**
     * Returns an open FtpSession for a given site. If no open or available sessions exist, null will be returned.
     *
     * @param site
     *            Site to look for a free session for.
     * @return The requested FTP session or null if none were found.
     */
    public static FtpSession getSession(FileEntry site, ErrorReporter ownerPanel) {
        // A null entry, a null site or the key "-1" is reported and yields null. A key of "-1"
        // never gets a pool entry.
        if (site != null && site.site != null && !site.site.getKey().equals("-1")) {
            FtpSession session = null;
            List sl;
            // Everything from lookup to add happens under the map lock. This keeps two callers
            // from both seeing free room and pushing the list past getMaxConnections.
            synchronized (sessions) {
                sl = (List) sessions.get(site.site.getKey());
                SiteProfile s = (SiteProfile) site.site;
                if (sl == null) {
                    int size = s.getMaxConnections();
                    // Each site key maps to a synchronized list of FtpSession. The list is created
                    // on first use with the site's maximum connection count as its initial
                    // capacity.
                    sl = Collections.synchronizedList(new ArrayList(size));
                    sessions.put(site.site.getKey(), sl);
                }
                // Trims the pool only while it holds more sessions than the current maximum, for
                // example after the limit was lowered from 4 to 2. A session is removed only if it
                // could be locked, so sessions in use stay in the list. The i-- compensates for
                // the removal shifting later entries down.
                if (sl.size() >= s.getMaxConnections() - 0) {
                    for (int i = 0; i < sl.size() && sl.size() > s.getMaxConnections() - 0; i++) {
                        session = (FtpSession) sl.get(i);
                        if (session.tryLock()) {
                            garbageSession(session, false);
                            sl.remove(i);
                            i--;
                        }
                    }
                }
                // Reuses the first lockable session among the first getMaxConnections entries and
                // rebinds it to the caller's panel.
                for (int i = 0; i < sl.size() && i < s.getMaxConnections() - 0; i++) {
                    session = (FtpSession) sl.get(i);
                    if (session.tryLock()) {
                        session.setOwnerPanel(ownerPanel);
                        return session;
                    }
                }
                // A new session is created only if the list is below the limit. The new session is
                // returned already locked, so no other caller can pick it up. With the limit
                // reached and every session locked, the result is null.
                if (sl.size() < s.getMaxConnections() - 0) {
                    FtpSession sess = createSession(site, ownerPanel);
                    sl.add(sess);
                    return sess;
                } else {
                    return null;
                }
            }
        } else {
            DebugLog.reportBug("getSession error: site file is null.");
            return null;
        }
    }

    /**
     * Creates a new locked FtpSession. Its up to the caller to ensure that this not overfill the session table.
     *
     * @param site
     *            Site entry for session creation.
     * @param ownerPanel
     *            Panel that will own this session.
     * @return The newly created session.
     */
    public static FtpSession createSession(FileEntry site, ErrorReporter ownerPanel) {
        // The session is locked before anyone else can see it. Callers receive it already in use
        // and must unlock it.
        FtpSession newSession = new FtpSession(site, ownerPanel);
        newSession.tryLock();
        return newSession;
    }

    /**
     * Closes a given FtpSession.
     *
     * @param session
     *            Session to be closed.
     */
    public static void closeSession(FtpSession session) {
        if (session != null) {
            synchronized (sessions) {
                // The session is removed from the pool under the map lock before any network work.
                // This keeps getSession from handing it out while it is being closed.
                List sl = (List) sessions.get(session.site.getSite().getKey());
                boolean result = sl.remove(session);
                if (!result) {
                    DebugLog.reportBug("Failed to remove the session.");
                }
            }
            if (session.connected) {
                // When getStatus reports 0 or more than 10000, the client timeout is set to 10000
                // ms before quit. Failures from this are reported to listeners but do not stop the
                // close.
                if (session.getStatus() == 0 || session.getStatus() > 10000) {
                    try {
                        session.setMode(10000);
                    } catch (IOException e) {
                        session.listeners.error(e.getMessage());
                    } catch (FtpException fe) {
                        session.listeners.error(fe.getMessage());
                    }
                }
                session.quit();
            }
            // Disconnection happens before the owner panel and listeners are dropped, so messages
            // from disconnect2 still reach them.
            session.disconnect2();
            session.setOwnerPanel(null);
            session.listeners.clearCollectors();
            session.setSessionListener(null);
        } else {
            log.error("garbaged session is null!");
        }
    }

    /**
     * Places an FtpSession into the garbage thread for later removal and proper disposal.
     *
     * @param session
     *            FtpSession to be garbage collected and disconnected.
     * @param force
     *            Flag passed on to the garbage job.
     */
    public static void garbageSession(final FtpSession session, boolean force) {
        if (AppContext.getInstance().nightlyBuild && AppContext.getInstance().createItemPanel((ErrorReporter) null) != null) {
            AppContext.getInstance().createItemPanel((ErrorReporter) null).debug("Garbage the session for site " + session.site.getSite().getHost());
        }
        SessionGarbageJob sessionGarbageJob = new SessionGarbageJob(session, force);
        sessionGarbageJob.start();
    }

    /**
     * Borrows an existing FtpSession or creates one. If a session can not be borrowed or created, null will be returned.
     *
     * @param site
     *            Site to borrow, or create, a session for if needed.
     * @param ownerPanel
     *            Panel that will own this session.
     * @return The borrowed or created session. Null if a session couldn't be borrowed or created.
     */
    public static FtpSession borrowSession(FileEntry site, ErrorReporter ownerPanel) {
        if (site != null && site.site != null) {
            FtpSession session = getSession(site, ownerPanel);
            if (session != null) {
                // The pooled session takes over the caller's entry. Later operations then work
                // with the caller's FileEntry rather than the one the session was created with.
                session.site = site;
                return session;
            } else {
                // A null result from getSession means every slot is taken and locked, so the user
                // is pointed at the Max Logins setting.
                AppContext
                        .getInstance()
                        .createItemPanel(ownerPanel)
                        .error(
                                "Please increase Max Logins to allow more connections (" + StringUtil.tran("Sites") + " -> "
                                        + StringUtil.tran("Site Manager") + " -> " + StringUtil.tran("Options") + " -> "
                                        + StringUtil.tran("Max Logins") + ")");
                return null;
            }
        } else {
            DebugLog.reportBug("getSession error: site file is null.");
            return null;
        }
    }

    public final void setOwnerPanel(ErrorReporter panel) {
        // Passing null detaches the previous owner's collectors before forgetting it. A non-null
        // panel that is not a RemoteTab is reported, and ownerPanel is left as it was.
        if (panel == null) {
            if (ownerPanel != null) {
                addOwnerListener(ownerPanel);
            }
            ownerPanel = null;
        } else {
            if (panel instanceof RemoteTab) {
                ownerPanel = (RemoteTab) panel;
                MessageSink io = (MessageSink) AppContext.getInstance().createItemPanel(ownerPanel);
                addListener(io);
            } else {
                DebugLog.reportBug("setOnwerPanel: owner panel is not a RemoteDirectoryPanel");
            }
        }
    }

    /**
     * Returns the response for a given command.
     *
     * @param command
     *            Command to get response for.
     * @return Server response for <code>command</code>.
     */
    public final String getResponse(String command) throws IOException, FtpException {
        ensureConnected();
        String[] temp = client.listNames(command, true);
        StringBuffer rs = new StringBuffer();
        String carefeed = System.getProperty("line.separator");
        // Every line is followed by the platform line separator, including the last. For example,
        // {"a","b"} gives "a\nb\n" on Unix.
        for (int i = 0; i < temp.length; i++) {
            rs.append(temp[i]).append(carefeed);
        }
        return rs.toString();
    }

    /**
     * Applies the permission of the parent directory to the given file.
     *
     * @param fileToDownload
     *            File to apply the permission to.
     * @return True if a permission was found and applied.
     */
    public final boolean inheritPermission(FileEntry fileToDownload) throws FtpException, IOException {

        if (fileToDownload == null) {
            return false;
        }

        FileEntry parentToUpload = (FileEntry) fileToDownload.getParentFile();
        if (parentToUpload == null) {
            return false;
        }

        // The parent's cached permission is used before asking the server. A null file, a missing
        // parent or no permission at all gives false.
        TableDataSource permission = FileListCache.getInstance().getInfo(parentToUpload);
        if (permission == null) {
            permission = getPermission(parentToUpload);
        }
        if (permission == null) {
            return false;
        }

        setPermissions(fileToDownload, permission);
        return true;
    }

    /**
     * Applies the permission of a file from another session to the given file.
     *
     * @param target
     *            File to apply the permission to.
     * @param sourceSession
     *            Session the source file belongs to.
     * @param sourceFile
     *            File whose permission is copied.
     * @return True if a permission was found and applied.
     */
    public final boolean copyPermission(FileEntry target, FtpSession sourceSession, FileEntry3 sourceFile) throws FtpException, IOException {
        if (target != null && sourceFile != null) {
            if (sourceSession == null) {
                throw new FtpException("Source Session is null.");
            }
            if (sourceFile instanceof FileEntry) {
                // The permission is read through sourceSession but applied through this session,
                // so the two may be different servers. A sourceFile that is not a FileEntry gives
                // false.
                TableDataSource permission = FileListCache.getInstance().getInfo(sourceFile);
                if (permission == null) {
                    permission = sourceSession.getPermission((FileEntry) sourceFile);
                }
                if (permission == null) {
                    return false;
                }
                setPermissions(target, permission);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Creates a directory on the server and optionally applies a permission to it.
     *
     * @param directory
     *            Directory to create.
     * @param options
     *            Creation options, may be null.
     * @return True if the directory was created.
     */
    public final boolean makeDirectory(FileEntry directory, ResourceRef options) {
        if (directory == null) {
            FtpSession.log.warn("Empty directory name!");
            return false;
        }
        try {
            ensureConnected();
            // With permission mode 2, the new directory copies its parent's permission. With mode
            // 3, it copies from the options source when one is given. An exception from that step
            // also yields false.
            client.createDirectory(directory.getPath(), options == null ? null : options.name);
            SiteProfile profile = (SiteProfile) directory.getSite();
            if (profile.getPermissionMode() == 2) {
                inheritPermission(directory);
            } else if (profile.getPermissionMode() == 3 && options != null && options.loader != null && options.source != null) {
                copyPermission(directory, options.source, options.loader);
            }
        } catch (FtpException fe) {
            FtpSession.log.error(fe);
            if (listeners != null) {
                listeners.debug(fe.getMessage());
            }
            return false;
        } catch (SocketException e) {
            updateConnectionState(false);
            FtpSession.log.error(e);
            return false;
        } catch (IOException e) {
            FtpSession.log.error(e);
            return false;
        } finally {
            touch(System.currentTimeMillis());
        }
        return true;
    }

    /**
     * Returns if we have a secure connection.
     *
     * @return True if we have a secure connection or false otherwise.
     */
    public final boolean isSecureMode() {
        try {
            ensureConnected();
        } catch (UserCanceledException e) {
            log.debug(e);
        }
        return client.isResuming();
    }

    /**
     * Checks if a FTP connection is still alive.
     *
     * @return True if the connection is still alive or false if connection was lost.
     */
    public final boolean checkConnection() {
        try {
            ensureConnected();
        } catch (UserCanceledException e) {
            log.debug(e);
        }
        try {
            client.enableResume();
            return true;
        } catch (FtpException fe) {
            log.error(fe);
            if (listeners != null) {
                listeners.debug(fe.getMessage());
            }
            // If the check fails, the client is closed. client stays non-null, so ensureConnected
            // will not reconnect it by itself.
            client.clearResume();
            return false;
        }
    }

    /**
     * Returns the list of files for a given remote directory.
     *
     * @param remoteDirectory
     *            Directory to get file listing for.
     * @param changeDirectory
     *            If true, an FTP client lists the current directory instead of <code>remoteDirectory</code>.
     * @param changeIcon
     *            Passed on to the owner panel's listing update.
     * @return A list of files for <code>remoteDirectory</code>.
     */
    public final FileEntry3[] listFiles(FileEntry remoteDirectory, boolean changeDirectory, boolean changeIcon) {
        try {
            ensureConnected();
            FileEntry[] files = null;
            // With changeDirectory set, a TransferConstants client lists the current directory by
            // passing a null path. Other client types ignore that flag. Any other client type
            // leaves files null, and null is still passed to the owner panel.
            if (client instanceof TransferConstants) {
                files = client.listFiles(changeDirectory ? null : remoteDirectory.getAbsolutePath());
            } else if ((client instanceof SftpClient) || (client instanceof WebDavClient) || (client instanceof S3FileProtocol)) {
                files = client.listFiles(remoteDirectory.getAbsolutePath());
            }
            if (files != null) {
                // Each entry is linked to the listed directory. The listing is cached only when
                // the site allowResume.
                for (int i = 0; i < files.length; i++) {
                    files[i].linkTo(remoteDirectory);
                }
                if (((SiteProfile) remoteDirectory.getSite()).allowResume) {
                    FileListCache.getInstance().cacheFiles(remoteDirectory, files);
                }
            }
            if (ownerPanel != null) {
                // A failure while updating the panel is ignored, so the listing is still returned.
                try {
                    ownerPanel.fileModel.setFiles(files, remoteDirectory, changeIcon, true);
                } catch (Exception ex) {
                }
            }
            return files;
        } catch (ParseException e) {
            if (listeners != null) {
                listeners.error(e.getMessage());
            }
            log.warn(e);
            return null;
        } catch (FtpException fe) {
            if (listeners != null) {
                listeners.error(fe.getMessage());
            }
            log.warn(fe);
            return null;
        } catch (IOException e) {
            if (listeners != null) {
                listeners.error(e.getMessage());
            }
            // Only IO failures mark the session disconnected. Parse and FTP errors return null and
            // keep the connection.
            updateConnectionState(false);
            log.warn(e);
            return null;
        } finally {
            touch(System.currentTimeMillis());
        }
    }

    /**
     * Connects to the server if there is no client yet and marks the session as busy.
     */
    public final void ensureConnected() throws UserCanceledException {
        // Connects only when no client exists yet. A cancelled login is thrown to the caller, and
        // busy is left as it was. Otherwise busy is set and stays set until the caller's touch
        // clears it. While busy is set, disconnectIdleSessions leaves the session alone.
        if (client == null) {
            connect();
        }
        busy = true;
    }

    /**
     * This disconnect does not update the site table, it is used when we need to close the connection so a new one can be
     * created.
     */
    public final void disconnect2() {
        if (client == null) {
            log.warn("FTP Client is null in the disconnect()!");
            return;
        }
        // goUp is attempted only on a logged-in client. The lock is released and the state marked
        // disconnected in every case where a client exists.
        if (client.isLoggedIn()) {

            try {
                client.disconnect();
                if (listeners != null) {
                    listeners.debug(StringUtil.tran("Disconnected"));
                }
            } catch (FtpException fe) {
                if (listeners != null) {
                    listeners.error(fe.getMessage());
                }
                log.error(fe);
            } catch (IOException e) {
                if (listeners != null) {
                    listeners.error(e.getMessage());
                }
                log.error(e);
            }
        }
        if (locked) {
            unlock();
        }
        updateConnectionState(false);
    }

    /**
     * Sets the socket timeout of the client.
     *
     * @param timeout
     *            timeout period in milliseconds
     * @throws IOException
     * @throws FtpException
     */
    public final void setMode(int timeout) throws IOException, FtpException {
        if (client != null) {
            client.setTimeout(timeout);
        }
    }

    /**
     * Returns the client's state, or -1 if there is no client.
     */
    public final int getStatus() {
        if (client != null) {
            return client.getTimeout();
        } else {
            return -1;
        }
    }

    /**
     * Connects to the server and logs in.
     */
    public final void connect() throws UserCanceledException {
        if (site == null || site.site == null) {
            log.error("Connect error: site file is null.");
            return;
        }
        // If already connected, this only re-announces the connected state to the owner panel.
        if (connected) {
            updateConnectionState(true);
            return;
        }

        try {
            if (listeners != null) {
                listeners.debug(StringUtil.tran("Connect to") + " " + site.site.getHost());
            }
            SiteProfile siteProfile = (SiteProfile) site.site;

            // Until the application is initialized, protocol values of 2 and above are refused,
            // except protocol 8.
            if (!AppContext.getInstance().licensed && siteProfile.protocol >= 2) {
                if (siteProfile.protocol != 8) {
                    throw new FtpException(StringUtil.tran("This_function_is_available_in_DalriNex_Pro_only"));
                }
            }
            if (!siteProfile.anonymous) {
                // The user name prompt is skipped for protocol 5 when a serverKey is set.
                // Cancelling this prompt throws UserCanceledException without changing the
                // connection state.
                if (siteProfile.getName().equals("") && (siteProfile.protocol != 5 || siteProfile.serverKey == null || siteProfile.serverKey.equals(""))) {
                    String user = JOptionPane.showInputDialog(AppContext.getInstance().mainFrame, StringUtil.tran("User Name"), StringUtil
                            .tran("Input") + ": " + siteProfile.getHost(), JOptionPane.QUESTION_MESSAGE);
                    if (user == null) {
                        throw new UserCanceledException();
                    }
                    ((SiteProfile) siteProfile).setName(user);
                }
                if ((siteProfile.getNonEmptyPassword() == null || siteProfile.getNonEmptyPassword().equals("")) && (siteProfile.protocol != 5 || siteProfile.serverKey == null || siteProfile.serverKey.equals(""))) {
                    PasswordDialog dialog = new PasswordDialog(siteProfile.buildUrl(true), true);
                    dialog.setVisible(true);
                    String password = dialog.password;
                    // Cancelling the password dialog resets the state to disconnected and throws
                    // UserCanceledException, which connect rethrows below.
                    if (password == null) {
                        try {
                            if (client != null) {
                                client.resetSession();
                            }
                        } catch (FtpException e) {
                        } catch (IOException e) {
                        }
                        updateConnectionState(false);
                        throw new UserCanceledException();
                    } else {
                        // When the dialog result is not OK_OPTION, the password is stored on the
                        // profile, copied into the bookmark with the same key, and the bookmarks
                        // are saved. Otherwise it is kept only in defaultPassword.
                        if (dialog.result != PasswordDialog.OK_OPTION) {
                            siteProfile.setPassword(password);
                            for (Iterator iter = BookmarkManager.getInstance().getAllSites().iterator(); iter.hasNext();) {
                                SiteNode s1 = (SiteNode) iter.next();
                                if (s1.getKey().equals(siteProfile.getKey())) {
                                    siteProfile.saveTo(s1, true);
                                    break;
                                }
                            }
                            BookmarkManager.getInstance().save(false);
                        } else {
                            ((FtpSite) siteProfile).defaultPassword = password;
                        }
                    }
                }
            }

            // Protocol values 1–4 build a TransferConstants client, 5 an SftpClient, 6–7 a
            // WebDavClient and 8–9 an S3FileProtocol. Any other value leaves client as it was.
            switch (siteProfile.protocol) {
            case 1:
            case 2:
            case 3:
            case 4:
                TransferConstants ftpImpl = new TransferConstants();
                ftpImpl.setLocale(Locale.US);
                ftpImpl.useFirewall = siteProfile.useFirewall;

                PortRange range = GlobalOptions.getInstance().activeMode.portRange;
                if (range.portFrom > 0 && range.portTo > 0) {
                    ftpImpl.setPortRange(range.portFrom, range.portTo);
                }
                InetAddress ip = GlobalOptions.getInstance().activeMode.address;
                if (ip != null) {
                    ftpImpl.setHost(ip.getHostAddress());
                }
                if (siteProfile.authMode != null && !siteProfile.authMode.equals("AUTO")) {
                    Encoding auth = new Encoding();
                    auth.setName(siteProfile.authMode);
                    ftpImpl.encoding = auth;
                }
                client = ftpImpl;
                break;
            case 5:
                SftpClient sftpImpl = new SftpClient();
                sftpImpl.statusListener = siteProfile;
                if (siteProfile.serverKey != null && !siteProfile.serverKey.equals("")) {
                    sftpImpl.setKeyFileAuthentication(siteProfile.serverKey, siteProfile.getName(), siteProfile.getPassword2());
                } else {
                    sftpImpl.setPasswordAuthentication(siteProfile.getName(), siteProfile.getNonEmptyPassword());
                }
                sftpImpl.sshConfig.key = siteProfile.getKey();
                sftpImpl.sshConfig.directory = siteProfile.getDirectory();
                sftpImpl.remoteHost = siteProfile.getSeparator();
                client = sftpImpl;
                break;
            case 6:
            case 7:
                WebDavClient httpImpl = new WebDavClient();
                client = httpImpl;
                break;
            case 8:
            case 9:
                client = new S3FileProtocol();
                break;
            default:
                break;
            }
            client.setConnectionSettings(siteProfile);
            client.setTimeout(GlobalOptions.getInstance().connectTimeout * 1000);
            client.setControlEncoding(siteProfile.getEncodingOrDefault());

            // Listeners are registered before connect so the connection output already reaches
            // them. transferListener is applied here as well, because setTransferState may have
            // been called before any client existed.
            client.setStatusCallback(listeners);
            client.addListener(transferListener);

            // The state is marked connected before client.connect. If connecting throws, the catch
            // blocks and the final line reset it to disconnected.
            updateConnectionState(true);
            client.connect();
            String proxyNotes = siteProfile.proxyNotes;

            if (proxyNotes != null && !proxyNotes.trim().equals("")) {
                if (!AppContext.getInstance().licensed) {
                    AppContext.getInstance().createItemPanel((ErrorReporter) null).error(
                            ResourceBundle.getBundle("resources/bundle/strings").getString("This_function_is_available_in_DalriNex_Pro_only"));
                } else {
                    // After connecting, each line of proxyNotes is sent as a raw command in order.
                    // A failing line aborts connect through the FtpException or IOException
                    // handlers.
                    StringTokenizer st = new StringTokenizer(proxyNotes.trim(), "\n");
                    while (st.hasMoreTokens()) {
                        sendCommand(st.nextToken());
                    }
                }
            }
            // Transfer mode 2 gives binary and mode 3 gives ASCII, both without keep-alive. Any
            // other value gives binary with keep-alive.
            switch (siteProfile.getTransferMode()) {
            case 2:
                client.setTransferMode(TransferMode.binaryMode);
                client.setAutoDetectTransferType(false);
                break;
            case 3:
                client.setTransferMode(TransferMode.asciiMode);
                client.setAutoDetectTransferType(false);
                break;
            default:
                client.setTransferMode(TransferMode.binaryMode);
                client.setAutoDetectTransferType(true);
                break;
            }
            // proxyType 1 forces "\n" and proxyType 2 forces "\r\n". Otherwise "\r\n" is used only
            // when authMode is "WINDOWS".
            switch (siteProfile.proxyType) {
            case 1:
                client.setLineSeparator("\n");
                break;
            case 2:
                client.setLineSeparator("\r\n");
                break;
            default:
                if ("WINDOWS".equals(siteProfile.authMode)) {
                    client.setLineSeparator("\r\n");
                } else {
                    client.setLineSeparator("\n");
                }
                break;
            }
            if (client instanceof TransferConstants) {
                // The site's mode 1 selects passive (PASV) and 2 active (PORT), as in the site
                // settings; 0 takes the Global Options default (1 PASV, 2 PORT). Other values
                // are logged and keep the client's default.
                int mode = siteProfile.getRetryCount();
                if (mode == 0) {
                    mode = GlobalOptions.getInstance().connectionMode;
                }
                switch (mode) {
                case 1:
                    ((TransferConstants) client).connectionMode = ConnectionMode.PASSIVE;
                    break;
                case 2:
                    ((TransferConstants) client).connectionMode = ConnectionMode.ACTIVE;
                    break;
                default:
                    log.error("Connection mode unknown.");
                    break;
                }

                // Feature detection failures are logged only, so a server that rejects the feature
                // query still ends up connected.
                try {
                    checkServerFeatures(siteProfile);
                } catch (IOException e) {
                    log.error(e);
                } catch (FtpException fe) {
                    log.error(fe);
                }
            }
            if (GlobalOptions.getInstance().soundEnable && !GlobalOptions.getInstance().soundTriggers[0][0].trim().equals("")
                    && ownerPanel != null && !ownerPanel.keepSession) {
                AppUtils.playSound(GlobalOptions.getInstance().soundTriggers[0][0]);
            }
            String cmd;
            if (GlobalOptions.getInstance().triggerEnable && !(cmd = GlobalOptions.getInstance().soundTriggers[1][0].trim()).equals("")) {
                AppUtils.runProcess(cmd, GlobalOptions.getInstance().soundTriggers[2][0].trim(), null, null);
            }
            // This fills currentDir, which uploadFile and deleteFile use to decide between
            // relative and absolute paths. Its touch also sets the lastActivity copied into
            // createdTime below.
            this.getCurrentDirectory();
            initialConnect = false;
            siteProfile.timeoutSeconds++;
            siteProfile.createdTime = this.lastActivity;
            FileIconProvider sunProvider;
            if ((sunProvider = AppContext.getInstance().getLocalFileView()) != null) {
                sunProvider.requestIcon(siteProfile, true);
            }
            try {
                // For S3 sites, both streaming and non-streaming distributions are loaded to fill
                // the profile's caches. A failure here is logged and does not fail the connection.
                if (siteProfile.isS3()) {
                    listDistributions(true, null);
                    listDistributions(false, null);
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
            return;
        } catch (UserCanceledException ex) {
            log.debug(ex.getMessage());
            throw ex;
        } catch (FtpException fe) {
            if (listeners != null) {
                listeners.error(fe.getMessage());
            }
            if (ownerPanel != null && ownerPanel.canReconnect()) {
                updateConnectionState(false);
            }
            log.warn(fe);
        } catch (IOException e) {
            if (listeners != null) {
                listeners.error(e.getMessage());
            }
            if (ownerPanel != null && ownerPanel.canReconnect()) {
                updateConnectionState(false);
            }
            log.warn(e);
        }
        // Reached only after an FtpException or IOException, because the success path returns. The
        // session always ends up disconnected.
        updateConnectionState(false);

    }

    /**
     * Updates the connected state and tells the owner panel about it.
     *
     * @param connect
     */
    private void updateConnectionState(boolean connect) {
        // setConnected is called only on a real change. Calling setConnected(false) again would
        // reset the activity times and currentDir.
        if (connected != connect) {
            setConnected(connect);
        }
        if (ownerPanel != null) {

            // A loss is reported and passed to the owner only when the owner canReconnect;
            // otherwise the owner is not told. A connect is not forwarded when the owner already
            // has an activeSession and keepSession is false.
            if (!connect) {
                if (ownerPanel.canReconnect()) {
                    if (listeners != null) {
                        listeners.error("Connection lost.");
                    }
                } else {
                    return;
                }
            } else {
                if (ownerPanel.activeSession != null && ownerPanel.keepSession == false) {
                    return;
                }
            }
            ownerPanel.setConnectionState(connect);
        } else {
            log.warn("ownerPanel is null!");
        }
    }

    /**
     * Reads the server's feature list and applies it to the site.
     *
     * @param site
     * @throws IOException
     * @throws FtpException
     */
    public final void checkServerFeatures(SiteProfile site) throws IOException, FtpException {
        String[] roots = null;
        try {
            roots = client.getServerExtensions();
            if ((roots != null) && (site != null)) {
                for (int i = 0; i < roots.length; i++) {
                    String f;
                    if ((f = roots[i].trim()) != null) {
                        // "UTF8" is matched case-insensitively. If the site's encoding is not
                        // "UTF-8", the user is advised to switch; "PRET" must match exactly and
                        // sets pretAnnounced.
                        if (f.compareToIgnoreCase("UTF8") == 0) {
                            if (!site.getEncodingOrDefault().equals("UTF-8")) {
                                if (listeners != null) {
                                    listeners.debug(StringUtil.tran("UTF-8 encoding is recommended") + " (" + StringUtil.tran("Sites")
                                            + " -> " + StringUtil.tran("Site Manager") + " -> " + StringUtil.tran("Options") + " -> "
                                            + StringUtil.tran("Server Encoding") + ")");
                                }
                            }
                        } else if (f.compareTo("PRET") == 0) {
                            site.pretAnnounced = true;
                        } else {
                            f.compareTo("SSCN");
                        }
                    }
                }
            }
        } catch (SocketException e) {
            updateConnectionState(false);
            throw e;
        } finally {
            touch(System.currentTimeMillis());
        }

    }

    /**
     * Changes the working directory on the server.
     *
     * @param command
     *            Directory to change to.
     * @return True if the directory was changed without an FtpException.
     */
    public final boolean changeDirectory(String command) throws IOException, FtpException {
        ensureConnected();
        try {
            // An FtpException is reported to listeners and turned into false. IO failures mark the
            // session disconnected and are rethrown.
            client.changeDirectory(command);
        } catch (SocketException e) {
            updateConnectionState(false);
            throw e;
        } catch (IOException e) {
            if (listeners != null) {
                listeners.error(e.getMessage());
            }
            updateConnectionState(false);
            throw e;

        } catch (FtpException fe) {
            if (listeners != null) {
                listeners.error(fe.getMessage());
            }
            return false;
        } finally {
            touch(System.currentTimeMillis());
        }
        return true;
    }

    /**
     * Returns the absolute path of a the current directory the session is in.
     *
     * @return The absolute path of the current directory.
     */
    public final String getCurrentDirectory() throws IOException, FtpException {
        String dir = null;
        // While command.current equals "PWD", the cached currentDir is returned without asking the
        // server.
        if (command.current.equals("PWD")) {
            return this.currentDir;
        }

        ensureConnected();
        try {
            dir = client.getWorkingDirectory();
            this.currentDir = dir;
        } catch (SocketException e) {
            updateConnectionState(false);
            throw e;
        } finally {
            touch(System.currentTimeMillis());
        }

        return dir;
    }

    /**
     * Renames or moves a file on the FTP server.
     *
     * @param source
     *            Files to move (relative or absolute path).
     * @param target
     *            Destination of move (absolute paths only).
     */
    public final void rename(String source, String target) throws IOException, FtpException {
        ensureConnected();
        try {
            client.renameFile(source, target);
        } catch (SocketException e) {
            updateConnectionState(false);
            throw e;
        } catch (IOException e) {
            if (listeners != null) {
                listeners.error(e.getMessage());
            }
            throw e;
        } catch (FtpException fe) {
            if (listeners != null) {
                listeners.error(fe.getMessage());
            }
            throw fe;
        } finally {
            touch(System.currentTimeMillis());
        }
    }

    /**
     * Returns whether the given name is a directory or a file on the server.
     *
     * @param filename
     *            Name to get file type for.
     * @return 2 for a directory, 1 for a file, 0 if unknown.
     */
    public final short getFileType(String filename) {
        try {
            // A successful changeWorkingDir is taken to mean a directory (2). Otherwise a size
            // lookup that does not throw means a file (1), and anything else means 0.
            if (changeWorkingDir(filename)) {
                currentDir = "";
                return 2;
            }
        } catch (FtpException fe) {
            log.error(fe);
        } catch (IOException e) {
            log.error(e);
        }
        try {
            if (!fileExists(filename)) {
                return 0;
            }
            return 1;
        } catch (FtpException fe) {
            log.error(fe);
            return 0;
        } catch (IOException e) {
            log.error(e);
            return 0;
        }

    }

    /**
     * Returns the size of a given file.
     *
     * @param filename
     *            File to get the size for.
     * @return Size of <code>filename</code>.
     */
    public final long getFileSize(String filename) throws IOException, FtpException {
        long size = 0;
        ensureConnected();
        try {
            size = client.getFileSize(filename);
        } catch (SocketException e) {
            updateConnectionState(false);
            throw e;
        } catch (IOException e) {
            // Unlike most methods here, any IOException from the size lookup marks the session
            // disconnected.
            updateConnectionState(false);
            throw e;
        } finally {
            touch(System.currentTimeMillis());
        }
        return size;
    }

    /**
     * Change the actual working directory on the FTP server.
     *
     * @param directory
     *            Directory to change to.
     * @return True if the working directory was changed successfully.
     */
    public final boolean changeWorkingDir(String directory) throws IOException, FtpException {
        boolean isSent = false;
        try {
            if (changeDirectory(directory)) {
                isSent = true;
            }
        } catch (SocketException e) {
            updateConnectionState(false);
            throw e;
        } finally {
            touch(System.currentTimeMillis());
        }
        return isSent;
    }

    /**
     * Returns whether <code>filename</code> exists on the remote server.
     *
     * @param filename
     *            File to check if the remote file exists.
     * @return True unless looking up the file size throws.
     */
    public final boolean fileExists(String filename) throws IOException, FtpException {
        // Returns true whenever getFileSize does not throw. A failed lookup surfaces as an
        // exception, not as false.
        try {
            getFileSize(filename);
        } catch (SocketException e) {
            updateConnectionState(false);
            throw e;
        } finally {
            touch(System.currentTimeMillis());
        }
        return true;
    }

    /**
     * Applies permission information to the given remote file.
     *
     * @param fileToUploadTo
     *            Remote file to apply the permission to.
     * @param permission
     *            Permission information to apply.
     */
    public final void setPermissions(FileEntry fileToUploadTo, TableDataSource permission) throws IOException, FtpException {
        ensureConnected();
        String path = null;
        boolean isAbsolutePath = true;
        // For TransferConstants clients, a file whose parent is currentDir uses its name
        // instead of its full path. The same applies to a top-level file when currentDir equals
        // the separator. For example, with currentDir "/a", the file "/a/b" takes "b".
        if (client instanceof TransferConstants) {
            FileEntry dirPathTmp = (FileEntry) fileToUploadTo.getParentFile();
            if (dirPathTmp == null && (currentDir.equals(fileToUploadTo.getSeparator()))) {
                isAbsolutePath = false;
            } else if (dirPathTmp != null && (dirPathTmp.getPath().equals(currentDir))) {
                isAbsolutePath = false;
            }
        }
        try {
            if (isAbsolutePath) {
                path = fileToUploadTo.getPath();
            } else {
                path = fileToUploadTo.getName();
            }
            // S3 paths of this kind need a trailing separator
            if (((SiteProfile) fileToUploadTo.getSite()).isS3() && fileToUploadTo.isDirectory()) {
                path = path + fileToUploadTo.getSeparator();
            }
            client.setPermissions(path, permission);
            if (fileToUploadTo.isDirectory()) {
                // Only directories are written to FileListCache; their permissions are inherited by uploads.
                FileListCache.getInstance().setInfo(fileToUploadTo, permission);
            }
        } catch (SocketException e) {
            updateConnectionState(false);
            throw e;
        } finally {
            touch(System.currentTimeMillis());
        }
    }

    /**
     * Deletes a remote entry.
     *
     * @param fileToDelete
     *            Entry to delete.
     */
    public final void deleteFile(FileEntry fileToDelete) throws IOException, FtpException {
        ensureConnected();

        // Uses the same relative-or-absolute rule as uploadFile. Directories go to
        // client.removeDirectory and files to client.deleteFile.
        boolean isAbsolutePath = true;
        if (client instanceof TransferConstants) {
            FileEntry dirPathTmp = (FileEntry) fileToDelete.getParentFile();
            if (dirPathTmp == null && (currentDir.equals(fileToDelete.getSeparator()))) {
                isAbsolutePath = false;
            } else if (dirPathTmp != null && (dirPathTmp.getPath().equals(currentDir))) {
                isAbsolutePath = false;
            }
        }
        if (fileToDelete.isDirectory()) {
            try {
                String path = null;
                if (isAbsolutePath) {
                    path = fileToDelete.getPath();
                } else {
                    path = fileToDelete.getName();
                }
                // S3 paths of this kind need a trailing separator
                if (((SiteProfile) fileToDelete.getSite()).isS3() && fileToDelete.isDirectory()) {
                    path = path + fileToDelete.getSeparator();
                }
                client.removeDirectory(path);
            } catch (SocketException e) {
                updateConnectionState(false);
                throw e;
            } catch (FtpException fe) {
                if (listeners != null) {
                    listeners.error(fe.getMessage());
                }
                throw fe;
            }
        } else {
            try {
                if (isAbsolutePath) {
                    client.deleteFile(fileToDelete.getPath());
                } else {
                    client.deleteFile(fileToDelete.getName());
                }
            } catch (SocketException e) {
                updateConnectionState(false);
                throw e;
            } catch (FtpException fe) {
                if (listeners != null) {
                    listeners.error(fe.getMessage());
                }
                throw fe;
            } finally {
                touch(System.currentTimeMillis());
            }

        }
    }

    /**
     * Returns the logging status of the given bucket.
     *
     * @param bucketName
     *            bucketName a bucket name parameter object
     */
    public final BucketLoggingStatus getBucketLogging(String bucketName) throws IOException, FtpException {
        BucketLoggingStatus bucketLoggingStatus = null;
        ensureConnected();
        if (client instanceof S3FileProtocol) {
            try {
                S3FileProtocol client1 = (S3FileProtocol) client;
                bucketLoggingStatus = client1.getBucketLogging(bucketName);
                return bucketLoggingStatus;
            } catch (IOException e) {
                log.error(e.getMessage());
                throw e;
            } catch (FtpException fe) {
                log.error(fe.getMessage());
                throw fe;
            } finally {
                touch(System.currentTimeMillis());
            }
        } else {
            // Non-S3 clients get an error message through listeners and a null result instead of
            // an exception.
            if (listeners != null) {
                listeners.error("GET Bucket Logging operation is not supported");
            }
        }
        return bucketLoggingStatus;
    }

    /**
     * Update a bucket's logging status for the given bucket.
     *
     * @param bucketName
     *            bucketName a bucket name parameter object
     * @param bucketLoggingStatus
     *            bucketLoggingStatus bucket logging status for the given bucket.
     * @param recursive
     */
    public final void setBucketLogging(String bucketName, BucketLoggingStatus bucketLoggingStatus, boolean recursive) throws IOException, FtpException {
        ensureConnected();
        if (client instanceof S3FileProtocol) {
            try {
                S3FileProtocol client1 = (S3FileProtocol) client;
                client1.setBucketLogging(bucketName, bucketLoggingStatus, recursive);
            } catch (IOException e) {
                log.error(e.getMessage());
                throw e;
            } catch (FtpException fe) {
                log.error(fe.getMessage());
                throw fe;

            } finally {
                touch(System.currentTimeMillis());
            }
        } else {
            if (listeners != null) {
                listeners.error("SET Bucket Logging operation is not supported");
            }
        }
        return;
    }

    /**
     * Returns a DistributionConfig of the given object specified by distributionId.
     *
     * @param isStreaming
     * @param distributionId
     *            distributionId a distribution id parameter object
     */
    public final DistributionConfig getDistributionConfig(boolean isStreaming, String distributionId) throws IOException, FtpException {
        DistributionConfig distributionConfig = null;
        ensureConnected();
        if (client instanceof S3FileProtocol) {
            try {
                S3FileProtocol client1 = (S3FileProtocol) client;
                distributionConfig = client1.getDistributionConfig(isStreaming, distributionId);
                return distributionConfig;
            } catch (IOException e) {
                log.error(e.getMessage());
                throw e;
            } catch (FtpException fe) {
                log.error(fe.getMessage());
                throw fe;
            } finally {
                touch(System.currentTimeMillis());
            }
        } else {
            if (listeners != null) {
                listeners.error("LET Distribution Config operation is not supported");
            }
        }
        return distributionConfig;
    }

    /**
     * Get bucket names
     *
     * @return an array of bucketNames
     */
    public final String[] getBucketNames(boolean useCache) throws IOException, FtpException {
        String[] bucketNames = null;
        ensureConnected();
        if (client instanceof S3FileProtocol) {
            try {
                S3FileProtocol client1 = (S3FileProtocol) client;
                bucketNames = client1.listBucketNames(useCache);
                return bucketNames;
            } catch (IOException e) {
                log.error(e.getMessage());
                throw e;
            } catch (FtpException fe) {
                log.error(fe.getMessage());
                throw fe;
            } finally {
                touch(System.currentTimeMillis());
            }
        } else {
            if (listeners != null) {
                listeners.error("GET Bucket Names operation is not supported");
            }
        }
        return bucketNames;
    }

    /**
     * Returns the CloudFront service of the client.
     */
    public final CloudFrontService getCloudFrontService() throws IOException, FtpException {
        CloudFrontService cloudFrontService = null;
        ensureConnected();
        if (client instanceof S3FileProtocol) {
            try {
                S3FileProtocol s3Client = (S3FileProtocol) client;
                cloudFrontService = s3Client.getCloudFrontService();
                return cloudFrontService;
            } catch (CloudFrontException e) {
                log.error(e.getMessage());
                throw new FtpException(e.errorMessage);
            } finally {
                touch(System.currentTimeMillis());
            }
        } else {
            if (listeners != null) {
                listeners.error("CreateCloudFrontService operation is not supported");
            }
        }
        return cloudFrontService;
    }

    /**
     * Updates DistributionConfig
     *
     * @param distributionId
     *            id of the distribution
     * @param distributionConfig
     *            new configuration
     */
    public final void updateDistribution(String distributionId, DistributionConfig distributionConfig) throws IOException, FtpException {
        ensureConnected();
        if (client instanceof S3FileProtocol) {
            try {
                S3FileProtocol client1 = (S3FileProtocol) client;
                client1.updateDistributionConfig(distributionId, distributionConfig);
                return;
            } catch (IOException e) {
                log.error(e.getMessage());
                throw e;
            } catch (FtpException fe) {
                log.error(fe.getMessage());
                throw fe;
            } finally {
                touch(System.currentTimeMillis());
            }
        } else {
            if (listeners != null) {
                listeners.error("UPDATE Distribution operation is not supported");
            }
        }
    }

    /**
     * Gets lists of distributions
     *
     * @return an array of Distribution objects
     */
    public final CloudFrontDistribution[] listDistributions(boolean streamingConfig, FileEntry dirPathInfo) throws IOException, FtpException {
        ensureConnected();
        CloudFrontDistribution[] listDistributions = null;
        if (client instanceof S3FileProtocol) {
            try {
                S3FileProtocol client1 = (S3FileProtocol) client;
                // With no directory, the profile cache is replaced wholesale. Download
                // distributions go into encodedNotes and streaming ones into encodedProxyNotes
                // (FileIconProvider's bucket icons), each keyed by bucket name.
                if (dirPathInfo == null) {
                    listDistributions = client1.listDistributions(streamingConfig, null);
                    SiteProfile profile = client1.connectionSettings;
                    if (!streamingConfig) {
                        profile.encodedNotes.clear();
                        for (int i = 0; i < listDistributions.length; i++) {
                            profile.encodedNotes.put(listDistributions[i].getName(), listDistributions[i]);
                        }
                    } else {
                        profile.encodedProxyNotes.clear();
                        for (int i = 0; i < listDistributions.length; i++) {
                            profile.encodedProxyNotes.put(listDistributions[i].getName(), listDistributions[i]);
                        }
                    }
                } else {
                    listDistributions = client1.listDistributions(streamingConfig, dirPathInfo.getPath());
                }
            } catch (IOException e) {
                log.error(e.getMessage());
                throw e;
            } catch (FtpException fe) {
                log.error(fe.getMessage());
                throw fe;
            } finally {
                touch(System.currentTimeMillis());
            }
        } else {
            if (listeners != null) {
                listeners.error("LIST Distribution operation is not supported");
            }
        }
        return listDistributions;
    }

    /**
     * Creates a distribution for the object
     *
     * @param isStreaming
     * @return created distribution
     */
    public final CloudFrontDistribution createDistribution(boolean isStreaming, boolean privateDistribution, String ownerCode, String[] requestHeader,
            String notes, BucketLocation bucketLocation, String rootDirectory, boolean enableLog, String[] aliases, String[] tunnel)
            throws IOException, FtpException {
        CloudFrontDistribution distributionConfig = null;
        ensureConnected();
        if (client instanceof S3FileProtocol) {
            try {
                S3FileProtocol client1 = (S3FileProtocol) client;
                distributionConfig = client1.createDistribution(isStreaming, privateDistribution, ownerCode, requestHeader, notes, bucketLocation,
                        rootDirectory, enableLog, aliases, tunnel);
                return distributionConfig;
            } catch (IOException e) {
                log.error(e.getMessage());
                throw e;
            } catch (FtpException fe) {
                log.error(fe.getMessage());
                throw fe;
            } finally {
                touch(System.currentTimeMillis());
            }
        } else {
            if (listeners != null) {
                listeners.error("CREATE Distribution operation is not supported");
            }
        }
        return distributionConfig;
    }

    /**
     * Disables the distribution.
     *
     * @param entry
     *            distribution to disable
     */
    public final void disableDistribution(CloudFrontDistribution entry) throws IOException, FtpException {
        ensureConnected();
        if (client instanceof S3FileProtocol) {
            try {
                S3FileProtocol client1 = (S3FileProtocol) client;
                client1.deleteDistribution(entry);
                return;
            } catch (IOException e) {
                log.error(e.getMessage());
                throw e;
            } catch (FtpException fe) {
                log.error(fe.getMessage());
                throw fe;
            } finally {
                touch(System.currentTimeMillis());
            }
        } else {
            if (listeners != null) {
                listeners.error("List Distribution operation is not supported");
            }
        }
    }

}
