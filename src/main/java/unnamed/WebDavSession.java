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
     * Set whether the session is keep alive.
     * @param keepAlive True to keep session alive, otherwise false.
     */
    public void setKeepAlive(boolean keepAlive);
    public void connect() throws IOException, FtpException;
    
    /**
     * Get the file size.
     */
    public long getFileSize(String remoteName) throws IOException, FtpException;
    public void setTimeout(int t) throws IOException,FtpException;
    public void setTransferMode(TransferMode mode) throws IOException,FtpException;
    public void disconnect() throws FtpException;
    
    /**
     * Sets the profile used for authentication.
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure. 
     */
    public void setAuthenticator(SiteProfile profile) throws IOException,FtpException;
    
    /**
     * Returns the profile used for authentication.
     */
    public SiteProfile getAuthenticator();
    
    /**
     * Returns the current state of the session.
     */
    public int getState();
    
    public void reset();
    public void uploadFile(FileEntry3 entry, String remoteName, boolean binary) throws IOException,FtpException;
    
    /**
     * Rename the file specified.
     * @param path The full path to the file.
     * @param name The new name for the file.
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure. 
     */
    public void rename(String path, String name) throws IOException, FtpException;
    /**
     * Also declares ParseException, unlike the other listing call.
     */
    public FileEntry[] listFiles(String pathName) throws IOException,FtpException, ParseException;
    public String[] listNames(String pathName, boolean files) throws IOException,FtpException;
    public boolean isConnected();
    
    /**
     * Make the specified directory.
     * @param dir The full path to the directory.
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure. 
     */
    public void makeDirectory(String dir) throws IOException, FtpException;
    /**
     * Takes resourceId first. setAttribute takes its two arguments in the opposite order, with
     * resourceId last.
     */
    public void setFileMode(String resourceId, String attribute) throws IOException, FtpException;
    public void removeDirectory(String remote) throws IOException,FtpException;
    public void setAttribute(String mode, String resourceId) throws IOException,FtpException;
    public void deleteFile(String remoteName) throws IOException,FtpException;
    
    /**
     * Get the absolute, remote, working directory.
     * @return The absolute, remote, working directory
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure. 
     */
    public String getWorkingDirectory() throws IOException, FtpException;
    public void goUp() throws IOException,FtpException;
    public void abort() throws IOException,FtpException;
    /**
     * Declares no exceptions, whereas changeDirectoryLocal declares FtpException.
     */
    public void setLocalDirectory(String dir);
    public void logout() throws IOException,FtpException;
    /**
     * Declares no exceptions, unlike disconnect and logout.
     */
    public void close();
    
    /**
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure.
     */
    public void refresh() throws IOException, FtpException;
    public void setStatusCallback(MessageSink status);
    /**
     * Takes a second session as well as this one, so both ends of the copy are sessions.
     */
    public void copyFile(String remotePath, WebDavSession session, String remoteName, boolean seekEnd, long bytesTransferred) throws IOException,FtpException;
    public String getFileInfo(String fileId) throws FtpException, IOException;
    public void setFileOptions(String fileId, TableDataSource props) throws IOException, FtpException;
    
    /**
     * Returns all the root directories
     * @return All the root directories
     * @throws IOException On I/O failure.
     * @throws FtpException On system failure. 
     */
    public String[] getRootDirectories() throws IOException, FtpException;
    public TableDataSource getFileOptions(String fileId) throws IOException, FtpException;
    public void changeDirectoryLocal(String localPath) throws FtpException;
    public boolean isLoggedIn();
}
