/*
 * Wraps an SSH transport and an SFTP session behind the WebDavSession operations. Settings and
 * authenticators are collected while disconnected. connect then takes host and proxy settings from
 * the SiteProfile, authenticates, opens the SFTP session and copies the stored options onto it. A
 * non-null sftpSession is what counts as logged in, and checkConnectionState uses it to decide
 * which methods may run before or after that point. Uploads and downloads choose a per-call
 * transfer mode from the file name, restore the stored mode and clear the resume flag afterwards,
 * and share one TransferProgress for progress and cancellation.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SFTP implementation of the WebDavSession interface.
 */
public class SftpClient implements WebDavSession {
   private static Log LOG = LogFactory.getLog(SftpClient.class);
   /**
    * Passed to every upload and download and cancelled by cancelTransfer and logout. The listener
    * set by addListener or addTimedListener stays in place across transfers.
    */
   private TransferProgress transferMonitor = new TransferProgress();
   /**
    * disconnect and resetSession replace this with a new SshClient; connect, executeCommand and
    * setTimeout act on whichever instance is current.
    */
   private SshClient transport = new SshClient();
   /**
    * Port 22 is set in the constructor, but connect replaces the whole object with the
    * SiteProfile's proxy settings, so getHost and getPort report that profile's values once
    * connect has run.
    */
   private ProxySettings connectionSettings = new ProxySettings();
   /**
    * Non-null exactly while logged in; isLoggedIn, and through it checkConnectionState, read only
    * this field.
    */
   private SftpConnection sftpSession = null;
   /**
    * Its settings are handed to the transport during connect, so changes after connecting have no
    * effect on the open session.
    */
   public AbstractKey sshConfig = new AbstractKey();
   /**
    * connect refuses to start while this is null; the password and key methods set it.
    */
   private Operation authenticator = null;
   /**
    * Used by connect only when the first authenticator returns status 2; key authentication sets
    * it back to null.
    */
   private Operation alternateAuthenticator = null;
   /**
    * The stored choice. Uploads and downloads may switch it for one call through autoDetectType
    * and put it back in their finally blocks.
    */
   private TransferMode transferMode = TransferMode.binaryMode;
   private boolean autoDetectTransferType = true;
   /**
    * Handed to the session unchanged at connect; no method in this class changes it from -1.
    */
   private int permissionBits = -1;
   /**
    * Set by enableResume and cleared after each upload or download, whether or not it succeeds, so
    * it covers a single transfer.
    */
   private boolean resuming = false;
   /**
    * connect reads only the FLAG_PRESERVE_TIMES bit of this value.
    */
   private int connectFlags = 0;
   private String startDirectory;
   private String clientVersion;
   /**
    * Kept here as well as on the transport, so connect can pass it to the session even after the
    * transport has been replaced.
    */
   private long timeout = 60000; // 1 minute.
   public String label;
   /**
    * Passed as the first argument to openSftpClient during connect; setControlEncoding stores its
    * value here.
    */
   public String remoteHost = null;
   /**
    * Must be set, through setConnectionSettings, before connect runs, because connect calls
    * getProxy on it first.
    */
   public SiteProfile statusListener = null;
   /**
    * Optional. logMessage, logWarning and the cipher listener check it for null, and
    * setStatusCallback also copies it onto an open session.
    */
   private MessageSink outputSink = null;

   public SftpClient() {
      this.connectionSettings.defaultPort = 22;
   }

   /**
    * Only allowed while disconnected; the value is applied to the session when connect opens it.
    */
   public final void setStartDirectory(String newStartDirectory) throws FtpException {
      this.checkConnectionState(false);
      this.startDirectory = newStartDirectory;
   }

   /**
    * Sets up two authenticators from the same credentials: password first, then
    * keyboard-interactive answering the password prompt, which connect tries only if the first
    * returns 2.
    */
   public final void setPasswordAuthentication(String username, String password) throws FtpException {
      this.checkConnectionState(false);
      PasswordChangeOperation op;
      (op = new PasswordChangeOperation()).username = username;
      op.password = password;
      this.authenticator = op;
      KeyboardInteractiveOperation interactiveOperation;
      (interactiveOperation = new KeyboardInteractiveOperation()).username = username;
      PromptRule[] rules;
      (rules = new PromptRule[1])[0] = new PasswordPrompt(password);
      interactiveOperation.matcher = new PromptMatcher(rules);
      this.alternateAuthenticator = interactiveOperation;
   }

   /**
    * Opens the file and hands the stream to setKeyAuthentication. The finally block closes the
    * stream whether loading succeeds or throws, and exceptions pass through unchanged.
    */
   public final void setKeyFileAuthentication(String keyFile, String username, String passphrase) throws IOException, FtpException {
      FileInputStream stream = new FileInputStream(keyFile);

      try {
         this.setKeyAuthentication(stream, username, passphrase);
      } catch (IOException e) {
         IOException caught = e;
         throw e;
      } catch (FtpException ex) {
         FtpException caughtFtp = ex;
         throw ex;
      } finally {
         stream.close();
      }
   }

   /**
    * Makes key authentication the only method, because clearing alternateAuthenticator leaves
    * connect a single attempt. An encrypted key with no passphrase fails here rather than at
    * connect, and an unencrypted key is decrypted with a null passphrase.
    */
   public final void setKeyAuthentication(InputStream keyFileSource, String username, String passphrase) throws IOException, FtpException {
      this.checkConnectionState(false);
      this.alternateAuthenticator = null;
      KeyAuthOperation keyOperation;
      (keyOperation = new KeyAuthOperation()).username = username;
      KeyFile keyFile;
      if ((keyFile = KeyFile.load(keyFileSource)).isPassphraseProtected()) {
         if (passphrase == null) {
            throw new FtpException("The key-file, " + keyFile + ", is passphrase protected.  Please supply a passphrase.");
         }

         keyOperation.key = keyFile.decrypt(passphrase);
      } else {
         keyOperation.key = keyFile.decrypt((String)null);
      }

      this.authenticator = keyOperation;
   }

   /**
    * Checks the five catalogs in type order 0 to 4 and throws on the first empty one, so connect
    * fails before the transport connects.
    */
   private void verifySettings() throws FtpException {
      if (getAlgorithms(0).length == 0) {
         throw new FtpException("No cipher algorithms enabled.");
      } else if (getAlgorithms(1).length == 0) {
         throw new FtpException("No compression algorithms enabled.");
      } else if (getAlgorithms(2).length == 0) {
         throw new FtpException("No key-exchange algorithms enabled.");
      } else if (getAlgorithms(3).length == 0) {
         throw new FtpException("No key-pair algorithms enabled.");
      } else if (getAlgorithms(4).length == 0) {
         throw new FtpException("No MAC algorithms enabled.");
      }
      LOG.info("SFTPClient's settings varified.");
   }

   /**
    * Type codes are 0 cipher, 1 compression, 2 key exchange, 3 key pair and 4 MAC; any other value
    * throws FtpException. Each catalog name becomes an Algorithm through fromName, so a MAC
    * catalog of three names gives a three-element array, and a null name raises InternalError.
    */
   public static Algorithm[] getAlgorithms(int type) throws FtpException {
      List list;
      switch(type) {
      case 0:
         list = CipherCatalog.getNames();
         break;
      case 1:
         list = CompressionCatalog.getNames();
         break;
      case 2:
         list = KeyExchangeCatalog.getNames();
         break;
      case 3:
         list = KeyPairCatalog.getNames();
         break;
      case 4:
         list = MacCatalog.getNames();
         break;
      default:
         throw new FtpException("Invalid algorithm type " + type);
      }
      Algorithm[] algorithms = new Algorithm[list.size()];
      for(int index=0; index<list.size(); ++index) {
         String s;
         if ((s = (String)list.get(index)) == null) {
            throw new InternalError("Internal inconsistency getting algorithm " + s);
         }
         algorithms[index] = Algorithm.fromName(s);
      }
      return algorithms;
   }

   public final String getHost() {
      return this.connectionSettings.domain;
   }

   public final int getPort() {
      return this.connectionSettings.defaultPort;
   }

   /**
    * Narrowing cannot overflow, because setTimeout takes an int and the field starts at 60000.
    */
   public final int getTimeout() {
      return (int)this.timeout;
   }

   /**
    * A transport created later by disconnect or resetSession starts without this value, though
    * connect still passes it to the new session.
    */
   public final void setTimeout(int newTimeout) throws IOException, FtpException {
      this.timeout = newTimeout;
      this.transport.timeout = newTimeout;
   }

   public final void setAutoDetectTransferType(boolean autoDetectTransferType) {
      this.autoDetectTransferType = autoDetectTransferType;
   }

   /**
    * Stored as clientVersion. While it is null, the session gets the transport's getLineSeparator
    * value instead, both in setTransferMode and in connect.
    */
   public final void setLineSeparator(String clientVersion) {
      this.clientVersion = clientVersion;
   }

   /**
    * Takes effect immediately on an open session; otherwise connect applies it.
    */
   public final void setTransferMode(TransferMode newTransferMode) {
      this.transferMode = newTransferMode;
      if (this.sftpSession != null) {
         this.sftpSession.mode = this.transferMode.mode;
         this.sftpSession.clientVersion = this.clientVersion != null ? this.clientVersion : this.transport.getLineSeparator();
      }
   }

   /**
    * Checks only the stored mode at call time; the flag then applies to the next upload or
    * download alone.
    */
   public final void enableResume() throws FtpException {
      if(transferMode.equals(TransferMode.asciiMode))
         throw new FtpException("Resume only supported for BINARY transfers");
      this.resuming = true;
   }

   /**
    * Reaches whichever transfer is running, since every upload and download uses this monitor.
    */
   public final void cancelTransfer() {
      LOG.debug("cancel Transfer performed");
      this.transferMonitor.cancel();
   }

   /**
    * Order matters. It fetches the profile's proxy settings first, so statusListener must be
    * non-null. It then checks state, host and authenticator, verifies the algorithms, connects and
    * authenticates the transport, and opens the SFTP session only when authentication returns 4.
    */
   public final void connect() throws IOException, FtpException {
      this.connectionSettings = this.statusListener.getProxy();
      this.checkConnectionState(false);
      if (this.getHost() == null) {
         throw new FtpException("Remote host not set.");
      } else if (this.authenticator == null) {
         throw new FtpException("No user authenticator set.  Invoke one of the setAuthentication() methods before calling connect().");
      } else {
         this.verifySettings();
         this.logMessage("Opening SSH connection HOST:" + connectionSettings.domain + " PORT:" + connectionSettings.defaultPort, false);
         // Reports the negotiated cipher to the sink through the static accessor, checking for
         // null each time because the sink can be replaced.
         this.transport.setCipherListener(new CipherListener() {
            @Override
            public final void onCipherSelected(String cipher) {
               if (SftpClient.getOutputSink(SftpClient.this) != null) {
                  SftpClient.getOutputSink(SftpClient.this).debug("Encrypting session using cipher " + cipher);
               }
            }
         });
         this.transport.connect(this.connectionSettings, this.sshConfig.settings);
         int result;
         // Status 2 from the first authenticator triggers the fallback, if one is set; any other
         // status goes straight to the check below.
         if ((result = this.transport.authenticate(this.authenticator)) == 2 && this.alternateAuthenticator != null) {
            this.logWarning("Authentication failed - trying alternative method");
            result = this.transport.authenticate(this.alternateAuthenticator);
         }

         // Only status 4 counts as success; any other status is turned into a name by
         // TransferStatus.statusName for the exception message.
         if (result == 4) {
            this.logMessage("Authentication complete", false);
            int flags = 0;
            // Maps the client's FLAG_PRESERVE_TIMES bit to session flag 1: connectFlags 1 gives
            // flags 1, and connectFlags 0 gives 0.
            if ((this.connectFlags & SftpFlags.FLAG_PRESERVE_TIMES) != 0) {
               flags = 1;
            }

            // Assigning sftpSession makes isLoggedIn true. The assignments that follow apply the
            // values stored while disconnected: mode, line separator, permissions, start
            // directory, timeout and sink.
            this.sftpSession = this.transport.openSftpClient(this.remoteHost, flags);
            this.sftpSession.mode = this.transferMode.mode;
            this.sftpSession.clientVersion = this.clientVersion != null ? this.clientVersion : this.transport.getLineSeparator();
            this.sftpSession.permissionBits = this.permissionBits;
            this.sftpSession.setStartDirectory(this.startDirectory);
            this.sftpSession.setTimeout(this.timeout);
            this.sftpSession.outputSink = this.outputSink;
         } else {
            throw new FtpException("Could not authenticate SSH client: " + TransferStatus.statusName(result));
         }
      }
   }

   /**
    * With true, a session must be open; with false, none may be. Either mismatch throws
    * FtpException with a message saying which.
    */
   public final void checkConnectionState(boolean shouldBeConnected) throws FtpException {
      if (shouldBeConnected && !this.isLoggedIn()) {
         throw new FtpException("The SFTP client has not yet connected to the server.  The requested action cannot be performed until after a connection has been established.");
      } else if (!shouldBeConnected && this.isLoggedIn()) {
         throw new FtpException("The SFTP client has already been connected to the server.  The requested action must be performed before a connection is established.");
      }
   }

   public final boolean isLoggedIn() {
      if (this.sftpSession != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Both methods replace the monitor's single listener; addListener leaves the previous interval
    * in place.
    */
   public final void addTimedListener(LockScope monitor, long interval) {
      this.transferMonitor.listener = monitor;
      this.transferMonitor.interval = interval;
   }

   public final void addListener(LockScope newProgressMonitor) {
      this.transferMonitor.listener = newProgressMonitor;
   }

   public final long getFileSize(String remoteFile) throws IOException, FtpException {
      this.checkConnectionState(true);
      return this.sftpSession.stat(remoteFile).getOwner().longValue();
   }

   private static void requireRemoteFileName(String remoteFile) throws FtpException {
      if (remoteFile == null) {
         throw new FtpException("A remote filename must be supplied for this protocol (SFTP)");
      }
   }

   /**
    * Saves the stored mode, lets autoDetectType pick one from the remote name, and pushes it to
    * the session through setTransferMode, then restores only the field in finally. The session
    * keeps the detected mode until the next setTransferMode call or transfer.
    */
   public final void uploadFile(FileEntry3 localFile, String remoteFile, boolean append) throws IOException, FtpException {
      this.checkConnectionState(true);
      requireRemoteFileName(remoteFile);
      TransferMode previousMode = this.transferMode;
      this.autoDetectType(remoteFile);
      this.setTransferMode(this.transferMode);
      this.logMessage("PUT to " + remoteFile + ", MODE:" + this.transferMode.modeName(), true);

      try {
         // The local data comes from localFile.openInput; the append flag and the one-shot resume
         // flag are passed through.
         this.sftpSession.upload(localFile.openInput(), remoteFile, this.transferMonitor, append, this.resuming);
         this.logMessage("Put complete", false);
      } catch (IOException e) {
         IOException failure = e;
         // A message starting with this text triggers disconnect and a fresh connect, and the
         // original exception is still rethrown. If reconnecting throws, that exception propagates
         // instead, and the finally block still runs.
         if (e.getMessage() != null && e.getMessage().startsWith("The connection has been closed")) {
            this.disconnect();
            this.connect();
         }

         throw failure;
      } finally {
         this.transferMode = previousMode;
         this.resuming = false;
      }

   }

   /**
    * When the local path is a directory, the remote name is appended, so /tmp and a.txt give
    * /tmp/a.txt on a system whose separator is a slash. Mode handling and reconnect follow the
    * same pattern as uploadFile.
    */
   public final void downloadFile(String downloadFile, String remoteFile) throws IOException, FtpException {
      this.checkConnectionState(true);
      File file;
      if ((file = new File(downloadFile)).isDirectory()) {
         downloadFile = downloadFile + File.separator + remoteFile;
         LOG.debug("Setting local path to " + downloadFile);
      }

      TransferMode previousMode = this.transferMode;
      this.autoDetectType(remoteFile);
      this.setTransferMode(this.transferMode);
      this.logMessage("GET " + remoteFile + ", MODE:" + this.transferMode.modeName(), true);

      try {
         this.sftpSession.download(remoteFile, downloadFile, this.transferMonitor, this.resuming);
         this.logMessage("Get complete", false);
      } catch (IOException e) {
         IOException failure = e;
         if (e.getMessage() != null && e.getMessage().startsWith("The connection has been closed")) {
            this.disconnect();
            this.connect();
         }

         throw failure;
      } finally {
         this.transferMode = previousMode;
         this.resuming = false;
      }

   }

   /**
    * Skips the . and .. entries. It maps regular file, directory and symlink to types 1, 2 and 3,
    * with 0 for anything else, and asks the server for the target of each symlink.
    */
   public final FileEntry[] listFiles(String directory) throws IOException, FtpException, ParseException {
      this.checkConnectionState(true);
      List list = this.fetchEntries(directory);
      List entries = new ArrayList();
      for(int i=0; i<list.size(); ++i) {
         DirectoryEntry y;
         String name;
         if (!(name = (y = (DirectoryEntry)list.get(i)).fileName).equals(".") && !name.equals("..")) {
            FileAttributes attrs = y.getAttrs();
            // mtime is in seconds; for example, 1000 becomes 1,000,000 ms.
            Date date = new Date(attrs.getMtime().longValue() * 1000L);
            int type = 0;
            if (attrs.isRegularFile()) {
               type = 1;
            } else if (attrs.isDirectory()) {
               type = 2;
            } else if (attrs.isSymlink()) {
               type = 3;
            }

            FileEntry entry = FileEntry.create(1, (short)type, y.formatLine(), y.fullPath, attrs.getOwner().longValue(), date);
            attrs.getOwner().toString();
            entry.description = attrs.getGid().toString();
            if (type == 3) {
               entry.rawPath = this.sftpSession.readLink(entry.getPath());
            }

            entry.name = attrs.getMode();
            entries.add(entry);
         }
      }

      FileEntry[] files = new FileEntry[entries.size()];
      entries.toArray(files);
      return files;
   }

   /**
    * Unlike listFiles, keeps the . and .. entries. includeDetail chooses the formatted line over
    * the bare name.
    */
   public final String[] listNames(String dirPath, boolean includeDetail) throws IOException, FtpException {
      this.checkConnectionState(true);
      List list;
      String[] names = new String[(list = this.fetchEntries(dirPath)).size()];
      for(int i=0; i<list.size(); ++i) {
         DirectoryEntry y = (DirectoryEntry)list.get(i);
         if (includeDetail) {
            names[i] = y.formatLine();
         } else {
            names[i] = y.fileName;
         }
      }
      return names;
   }

   /**
    * A directory returns its listing. Any other path gives a single entry whose path is
    * resolvePath("") plus a slash plus the path, so /home/u and a.txt would give /home/u/a.txt.
    */
   private List fetchEntries(String path) throws IOException, FtpException {
      List list = new ArrayList();
      FileAttributes attrs;
      if ((attrs = this.sftpSession.stat(path)).isDirectory()) {
         list = this.sftpSession.listDirectory(path);
      } else {
         String base = this.sftpSession.resolvePath("");
         list.add(new DirectoryEntry(base + "/" + path, attrs));
      }
      return list;
   }

   /**
    * The permission string is parsed by ChannelHandler and applied only when it is non-null, after
    * the directory exists.
    */
   public final void createDirectory(String remotePath, String permission) throws IOException, FtpException {
      this.checkConnectionState(true);
      this.sftpSession.directoryOperation(remotePath);
      if (permission != null) {
         this.sftpSession.chmod(new ChannelHandler(permission).getMode(), remotePath);
      }
   }

   public final void changeDirectory(String remotePath) throws IOException, FtpException {
      this.checkConnectionState(true);
      this.sftpSession.cd(remotePath);
   }

   /**
    * The site's character set names the files: it is handed to the SFTP session as remoteHost.
    */
   public final void setControlEncoding(String encoding) throws FtpException {
      this.checkConnectionState(false);
      this.remoteHost = encoding;
   }

   public final void renameFile(String oldPath, String newPath) throws IOException, FtpException {
      this.checkConnectionState(true);
      this.sftpSession.rename(oldPath, newPath);
   }

   /**
    * Removes only an empty directory. It rejects a path that is not a directory, and a listing
    * with any entry other than . and .., before asking for removal.
    */
   public final void removeDirectory(String remotePath) throws IOException, FtpException {
      this.checkConnectionState(true);
      FileAttributes attrs;
      if (!(attrs = this.sftpSession.stat(remotePath)).isDirectory()) {
         throw new FtpException(remotePath + " is not a directory.");
      }
      List list = this.sftpSession.listDirectory(remotePath);
      for(int i=0; i<list.size(); ++i) {
         DirectoryEntry y;
         if (!(y = (DirectoryEntry)list.get(i)).fileName.equals(".") && !y.fileName.equals("..")) {
            throw new FtpException("Directory " + remotePath + " is not empty");
         }
      }
      this.sftpSession.removeDirectory(remotePath);
   }

   public final void removeSymlink(String remotePath, String symlinkDelimeter) throws IOException, FtpException {
      this.checkConnectionState(true);
      this.sftpSession.removeLink(remotePath);
   }

   public final void deleteFile(String remotePath) throws IOException, FtpException {
      this.checkConnectionState(true);
      this.sftpSession.remove(remotePath);
   }

   public final String getWorkingDirectory() throws IOException, FtpException {
      this.checkConnectionState(true);
      return this.sftpSession.pwd();
   }

   /**
    * Writes only the debug entry; sendKeepAlive calls it.
    */
   public static void keepAlive2() throws IOException, FtpException {
      LOG.debug("keepAlive() called - sending ignore");
   }

   /**
    * Throws if not connected. A fresh transport is created so a later connect starts clean.
    */
   public final void disconnect() throws IOException, FtpException {
      this.checkConnectionState(true);
      this.sftpSession.close();
      this.sftpSession = null;
      this.transport.disconnect();
      this.transport = new SshClient();
   }

   /**
    * Unlike disconnect, it needs no open session and does not call close on the SFTP session; it
    * shuts down the transport, then drops the session and creates a new transport.
    */
   public final void resetSession() throws IOException, FtpException {
      this.transport.disconnect();
      this.sftpSession = null;
      this.transport = new SshClient();
   }

   /**
    * Switches only between the two modes: binary becomes ASCII for names in ExtensionSet.FIRST,
    * and ASCII becomes binary for names in SECOND. A name in neither set, or a mode that already
    * matches, is left unchanged.
    */
   private void autoDetectType(String remoteFile) {
      if (this.autoDetectTransferType) {
         if (ExtensionSet.FIRST.containsExtension(remoteFile) && this.transferMode.equals(TransferMode.binaryMode)) {
            this.transferMode = TransferMode.asciiMode;
            LOG.debug("Autodetect on - changed transfer type to ASCII");
         } else if (ExtensionSet.SECOND.containsExtension(remoteFile) && this.transferMode.equals(TransferMode.asciiMode)) {
            this.transferMode = TransferMode.binaryMode;
            LOG.debug("Autodetect on - changed transfer type to binary");
         }
      }

   }

   /**
    * Produces a value such as [SFTP,host,22,site], printing null for an unset host or label.
    */
   @Override
   public String toString() {
      StringBuffer buffer;
      (buffer = new StringBuffer("[")).append("SFTP").append(",").append(this.getHost()).append(",").append(this.getPort()).append(",").append(this.label).append("]");
      return buffer.toString();
   }

   public final void setConnectionSettings(SiteProfile newStatusListener) throws IOException, FtpException {
      this.statusListener = newStatusListener;
   }

   public final SiteProfile getConnectionSettings() {
      return this.statusListener;
   }

   public final void sendKeepAlive() throws IOException, FtpException {
      keepAlive2();
   }

   /**
    * Also updates an open session, so its messages go to the new sink.
    */
   public final void setStatusCallback(MessageSink newOutputSink) {
      this.outputSink = newOutputSink;
      if (this.sftpSession != null) {
         this.sftpSession.outputSink = this.outputSink;
      }
   }

   /**
    * Cancels any running transfer before disconnecting; like disconnect, it throws when no session
    * is open.
    */
   public final void logout() throws IOException, FtpException {
      if (this.transferMonitor != null) {
         this.transferMonitor.cancel();
      }
      this.disconnect();
   }

   /**
    * Runs one command on a new session channel from the transport and requires a non-null sink,
    * which also receives the command text. It returns "Succeeded" when execute reports true and
    * null otherwise. Both readers are closed in finally, and errors from close are ignored.
    */
   public final String executeCommand(String command) throws FtpException, IOException {
      this.checkConnectionState(true);
      Channel channel = this.transport.openSession();
      BufferedReader stdoutReader = null;
      BufferedReader stderrReader = null;

      try {
         ChannelInputStream stdoutStream = new ChannelInputStream(channel.stdout);
         ChannelInputStream stderrStream = new ChannelInputStream(channel.stderr);
         stdoutReader = new BufferedReader(new InputStreamReader(stdoutStream));
         stderrReader = new BufferedReader(new InputStreamReader(stderrStream));
         this.outputSink.info(command);
         if (channel.execute(command)) {
            String result = "Succeeded";

            String line;
            // stdout is drained completely, each line to the sink at warn level, before any stderr
            // line is read.
            while((line = stdoutReader.readLine()) != null) {
               this.outputSink.warn(line);
            }

            String errorLine;
            while((errorLine = stderrReader.readLine()) != null) {
               this.outputSink.error(errorLine);
            }

            this.outputSink.debug("Finished execute command: " + command);
            return result;
         }

         this.outputSink.error("Failed to execute command");
         String result = null;
         return result;
      } finally {
         if (stdoutReader != null) {
            try {
               stdoutReader.close();
            } catch (Exception e) {
            }
         }

         if (stderrReader != null) {
            try {
               stderrReader.close();
            } catch (Exception e) {
            }
         }

      }
   }

   /**
    * SFTP offers no server-side copy here, so this always throws.
    */
   public final void copyFile(String webDavURL, WebDavSession application, String destFile, boolean overwrite, long size) throws IOException, FtpException {
      throw new FtpException("Function not available");
   }

   public final boolean isResuming() {
      return this.resuming;
   }

   public final void clearResume() {
      this.resuming = false;
   }

   /**
    * Returns null rather than an empty array.
    */
   public final String[] getServerExtensions() throws IOException, FtpException {
      return null;
   }

   /**
    * props must be a ChannelHandler, or the cast throws ClassCastException. A
    * NumberFormatException from reading the mode becomes an FtpException with the octal hint.
    */
   public final void setPermissions(String id, TableDataSource props) throws IOException, FtpException {
      this.checkConnectionState(true);

      try {
         ChannelHandler handler = (ChannelHandler)props;
         this.sftpSession.chmod(handler.getMode(), id);
      } catch (NumberFormatException e) {
         throw new FtpException("Permission must be digit octal number e.g. 0022");
      }
   }

   /**
    * Always logs at info. The sink receives the message at info level when the flag is true and at
    * warn level otherwise.
    */
   public final void logMessage(String message, boolean xml) {
      LOG.info(message);
      if (this.outputSink != null) {
         if (xml) {
            this.outputSink.info(message);
         } else {
            this.outputSink.warn(message);
         }
      }

   }

   /**
    * The sink receives warnings at error level.
    */
   public final void logWarning(String message) {
      LOG.warn(message);
      if (this.outputSink != null) {
         this.outputSink.error(message);
      }

   }

   /**
    * Wraps the stat mode in the same ChannelHandler type that setPermissions and createDirectory
    * use.
    */
   public final ChannelHandler getPermissions(String remotePath) throws IOException, FtpException {
      this.checkConnectionState(true);
      ChannelHandler handler;
      return handler = new ChannelHandler(this.sftpSession.stat(remotePath).getMode());
   }

   /**
    * Static accessor used by the cipher listener that connect installs.
    */
   public static MessageSink getOutputSink(SftpClient client) {
      return client.outputSink;
   }
}
