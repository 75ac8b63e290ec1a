/*
 * Presents Amazon S3, plus CloudFront distribution management, as a file-transfer session behind
 * the WebDavSession interface. Paths have the form /bucket/key; getBucketName and getKeyName split
 * them, and a folder is an empty object whose key ends in /. setConnectionSettings must come
 * before connect. connect builds the S3 service, and every remote method then requires it:
 * isLoggedIn only checks that it exists, and disconnect clears it. Relative paths are resolved
 * against currentPath, and buckets are looked up first among the profile's virtual buckets, then
 * in bucketCache, then by a fresh listing. Most failures are reported to the status listener and
 * rethrown as FtpException through handleException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public class S3FileProtocol implements WebDavSession {
	public static Log log = LogFactory.getLog(S3FileProtocol.class);
	
	
	/**
	 * Labels for the create-folder dialog. promptCreateFolder switches on the index of the chosen
	 * label, so the order Yes, Yes to All, No, No to All must stay as it is, and index 1 is the
	 * preselected button.
	 */
	public static final String[] answerOptions = new String[] {
			StringUtil.tran("Yes"), StringUtil.tran("Yes to All"), StringUtil.tran("No"),
			StringUtil.tran("No to All")
	};
	
	/** an optional status listener to pass information to */
	private MessageSink statusListener = null;
	
	/** the timeout on data connections, ms */
	private int timeout = 60 * 1000;
	/** the TransferListener to pass progress updates to */
	private TransferProgress progressMonitor = new TransferProgress();
	/** the line ending to convert from in ASCII downloads */
	private String lineEnding = Byte.toString((byte) '\n');
	/** whether we are using ASCII or Binary transfer mode */
	private TransferMode transferMode = TransferMode.binaryMode;
	/** whether we are attempting to resume file transfers */
	private boolean resume;
	/** the SiteProfile used to create the current connection */
	public SiteProfile connectionSettings = null;
	/** the current working directory */
	private String currentPath = null;

	/** Amazon S3 specified attributes */
	private S3Service s3Service = null;
	/**
	 * Holds the buckets from the last listAllBuckets call. Every refill clears and reloads it
	 * inside synchronized(this), and listBuckets reads it under the same lock, so no reader sees a
	 * half-filled list.
	 */
	private List bucketCache = new ArrayList();
	/**
	 * Created lazily by getCloudFrontService on first use and then reused for the rest of the
	 * session.
	 */
	private CloudFrontService cloudFrontService;
	
	/**
	 * The connected state is defined by isLoggedIn, which only checks whether s3Service is set.
	 */
	public final void checkConnectionState(boolean shouldBeConnected)
			throws FtpException {
		// Both directions are checked. connect requires that no service exists yet, while every
		// remote operation requires one; disconnect returns the session to the unconnected state
		// by setting the service to null.
		if (shouldBeConnected && !isLoggedIn())
			throw new FtpException(
					"The requested action cannot be performed until after a connection has been established.");
		else if (!shouldBeConnected && isLoggedIn())
			throw new FtpException(
					"The requested action must be performed before a connection is established.");
	}

	public final int getTimeout() {
		return timeout;
	}

	public final void setTimeout(int timeout) throws IOException,
			FtpException {
		this.timeout = timeout;
	}

	public final void addTimedListener(
			LockScope listener, long size) {
		// Both listener methods change the one TransferProgress that uploads, downloads and the
		// listing loop all share, so a listener set here receives progress for every later
		// transfer. addTimedListener also takes its reporting interval from size.
		progressMonitor.listener = listener;
		progressMonitor.interval = size;
	}
	
	public final void addListener(LockScope listener){
		progressMonitor.listener = listener;
	}
	
	public final void setAutoDetectTransferType(boolean flag) {

	}

	/** Requests are independent of each other: there is no connection to keep open. */
	public final void sendKeepAlive() {
	}

	public final void connect() throws IOException, FtpException {
		// No service may exist yet, so calling connect twice without a disconnect in between
		// throws FtpException here.
		this.checkConnectionState(false);
		
		// Credentials and proxy come from the site profile. If setConnectionSettings has not been
		// called first, connectionSettings is still null at this point.
		String accessKey = this.connectionSettings.getNameOrEmpty();
		String secretKey = this.connectionSettings.getSecret();
		AWSCredentials awsCredentials = new AWSCredentials(accessKey, secretKey);

		ClientConfiguration config = new ClientConfiguration();
		config.proxy = connectionSettings.getProxy();
		
		try {
			// s3Service is assigned before changeDirectory runs because changeDirectory, through
			// checkConnectionState, needs isLoggedIn to be true. The profile and listener are
			// handed to the service so that its own requests report to the same sink.
			this.s3Service = new RestS3Service(awsCredentials, null, null, 
					ProtocolResolver.resolve(ProtocolType.HTTPS), config);
			this.s3Service.settings = this.connectionSettings;
			this.s3Service.statusListener = this.statusListener;
			// A profile protocol value of 8 clears the service's https flag; any other value sets
			// it.
			if (this.connectionSettings.protocol == 8){
				this.s3Service.https = false;
			} else {
				this.s3Service.https = true;
			}
			// Every session starts at the root, where listings show buckets. This call also sets
			// currentPath, which relative paths are resolved against from then on.
			this.changeDirectory("/");
		} catch (S3Exception e) {
			throw new FtpException(e.getMessage());
		}
	}

	public final long getFileSize(String path) throws IOException,
			FtpException {
		// resolvePath turns a relative path into an absolute one and throws when the session is
		// not connected. That is the only connection check this method gets.
		path = resolvePath(path);
		try {
			this.logStatus("GET SIZE for " + path, true);
			String key = getKeyName(path);
			// A path that names only a bucket, such as /b or /b/, has no key and is rejected
			// before any request is sent.
			if (key == null) {
				throw new FtpException("This is not a file");
			}			
			S3Bucket bucket = this.findBucket(path);
			if (bucket == null) {
				throw new FtpException("Bucket not found");
			}
			S3Object fileDetails = this.s3Service.getObjectDetails(bucket, key);
			this.logStatus("Succeeded", false);
			// The size comes from a metadata request alone; none of the object's content is
			// downloaded.
			return fileDetails.getContentLength();
		} catch (S3Exception e) {
			throw new FtpException(e.getMessage());
		}
	}

	public final void setTransferMode(TransferMode transferMode)
			throws IOException, FtpException {
		this.transferMode = transferMode;
	}

	public final void setConnectionSettings(
			SiteProfile connectionSettings) throws IOException, FtpException {
		this.connectionSettings = connectionSettings;
	}

	public final SiteProfile getConnectionSettings(){
		return this.connectionSettings;
	}
	
	public final void enableResume() throws FtpException {
		// The check uses the mode in force when this is called. The flag itself is cleared in the
		// finally block of every upload and download, so it must be enabled again before each
		// resumed transfer.
		if (this.transferMode.equals(TransferMode.asciiMode)) {
			throw new FtpException(
					"Resume only supported for BINARY transfers");
		}

		this.resume = true;
	}
	
	public final void cancelTransfer() {
		log.debug("cancel Transfer performed");
		
		// Sets the canceled state of the shared monitor. The copy loops check it after each read,
		// and listFiles checks it between result pages.
		this.progressMonitor.cancel();
	}
	
	public final void uploadFile(FileEntry3 file, String path,
			boolean asynchronous) throws IOException, FtpException {

		this.checkConnectionState(true);
		
		// save the current transfer mode
		TransferMode savedTransferMode = this.transferMode;				

		try {
			path = this.resolvePath(path);
			// The upload always runs in binary mode. The caller's mode is put back in the finally
			// block whether the upload succeeds or fails.
			this.resetTransferMode();
			this.logStatus("PUT  to "+ path 
					+ ", Transfer Mode:"+ this.transferMode.modeName() + " "
					+ (this.connectionSettings.preserveTimes ? "GZip Compressed" : ""), true);
			
			// Resolving a path that is already absolute and normalized returns it unchanged.
			path = resolvePath(path);
			S3Bucket bucket = this.findBucket(path);
			if (bucket == null) {
				throw new FtpException("Bucket is not found");
			}
			
			// For /b/dir/file.txt the key is dir/file.txt; /b or /b/ gives null and stops the
			// upload here.
			String key = getKeyName(path);
			if (key == null) {
				throw new FtpException("Key is not found");
			}		
						
			if (this.progressMonitor != null){
				this.progressMonitor.start();
			}
			
			// Upload the file
			this.s3Service.progressMonitor = this.progressMonitor;
			
			// The service receives the same monitor just before this call so that its writes
			// report progress. preserveTimes is passed on to the factory and also decides whether
			// the log line above says GZip Compressed.
			S3Object uploadObject = S3TransferFactory.open(key, file, false, null,
					this.connectionSettings.preserveTimes, 
					this.progressMonitor);
			
			// When the profile's useProxyAuth flag is set, the object is stored with the
			// REDUCED_REDUNDANCY storage class. createDirectory and copyFile apply the same rule.
			if (this.connectionSettings.useProxyAuth) {
				uploadObject.setStorageClass("REDUCED_REDUNDANCY");
			}

			this.s3Service.putObject(bucket, uploadObject);
			
			if (this.progressMonitor != null){
				this.progressMonitor.finish();
			}
			
			this.logStatus("Succeeded", false);
		} catch (Exception e) {
			// Every failure, including the FtpExceptions thrown above, goes through
			// handleException, which reports it and rethrows. An FtpException comes back as a new
			// FtpException with the same message and is reported as a Fatal Error.
			this.handleException(e);
		} finally {
			// restore the transferMode
			this.transferMode = savedTransferMode;

			// clear resume flag
			this.resume = false;
		}
	}

	public final void downloadFile(String destination, String path)
			throws IOException, FtpException {

		this.checkConnectionState(true);

		TransferMode savedTransferMode = this.transferMode;
		OutputStream out = null;
		InputStream in = null;

		try {
			path = this.resolvePath(path);
			String destFile = destination;
			
			// Get the containing S3Bucket
			S3Bucket bucket = this.findBucket(path);
			if (bucket == null) {
				throw new FtpException("Bucket is not found");
			}
			
			String key = getKeyName(path);
			// A key ending in / is a folder placeholder and cannot be downloaded as a file.
			if (key == null 
					|| key.endsWith("/")) {
				throw new FtpException("Key is not found");
			}
						
			this.resetTransferMode();			
			
			// This metadata request throws FtpException when the object is missing, before any
			// local file is created or opened.
			S3Object download = this.getObjectDetails(path);
			
			File localFile = new File(destFile);			
			// The file is created so that length() below reports its real size. For a new file
			// that size is 0, so resuming onto a new file starts at byte 0.
			if (!localFile.exists()){
				localFile.createNewFile();
			}
			
			// Example: with resume enabled and 4096 bytes already on disk, the GET below starts at
			// offset 4096 and the writer appends, so the file continues where it stopped. Without
			// resume the GET starts at 0 and the writer does not append.
			long startAt = this.resume ? localFile.length() : 0; 
			
			ObjectFileWriter transferWriter = S3TransferFactory.open(
					download, new File(destFile), true, false, null);
			transferWriter.append = this.resume;
			
			out = transferWriter.openStream();
			this.logStatus("GET " + path 
					+ ", Transfer Mode:"+ this.transferMode.modeName()+ " "
					+ (transferWriter.gzipped ?"GZip Uncompress" : ""), true);
			
			download = null;			
			// Download the file.
			download = s3Service.getObject(
					bucket,
					key,
					null, null, null,
					null, new Long(startAt), null);
			
			in = download.getDataInputStream();
			
			if (this.progressMonitor != null){
				download.getContentLength();
				this.progressMonitor.begin();
			}
			
			// Gzipped content is always copied byte for byte, because rewriting line endings
			// inside a compressed stream would damage it. Only plain ASCII downloads go through
			// copyAsciiStream.
			if (this.transferMode == TransferMode.asciiMode) {
				if (transferWriter.gzipped) {
					copyBinaryStream(in, out, this.progressMonitor);
				} else {
					copyAsciiStream(in, out, lineEnding.getBytes(),
							TransferConstants.LINE_ENDING_BYTES,
							this.progressMonitor);
				}
			} else {
				copyBinaryStream(in, out, this.progressMonitor);
			}
			out.close();
			
			if (this.progressMonitor != null){
				this.progressMonitor.finish();
			}
			
			this.logStatus("Succeeded", false);
		} catch (S3Exception e) {
			// Both catch branches hand off to handleException, which always rethrows.
			this.handleException(e);
		} catch (Exception e) {
			this.handleException(e);
		} finally {
			// restore the transferMode
			this.transferMode = savedTransferMode;
			this.resume = false;
			// The streams are closed here as well, so a failure in the middle of a copy does not
			// leave the local file open.
			StreamUtils.closeStream(in);
			StreamUtils.closeStream(out);
		}
	}

	private void resetTransferMode() {
		// Both transfer methods call this before they start, and each restores the saved mode in
		// its finally block.
		this.transferMode = TransferMode.binaryMode;
	}

	public final FileEntry[] listFiles(String path)
			throws IOException, FtpException, ParseException {
		this.checkConnectionState(true);

		List objs = null;
		List prefixes = null;

		try {
			path = this.resolvePath(path);	
			
			this.logStatus("LIST " + path, true);
			// findBucket returns null for the root path, so at the root this method lists buckets
			// instead of objects.
			S3Bucket bucket = this.findBucket(path);
			// Root folder, listing all buckets
			if (bucket == null) {
				S3Bucket[] buckets = this.s3Service.listAllBuckets();	
				// The fresh list replaces the cache under the same lock that listBuckets reads it
				// with.
				synchronized (this) {
					this.bucketCache.clear();
					for (int i = 0; i < buckets.length; i++) {
						this.bucketCache.add(buckets[i]);
					}
				}							
							
				objs = new ArrayList(buckets.length);
				S3Bucket obj;
				String entryPath;
				Date lastModified = null;
								
				FileEntry file;
				// Build FileEntries
				for (int i = 0; i < buckets.length; i++) {
					obj = buckets[i];
					entryPath = obj.name;
					lastModified = obj.getCreationDate();
					// System Bucket or Virtual Bucket
					file = FileEntry.create(3,
							(short) 2,
							obj.toString(), entryPath,
							0, lastModified);						
					if (obj.getOwner() != null) {
						file.description = obj.getOwner().name;
					}
					objs.add(file);		
				}
				// Add virtual bucket
				Enumeration enumeration = this.connectionSettings.loadSettings().keys();
				while(enumeration.hasMoreElements()){
					String bucketName = (String)enumeration.nextElement();
					if (this.s3Service.bucketExists(bucketName)){
						S3Bucket bucketObj = (S3Bucket)this.connectionSettings.loadSettings().get(bucketName);						
						entryPath = bucketObj.name;
						lastModified = bucketObj.getCreationDate();
						// System Bucket or Virtual Bucket
						file = FileEntry.create(3,
								(short) 2,
								bucketObj.toString(), entryPath,
								0, lastModified);						
						if (bucketObj.getOwner() != null) {
							file.description = bucketObj.getOwner().name;
						}
						objs.add(file);						
					}					
				}
			} else{
				// Inside a bucket, the key becomes a listing prefix that ends in /. For /b/docs
				// the prefix is docs/; for /b or /b/ it is empty, and the bucket's top level is
				// listed.
				String prefix = getKeyName(path);	
				// Root folder of a bucket
				if (prefix == null) {
					prefix = ""; // Top-level, no prefix
				} else {
					if (!prefix.endsWith("/")) {
						prefix = prefix + "/";
					}
				}
				// List all objects in current "path"
				String priorLastKey = null;
				objs = new ArrayList();
				prefixes = new ArrayList();
				ListResult result;
				// Results come in pages of up to 1000 keys, with / as the delimiter. Each page's
				// nextMarker becomes priorLastKey for the next request. The loop stops when there
				// is no marker or the shared monitor has been canceled; after a cancel, the
				// entries gathered so far are still returned.
				do {
					result = 
						this.s3Service.listObjects(bucket.name, 
								prefix, "/", 1000L, priorLastKey);				
					S3Object[] files = result.objects;
					
					String entryPath = "";
					Date lastModified = null;
					
					FileEntry file;
					// Build FileEntries
					for (int i = 0; i < files.length; i++) {						
						S3Object obj = files[i];
						String key = obj.key;
						// The folder's own placeholder object has a key equal to the prefix, so it
						// is skipped rather than shown as a child of itself.
						if (key.equals(prefix)){
							continue;
						}

						// Entries carry absolute paths, for example /b/docs/a.txt for key
						// docs/a.txt.
						entryPath = "/" + bucket.name + "/" + key;
						lastModified = obj.getLastModifiedDate();

						file = FileEntry.create(
								3,
								(short) 1, obj.toString(),
								entryPath, obj.getContentLength(),
								lastModified);				
						objs.add(file);
					}

					// Build directory entries from common prefixes
					String[] directories = result.commonPrefixes;
					FileEntry entry;					

					// Common prefixes are the subfolders. docs/sub/ becomes the entry /b/docs/sub,
					// without its trailing slash, and uses the same kind value as bucket entries.
					// A bare / prefix is logged and left out.
					for (int i = 0; i < directories.length; i++) {	
						if (directories[i].equals("/")){
							log.warn("Skipping prefix " + directories[i]);
							continue;
						}											
						String name = directories[i];
						// Remove trailing prefix's '/'
						if (name.endsWith("/")) {
							name = name.substring(0, name.length() - 1);
						}							
						entryPath = "/" + bucket.name + "/" + name;
						entry = FileEntry.create(
								3, (short) 2,
								entryPath, entryPath,
								0, null);
						prefixes.add(entry);
					}
					
					// Continue while more objects are listed and not canceled
				} while ((priorLastKey = result.nextMarker) != null
						&& !this.progressMonitor.canceled);
			}
		} catch (S3Exception e) {
			throw new FtpException(e.getMessage());
		}
		
		// Add directory entries to beginning of list
		if (prefixes != null) {
			// Folders are placed ahead of files. A bucket listing has no prefix list, so it keeps
			// its order.
			objs.addAll(0, prefixes);
		}
		
		// Convert ArrayList to array
		FileEntry[] fileArray = new FileEntry[objs.size()];
		objs.toArray(fileArray);
		this.logStatus("Succeeded", false);
		return fileArray;
	}

	public final String[] listNames(String path, boolean detailedInfo)
			throws IOException, FtpException {
		this.checkConnectionState(true);
		
		try {
			path = this.resolvePath(path);	
			
			this.logStatus("LIST " + path, true);
			S3Bucket bucket = this.findBucket(path);
			// Root folder, listing all buckets
			if (bucket == null) {
				S3Bucket[] buckets = this.s3Service.listAllBuckets();
				
				String[] fileNames = new String[buckets.length];
				for (int i = 0; i < fileNames.length; i++) {
					fileNames[i] = buckets[i].name;
				}
				
				this.logStatus("Succeeded", false);
				return fileNames;
			} else{
				// Unlike listFiles, the bucket root is listed with a null prefix rather than an
				// empty one, and only names are built.
				String prefix = this.getKeyName(path);				
				if (prefix != null && !prefix.endsWith("/")) {
					prefix = prefix + "/";
				}

				// List all objects in current "path"				
				S3Object[] files = 
					this.s3Service.listObjectNames(bucket, prefix, "/");
		
				String[] fileNames = new String[files.length];
				for (int i = 0; i < fileNames.length; i++) {
					// Each name is the full key, including the folder prefix, not just its last
					// segment.
					fileNames[i] = files[i].key;
				}
						
				this.logStatus("Succeeded", false);
				return fileNames;
			}
		} catch (S3Exception e) {
			throw new FtpException(e.getMessage());
		}
	}

	public final S3Object getObjectDetails(String path)
			throws IOException, FtpException {
		this.checkConnectionState(true);
		
		try{
			path = resolvePath(path);
			
			this.logStatus("GET Object details: " + path, true);
			S3Bucket bucket = this.findBucket(path);	
			if (bucket == null) {
				// An S3Exception is thrown here so that handleException adds its XML message and
				// rethrows it as FtpException.
				throw new S3Exception("Bucket is not found");
			}
			
			String key = getKeyName(path);
			if (key == null) {
				throw new S3Exception("Key is not found");
			}				
			
			S3Object object = this.s3Service.getObjectDetails(bucket, key);	
			this.logStatus("Succeeded", false);
			return object;
		} catch (Exception e) {
			this.handleException (e);
			// handleException throws on every branch, so this return is there only to satisfy the
			// compiler.
			return null;
		}
	}
	
	public final Map updateMetadata(String path, S3Object obj)
			throws IOException, FtpException {
		this.checkConnectionState(true);
		
		Map metadata = null;
		
		try{
			path = resolvePath(path);
			
			this.logStatus("UPDATE Metadata: " + path, true);
			S3Bucket bucket = this.findBucket(path);	
			if (bucket == null) {
				throw new FtpException("Bucket is not found");
			}		
			String bucketName = bucket.name;
			if (bucketName == null) {
				throw new FtpException("Bucket is not found");
			}			
			
			// The object carries its own key, so only the bucket name is taken from the path. The
			// returned map is whatever the service returns.
			metadata = this.s3Service.updateObjectMetadata(bucketName, obj);	
			this.logStatus("Succeeded", false);
		} catch (Exception e) {
			this.handleException (e);
		}
		
		return metadata;
	}

	public final void deleteFile(String path) throws IOException,
			FtpException {
		this.checkConnectionState(true);
		
		try{
			path = resolvePath(path);
			
			this.logStatus("DELETE " + path, true);
			S3Bucket bucket = this.findBucket(path);	
			if (bucket == null) {
				throw new FtpException("Bucket is not found");
			}
			
			String key = getKeyName(path);
			if (key == null) {
				throw new FtpException("Key is not found");
			}

			// Only the one object with exactly this key is deleted; keys below it in the same
			// folder are left alone.
			this.s3Service.deleteObject(bucket, key);
			this.logStatus("Succeeded", false);
		} catch (S3Exception e) {
			throw new FtpException(e.getMessage());
		}		
	}

	public final void renameFile(String srcPath, String destPath)
			throws IOException, FtpException {		
		this.checkConnectionState(true);
		
		// Both paths are resolved before the log line is written, so the log shows absolute paths.
		srcPath = this.resolvePath(srcPath);			
		destPath = this.resolvePath(destPath);
			
		this.logStatus("RENAME " + srcPath + " to " + destPath, true);
		try {						
			
			S3Bucket srcBucket = this.findBucket(srcPath);
			S3Bucket destBucket = this.findBucket(destPath);		
			String srcKey = getKeyName(srcPath);
			String destKey = getKeyName(destPath);
			if(srcBucket == null){
				throw new FtpException("Source bucket is not found");
			}
			if(destBucket == null){
				throw new FtpException("Target bucket is not found");
			}
			if (srcKey == null) {
				throw new FtpException("Source key is not found");
			}
			if (destKey == null) {
				throw new FtpException("Target key is not found");
			}
			
			S3Object destObject = new S3Object(destKey);
			
			// Both ends are checked before this single move call, and the source and target
			// buckets may differ.
			this.s3Service.moveObject(srcBucket.name, srcKey, destBucket.name, destObject, false);	
			
			this.logStatus("Succeeded", false);
		} catch (S3Exception e) {
			throw new FtpException(e.getMessage());
		}
	}

	public final void removeDirectory(String path)
			throws IOException, FtpException {
		this.checkConnectionState(true);		
		
		try{
			path = this.resolvePath(path);	
			this.logStatus("RMDIR " + path, true);
			S3Bucket bucket = this.findBucket(path);	
			if (bucket == null) {
				throw new FtpException("Bucket should not be empty");
			}
			
			// A path with no key names a bucket, and in that case the bucket itself is deleted.
			String key = getKeyName(path);	
			if (key == null) {
				this.s3Service.deleteBucket(bucket);
			} else{
				// The placeholder form, for example docs/, is tried first. If the service rejects
				// it, the plain key docs is deleted instead, and a second failure is turned into
				// FtpException by the outer catch.
				try {
					// S3 place holder path
					if (!key.endsWith("/")) {
						key = key + "/";
					}
					this.s3Service.deleteObject(bucket, key);			
				} catch (S3Exception e) {
					// With unknown path, try a non-place holder path
					if (key.endsWith("/")) {
						key = key.substring(0, key.length() - 1);
					}
					this.logStatus("Failed, try to delete the path with /", true);
					this.s3Service.deleteObject(bucket, key);			
				}
			}
			
			this.logStatus("Succeeded", false);
		} catch (S3Exception e) {
			throw new FtpException(e.getMessage());
		}			
	}

	public final void createDirectory(String path, String location)
			throws IOException, FtpException {
		this.checkConnectionState(true);
		
		try {
			path = this.resolvePath(path);
			// The root always exists, so nothing is created and no request is sent.
			if (isRootPath(path)){
				this.logStatus("No need to created the root directory", false);
				return;
			}
			
			this.logStatus("MKDIR " + path, true);
			String bucketName =  getBucketName(path);	
			String keyName = getKeyName(path);
			S3Bucket exist = this.findBucket(path);
							
			if (keyName == null) {
				// Display names from the location chooser are mapped to S3 location constraints. A
				// null location, or any name not listed here, keeps S3Bucket.DEFAULT_LOCATION.
				String locationConstraint = S3Bucket.DEFAULT_LOCATION;
				if (location != null){
					if (location.equals ("EU (Ireland)")) {
						locationConstraint = "EU";
					} else if(location.equals ("US-West (Northern California)")){
						locationConstraint = "us-west-1";
					} else if (location.equals("Asia Pacific (Singapore)")){
						locationConstraint = "ap-southeast-1";
					}
				}
				// findBucket checks virtual buckets and can refresh the cache, so a bucket created
				// elsewhere is still detected as existing.
				if (exist != null){
					throw new FtpException("Bucket already exists");
				} else{		
					this.s3Service.createBucket(bucketName, locationConstraint);
				}
			} else {
				if (exist == null){
					throw new FtpException("Bucket does not exist");
				} else{
					// append slash to keyName
					if (!keyName.endsWith("/")) {
						keyName = keyName + "/";
					}
					// A folder is an empty object whose key ends in /. For example, /b/docs
					// becomes key docs/ in bucket b, and listFiles later hides that object inside
					// its own folder.
					S3Object newObject = new S3Object(keyName);
					if (this.connectionSettings.useProxyAuth) {
						newObject.setStorageClass("REDUCED_REDUNDANCY");
					}
					this.s3Service.putObject(bucketName, newObject);					
				}
			}		
			
			this.logStatus("Succeeded", false);
		} catch (S3Exception e) {
			// handleException rethrows, so a service failure reaches the caller as FtpException.
			this.handleException(e);
		}		
	}

	public final void changeDirectory(String path) throws IOException,
			FtpException {
		this.checkConnectionState(true);

		try {	
			// Normalize the path before following steps
			path = this.resolvePath(path + "/");
			
			// resolvePath was given the path with / appended, so every directory path ends in a
			// slash. For /b/docs the key is therefore docs/, and the placeholder lookup below asks
			// for that exact object.
			String keyName = getKeyName(path);
			// Bucket or root, ignore the prefix
			if (keyName == null) {
				if (isRootPath(path)){
					this.setCurrentPath(path);
					return;
				}
				
				String bucketName =  getBucketName(path);
				if (bucketName == null){
				   return;
				} else if (!this.s3Service.bucketExists(bucketName)){
					// A bucket that does not exist is only reported as an error. currentPath keeps
					// its previous value and no exception is thrown.
					this.reportError("Bucket is not found");
					return;
				} else{
				   this.setCurrentPath(path);
				   return;
				}				
			}
							
			S3Bucket bucket = this.findBucket(path);
			if (bucket == null) {
				this.reportError("Bucket is not found");
			} else{
				S3Object obj = null;
				// Place holder
				try{
					// Any failure of the placeholder lookup is swallowed here. A thrown error and
					// a null result both leave obj null and count as a missing placeholder.
					obj = this.getObjectDetails(path);
				} catch (Exception e){					
				}
				if (obj == null){
					this.reportError("Warning: Folder placeholder does not exist. "
							+ "You can suppress this warning by creating the folder: "
							+ path);
					
					// If the profile setting or the user agrees, the folder is created and the
					// call runs again, this time finding the placeholder. In either case
					// currentPath is set afterwards, so a missing placeholder never blocks
					// navigation.
					if (promptCreateFolder(path)){
						// Retry
						this.changeDirectory(path);
					}					
				}
				this.setCurrentPath(path);
			}

			
		} catch (S3Exception e) {
			this.handleException(e);
		}
	}

	public final String getWorkingDirectory() throws IOException, FtpException {
		// Returns null until connect has run changeDirectory, and the last set path after that.
		this.logStatus("Current path: " + this.currentPath, false);
		return this.currentPath;
	}

	public final void disconnect() throws IOException, FtpException {
		// Throws when not connected, so a second call to logout or resetSession fails.
		checkConnectionState(true);
		this.s3Service.shutdown();
		// Clearing this field is what makes isLoggedIn false and lets connect run again. The
		// CloudFront service and the bucket cache are kept.
		this.s3Service = null;
	}
	
	public final void refreshBucketCache() throws IOException, FtpException{
		this.checkConnectionState(true);
		
		try {			
			// Uses the same cache refill that listFiles performs when it lists the root.
			S3Bucket[] buckets = this.s3Service.listAllBuckets();				
			synchronized (this) {
				this.bucketCache.clear();
				for (int i = 0; i < buckets.length; i++) {
					this.bucketCache.add(buckets[i]);
				}
			}
		} catch (S3Exception e) {
			throw new FtpException(e.getMessage());
		}
	}

	public final void setStatusCallback(MessageSink listener) {		
		this.statusListener = listener;
	}

	public final void resetSession() throws IOException, FtpException {
		// The transfer is canceled first so that a running copy loop stops at its next read, and
		// then the service is shut down.
		this.cancelTransfer();
		this.logout();
	}

	public final String executeCommand(String path) throws FtpException,
	IOException {
// not supported by S3
		throw new FtpException("Operation not supported.");
	}

	/**
	 * Only another S3FileProtocol session is accepted as the target, yet the copy itself runs
	 * through this session's service and credentials.
	 */
	public final void copyFile(String sourceFilename,
				WebDavSession target, String targetFilename,
				boolean sameTarget, long size) throws IOException, FtpException {

// copy between S3 only
		if(target == null || !(target instanceof S3FileProtocol)){
			throw new FtpException("Operation not supported.");			
		}
		try{			
			this.logStatus("COPY " + sourceFilename + " to " + targetFilename, true);
			// The file names are used as given, without resolvePath, so both must be absolute
			// /bucket/key paths. This method makes no explicit connection check.
			S3Bucket srcBucket = this.findBucket(sourceFilename);
			S3Bucket destBucket = this.findBucket(targetFilename);		
			String srcKey = getKeyName(sourceFilename);
			String destKey = getKeyName(targetFilename);
			if(srcBucket == null){
				throw new FtpException("Source bucket is not found");
			}
			if(destBucket == null){
				throw new FtpException("Target bucket is not found");
			}
			if (srcKey == null) {
				throw new FtpException("Source key is not found");
			}
			if (destKey == null) {
				throw new FtpException("Target key is not found");
			}
			
			S3Object destObject = new S3Object(destBucket, destKey);
			// The storage class follows the target session's profile, not this session's.
			SiteProfile profile = target.getConnectionSettings();
			if (null != profile 
					&& profile.useProxyAuth) {
				destObject.setStorageClass("REDUCED_REDUNDANCY");
			}
			
			this.s3Service.copyObject(srcBucket.name, srcKey, destBucket.name, destObject, false);			
			this.logStatus("Succeeded", false);
		} catch (S3Exception e) {
			// The service error code is appended to the message so the caller can tell S3 failures
			// apart.
			throw new FtpException(e.getMessage() + ":" + e.errorCode);
		}
	}

	/**
	 * returns whether this client session is in resume mode
	 */
	public final boolean isResuming() {
		return this.resume;
	}
	
	public final void clearResume(){
		this.resume = false;
	}

	public final boolean isLoggedIn() {
		// Only the presence of a service object is checked and no request is made, so a connection
		// the server no longer answers still counts as logged in.
		if (this.s3Service != null) {
			return true;
		} else{
			return false;
		}
	}

	public final void logout() throws IOException, FtpException {
		this.disconnect();
	}

	/** {@inheritDoc} */
	public final String[] getServerExtensions() throws IOException,
			FtpException {
		// Not supported
		String[] roots = {};
		return roots;
	}

	/** {@inheritDoc} */
	public final void setPermissions(String filename,
			TableDataSource permissions) throws IOException,
			FtpException {
		
		this.checkConnectionState(true);		

		// The permissions object must be an AccessControlEditor, such as the one getPermissions
		// returns; any other type throws ClassCastException here.
		AccessControlEditor access = (AccessControlEditor) permissions;
		String path = this.resolvePath(filename);
		this.logStatus("CHMOD " + path, true);
		try {
			S3Bucket bucket = this.findBucket(path);
			if (bucket == null){
				this.reportError("Bucket is not found");
			} else {
				String key = getKeyName(path);	
				AccessControlList acl = null;								
				// The grants of the editor's ACL are cleared and refilled from the editor, so the
				// ACL sent holds exactly the editor's current grants.
				if ((acl = access.acl) != null) {					
					acl.grants.clear();
					acl.addGrants(access.getGrants());
					
					// A path without a key targets the bucket's ACL, and any other path targets
					// the object's ACL.
					if (key == null){
						this.s3Service.setBucketAcl(bucket.name, acl);
					} else{						
						this.s3Service.setObjectAcl(bucket.name, key, acl);
					}					
					this.logStatus("Succeeded", false);
				} else{
					this.reportError("ACL is not found");
				}
				
			}		
		} catch (S3Exception e) {
			// A failed ACL update on an object that exists is reported as an error. If the object
			// is missing, it is treated as a folder without a placeholder; once the folder is
			// created, the update is retried with the same arguments.
			S3Object obj = null;
			// Place holder
			try{
				obj = this.getObjectDetails(path);
			} catch (Exception e2){					
			}
			if (obj != null){
				this.handleException(e);
			} else {
				this.reportError("Warning: Folder's placeholder does not exist. "
						+ "You can suppress this warning by creating the folder: "
						+ path);
				if (promptCreateFolder(path)){
					this.setPermissions(path, permissions);
				}
			}
		}
		
	}

	/** {@inheritDoc} */
	public final void setControlEncoding(String filename) throws FtpException {
		// Not supported		
	}

	/** {@inheritDoc} */
	public final void setLineSeparator(String eol) {
		// Becomes the sequence that copyAsciiStream looks for and converts in ASCII downloads.
		this.lineEnding = eol;
	}
	
	/**
	 * Normalize path
	 * @param path
	 * @return string
	 */
    private static String normalizePath(String path) {
    	// Example: a\b/./c/../d//e becomes /a\b/./c/../d//e after the slash is added, then
    	// /a/b/./c/../d//e, then /a/b/c/../d//e, then /a/b/d//e, and finally /a/b/d/e.
    	if (path == null)
    		return null;

    	// Normalize separators
    	String normalized = path;
    	// Windows-style separators are converted first, so every later step only has to look for
    	// forward slashes.
    	if (normalized.indexOf('\\') >= 0)
    		normalized = normalized.replace('\\', '/');    	
    	
    	// The result is always absolute, which getBucketName and getKeyName depend on.
    	if (!normalized.startsWith("/")) {
            normalized = "/" + normalized;
        }

    	// Resolve occurrences of "/./"
    	while (true) {
    		int index = normalized.indexOf("/./");
    		if (index < 0)
    			break;
    		// Dropping two characters of /./ keeps one slash, so /a/./b becomes /a/b.
    		normalized = normalized.substring(0, index) + normalized.substring(index + 2);
    	}

    	// Resolve occurrences of "/../" in the normalized path
    	while (true) {
    		int index = normalized.indexOf("/../");
    		if (index < 0)
    			break;
    		// A /../ at the very start would climb above the root, so the whole path collapses to
    		// /.
    		if (index == 0)
    			return "/";
    		// Example: in /a/b/../c the match is at index 4 and the slash before it is at index 2,
    		// giving /a plus /c, which is /a/c.
    		int index2 = normalized.lastIndexOf('/', index - 1);
    		normalized = normalized.substring(0, index2) + normalized.substring(index + 3);
    	}

    	// Remove duplicated separators
    	while (true) {
    		int index = normalized.indexOf("//");
    		if (index < 0)
    			break;
    		// This step runs last so that doubled slashes left by the earlier steps are merged
    		// too; /a//b becomes /a/b.
    		normalized = normalized.substring(0, index) +normalized.substring(index + 1);
    	}

    	return normalized;
	}
    
    private void setCurrentPath(String path){
    	// currentPath always ends in /, so resolvePath can append a relative name directly. With
    	// /b/docs/ current, report.txt resolves to /b/docs/report.txt.
    	if (!path.endsWith("/")){
    		path += "/";
    	}
    	this.currentPath = normalizePath(path);
    	this.logStatus("Current path: " + path, false);  
    }
    
    private String resolvePath(String path) throws FtpException{
    	// Because of this check, every method that resolves a path throws FtpException when the
    	// session is not connected.
    	this.checkConnectionState(true);
    	if (path== null){
    		path = "/";
    	}
    	// Given path is a related path, pre-append current path
    	if (!path.startsWith("/") ) {
    		// A relative path is joined to the working directory, which setCurrentPath keeps
    		// ending in a slash.
    		path = this.currentPath + path;
        }
    	return normalizePath(path);
    }
    
    /**
     * null, the empty string and / all count as the root. findBucket, getKeyName and
     * createDirectory rely on this to treat the three alike.
     */
    private static boolean isRootPath(String path){
    	if (path == null ||
		path.equals("") ||
		path.equals("/")) {
    		return true;
    	} else{
    		return false;
    	}    	
    }
    
	/**
	 * Return bucket name for the given file name.
	 * @param fileName
	 * @return string
	 */
	public static String getBucketName(String fileName) {
		if (fileName == null){
			return null;
		} else if (isRootPath(fileName)){
			// The root is returned unchanged, so callers test the result with isRootPath rather
			// than comparing it with null.
			return fileName;
		} else if (!fileName.startsWith("/")){
	        log.warn("S3 file name does not start with /");
	        // A relative name yields /, which isRootPath also treats as the root, so no bucket is
	        // chosen.
	        return "/"; 
		}
		
		// For /b/docs/a.txt the second slash is at index 2, so the name is b. For /b there is no
		// second slash, and the rest of the string is the name.
		int slash = fileName.indexOf("/", 1);
		String name = null;
		if (slash < 0) {
			name = fileName.substring(1);
		} else {
			name = fileName.substring(1, slash);
		}
		return name;
	}	
	
	public final S3Bucket[] listBuckets(boolean refresh) throws FtpException,
	IOException {
    	// The cache is only reloaded when asked to. Otherwise the last loaded list is used without
    	// any request.
    	if (refresh || this.bucketCache == null){    		
    		this.checkConnectionState(true);
    		this.logStatus("LIST Buckets", true);
    		S3Bucket[] buckets = null;
    		try {
    			buckets = this.s3Service.listAllBuckets();
    			synchronized (this) {
	    			this.bucketCache.clear();
	    			for (int i = 0; i < buckets.length; i++) {
	    				this.bucketCache.add(buckets[i]);
	    			}
    			}    			
    		} catch (S3Exception e) {
    			// handleException throws, so the Succeeded line below is only logged after a
    			// successful listing.
    			this.handleException(e);
    		}
    		this.logStatus("Succeeded", false);
    	} else{
    		this.logStatus("LIST Buckets (cached)", true);
    	}
    	
    	S3Bucket[] allBuckets = null;
    	synchronized (this) {
			// Add virtual bucket
			Enumeration enumeration = this.connectionSettings.loadSettings().elements();		
			int virtualCount = this.connectionSettings.loadSettings().size();
			// Real buckets fill the front of the array and virtual buckets from the profile's
			// settings table fill the rest. With 3 cached and 2 virtual, indices 0 to 2 come from
			// the cache and 3 and 4 are virtual.
			allBuckets = new S3Bucket[this.bucketCache.size() + virtualCount];		
			this.bucketCache.toArray(allBuckets);  
    		int realCount = this.bucketCache.size();
    		// Overwrite the empty elements with virtual buckets
    		for (int i=0 ; i<virtualCount && enumeration.hasMoreElements(); i++){
    			S3Bucket bucketObj = (S3Bucket)enumeration.nextElement();
    			allBuckets[realCount+i] =  bucketObj;
    		}
    	}    	
		return allBuckets;
	}
	
	public final String[] listBucketNames(boolean refresh) throws FtpException,
			IOException {
		try{
			// The names come in the same order as listBuckets returns the buckets: real ones
			// first, then virtual ones.
			S3Bucket[] buckets = this.listBuckets(refresh);		
			if(buckets == null){
				return null;
			} else{			
				String[] bucket_names = new String[buckets.length];
				for(int i=0; i<buckets.length; i++){
					bucket_names[i] = buckets[i].name;
				}
				return bucket_names;
			}
		} catch (Exception e) {
			this.handleException (e);
			return null;
		}
	}

	/**
	 * Get bucket object by path, refresh ACL list if necessary. 
	 * So directly manipulating bucket object outside(without 
	 * calling session) is not supported.   
	 * @param path
	 * @return S3 bucket object
	 * @throws FtpException
	 * @throws IOException
	 */
	public final S3Bucket getBucket(String path) throws FtpException,
			IOException {
		S3Bucket bucket = this.findBucket(path);
		if (bucket != null) {
			try {
				// The ACL is fetched only while the bucket's loaded flag is false.
				if (!bucket.loaded) {
					bucket.setAcl(this.s3Service.getBucketAcl(bucket.name));
				}
			} catch (S3Exception e) {
				this.handleException(e);
			}
		}
		return bucket;
	}

	private synchronized S3Bucket findBucket(String path) 
	throws FtpException, IOException {
		if (isRootPath(path)){
			return null;
		}
		// Lookup order: a virtual bucket from the profile wins over a real bucket with the same
		// name, and the real bucket list is consulted only after that.
		String bucketName = getBucketName(path);
		if (isRootPath(bucketName)){
			return null;
		}
		// Is this a virtual bucket?
		if(this.connectionSettings.loadSettings().containsKey(bucketName)){
			S3Bucket bucketObj = 
				(S3Bucket)this.connectionSettings.loadSettings().get(bucketName);
			return bucketObj;			
		}	
		// Exists in cache?
		S3Bucket[] buckets = this.listBuckets(false);
		// The cache is tried first, without any request. Only when the name is missing is the
		// bucket list fetched again, so a bucket created elsewhere is still found at the cost of
		// one extra listing.
		for (int i = 0; i < buckets.length; i++) {
			if (buckets[i].name.equals(bucketName)) {
				return buckets[i];
			}
		}
		// Refresh cache		
		buckets = this.listBuckets(true);
		for (int i = 0; i < buckets.length; i++) {
			if (buckets[i].name.equals(bucketName)) {
				return buckets[i];
			}
		}
		log.warn("Bucket not found with name:" + bucketName);
		// null means no such bucket; callers turn that into their own error message.
		return null;
	}
	
	/**
	 * Return object key name for the given path.
	 * @param path
	 * @return string
	 */
	public static String getKeyName(String path) {
		// The root has no bucket and therefore no key.
		if (isRootPath(path))
			return null;
		// /b/docs/a.txt gives docs/a.txt and /b/docs/ gives docs/. In /b/ the slash is the last
		// character, and /b has no second slash, so both return null, meaning the path names the
		// bucket itself.
		int slash = path.indexOf("/", 1);
		if (slash < 0) {
			return null;
		} else if (slash < path.length() - 1) {
			String key = path.substring(slash + 1);
			return key;
		} else {
			return null;
		}
	}	

	/**
	 * Copies Ascii inputStream to a destination output stream. This may involve
	 * perfoming end of line conversion
	 * 
	 * @param input
	 *            the input stream for downloaded data
	 * @param output
	 *            the output stream
	 * @param fromLineSeparator
	 *            the end of line characters to convert from
	 * @param toLineSeparator
	 *            the end of line characters to convert to
	 * @param monitor
	 *            the TransferListener for progress updates, or null
	 */
	private static void copyAsciiStream(InputStream input, OutputStream output,
			byte[] fromLineSeparator, byte[] toLineSeparator,
			TransferProgress monitor) throws IOException,
			FtpException {

		log.debug("ENTRY - getASCIIFile");
		int numRead;
		long totalRead = 0;
		// Output can grow when the target separator is longer than the source one, which is why
		// the scratch stream starts at twice the buffer size.
		byte[] buffer = new byte[TransferConstants.BUFFER_SIZE];
		byte[] tmpBuffer = new byte[fromLineSeparator.length];
		// position counts how many bytes of fromLineSeparator have matched so far, and tmpBuffer
		// holds those bytes. Both carry over between reads, so a separator split across two blocks
		// is still recognised.
		int position = 0;

		// Create a temporary buffer to copy the results to on each read
		ByteArrayOutputStream tmpOut = new ByteArrayOutputStream(
				TransferConstants.BUFFER_SIZE * 2);

		// Notify the listener that the transfer has begun
		if (monitor != null) {
			monitor.start();
		}

		// Read in a block of data up to the length of the buffer
		while ((numRead = input.read(buffer)) > -1) {
			// Abort if user canceled
			if ((monitor != null) && (monitor.isCanceled())) {
				// Cancellation is checked after each read and before the block is converted, so
				// the block just read is dropped.
				throw new UserCanceledException();
			}

			// The scratch stream is emptied for each block, so it never holds more than one
			// converted block.
			tmpOut.reset();

			if (numRead > 0) {
				// Parse the buffer into the temporary output one
				for (int i = 0; i < numRead; i++) {
					// Example with \r\n converted to \n: for a\r\nb, the a is copied, \r and \n
					// complete the match and a single \n is written, then b is copied, giving
					// a\nb.
					if (buffer[i] == fromLineSeparator[position]) {
						tmpBuffer[position] = buffer[i];
						position++;
						// found end of a string
						if (position == fromLineSeparator.length) {
							// output the to new line seperator
							tmpOut.write(toLineSeparator);
							// totalRead counts bytes written rather than bytes read, so progress
							// reflects the converted size.
							totalRead = totalRead + toLineSeparator.length;
							position = 0;
						}
					} else {
						// if we got part of the line seperator string but gave
						// up ie: /r/r/n (only wrote one /r)
						if (position > 0) {
							// A partial match that breaks off is written unchanged before the
							// current byte.
							tmpOut.write(tmpBuffer, 0, position);
							totalRead = totalRead + position;
						}
						tmpOut.write(buffer[i]);
						totalRead++;
						position = 0;
					}
				}

				// Write the results of parsing to stream
				byte[] byteData = tmpOut.toByteArray();
				output.write(byteData, 0, byteData.length);

				// Update monitor listener
				if (monitor != null) {
					monitor.updateProgress(totalRead);
				}
			}
		}

		// output last data (we didnt have a line term character)
		if (position > 0) {
			// A partial separator left at the end of the input is written unconverted. For
			// example, input ending in a lone \r, with \r\n as the source separator, keeps that
			// \r.
			output.write(tmpBuffer, 0, position);
		}

		log.debug("EXIT - getASCIIFile");
	}

	/**
	 * Copies outs data from an input stream to a destination output stream.
	 * Data is copied in binary format
	 * 
	 * @param input
	 *            the input stream for downloaded data
	 * @param output
	 *            the output stream
	 * @param monitor
	 *            the TransferListener for progress updates, or null
	 */
	private static void copyBinaryStream(InputStream input, OutputStream output,
			TransferProgress monitor) throws IOException,
			UserCanceledException {
		int numRead;
		long totalRead = 0;
		byte[] buffer = new byte[TransferConstants.BUFFER_SIZE];

		// Notify the listener that the transfer has begun
		if (monitor != null) {
			monitor.start();
		}

		// Read the data from input and write to output stream
		while ((numRead = input.read(buffer)) > -1) {
			// Abort if user canceled
			if ((monitor != null) && (monitor.isCanceled())) {
				// Cancellation is checked after a block has been read but before it is written, so
				// the last block read is discarded.
				throw new UserCanceledException();
			}

			// Write the data as it comes in
			if (numRead > 0) {
				output.write(buffer, 0, numRead);

				// Update the listener if any data is written
				totalRead += numRead;

				// Update listener with total bytes written
				if (monitor != null) {
					// The monitor receives the running total, not the size of each block.
					monitor.updateProgress(totalRead);
				}
			}
		}
	}

	/**
	 * Start messages go to the listener's info channel, and completion messages such as Succeeded
	 * go to its warn channel; both also go to the info log.
	 */
	public final void logStatus(String message, boolean isStart) {
	    log.info(message);
	    // We also want all status messages passed properly to an attached listener
	    if (this.statusListener != null) {
	      if (isStart) {
	    	  this.statusListener.info(message);
	      } else {
	    	  this.statusListener.warn(message);
	      }
	    }
	}
	
	/**
	 * Errors go to the warn log and to the listener's error channel.
	 */
	public final void reportError(String error) {
	    log.warn (error);
	    // We also want all status messages passed properly to an attached listener
	    if (this.statusListener != null) {	    
	    	this.statusListener.error(error);
	    }	      			
	}

	/**
	 * Every branch throws, so a call to this method never returns normally. An IOException keeps
	 * its type; every other exception becomes FtpException after it is reported.
	 */
	private void handleException (Exception e) 
		throws FtpException, IOException{
		
		if (e instanceof IOException){
			this.reportError("IO Error: "+ e.getMessage());
			throw (IOException)e;
		} else if(e instanceof S3Exception){			
			S3Exception s3Exception = (S3Exception)e;
			// S3 failures carry the service's XML error text in the rethrown message.
			String errorMessage = s3Exception.getMessage() 
					+ " XML Error Message: "+ s3Exception.xmlMessage;
	        this.reportError("S3 Error: "+ errorMessage);
			throw new FtpException(errorMessage);
		} else if(e instanceof CloudFrontException){
			CloudFrontException ex = (CloudFrontException)e;
	        this.reportError("CloudFront Error: "+ ex.getMessage() 
	        		+" (" + ex.toString() + " )");
			// CloudFront failures carry the service's error code in parentheses.
			throw new FtpException(ex.getMessage() 
					+ " (" +ex.errorCode + ")");
		} 
		// FtpException
		else{
	        this.reportError("Fatal Error: "+ e.getMessage());
			throw new FtpException(e.getMessage());
		}
	}
	
	
	
	/**
	 * Build download URL for a given file
	 * @param file
	 * @return string or null if not unavailable
	 */
	public static String buildUrl(FileEntry file){
		String url = null;
		String path = file.getPath();
		String bucketName = S3FileProtocol.getBucketName (path);
		String keyName = S3FileProtocol.getKeyName (path);
		// Returns null when the path names only the root or a bucket, because the key is null
		// then.
		if (bucketName!= null && keyName != null){
			url = S3Service.buildUrl((SiteProfile) file.getSite(), bucketName, keyName);
		}
				
		return url;
	}
	
	/**
	 * Build signed URL for a given file
	 * @param file
	 * @param expiry
	 * @return string or null if not unavailable
	 */
	public static String buildSignedUrl(FileEntry file, long expiry){
		String url = null;
		String path = file.getPath();
		String bucketName = S3FileProtocol.getBucketName (path);
		String keyName = S3FileProtocol.getKeyName (path);
		if (bucketName!= null && keyName != null){
			// The credentials come from the profile attached to the entry, not from a session, so
			// this static method needs no connection. A signing failure is logged and yields null.
			SiteProfile profile = (SiteProfile)file.getSite();
			try {
				url = S3Service.buildSignedUrl(profile, "GET", bucketName, keyName, null, null,
						new AWSCredentials(profile.getAccessKey(), profile.getSecret()), expiry);
			} catch (S3Exception e) {
				S3FileProtocol.log.error (e.getMessage());
			}
		}
				
		return url;
	}	

	/** {@inheritDoc} */
	public final TableDataSource getPermissions(String filename) throws IOException,
			FtpException {
		this.checkConnectionState(true);
		String path = this.resolvePath(filename);
		this.logStatus("GET Permission: " + path, true);
		try {
			S3Bucket bucket = this.findBucket(path);			
			AccessControlList acl = null;
			String key = getKeyName(path);						
			if (bucket != null){
				// Without a key the bucket's ACL is read; otherwise the object's ACL is read.
				if (key == null){
					acl = this.s3Service.getBucketAcl(bucket);
				} else{
					acl = this.s3Service.getObjectAcl(bucket, key);	
				}				
				if (acl != null){					
					this.logStatus("Succeeded", false);
					return new AccessControlEditor(acl);
				} else{
					reportError("Access Control List is not found");
				}				
			} else{
				reportError("Bucket is not found");
			}				
		} catch (S3Exception e) {
			throw new FtpException(e.getMessage());
		}
		// Reached only after a missing bucket or ACL has been reported, so null tells the caller
		// there is nothing to edit.
		return null;
	}
	
	/**
	 * Set bucket logging configuration
	 * @param bucketName
	 * @param status
	 * @param support
	 * @throws IOException
	 * @throws FtpException
	 */
	public final void setBucketLogging(String bucketName, BucketLoggingStatus status, boolean support)
	throws IOException, FtpException{
		try{
			this.logStatus("SET Bucket Logging Status: " + bucketName, true);
			// The bucket name is passed to the service as given, with no path resolution.
			this.s3Service.setBucketLoggingStatus(bucketName, status, support);
			this.logStatus("Succeeded", false);
		} catch (Exception e) {
			this.handleException(e);
		}
	}
	
	/**
	 * Get bucket logging configuration
	 * @param bucketName
	 * @return BucketLoggingStatus
	 * @throws IOException
	 * @throws FtpException
	 */
	public final BucketLoggingStatus getBucketLogging(String bucketName)
	throws IOException, FtpException{
		try{
			this.logStatus("GET Bucket Logging Status: " + bucketName, true);
			BucketLoggingStatus status = 
				this.s3Service.getBucketLoggingStatus(bucketName);			
			this.logStatus("Succeeded", false);
			return status;
		} catch (Exception e) {
			this.handleException(e);
			// Not reachable code
			throw new FtpException("Should not reach here");
		}
	}	
	
	/**
	 * Get distribution config
	 * @param streaming
	 * @param id
	 * @return DistributionConfig
	 * @throws IOException
	 * @throws FtpException
	 */
	public final DistributionConfig getDistributionConfig(boolean streaming, String id)
	throws IOException, FtpException{
		try{
			this.logStatus("GET "+ (streaming ? "Streaming " : "") + "Distribution config", true);
			DistributionConfig config = null;
			// streaming chooses which kind of distribution the id is looked up as.
			if (streaming) {
				config = this.getCloudFrontService().getStreamingDistributionConfig (id);
			} else {
				config = this.getCloudFrontService().getDistributionConfig (id);
			}
			this.logStatus("Succeeded", false);
			return config;
		} catch (Exception e) {
			this.handleException(e);
			// Not reachable code
			throw new FtpException("Should not reach here");
		}
	}
	
	/**
	 * Create CF distribution
	 * @param streaming
	 * @param enabled
	 * @param originDnsName
	 * @param cnames
	 * @param comment
	 * @param priceClass
	 * @param defaultRootObjectKey
	 * @param logging
	 * @param options
	 * @param trustedSigners
	 * @return CloudFrontDistribution
	 * @throws IOException
	 * @throws FtpException
	 */
	public final CloudFrontDistribution createDistribution(
			boolean streaming, boolean enabled, String originDnsName, String[] cnames, 
			String comment, BucketLocation priceClass, String defaultRootObjectKey, 
			boolean logging, String[] options, String[] trustedSigners)
	throws IOException, FtpException{
		try{
			// Assign unique caller reference
			long callerId = System.currentTimeMillis();
			CloudFrontDistribution config = null;
			this.logStatus(streaming? "CREAT Streaming Distribution" : "CREAT Download Distribution", true);
			if (streaming){
				// The origin is the bucket's s3.amazonaws.com host, built from originDnsName. The
				// current time in milliseconds, as text, serves as the caller reference.
				config = this.getCloudFrontService().createStreamingDistribution(
						originDnsName + ".s3.amazonaws.com", 
						String.valueOf(callerId), cnames, comment, 
						enabled, priceClass, defaultRootObjectKey, 
						logging, options, 
						trustedSigners);
			} else{
				config = this.getCloudFrontService().createDistribution(
						originDnsName + ".s3.amazonaws.com", 
						String.valueOf(callerId), cnames, comment, 
						enabled, priceClass, defaultRootObjectKey, 
						logging, options, 
						trustedSigners);
			}
			
			this.logStatus("Succeeded", false);
			return config;
		} catch (Exception e) {
			this.handleException(e);
			// Not reachable code
			throw new FtpException("Should not reach here");
		}
	}	
	
	/**
	 * Update distribution config
	 * @param id
	 * @param config
	 * @throws IOException
	 * @throws FtpException
	 */
	public final void updateDistributionConfig(String id, DistributionConfig config)
	throws IOException, FtpException{
		try{
			this.logStatus("UPDATE Distribution config", true);
			String identityId = config.originAccessIdentity;
			// Only the id part of the identity is sent; for example,
			// origin-access-identity/cloudfront/ABC becomes ABC.
			if (null != identityId && identityId.startsWith("origin-access-identity/cloudfront/")){
				identityId = identityId.substring("origin-access-identity/cloudfront/".length());
			}
			this.getCloudFrontService().updateDistribution (id, 
					config.callerReference, config.cnames, config.comment, 
					config.enabled, identityId,
					config.loggingBucket, config.loggingPrefix,
					config.trustedSigners);
			this.logStatus("Succeeded", false);
		} catch (Exception e) {
			this.handleException(e);
		}		
	}
	
	/**
	 * List distributions
	 * @param streaming
	 * @param bucketPathToFilter Full S3 bucket path or null for all distributions
	 * @return CloudFrontDistribution[]
	 * @throws IOException
	 * @throws FtpException
	 */	
	public final CloudFrontDistribution[] listDistributions(boolean streaming, String bucketPathToFilter)
	throws IOException, FtpException{
		try{
			String title = streaming ?
				"LIST Streaming Distributions" :
					"LIST Download Distributions";
			CloudFrontDistribution[] distribtions;
			// A null filter lists every distribution of the chosen kind.
			if (bucketPathToFilter == null){
				this.logStatus(title, true);
				distribtions = streaming ? 
						this.getCloudFrontService().listStreamingDistributions() : 
							this.getCloudFrontService().listDistributions();				
			} else{
				String bucketName = getBucketName(bucketPathToFilter);
				// A path naming no bucket selects the profile's own bucket; with none either, it is
				// rejected before any request is made.
				if (isRootPath(bucketName)) {
					bucketName = this.connectionSettings.getBucketName();
				}
				if (bucketName == null 
						|| bucketName.equals("")) {
					throw new FtpException("S3 Bucket name is not found");
				}
				this.logStatus(title + " for bucket " + bucketName, true);
				distribtions = streaming ? 
						this.getCloudFrontService().listStreamingDistributions(bucketName) : 
							this.getCloudFrontService().listDistributions(bucketName);
			}			
			this.logStatus("Succeeded", false);
			return distribtions;			
		} catch (Exception e) {
			this.handleException(e);
			// Not reachable code
			throw new FtpException("Should not reach here");
		}		
	}
	
	/**
	 * Delete distribution.
	 * 
	 * @param distribution Distribution to delete
	 * @throws IOException
	 * @throws FtpException
	 */	
	public final void deleteDistribution(CloudFrontDistribution distribution)
	throws IOException, FtpException{
		try{
			this.logStatus("DELETE Distribution", true);			
			// The distribution is deleted by its id alone.
			this.getCloudFrontService().deleteDistribution(distribution.id);
			this.logStatus("Succeeded", false);
		} catch (Exception e) {
			this.handleException(e);
		}				
	}
	
	
	public final CloudFrontService getCloudFrontService()
	throws CloudFrontException{
		// The service is built once, from the same profile credentials and proxy that connect uses
		// for S3.
		if (null == this.cloudFrontService) {
			String accessKey = this.connectionSettings.getNameOrEmpty();
			String secretKey = this.connectionSettings.getSecret();
			AWSCredentials awsCredentials = new AWSCredentials(accessKey,
					secretKey);
			
			ClientConfiguration config = new ClientConfiguration();
			config.proxy = connectionSettings.getProxy();
			this.cloudFrontService = new CloudFrontService(awsCredentials,
					null, null, 
					ProtocolResolver.resolve(ProtocolType.HTTPS), config);
		}
		// The listener and profile are copied in on every call, so a later setStatusCallback or
		// setConnectionSettings also reaches the cached service.
		this.cloudFrontService.statusListener = this.statusListener;
		this.cloudFrontService.connectionSettings = this.connectionSettings;
		return this.cloudFrontService;
	}
	
	/**
	 * A profile siteFlags of 1, which the Yes to All answer sets, creates the folder without
	 * asking. A value of 3, set by No to All, skips it without asking. Any other value shows the
	 * dialog.
	 */
	private boolean promptCreateFolder(String path) throws IOException,
			FtpException {
		// Prompt
		if (this.connectionSettings.siteFlags == 1) {
			this.createDirectory(path, null);

			return true;
		} else if (this.connectionSettings.siteFlags == 3){
			return false;
		}

		// The result is the index of the chosen entry in answerOptions
		switch (JOptionPane
				.showOptionDialog(
						AppContext.getInstance().mainFrame,
						StringUtil
								.tran("S3 placeholder folder does not exist. Do you want to create it?")
								+ "\n"
								+ StringUtil.tran("Site")
								+ ": "
								+ this.connectionSettings.getSiteName()
								+ "\n"
								+ StringUtil.tran("Folder")
								+ ": " + path, StringUtil.tran("Input"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, answerOptions,
						answerOptions[1])) {
		// Yes creates the folder this time only.
		case 0:
			this.createDirectory(path, null);

			return true;
		case 1:
			// The choice is stored on the shared profile, so later missing placeholders on this
			// site are created without a dialog.
			this.connectionSettings.siteFlags = 1;
			// Create
			this.createDirectory(path, null);
			return true;
		case 2:
			return false;
		case 3:
			this.connectionSettings.siteFlags = 3;
			// Skip
			return false;
		// A closed dialog returns JOptionPane.CLOSED_OPTION, which lands here and counts as No
		// without being remembered.
		default:
			return false;
		}
	}	
}
