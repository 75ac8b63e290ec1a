package unnamed;

import java.io.IOException;
import java.text.ParseException;

/**
 * Server operations throw IOException on I/O failure and FtpException on other failures.
 */
public interface WebDavSession {
    
    public void addTimedListener(LockScope owner,long millis);
    
    public void addListener(LockScope owner);
    
    /**
     * Set whether the transfer type is chosen from the file name's extension (ASCII or binary).
     * @param autoDetect True to choose by extension, otherwise false.
     */
    public void setAutoDetectTransferType(boolean autoDetect);
    public void connect() throws IOException, FtpException;
    
    /**
     * Get the file size.
     */
    public long getFileSize(String remoteName) throws IOException, FtpException;
    public void setTimeout(int t) throws IOException,FtpException;
    public void setTransferMode(TransferMode mode) throws IOException,FtpException;
    /**
     * Asks the server whether the next transfer can resume; throws if it cannot.
     */
    public void enableResume() throws FtpException;
    
    /**
     * Sets the profile used for authentication.
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure. 
     */
    public void setConnectionSettings(SiteProfile profile) throws IOException,FtpException;
    
    /**
     * Returns the profile used for authentication.
     */
    public SiteProfile getConnectionSettings();
    
    /**
     * Returns the timeout in milliseconds.
     */
    public int getTimeout();
    
    /**
     * Cancels the transfer under way.
     */
    public void cancelTransfer();
    public void uploadFile(FileEntry3 entry, String remoteName, boolean append) throws IOException,FtpException;
    
    /**
     * Download the file specified.
     * @param localPath The local file to write.
     * @param remoteName The remote file to read.
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure. 
     */
    public void downloadFile(String localPath, String remoteName) throws IOException, FtpException;
    /**
     * Also declares ParseException, unlike the other listing call.
     */
    public FileEntry[] listFiles(String pathName) throws IOException,FtpException, ParseException;
    public String[] listNames(String pathName, boolean files) throws IOException,FtpException;
    /**
     * Whether the next transfer resumes.
     */
    public boolean isResuming();
    
    /**
     * Remove the specified directory.
     * @param dir The full path to the directory.
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure. 
     */
    public void removeDirectory(String dir) throws IOException, FtpException;
    /**
     * Renames (or moves) from the first path to the second.
     */
    public void renameFile(String from, String to) throws IOException, FtpException;
    public void deleteFile(String remote) throws IOException,FtpException;
    /**
     * Makes the directory, then gives it the permission when one is given (may be null).
     */
    public void createDirectory(String dir, String permission) throws IOException,FtpException;
    public void changeDirectory(String remoteName) throws IOException,FtpException;
    
    /**
     * Get the absolute, remote, working directory.
     * @return The absolute, remote, working directory
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure. 
     */
    public String getWorkingDirectory() throws IOException, FtpException;
    /**
     * Closes the connection (after logout).
     */
    public void disconnect() throws IOException,FtpException;
    /**
     * Keeps an idle connection open; changes nothing on the server.
     */
    public void sendKeepAlive() throws IOException,FtpException;
    /**
     * Sets the local line separator used for ASCII transfers. Declares no exceptions, whereas
     * setControlEncoding declares FtpException.
     */
    public void setLineSeparator(String eol);
    public void logout() throws IOException,FtpException;
    /**
     * Drops the resume request. Declares no exceptions, unlike disconnect and logout.
     */
    public void clearResume();
    
    /**
     * Drops the connection at once, connected or not.
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure.
     */
    public void resetSession() throws IOException, FtpException;
    public void setStatusCallback(MessageSink status);
    /**
     * Takes a second session as well as this one, so both ends of the copy are sessions.
     */
    public void copyFile(String remotePath, WebDavSession session, String remoteName, boolean seekEnd, long bytesTransferred) throws IOException,FtpException;
    /**
     * Sends a raw command and returns the server's reply.
     */
    public String executeCommand(String command) throws FtpException, IOException;
    public void setPermissions(String fileId, TableDataSource props) throws IOException, FtpException;
    
    /**
     * Returns the extensions the server announces (for FTP, the FEAT lines)
     * @return The server's extensions
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure. 
     */
    public String[] getServerExtensions() throws IOException, FtpException;
    public TableDataSource getPermissions(String fileId) throws IOException, FtpException;
    /**
     * Sets the character set of commands and replies; only before connecting.
     */
    public void setControlEncoding(String encoding) throws FtpException;
    public boolean isLoggedIn();
}
