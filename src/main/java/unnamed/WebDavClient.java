/*
 * Gives an FTP-style session (connect, list, change directory, upload, download, delete, rename,
 * copy, lock) over one WebdavResource, which connect builds from the SiteProfile set beforehand.
 * Callers set the connection settings and call connect before most operations. isLoggedIn only
 * checks whether that resource reference exists, and disconnect clears it. Relative remote paths
 * are joined to currentPath, which ends in "/" once set, and then normalized, so server calls get
 * absolute paths. Operations report through logMessage and logWarning and pass exceptions to
 * handleError, which always throws and turns HTTP status failures into FtpException.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.webdav.lib.properties.LockDiscoveryProperty;

import resources.bundle.StringUtil;

/**
 * A wrapper class for {@link WebdavResource}
 * with FTP-like interface.
 */
public class WebDavClient implements WebDavSession {

    /**
     * Every logMessage and logWarning call writes here, as well as to the optional status
     * listener.
     */
    public static Log log = LogFactory.getLog(WebDavClient.class);
    /**
     * Working directory for resolving relative paths. It is empty until connect sets it, and after
     * setCurrentPath it always ends with "/", so resolvePath can append a name directly.
     */
    private String currentPath = "";
    private DirectoryResource directoryResource;
    /**
     * Request depth given to the resource on the 401 retry in connect; the first connect attempt
     * uses depth 0 instead.
     */
    private int depth = 6;
    private WebdavResource webdavResource = null;
    /**
     * Connection timeout in milliseconds, 60000 by default; setTimeout also pushes it to an
     * existing resource.
     */
    private long timeout;
    /**
     * Shared by all transfers: each upload or download wraps it in a new ProgressMonitor, and
     * cancelTransfer, addListener and addTimedListener act on this one instance.
     */
    private TransferProgress transferProgress;
    public SiteProfile connectionSettings;
    private TransferMode transferMode;
    /**
     * Set by enableResume and cleared in the finally block of every upload and download, so it
     * applies to one transfer only.
     */
    public boolean resume;
    /**
     * Optional receiver for status messages; when null, messages go only to the logger.
     */
    private MessageSink listener;
    /**
     * When true, autoDetectType may switch between ASCII and binary for a single transfer, based
     * on the file extension.
     */
    private boolean autoDetect;
    /**
     * Passed to the resource only in setTransferMode; a null value there leaves the resource's own
     * separator in place.
     */
    private String lineSeparator;

    public WebDavClient() {
        new File(".");

        timeout = 60000L;

        transferProgress = new TransferProgress();

        connectionSettings = null;
        transferMode = TransferMode.binaryMode;
        resume = false;
        listener = null;

        // Character code 10 is the line feed, so the default separator is "\n".
        lineSeparator = String.valueOf((char) 10);
    }

    /**
     * Processes exceptions. Can throw an FtpException or an
     * IOException. Will not return.
     *
     * @param e the IOException or HttpException or FtpException
     * @throws FtpException
     * @throws IOException
     */
    private void handleError(final Exception e)
            throws FtpException, IOException {
        // Always throws. An HttpException becomes an FtpException whose text is the bare status
        // code, so 500 gives "500", except that 405, 401 and 404 get readable messages.
        // IOException and FtpException are rethrown unchanged, and any other exception is wrapped
        // in an FtpException carrying its message.
        if (e instanceof HttpException) {
            String description = String.valueOf(((HttpException) e).getStatusCode());
            if (((HttpException) e).getStatusCode() == 405) {
                description = "Warning: Not WebDAV-enabled?";
            } else if (((HttpException) e).getStatusCode() == 401) {
                description = "Warning: Unauthorized";
            } else if (((HttpException) e).getStatusCode() == 404) {
                description = "Info: Path not found";
            }
            throw new FtpException(description);
        }
        // Only IOExceptions and the wrapped exceptions are logged here; HTTP and FTP failures
        // reach the caller without a warning line.
        if (e instanceof IOException) {
            logWarning("IO Error: " + e.getMessage());
            throw (IOException) e;
        } else if (e instanceof FtpException) {
            throw (FtpException) e;
        } else {
            logWarning("Fatal Error: " + e.getMessage());
            throw new FtpException(e.getMessage());
        }
    }

    /**
     * Prints the locks held on a resource.
     *
     * @param pathname The name of the resource to inspect.
     * @throws FtpException
     * @throws IOException
     */
    public final void discoverLock(String pathname)
            throws FtpException, IOException {
        try {
            // There is no ensureConnectionState check here; resolvePath throws IOException when
            // there is no resource, and handleError logs and rethrows it.
            pathname = resolvePath(pathname);
            LockDiscoveryProperty lockProp = webdavResource.fetchLockDiscovery(pathname);
            // A null property means the server returned no lock data: the status message is logged
            // and the method returns without an error.
            if (lockProp == null) {
                logMessage("Server did not return a LockDiscoveryProperty.", false);
                logMessage(webdavResource.statusMessage, false);
                return;
            }
            printLocks(pathname, lockProp.getActiveLocks());
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Locks a resource.
     *
     * @param pathname The name of the resource to lock.
     * @param timeout The lock timeout option.
     * @param scope The scope of the lock, shared or exclusive.
     * @param owner The owner of the lock.
     * @throws FtpException
     * @throws IOException
     */
    public final void lock(String pathname, String timeout,
            String scope, String owner)
            throws FtpException, IOException {
        boolean shared;
        int lockTimeout;
        String lockOwner = null;
        try {
            // The timeout text carries a two-character option prefix. Null gives 120, text
            // starting "-tinf" in any case gives Integer.MAX_VALUE, and otherwise the rest after
            // the prefix is parsed, so "-t300" gives 300. Non-numeric text throws
            // NumberFormatException, which goes to handleError.
            lockTimeout = (timeout == null || timeout.length() < 5 || !timeout.toLowerCase().substring(0, 5).equals("-tinf"))
                    ? (timeout == null) ? 120 : Integer.parseInt(timeout.substring(2))
                    : Integer.MAX_VALUE;
            // Shared only when the text after the two-character prefix is "shared" in any case, as
            // in "-sShared"; null or any other text means exclusive.
            shared = (scope == null || !scope.substring(2).toLowerCase().equals("shared")) ? false : true;
            // The owner also loses a two-character prefix; null stays null and no owner is sent.
            lockOwner = (owner != null)
                    ? owner.substring(2)
                    : owner;

            pathname = resolvePath(pathname);

            String str = "";
            String msg = str + "Locking '" + pathname + "' ";
            msg += (lockOwner != null)
                    ? ("owner:" + "'" + lockOwner + "'" + " ")
                    : "";
            msg += "scope:" + (shared ? 1 : 0) + " " + "timeout:" + lockTimeout + " :";
            logMessage(msg, true);


            // Scope is sent as 0 for exclusive and 1 for shared, the same codes printLocks
            // decodes, and the third argument is always Integer.MAX_VALUE. A false result turns
            // the server status message into an FtpException.
            if (!webdavResource.lockResourceWithTimeout(pathname, lockOwner, Integer.MAX_VALUE, ((shared == false) ? (short) 0 : (short) 1), lockTimeout)) {
                logWarning("Failed");
                throw new FtpException(webdavResource.statusMessage);
            }
            logMessage("Succeeded", false);
            
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Unlocks a resource.
     *
     * @param pathname The name of the resource to unlock.
     * @param owner The owner of the lock.
     * @throws IOException
     * @throws FtpException
     */
    public final void unlock(String pathname, String owner)
            throws IOException, FtpException {
        String lockOwner = null;
        try {
            // As in lock, the first two characters of a non-null owner are a prefix and are
            // dropped.
            lockOwner = (owner != null)
                    ? owner.substring(2)
                    : owner;

            pathname = resolvePath(pathname);

            String str = "";
            String msg = str + "Unlocking '" + pathname + "'";
            msg += (lockOwner != null)
                    ? (" owner:" + lockOwner + ": ")
                    : ": ";
            logMessage(msg, true);

            // A false result turns the server status message into an FtpException, which
            // handleError rethrows as is.
            if (!webdavResource.unlockResource(pathname, lockOwner)) {
                logWarning("Failed");
                throw new FtpException(webdavResource.statusMessage);
            }

            logMessage("Succeeded", false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Resolves a path (relative to the current working directory) to an
     * absolute pathname.
     *
     * @param pathname the pathname (file or directory) to resolve
     * @return the resolved path
     * @throws IOException
     */
    private String resolvePath(String pathname)
            throws IOException {
        // Every path-based operation goes through here, so this is where an unconnected client
        // fails.
        if (webdavResource == null) {
            throw new IOException ("Not connected yet.");
        }

        // Null stands for the resource's current path.
        if (pathname == null) {
            pathname = webdavResource.getResourcePath();
        }
        // Relative names are appended to currentPath, which ends in "/": with currentPath
        // "/docs/", the name "a.txt" becomes "/docs/a.txt".
        if (!pathname.startsWith("/")) {
            pathname = currentPath + pathname;
        }

        pathname = normalizePath(pathname);

        return pathname;
    }

    /**
     * Sets the current path on the remote server.
     *
     * @param pathname the new path
     */
    private void setCurrentPath(String pathname) {
        // The trailing slash lets resolvePath join names without adding a separator; "/docs" is
        // stored as "/docs/".
        if (!pathname.endsWith("/")) {
            pathname += "/";
        }
        currentPath = normalizePath(pathname);
    }

    /**
     * <p>Normalizes a pathname. This transforms the pathname, if necessary, so
     * that it uses forward slashes as path separators, and contains no <code>
     * "/./"</code>, <code>"/../"</code>, <code>"//"</code> sequences, and also
     * that the first character is a slash (i. e., that the pathname is
     * absolute).</p>
     *
     * <p>Note that this doesn't correctly handle paths
     * containing a drive letter like <code>/c:/a/b/c</code>.</p>
     *
     * @param pathname the pathname to normalize
     * @return the normalized pathname
     */
    private static String normalizePath(String pathname) {
        // Null passes straight through. Other input gets its steps in a fixed order: backslashes
        // first, then the leading slash, then "/./", then "/../", and doubled slashes last.
        if (pathname == null) {
            return null;
        }

        String normal = pathname;

        // Backslashes are converted first, so input such as "a\\b" is handled by the same slash
        // rules below.
        if (pathname.indexOf('\\') >= 0) {
            normal = normal.replace('\\', '/');
        }
        if (!normal.startsWith("/")) {
            normal = "/" + normal;
        }
        // Each "/./" is cut down to "/": "/a/./b" becomes "/a/b".
        while (true) {
            int index = normal.indexOf("/./");
            if (index < 0) {
                break;
            }
            normal = normal.substring(0, index) + normal.substring(index + 2);
        }
        // Each "/../" removes the segment before it. In "/a/b/../c" the match is at index 4 and
        // the previous slash at 2, giving "/a" + "/c" = "/a/c".
        while (true) {
            int index = normal.indexOf("/../");
            if (index < 0) {
                break;
            }
            // A "/../" at the very start cannot go higher, so the whole result becomes "/" and
            // anything after it is dropped.
            if (index == 0) {
                return "/";
            }
            int index2 = normal.lastIndexOf('/', index - 1);
            normal = normal.substring(0, index2) + normal.substring(index + 3);
        }
        // Runs last, so doubled slashes left by earlier joins collapse: "/a//b" becomes "/a/b".
        while (true) {
            int index = normal.indexOf("//");
            if (index < 0) {
                break;
            }
            normal = normal.substring(0, index) + normal.substring(index + 1);
        }

        return normal;
    }

    /**
     * Prints the given locks of a resource.
     *
     * @param path the resource path
     * @param locks array of locks
     */
    private void printLocks(String path, LockInfo[] locks) {
        // A null or empty array prints a single "No locks" line.
        if ((locks == null) || (locks.length == 0)) {
            logMessage("No locks on " + path, false);
            return;
        }

        logMessage("Locks for " + path + ":", false);
        logMessage("------------------------------------------------------------", false);
        for (int i = 0; i < locks.length; i++) {
            // Scope codes match lock: 0 exclusive, 1 shared, -1 unknown. Any other value logs an
            // internal error and returns, so the remaining locks are not printed.
            switch (locks[i].scope) {
                case 0: {
                    logMessage("Exclusive ", false);
                    break;
                }
                case 1: {
                    logMessage("Shared ", false);
                    break;
                }
                case -1: {
                    logMessage("Unknown scope ", false);
                    break;
                }
                default: {
                    logWarning("!!! Internal error !!!");
                    return;
                }
            }

            // Only 0 (write) and -1 (unknown) are known types; any other value stops the listing
            // the same way as an unknown scope.
            switch (locks[i].type) {
                case 0: {
                    logMessage("write lock", false);
                    break;
                }
                case -1: {
                    logMessage("unknown type", false);
                    break;
                }
                default: {
                    logWarning("!!! Internal error !!!");
                    return;
                }
            }

            // Integer.MAX_VALUE prints as infinity and -1 prints nothing; any other depth is shown
            // as a number.
            switch (locks[i].depth) {
                case Integer.MAX_VALUE: {
                    logMessage("   depth: infinity", false);
                    break;
                }
                case -1: {
                    break;
                }
                default: {
                    logMessage("   depth: " + locks[i].depth, false);
                }
            }

            String str = locks[i].owner;
            if (str != null) {
                logMessage("   owner: " + str, false);
            }

            // A timeout of -1 is left out of the listing.
            int lockTimeout = locks[i].timeout;
            if (lockTimeout != -1) {
                logMessage("   timeout: " + lockTimeout, false);
            }

            str = locks[i].lockToken;
            if (str != null) {
                logMessage("   token: " + str, false);
            }
        }
    }

    /**
     * Builds the resource handle for the profile's remote path. A null or empty path becomes the
     * bare separator, and any path is made to end with the profile's separator.
     */
    private static DirectoryResource createResourceFor(final SiteProfile connection)
            throws CodedException {
        DirectoryResource r = null;
        String path = connection.remotePath;

        if (path == null || path.equals("")) {
            path = connection.getSeparator();
        }

        if (!path.endsWith(connection.getSeparator())) {
            path += connection.getSeparator();
        }
        // Protocol code 6 gives a DirectoryResource and 7 a FileResource; any other code returns
        // null.
        if (connection.protocol == 6) {
            r = new DirectoryResource(connection.getWebsite(), connection.getProtocol(),
                    connection.getHost(), connection.getPort(), path);
        } else if (connection.protocol == 7) {
            r = new FileResource(connection.getWebsite(), connection.getProtocol(),
                    connection.getHost(), connection.getPort(), path);
        }

        return r;
    }

    /**
     * Returns the timeout used for the HTTP connection.
     *
     * @return the timeout used for the HTTP connection
     */
    public final int getTimeout() {
        // The narrowing cast loses nothing, because timeout is only ever set from an int or the
        // 60000 default.
        return (int) timeout;
    }

    /**
     * Sets the timeout used for the HTTP connection.
     *
     * @param milliseconds the timeout used for the HTTP connection
     * @throws FtpException
     */
    public final void setTimeout(final int milliseconds)
            throws IOException, FtpException {

        timeout = milliseconds;

        // Before connect only the field changes; the value reaches the resource only when one
        // exists.
        if (webdavResource != null) {
            webdavResource.setTimeout(timeout);
        }
    }

    //==========================================================================
    // SESSION MANAGEMENT METHODS
    //==========================================================================



    /**
     * Ensures that an action is performed in the correct session state.
     *
     * @param connected true if the session must be connected
     * @throws FtpException
     */
    public final void ensureConnectionState(boolean connected)
            throws FtpException {
        // Connected means only that a resource reference exists, as tested by isLoggedIn.
        if (connected && !isLoggedIn()) {
            throw new FtpException("The WebDav client has not yet connected to the server.  The requested action cannot be performed until after a connection has been established.");
        } else if (!connected && isLoggedIn()) {
            throw new FtpException("The WebDav client has already been connected to the server.  The requested action must be performed before a connection is established.");
        }
    }

    /**
     * Sets the scope used by the transfer progress.
     *
     * @param scope the scope
     */
    public final void addListener(LockScope scope) {
        // Replaces rather than adds: the progress tracker holds a single listener.
        transferProgress.listener = scope;
    }

    /**
     * Sets the scope and the timeout used by the transfer progress.
     *
     * @param scope the scope
     * @param timeout the timeout
     */
    public final void addTimedListener(LockScope scope, long timeout) {
        transferProgress.listener = scope;
        // The timeout becomes the tracker's interval; both listener methods overwrite the same
        // listener field.
        transferProgress.interval = timeout;
    }

    /**
     * Sets auto detection of text files.
     *
     * @param autoDetect <code>true</code> for auto detection
     */
    public final void setAutoDetectTransferType(boolean autoDetect) {
        this.autoDetect = autoDetect;
    }

    /**
     * Connects to the WebDAV server described by the connection settings.
     *
     * @throws IOException
     * @throws FtpException
     */

    public final void connect()
            throws IOException, FtpException {
        // Fails if a resource already exists, so connect must come after disconnect or a failed
        // connect. connectionSettings must be set beforehand, since its host, port and path are
        // read right away.
        ensureConnectionState(false);

        logMessage("Connecting to " + connectionSettings.getHost() + ", "
                + "Port=" + connectionSettings.getPort() + ", "
                + "Path=" + connectionSettings.remotePath, true);

        try {
            directoryResource = createResourceFor(connectionSettings);

            if (webdavResource == null) {
                webdavResource = new WebdavResource(directoryResource, connectionSettings, listener);
                // The first attempt uses depth 0; the depth field is used only on the 401 retry
                // below.
                webdavResource.depth = 0;
                // currentPath is taken from the path the new resource reports, not from the
                // profile's remotePath.
                setCurrentPath(webdavResource.getResourcePath());
                // In this branch the resource is disconnected but the reference is kept, so
                // isLoggedIn still reports true.
                if (webdavResource.resourceType == null) {

                    logWarning("Remote path's resource type is not properly defined. You may specify a better remote path at "
                            + StringUtil.tran("Sites") + " -> "
                            + StringUtil.tran("Site Manager") + " -> "
                            + StringUtil.tran("General") + " -> "
                            + StringUtil.tran("Remote Path"));
                    webdavResource.disconnect();
                } else if (!webdavResource.resourceType.isCollection()) {
                    webdavResource = null;
                    directoryResource = null;
                    logWarning("Error: the remote path is not a collection! Use connect only for collections!");
                }
            } else {
                webdavResource.disconnect();
                webdavResource.reconnect(directoryResource);
            }
        } catch (HttpException e) {
            logWarning("HttpException.getReasonCode(): " + e.getStatusCode());
            // A 401 triggers one retry: the old resource is disconnected and both references are
            // cleared in finally even if disconnecting fails.
            if (e.getStatusCode() == 401) {
                try {
                    try {
                        if (webdavResource != null) {
                            webdavResource.disconnect();
                        }
                    } catch (IOException ioe) {
                        // We don't need this exception but we need
                        // to set the resource to null
                    } finally {
                            directoryResource = null;
                            webdavResource = null;
                    }

                    directoryResource = createResourceFor(connectionSettings);

                    // Only on this retry is user info from the profile attached to the resource
                    // handle.
                    directoryResource.setUserInfoEncoded(connectionSettings.getNameOrEmpty(),
                        connectionSettings.getProtocol());
                    // The new resource gets a lock owner built from the profile's user name and
                    // protocol, this machine's host name and the server host. InetAddress can
                    // throw UnknownHostException, which is caught below.
                    webdavResource = 
                        new WebdavResource(directoryResource, connectionSettings, listener);

                    // Set the lock owner for this connection
                    webdavResource.owner = new LockOwner(
                        connectionSettings.getNameOrEmpty(),
                        connectionSettings.getProtocol(),
                        InetAddress.getLocalHost().getHostName(),
                        connectionSettings.getHost());

                    // The retry uses the depth field, 6 by default, instead of 0.
                    webdavResource.depth = depth;
                    setCurrentPath(webdavResource.getResourcePath());
                    // A target that is not a collection again clears both references, leaving the
                    // client unconnected.
                    if (!webdavResource.resourceType.isCollection()) {
                        webdavResource = null;
                        directoryResource = null;
                        logWarning("Error: the remote path is not a collection! Use connect only for collections!");
                    }
                } catch (Exception e1) {
                    // handleError always throws, so a failure during the retry reaches the caller
                    // as an IOException or FtpException.
                    handleError(e1);
                    directoryResource = null;
                    webdavResource = null;
                }
            } else {
                // Any status other than 401 is reported through handleError; 405, for example,
                // becomes the not-WebDAV warning.
                handleError(e);
                directoryResource = null;
                webdavResource = null;
            }
            
        } catch (Exception e) {
            handleError(e);
            webdavResource = null;
            directoryResource = null;
        }
    }

    public final long getFileSize(final String pathname)
            throws IOException, FtpException {
        // The path goes to renameTo as given, without resolvePath. The size is then read from
        // contentLength on the same shared resource object.
        ensureConnectionState(true);

        try {
            webdavResource.renameTo(pathname);
            return webdavResource.contentLength;
        } catch (Exception e) {
            handleError(e);
        }
        return 0;
    }


    public final void setTransferMode(final TransferMode mode)
            throws IOException, FtpException {

        // The mode is stored even before connect; it reaches the resource only if one exists now.
        transferMode = mode;

        if (webdavResource != null) {
            webdavResource.transferMode = transferMode.mode;
            // A null lineSeparator keeps the resource's own value.
            webdavResource.lineSeparator = (lineSeparator != null)
                    ? lineSeparator
                    : webdavResource.lineSeparator;
        }
    }

    public final void setConnectionSettings(
            final SiteProfile connectionProfile)
            throws IOException, FtpException {
        // Call this before connect, which reads the profile immediately.
        connectionSettings = connectionProfile;
    }

    public final SiteProfile getConnectionSettings() {
        return connectionSettings;
    }
    
    public final void enableResume()
            throws FtpException {
        // Checked against the current mode, so binary has to be set first; resume cannot be turned
        // on while the mode is ASCII.
        if (transferMode.equals(TransferMode.asciiMode)) {
            throw new FtpException("Resume only supported for BINARY transfers");
        }
        resume = true;
    }

    public final void cancelTransfer() {
        log.debug("cancel Transfer performed");
        // Acts on the shared progress tracker, so it reaches whichever transfer is using it.
        transferProgress.cancel();
    }
    
    public final void uploadFile(final FileEntry3 srcFile, final String destName, final boolean appendFlag)
            throws IOException, FtpException {
        ensureConnectionState(true);

        /* save the current transfer mode, which may be modified by autoDetect */
        TransferMode saveMode = transferMode;
        try {
            // autoDetectType may change transferMode based on the destination name's extension;
            // the finally block restores the saved mode.
            autoDetectType(destName);
            logMessage("PUT  to " + destName + ", Transfer Mode:" + transferMode.modeName(), true);

            long contentLength = 0;
            // When resuming, the remote file's current size is fetched and passed to putFile
            // together with the resume flag and the local file size.
            if (resume) {
                contentLength = getFileSize(destName);
            }
            // ---------------------------------
            // WebDav

            if (!webdavResource.putFile(srcFile.openInput(), destName,
                    new ProgressMonitor(transferProgress), appendFlag, resume, contentLength,
                    srcFile.getSize())) {
                logWarning("Failed");
                throw new FtpException(webdavResource.statusMessage);
            }

            // -- end WebDAV ------------------
            logMessage("Succeeded", false);

        } catch (Exception e) {
            handleError(e);
        } finally {
            /* restore the transfer mode that may have been modified by autoDetect */
            transferMode = saveMode;
            // Resume applies to one transfer: it is cleared whether the upload succeeds or fails.
            resume = false;
        }
    }

    /**
     * Returns the child resources of the given directory.
     *
     * @param path the path to the directory to list
     * @return the child resources
     * @throws FtpException
     * @throws IOException
     */
    public final WebdavResource[] listResources(final String path)
            throws FtpException, IOException {
        // There is no ensureConnectionState check here; resolvePath throws when unconnected.
        try {
            String fullPath;
            if (path != null) {
                // The added "/" marks the path as a directory, and normalizing collapses any
                // doubled slash, so "/docs/" plus "/" still gives "/docs/".
                fullPath = resolvePath(path + "/");
                webdavResource.renameTo(fullPath);
            } else {
                // With no path, "./" resolves to currentPath itself: "/docs/./" normalizes to
                // "/docs/".
                fullPath = resolvePath("./");
                webdavResource.renameTo(fullPath);
            }

            // The children are read from the shared resource after renameTo has been given
            // fullPath.
            Vector v = webdavResource.getChildren();

            WebdavResource[] ar = new WebdavResource[v.size()];
            v.toArray(ar);
            return ar;
        } catch (Exception e) {
            handleError(e);
            return null;
        }
    }

    public final FileEntry[] listFiles(final String pathname)
            throws IOException, FtpException, ParseException {
        ensureConnectionState(true);

        // Resolved here for logging and for the self-entry check below. listResources resolves it
        // again, which leaves an absolute path unchanged apart from the trailing "/".
        String path = resolvePath(pathname);

        logMessage("LIST " + path, true);

        WebdavResource[] resources = listResources(path);
        ArrayList files = new ArrayList(resources.length);

        for (int i = 0; i < resources.length; i++) {
            WebdavResource res = resources[i];

            String file = res.getResourceName();
            // Entries named ".", ".." or with an empty name are skipped.
            if (file.equals(".") || file.equals("..") || file.equals("")) {
                continue;
            }
            Date date = new Date(res.lastModified);
            // Type code 2 marks a collection and 1 a plain file. The local transferMode value 1 is
            // separate from the field of the same name.
            short type = res.isCollection() ? (short) 2 : (short) 1;
            int transferMode = 1;

            FileEntry file3 = FileEntry.create(transferMode, type, res.toString(),
                    res.getResourcePath(), res.contentLength, date);

            file3.description = res.description;

            // A directory whose path, with one trailing separator removed, equals the listed path
            // is the listed directory itself and is left out: listing "/docs" skips an entry
            // "/docs/".
            if (file3.isDirectory() && path != null) {
                String filePath = file3.getPath();
                int position = filePath.length();
                if (filePath.charAt(position - 1) == file3.getSeparatorChar()) {
                    filePath = filePath.substring(0, position - 1);
                }
                if (path.equals(filePath)) {
                    continue;
                }
            }

            files.add(file3);
        }

        FileEntry[] result = new FileEntry[files.size()];
        files.toArray(result);
        logMessage("Succeeded", false);
        return result;
    }

    public final String[] listNames(final String pathname, final boolean longFormat)
            throws IOException, FtpException {
        ensureConnectionState(true);

        // Unlike listFiles, no entries are filtered, so the array has one slot for each resource
        // returned.
        WebdavResource[] resources = listResources(resolvePath(pathname));
        String[] result = new String[resources.length];

        for (int i = 0; i < resources.length; i++) {
            WebdavResource res = resources[i];
            // Long format gives the full resource path; short format gives only the name.
            if (longFormat) {
                result[i] = res.getResourcePath();
            } else {
                result[i] = res.getResourceName();
            }
        }

        return result;
    }

    /**
     * Renames a resource on the server.
     *
     * @param fromName the old name
     * @param toName the new name
     * @throws IOException
     * @throws FtpException
     */
    public final void renameFile(final String fromName, final String toName)
            throws IOException, FtpException {

        // There is no connection check; resolvePath reports an unconnected client. Both names are
        // resolved against the same currentPath.
        try {
            String fromPath = resolvePath(fromName);
            String toPath = resolvePath(toName);

            logMessage("RENAME " + fromPath + " to " + toPath, true);

            // A false result carries the server status message into the FtpException.
            if (webdavResource.moveResource(fromPath,
                    toPath) == false) {
                    logWarning("Failed");
                    throw new FtpException(webdavResource.statusMessage);
            }

            logMessage("Succeeded", false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Deletes a resource from the remote server.
     *
     * @param pathname the name of the resource to delete
     * @throws IOException
     * @throws FtpException
     */

    public final void removeDirectory(final String pathname)
            throws IOException, FtpException {
        ensureConnectionState(true);

        try {
            String path = resolvePath(pathname);
            // ---------------------------------
            // WebDav

            if (!path.endsWith(connectionSettings.getSeparator())) {
                String pathWithSeparator = path + connectionSettings.getSeparator();
                logMessage("DELETE " + pathWithSeparator, true);
                // First try the path with a trailing separator
                if (webdavResource.deleteResource(pathWithSeparator)) {
                    logMessage("Succeeded", false);
                    return;
                }
            }

            // Fall back to the path itself
            logMessage("DELETE " + path, true);
            // Only this second attempt reports a failure.
            if (!webdavResource.deleteResource(path)) {
                logWarning("Failed");
                throw new FtpException(webdavResource.statusMessage);
            }

            // -- end WebDAV ------------------
            logMessage("Succeeded", false);
        } catch (Exception e) {
            handleError(e);
        }
    }


    public final void createDirectory(final String dirName, final String ignored)
            throws IOException, FtpException {

        ensureConnectionState(true);

        try {
            String r = resolvePath(dirName);

            logMessage("MKDIR " + r, true);

            // The resolved absolute path goes to makeCollection; a false result becomes an
            // FtpException with the server's status text.
            if (!webdavResource.makeCollection(r)) {
                logWarning("Failed");
                throw new FtpException(webdavResource.statusMessage);
            }

            logMessage("Succeeded", false);

        } catch (Exception e) {
            handleError(e);
        }
    }

    public final void changeDirectory(final String pathname)
            throws IOException, FtpException {
        ensureConnectionState(true);

        // Saved so the resource can be pointed back at it when the target is missing or is not a
        // collection. This local shadows the currentPath field.
        String currentPath = webdavResource.getResourcePath();
        try {
            // The "/" makes the target a directory path: with currentPath "/docs/", "img" becomes
            // "/docs/img/".
            String fullPath = resolvePath(pathname + "/");
            // ---------------------------------
            // WebDav

            logMessage("CHDIR " + pathname, true);
            webdavResource.renameTo(fullPath);

            // if the resource does not exist, then it's not OK
            if (!webdavResource.hasResponded()) {
                // No response means the path does not exist; the old path is restored and the
                // method returns without throwing.
                logWarning("Info: Path not found");
                webdavResource.renameTo(currentPath);
                return;
            }

            // If the resource is not a collection,
            // then it's also not OK
            if (!webdavResource.isCollection()) {
                // A target that is not a collection is also rejected quietly, with the old path
                // restored.
                logWarning("Warning: Not a collection");
                webdavResource.renameTo(currentPath);
                return;
            }

            // Only a confirmed collection updates currentPath, which later relative paths use.
            setCurrentPath(webdavResource.getResourcePath());

            // -- end WebDAV ------------------
        } catch (Exception e) {
            handleError(e);
            try {
                webdavResource.renameTo(currentPath);
            } catch (Exception e2) {
                handleError(e2);
            }
        }
    }

    public final String getWorkingDirectory() throws IOException, FtpException {
        ensureConnectionState(true);
        // Reports the resource's current path, not the currentPath field.
        logMessage("Current path:" + webdavResource.getResourcePath(), false);
        return webdavResource.getResourcePath();

    }

    public final void disconnect() throws IOException, FtpException {
        logMessage("Disconnect", true);
        try {
            // IOExceptions are swallowed, and both references are cleared in finally, so
            // isLoggedIn reports false afterwards even if the server call failed.
            webdavResource.disconnect();
        } catch (IOException e) {
            // ignored, the resource is released below
        } finally {
            directoryResource = null;
            webdavResource = null;
        }
    }

    public final void sendKeepAlive() throws IOException, FtpException {
    ensureConnectionState(true);
    // Points the resource at its own current path again, leaving the working location unchanged.
    webdavResource.renameTo(webdavResource.getResourcePath());
    }

    public final void setStatusCallback(MessageSink listener) {
        this.listener = listener;
    }

    public final void resetSession() throws IOException, FtpException {
        // Any transfer in progress is cancelled first; logout runs only when a resource exists.
        cancelTransfer();
        if (isLoggedIn()) {
            logout();
        }
    }

    public final String executeCommand(String pathname) throws FtpException, IOException {
        // The connection is checked first, so an unconnected caller gets the connection error
        // rather than the unsupported one.
        ensureConnectionState(true);

        throw new FtpException("Operation not supported");
    }

    public final void copyFile(final String pathname, final WebDavSession dest,
            final String destFile, final boolean append, final long contentLength)
            throws IOException, FtpException {

        ensureConnectionState(true);

        // A server-side copy works only when the destination session has equal connection
        // settings; any other target gets an unsupported error.
        if (dest.getConnectionSettings().equals(connectionSettings)) {
            try {
                String fromPath = resolvePath(pathname);
                String toPath = resolvePath(destFile);

                logMessage("COPY '" + fromPath + "' to '" + toPath + "': ", true);

                if (webdavResource.copyResource(fromPath, toPath) == false) {
                    logWarning("Failed");
                    throw new FtpException (webdavResource.statusMessage);
                }

                logMessage("Succeeded", false);
            } catch (Exception e) {
                handleError(e);
            }
        } else {
            throw new FtpException("Operation not supported");
        }
    }

    public final boolean isResuming() {
        return resume;
    }

    public final void clearResume() {
        resume = false;
    }
    

    public final boolean isLoggedIn() {
        // Checks only the reference, not whether the server connection is still open.
        return (webdavResource != null) ? true : false;
    }

    public final void logout()
            throws IOException, FtpException {

        // Logout is simply disconnect.
        disconnect();
    }

    public final String[] getServerExtensions() throws IOException, FtpException {
        ensureConnectionState(true);

        ArrayList list = new ArrayList();

        try {    
            boolean isWebDav = false;
            if (webdavResource != null) {
                // lockResourceQuery("*") decides whether the server counts as WebDAV; when it
                // returns false, the result is an empty array.
                isWebDav = webdavResource.lockResourceQuery("*");
            } else {
                logWarning("Not connected yet.");
            }

            if (isWebDav)
            {
                String ans = "";

                logMessage("Allowed methods by http OPTIONS: ", false);
                // Each entry of supportedLocks is added to one comma-separated log line and to the
                // returned list.
                for (Enumeration e = webdavResource.supportedLocks; e.hasMoreElements();) {
                    String method = e.nextElement().toString();
                    ans += method;
                    list.add(method);
                    if (e.hasMoreElements()) {
                        ans += ", ";
                    }
                }

                logMessage(ans, false);

                ans = "";
                // lockOwners entries are only logged, under a "DAV:" heading, and are never
                // returned.
                if (webdavResource.lockOwners.hasMoreElements()) {
                    logMessage("DAV: ", false);
                }
                for (Enumeration e = webdavResource.lockOwners; e.hasMoreElements();) {
                    String method = e.nextElement().toString();
                    ans += method;
                    if (e.hasMoreElements()) {
                        ans += ", ";
                    }
                }
                // No line is logged when there were no entries.
                if (!"".equals(ans)) {
                    logMessage(ans, false);
                }
            }
        } catch (Exception e) {
            handleError(e);
        }

        String allowed[] = new String[list.size()];
        list.toArray(allowed);
         
        return allowed; 
    }

    public final void setPermissions(String s, TableDataSource p)
            throws IOException, FtpException {
        // Always fails, but only after the connection check.
        ensureConnectionState(true);

        throw new FtpException("Operation not supported");
    }

    /**
     * Does nothing and never throws.
     */
    public final void setControlEncoding(String host)
            throws FtpException {
        // Not needed for WebDAV
    }

    /**
     * Every message goes to the logger at info. For the listener, isInfo true maps to info and
     * false to warn, so "Succeeded" lines reach the listener as warnings.
     */
    public final void logMessage(String message, boolean isInfo) {
        log.info(message);
        if (listener != null) {
            if(isInfo) {
                listener.info(message);
            } else {
                listener.warn(message);
            }
        }
    }

    /**
     * Warnings go to the logger at warn level and to the listener as errors.
     */
    public final void logWarning(String warning) {
        log.warn(warning);
        if (listener != null) {
            listener.error(warning);
        }
    }

    public final void deleteFile(String pathname) throws IOException, FtpException {
        ensureConnectionState(true);

        // Unlike removeDirectory, only one delete is tried, with the resolved path as it is.
        try {
            // Delete from remote machine
            String path = resolvePath(pathname);

            // ---------------------------------
            // WebDav

            logMessage("DELETE '" + path + "': ", true);

            if (!webdavResource.deleteResource(path)) {
                logWarning("Failed");
                throw new FtpException (webdavResource.statusMessage);
            }

            // -- end WebDAV ------------------
            logMessage("Succeeded", false);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    public final void downloadFile(final String localName, final String pathname)
            throws IOException, FtpException {
        ensureConnectionState(true);

        /* save the current transfer mode, which may be modified by autoDetect */
        TransferMode saveMode = transferMode;

        try {
            // The remote path is resolved, but autoDetectType sees the name as it was passed, and
            // the local name is used unchanged.
            String remotePath = resolvePath(pathname);
            String localPath = localName;

            // Autodetect the file type
            autoDetectType(pathname);

            logMessage("GET " + remotePath + ", Transfer Mode:" + transferMode.modeName(), true);

            // ---------------------------------
            // WebDav

            if (!webdavResource.getFile(remotePath, localPath, new ProgressMonitor(transferProgress), resume)) {
                logWarning("Failed");
                throw new FtpException(webdavResource.statusMessage);
            }

            // -- end WebDAV ------------------
            logMessage("Succeeded", false);
        } catch (Exception e) {
            handleError(e);
        } finally {
            /* restore the transfer mode that may have been modified by autoDetect */
            transferMode = saveMode;
            // As in uploadFile, resume and the transfer mode are reset after every download,
            // whatever the outcome.
            resume = false;
        }
    }

    private void autoDetectType(String pathname) {
        // Does nothing unless autoDetect is on. An extension in ExtensionSet.FIRST turns binary
        // into ASCII, and one in SECOND turns ASCII into binary. A name in neither set, or a mode
        // that already matches, leaves transferMode alone.
        if (autoDetect) {
            if (ExtensionSet.FIRST.containsExtension(pathname)
                    && transferMode.equals(TransferMode.binaryMode)) {
                transferMode = TransferMode.asciiMode;
                log.debug("Autodetect on - changed transfer type to ASCII");
            } else if (ExtensionSet.SECOND.containsExtension(pathname)
                    && transferMode.equals(TransferMode.asciiMode)) {
                transferMode = TransferMode.binaryMode;
                log.debug("Autodetect on - changed transfer type to binary");
            }
         }
    }

    public final void setLineSeparator(String separator) {
        // Only stored here; it reaches the resource on the next setTransferMode call.
        lineSeparator = separator;
    }

    public final TableDataSource getPermissions(String pathname) throws IOException, FtpException {
        // Throws without a connection check, unlike setPermissions.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
