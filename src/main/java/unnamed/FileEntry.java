/*
 * Models one remote entry of an FTP or S3 site and runs remote operations on it through the
 * FtpSession in its session field. The type code is 0 until known, 1 for a file, 2 for a directory
 * and 3 for a symlink; the is* methods and exists fill it in lazily by asking the session.
 * Recursive operations (delete, chmod, metadata update and rename of an S3 folder) enter a
 * directory with changeDirectory, list it fresh, give this session and listener to each child,
 * recurse, then drop the directory from FileListCache. changeDirectory keeps session.currentDir in
 * step with the server, and several methods compare against it to skip redundant directory
 * changes.
 */
package unnamed;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import resources.bundle.StringUtil;

/**
 * This class represents any file/directory for FTP
 */
public final class FileEntry extends FileEntry3 implements Serializable {
	public String name;
	public String rawPermissions;
	public String rawPath;
	public Date lastModified;
	/**
	 * Numeric rights, carried along by copyFrom, create and getParentFile.
	 */
	private int rights;
	public String description;
	/**
	 * Remote operations read this field; when it is null they log and return false (or null for
	 * listings) instead of calling the server.
	 */
	public FtpSession session = null;

	static {
		new SimpleDateFormat("dd-MM-yyyy HH:mm");
	}

    @Override
    public Date getLastModified() {
        return lastModified;
    }

    @Override
    public long getSize() {
        return size;
    }

    /**
     * The last part of the path. The name field holds the listed permission flags (such as
     * "drwxr-xr-x"), not the file name.
     */
    @Override
    public String getName() {
        String p = getPath();
        if (p == null)
            return null;
        // Example: "/a/b/" has length 5, and the trailing separator drops end to 4. The last '/'
        // at or before index 3 is at 2, so the name is "b". For "/", end stays 1, the slice is
        // empty and the path itself is returned.
        int end = p.length();
        if (end > 1 && p.endsWith(getSeparator()))
            end--;
        String last = p.substring(p.lastIndexOf(getSeparatorChar(), end - 1) + 1, end);
        return last.length() == 0 ? p : last;
    }

    public String getTrimmedPath()
    {
        // The stored path without one leading space; the stored path itself is kept.
        if (rawPath != null && rawPath.startsWith(" "))
            return rawPath.substring(1);
        return rawPath;
    }
	
	/**
	 * Only a true argument changes the type; false leaves any earlier type in place.
	 */
	public void markAsSymlink(boolean yes)
	{
		if (yes)
			type = 3;
	}

	public void setType(short type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	public void setSize(long size)
	{
		this.size = size;
	}
	
	/**
	 * A null site is logged but still stored, so the entry is built either way.
	 */
	private FileEntry(SiteProfile site)
	{
		this();
		if (site == null)
			log.error("#13 Site is null in FtpFilex's constructor!");
		this.site = site;
	}
	
	/**
	 * Every constructor reaches this one, so each entry starts marked as fresh and remote.
	 */
	private FileEntry()
	{
		fresh = true;
		remote = true;
	}

	/**
	 * Used by getParentFile; the new entry has no session.
	 */
	private FileEntry(SiteProfile profile, String path)
	{
		this(profile);
		this.site = profile;
		this.path = path;
	}
	
	/**
	 * Takes the site and the path from a URL; prefix is the scheme assumed when the URL has
	 * none, for example "ftp://". False when the URL cannot be read.
	 */
	public boolean parseUrl(String url, String prefix) {
		if (url == null)
			return false;
		url = url.trim();
		if (url.indexOf("://") < 0)
			url = prefix + url;
		try {
			((SiteProfile) site).parseUrl(url);
		} catch (MalformedURLException e) {
			log.debug(e);
			return false;
		}
		String start = ((SiteProfile) site).remotePath;
		// With no remote path in the URL, the entry points at the root separator "/".
		path = (start == null || start.length() == 0) ? getSeparator() : start;
		return true;
	}

	@Override
	public String getPermissions() {
		return name;
	}

	/**
	 * The entry gets a fresh SiteProfile and no session. Null comes back for a null or unreadable
	 * URL.
	 */
	public static FileEntry fromUrl(String url) {
		FileEntry file = new FileEntry();
		file.site = new SiteProfile();
		if (file.parseUrl(url, "ftp://"))
			return file;
		return null;
	}
	
	/**
	 * Copies only type, rights, flags, size and date; this entry's path, site and session stay as
	 * they were.
	 */
	public void copyFrom(FileEntry entry)
	{
        this.type = entry.type;
		this.rights = entry.rights;
        this.rawPermissions = entry.rawPermissions;
		this.size = entry.size;
		this.lastModified = entry.lastModified;
	}

	/**
	 * Builds an entry on the base's site, with no session. Example: child "b\\c" becomes "b/c" and
	 * is combined with the base path, then normalized. An absolute child is normalized on its own,
	 * and a null normalization result falls back to "/".
	 */
	public static FileEntry resolve(FileEntry base, String child) {
		FileEntry baseDir = new FileEntry((SiteProfile)base.site);
		
		child = child.replace('\\', base.getSeparatorChar());
		if (NumberParser.isAbsolute(child))
			baseDir.path = normalizePath(child, base.getSeparator());
		else
			baseDir.path = normalizePath(combinePath(base.getPath(), child, base.getSeparatorChar()), base.getSeparator());
		if (baseDir.path == null)
			baseDir.path = base.getSeparator();
		
		return baseDir;
	}
	
	/**
	 * The entry has no site and no session; linkTo can attach a site later.
	 */
	public static FileEntry create(int rights, short type, String permissions, String path, long size, Date lastModified) {
		FileEntry file = new FileEntry();
		file.type = type;
        file.path = path;
		file.rights = rights;
        file.rawPermissions = permissions;
		file.size = size;
		file.lastModified = lastModified;
		return file;
	}

	
	/**
	 * Does nothing once a site is set, so an entry is linked at most once. A path not already
	 * under the parent's site root is combined with the parent's path.
	 */
	public void linkTo(FileEntry parent) {
		if (this.site != null)
			return;
		if  (parent != null)
		{
			this.site = parent.getSite();
			if (!path.startsWith(parent.getSite().getRootPath()))
				path = combinePath(parent.getPath(), path, parent.getSeparatorChar());
		}
		else System.out.println("Null Directory");
	}
	
	/**
	 * The entry has a site and path but no session; set session before any remote call.
	 */
	public static FileEntry forSite(SiteProfile site, String path) {
		FileEntry ftp = new FileEntry(site);
		ftp.path = path;
		return ftp;
	}

	/**
	 * A directory entry at "/" on the same site, with no session.
	 */
	public FileEntry3 root() {
		FileEntry ftp = new FileEntry((SiteProfile) site);
		ftp.path = "/";
		ftp.type = 2;
		return ftp;
	}
	
	@Override
	public String getSeparator() {
		return "/";
	}
	
	@Override
	public char getSeparatorChar() {
		return '/';
	}

	@Override
	public FileEntry3 getParentFile() {
		String path;
        // The root "/" and a path with no separator have no parent. Example: "/a/b" gives "/a",
        // and "/a" gives "/", since a separator at index 0 maps to the root.
        if (getPath() == null || this.path.equals("/"))
			return null;
		int last = this.path.lastIndexOf('/');
		if (last < 0)
			return null;
		path = null;
		if (last == 0)
			path = "/";
		else path = this.path.substring(0, last);
		if (site == null)
			DebugLog.write("******* Site is null in getParentFile, current path: " + this.path);
		// The parent is typed as a directory at once, so its isDirectory needs no server call. It
		// inherits this entry's rights and flags, and its session is left null.
		FileEntry ftp = new FileEntry((SiteProfile) this.site, path);
		ftp.type = 2;
		ftp.rights = rights;
		ftp.rawPermissions = rawPermissions;
		return ftp;
	}

	@Override
	public boolean isDirectory() {
		// Type 0 means not yet known: the session is asked and its answer is stored in type.
		// Without a session, an unknown type reads as not a directory.
		if (type == 0 && session != null)
			type = session.getFileType(getPath());
		return (type == 2);
	}
	
	@Override
	public boolean isFile() {
		// The same lazy resolution as isDirectory. Type 1 is a file and type 2 a directory, for
		// every protocol.
		if (type == 0 && session != null)
			type = session.getFileType(getPath());
		return (type == 1);
	}

	@Override
	public boolean isSymlink() {
		// Same lazy lookup as isDirectory and isFile; type 3 marks a symlink, which markAsSymlink
		// can also set.
		if (type == 0 && session != null)
			type = session.getFileType(getPath());
		return (type == 3);
	}

	@Override
	public FileEntry3[] listFiles() {
		return listFiles(false, false);
	}
	
	/**
	 * Unless refresh is set, a cached listing is returned and the session is not called.
	 * currentDir tells the session whether this directory is already the server's working
	 * directory; recurse is passed through unchanged.
	 */
	@Override
	public FileEntry3[] listFiles(boolean refresh, boolean recurse) {
		FileEntry3[] files;
        boolean currentDir;
 		FtpSession session = this.session;
        if (session == null)
            return null;
        currentDir = getPath().equals(session.currentDir);
        if (!refresh)
        {
            files = FileListCache.getInstance().getCachedFiles(this);
            if (files != null)
            {
            	if (session.log != null)
            		session.log.info("---> LIST (cached)");
            	log.debug("Get Cached info in getDirectoryListing for directory " + getPath());
                return files;
            }
        }
        files = session.listFiles(this, currentDir, recurse);
		return files;
	}
	
	/**
	 * Renames the file/directory to the new path
	 * 
	 * @param newFile new file path
	 * @return true if the operation was successful, otherwise false
	 * @throws UserCanceledException 
	 */
	@Override
	public boolean renameTo(FileEntry3 newFile) throws UserCanceledException {
		if (!(newFile instanceof FileEntry))
		{
			log.error("New file name is not FtpFilex!");
			return false;
		}
		if (listener != null)
			listener.fileStarted(this);
		FileEntry newFtpFile = (FileEntry)newFile;
		FtpSession session = this.session;
		boolean status = true;
		if (session != null)
		{
			ArrayList<FileEntry3> failedErrors = null;
			// An S3 folder is a key prefix, so each child is renamed one by one under the new
			// folder before the folder key itself. Failures are collected for one retry below.
			if (((SiteProfile)getSite()).isS3() && isDirectory()) {
				failedErrors = new ArrayList<FileEntry3>();
				if (!changeDirectory(getPath()))
					return false;
				// refresh=true bypasses FileListCache, so the children come from the server's
				// current state.
				FileEntry3[] children = listFiles(true, true);
				if (children == null)
					return false;
				for (int i=0; i<children.length; i++) {
					children[i].listener = this.listener;
					((FileEntry)children[i]).session = session;
					// Example: child "/old/x" with new folder "/new" resolves to "/new/x" through
					// its last path part.
					FileEntry newFileName = resolve(newFtpFile, children[i].getName());
					boolean success = children[i].renameTo(newFileName);
					if (!success)
						failedErrors.add(children[i]);
				}
				FileListCache.getInstance().removeCached(this);
			}
			else
			{
				FileEntry parent;
				parent = (FileEntry)getParentFile();
				// If there is no parent, it enters the site root; changeDirectory skips the change
				// when the session is already there.
				if (parent == null)
				{
					if (!changeDirectory(getSite().getRootPath()))
						return false;
				}
				else
					if (!parent.getPath().equals(session.currentDir))
						if (!changeDirectory(parent.getPath()))
							return false;
			}
			try {
				// Each failed child is retried once with a direct session.rename by full path
				// after re-entering this folder. An exception here ends the whole rename with
				// false.
				if (failedErrors != null && failedErrors.size() > 0 && changeDirectory(this.getPath())) {
					for (int i=0; i<failedErrors.size(); i++) {
						FileEntry failed = (FileEntry)failedErrors.get(i);
						if (listener != null)
							listener.fileStarted(failed);
						FileEntry newFileName = resolve(newFtpFile, failed.getName());
						session.rename(failed.getPath(), newFileName.getPath());
					}
				}
				if (((SiteProfile)this.getSite()).isS3()) {
					if (isDirectory()) {
						// S3 folder keys carry a trailing separator, e.g. "/old" becomes "/old/"
						// and "/new" becomes "/new/".
						session.rename(getPath() + this.getSeparator(), newFtpFile.getPath() + this.getSeparator());
					}
					else {
						session.rename(getPath(), newFtpFile.getPath());
					}
				}
				else {
					FileEntry3 oldParent = getParentFile();
					FileEntry3 newParent = newFtpFile.getParentFile();
					// When both entries share a parent, or both have none, the working directory
					// set above is that parent, so bare names are enough; otherwise full paths are
					// sent.
					if ((oldParent == null && newParent == null) || 
						(oldParent != null && oldParent.equals(newParent)))
						session.rename(getName(), newFtpFile.getName());
					else
						session.rename(getPath(), newFtpFile.getPath());
				}
			} catch (IOException e) {
				log.error(e);
				status = false;
			} catch (FtpException e) {
				log.error(e);
				status = false;
			}
		}
		else {
			log.error("Session is null!");
			status = false;
		}
		if (listener != null) {
			if (status)
				((ProgressDialog)listener).addMessage(StringUtil.tran("ok") + " " + newFtpFile.getPath());
			else
				((ProgressDialog)listener).addMessage(StringUtil.tran("Error") + " " + this.getPath());
		}
		return status;
	}
	
	@Override
	public String getUrl(boolean pwd, boolean type) {
		String url = ((SiteProfile)site).buildUrl(pwd, type);
		if (path != null)
			url += path;
		return url;
	}
	
	

	/**
	 * Applies the metadata map to this entry and, with recurse on a directory, to everything under
	 * it, posting ok or Error per entry. The listener is cast to ProgressDialog when set, so it
	 * must be one.
	 */
	public boolean updateMetadata(Map metadata, MetadataStore store, boolean overwrite, boolean recurse) throws UserCanceledException {
		FtpSession session = this.session;
		if (session == null)
		{
			log.error("Session is null!");
			return false;
		}
		if (!session.running)
        	throw new UserCanceledException("UPDATE Metadata canceled");
		if (listener != null)
			listener.fileStarted(this);
		FileEntry3[] files;
		Map currentMap = null;
		boolean status = true, compl = true;
		boolean recursed = false;
		if (recurse && isDirectory()) {
			// If entering the directory fails, this entry's own metadata is applied first and
			// entering is tried again. recursed then prevents a second application at the end.
			if (!changeDirectory(this.getPath())) {
				currentMap = prepareMetadata(metadata, store, overwrite);
				compl = status = (currentMap != null);
				recursed = true;
				if (status)
					status = changeDirectory(getPath());
			}
			if (status) {
				files = listFiles(true, true);
				if (files == null)
					return false;
				// Each child's result replaces status, so after the loop status holds the last
				// child's result.
				for (int i=0; i<files.length; i++) {
					((FileEntry)files[i]).session = session;
					files[i].listener = this.listener;
					status = ((FileEntry) files[i]).updateMetadata(metadata, store, overwrite, recurse);
				}
			}
			// Dropping the cached listing makes the next listFiles call go to the server.
			FileListCache.getInstance().removeCached(this);
		}
		if (!recursed) {
			currentMap = prepareMetadata(metadata, store, overwrite);
			compl = (currentMap != null);
			status = status && compl;
		}
		if (listener != null) {
			if (compl)
				((ProgressDialog)listener).addMessage(StringUtil.tran("ok") + " " + getPath());
			else
				((ProgressDialog)listener).addMessage(StringUtil.tran("Error") + " " + getPath());
		}
		return status;
	}

	/**
	 * Returns the map now stored for this entry, or null on failure or when metadata is empty.
	 * With overwrite, the new map replaces the stored one. Otherwise the stored map is loaded, and
	 * if any key clashes, the site's metadata rule or the user decides.
	 */
	private Map prepareMetadata(Map metadata, MetadataStore store, boolean overwrite) throws UserCanceledException {
		Map currentMap = null;
		if (metadata == null || metadata.size() == 0)
			return null; 
		FtpSession session = this.session;
		String file = this.getPath();
		if (isDirectory())
			file += this.getSeparator();
		if (overwrite) {
			currentMap = store.store(session, this, metadata);
		}
		else {
			currentMap = store.load(session, this);
			if (currentMap != null) {
				Object duplicate = null;
				// Only the first clashing key is recorded, since one clash is enough to require a
				// decision.
				Iterator iter = metadata.keySet().iterator();
				while (iter.hasNext()) {
					Object key = iter.next();
					if (currentMap.containsKey(key)) {
						duplicate = key;
						break;
					}
				}
				boolean update = false;
				if (duplicate != null) {
					int action = getSite().getMetadataRule();
					// Rule 0 asks the user, and cancelling the dialog throws
					// UserCanceledException, which stops the whole operation.
					if (action == 0) {
						OverwriteDialog d = new OverwriteDialog(this, currentMap, metadata);
						d.setVisible(true);
						if (d.result != JOptionPane.OK_OPTION)
						{
				        	throw new UserCanceledException("Overwrite canceled");
						}
						action = d.choice;
						// A choice of -1 falls back to the site's rule.
						if (action == -1) {
							action = getSite().getMetadataRule();
							if (action == 0)
								DebugLog.dump();
						}
					}
					// 1 merges and saves. 2 skips and returns the stored map, which callers count
					// as success. Any other value returns null, counted as an error.
					if (action == 1)
						update = true;
					else if (action == 2) {
						if (listener != null)
							listener.fileSkipped(this);
						return currentMap;
					}
					else {
						DebugLog.dump();
						return null;
					}
				}
				else
					update = true;
				if (update) {
					// Example: stored {a=1, b=2} and new {b=3, c=4} give {a=1, b=3, c=4}. With no
					// clash, the merge happens without asking.
					currentMap.putAll(metadata);
	                currentMap = store.store(session, this, currentMap);
				}
			}
		}
		return currentMap;
	}

    /**
     * Same flow as updateMetadata: if entering the directory fails, this entry is changed first
     * and entering is retried. Each child's result replaces status, and ok or Error is posted per
     * entry.
     */
    @Override
    public boolean chmod(final TableDataSource permissions, boolean recurse) throws UserCanceledException
    {
    	FtpSession session = this.session;
		if (session == null)
		{
			log.error("Session is null!");
			return false;
		}
		if (!session.running)
        	throw new UserCanceledException("CHMOD canceled");
		if (listener != null)
			listener.fileStarted(this);
		boolean status = true;
		FileEntry3[] files;
		boolean done = false, compl = true;
		if (recurse && isDirectory()) {
			if (!changeDirectory(this.getPath())) {
				compl = status = applyChmod(permissions);
				done = true;
				if (status)
					status = changeDirectory(getPath());
			}
			if (status) {
				files = listFiles(true, true);
				if (files == null)
					return false;
				for (int i=0; i<files.length; i++) {
					((FileEntry)files[i]).session = session;
					files[i].listener = this.listener;
					status = files[i].chmod(permissions, recurse);
				}
			}
			FileListCache.getInstance().removeCached(this);
		}
		if (!done) {
			compl = applyChmod(permissions);
			status = status && compl;
		}
		if (listener != null) {
			if (compl)
				((ProgressDialog)listener).addMessage(StringUtil.tran("ok") + " " + getPath());
			else
				((ProgressDialog)listener).addMessage(StringUtil.tran("Error") + " " + getPath());
		}
		return status;
    }

	/**
	 * Any IOException or FtpException from the session reads as false, and the error is not
	 * logged.
	 */
	private boolean applyChmod(TableDataSource permissions) {
		FtpSession session = this.session;
		boolean status = false;
		try {
			session.setPermissions(this, permissions);
			status = true;
		} catch (IOException e) {
		} catch (FtpException e) {
		}
		return status;
	}
	
	/**
	 * Visits this entry and, while the depth limit allows, its children, returning only whether
	 * this entry itself matches. Matches anywhere reach the visitor through addMessage. A cached
	 * listing is used before asking the server.
	 */
	@Override
	public boolean search(FileVisitor visitor, int level, SearchOptions options) throws UserCanceledException {
		FtpSession session = this.session;
		if (session == null)
		{
			log.error("Session is null!");
			return false;
		}
	    listener.fileStarted(this);
		if (!session.running)
        	throw new UserCanceledException("Search aborted");
		// level counts this entry. Example: maxDepth 2 from level 0 makes this entry level 1, so
		// it lists children; they are level 2 and do not list theirs.
		level++;
		if (level < options.maxDepth && this.isDirectory()) {
			FileEntry3[] files = FileListCache.getInstance().getCachedFiles(this);
			if (files != null) {
 				for (int i=0; i<files.length; i++) {
 					((FileEntry)files[i]).session = session;
 					files[i].listener = this.listener;
 					files[i].search(visitor, level, options);
 				}
			}
 			else if (changeDirectory(this.getPath())) {
 				files = listFiles(false, true);
 				if (files == null) {
 					if (session.log != null)
 						session.log.warn("Failed to retrieve directory " + getPath());
 					// A failed listing ends this branch with false before this entry is checked
 					// for a match.
 					return false;
 				}
 				for (int i=0; i<files.length; i++) {
 					((FileEntry)files[i]).session = session;
 					files[i].listener = this.listener;
 					files[i].search(visitor, level, options);
 				}
 			}
		}
		if (options.matches(this))
		{
			visitor.addMessage(this);
			return true;
		}
		return false;
	}
	

	/**
	 * Delete the file, return false if failed
	 * @throws UserCanceledException 
	 */
	@Override
	public boolean delete() throws UserCanceledException {
		FtpSession session = this.session;
		if (session == null)
		{
			log.error("Session is null!");
			return false;
		}
		if (!session.running)
        	throw new UserCanceledException("Delete canceled");
		if (listener != null)
			listener.fileStarted(this);
		// Children that fail to delete are retried once with a direct session.deleteFile after
		// re-entering this directory.
		ArrayList<FileEntry> failedErrors = new ArrayList<FileEntry>();
		if (isDirectory())
		{
			if (!changeDirectory(this.getPath()))
				return false;
			// A directory is emptied one child at a time before the directory itself is removed.
			FileEntry3[] children = listFiles(true, true);
			if (children == null)
				return false;
			for (int i=0; i<children.length; i++) {
				children[i].listener = this.listener;
				((FileEntry)children[i]).session = session;
				boolean success = children[i].delete();
				if (!success)
					failedErrors.add((FileEntry)children[i]);
			}
			FileListCache.getInstance().removeCached(this);
		}
		else {
			FileEntry parent;
			parent = (FileEntry)getParentFile();
			if (parent == null)
			{
				if (!changeDirectory(getSite().getRootPath()))
					return false;
			}
			else
				if (!parent.getPath().equals(session.currentDir))
					if (!changeDirectory(parent.getPath()))
						return false;
		}
		try {
			if (failedErrors.size() > 0 && changeDirectory(this.getPath())) {
				for (int i=0; i<failedErrors.size(); i++) {
					FileEntry failed = (FileEntry)failedErrors.get(i);
					if (listener != null)
						listener.fileStarted(failed);
					session.deleteFile(failed);
				}
			}
			// For a file, the working directory is its parent or the site root, as set above.
			session.deleteFile(this);
			if (listener instanceof ProgressDialog)
				((ProgressDialog)listener).addMessage(StringUtil.tran("ok") + " " + getPath());
		} catch (UserCanceledException e) {
			// Cancellation is passed up so the caller stops. Other failures return false, and only
			// FtpException posts Error to the dialog.
			throw e;
		} catch (FtpException e) {
			log.error(e.getMessage());
			if (listener instanceof ProgressDialog)
				((ProgressDialog)listener).addMessage(StringUtil.tran("Error") + " " + getPath());
			return false;
		} catch (IOException e) {
			log.error(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Enters the parent directory (handling the parent first if that fails),
	 * then passes the transfer to the session
	 * @param ref transfer target
	 * @return true if operation was successful, false otherwise
	 */
	@Override
	public boolean makeDirectory(ResourceRef ref) {
		FtpSession session = this.session;
		FileEntry parent;
		parent = (FileEntry)getParentFile();
		// If entering the parent fails, the parent is created first (recursing up the tree),
		// then entering is tried again.
		if (parent != null) {
			// The parent borrows this session; with its own null session, every directory change
			// it tried would fail.
			parent.session = session;
			if (!parent.changeDirectory(parent.getPath()))
			{
				parent.makeDirectory(ref);
				if (!parent.changeDirectory(parent.getPath()))
					return false;
			}
		}
		if (session != null)
			return session.makeDirectory(this, ref);
		else
		{
			log.error("Session is null!");
			return false;
		}
	}

	@Override
	public boolean setLastModified(Date mtime) {
		this.lastModified = mtime;
		return true;
	}

	@Override
	public boolean isReadable() {
		return true;
	}
	
	/**
	 * Equal paths give equal hashes. An entry without a path throws UnexpectedException instead.
	 */
	@Override
	public int hashCode() {
		String path = getPath();
		if (path != null)
			return path.hashCode();
		else
			throw new UnexpectedException();
	}
	
	/**
	 * Change current directory to the file/directory specified.
	 * Paths outside the site root are appended to the session's current directory.
	 * @param path New path
	 * @return true if the operation was successful, false otherwise
	 */
	public boolean changeDirectory(String path) {
		boolean success = false;
		FtpSession session = this.session;
		if (session == null)
			return success;
		int pos = -1;
		try {
			// Paths under the site root are absolute. The command is skipped when the session is
			// already there, and currentDir is replaced only on success; e.g. current "/a" and
			// path "/a" send nothing and return true.
			if (path.startsWith(getSite().getRootPath()))
			{
				if (!path.equals(session.currentDir))
				{
					success = session.changeDirectory(path);
					if (success)
						session.currentDir = path;
				}
				else
					success = true;
			}
			else
			{
				success = session.changeDirectory(path);
				if (success)
					session.currentDir += getSite().getRootPath() + path;
			}
		} catch (FtpException e) {
			// Server and I/O errors are logged as warnings and read as false, leaving currentDir
			// unchanged.
			log.warn(e);
		} catch (IOException e) {
			log.warn(e);
		}
		return success;
	}

	@Override
	public boolean exists() {
		// Only an unknown type (0) triggers a server query; a known type answers at once.
		if (type == 0) {
			FtpSession session = this.session;
			if (session == null)
				return false;
			// On S3 a bare key marks a type-1 object and a key with a trailing separator a type-2
			// folder.
			if (((SiteProfile)getSite()).isS3()) {
				// If the bare key is missing, the folder form is tried, e.g. "/docs" then
				// "/docs/".
				S3Object object = session.getInfo(getPath());
				if (object == null) {
					object = session.getInfo(getPath() + getSeparator());
					if (object != null)
						type = 2;
					return object != null;
				}
				else {
					type = 1;
					return true;
				}
			}
			else
				type = session.getFileType(getPath());
		}
		// Types 1 and 2 exist. A symlink (3), or a type the session still reports as 0, reads as
		// not existing.
		if (type == 2)
			return true;
		if (type == 1)
			return true;
		return false;
	}
}
