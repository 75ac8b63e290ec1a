/*
 * Supplies icons and type labels for file entries and site bookmarks, backed by Hashtable caches.
 * Site favicons flow from requestIcon or flushDeferredIcons into downloadFavicon, which fetches
 * favicon.ico over HTTP into a per-host file in the favicon directory. loadIconFile then decodes
 * that file into a 16x16 icon in loadedIcons, where bookmarkIcon reads it. File icons come from
 * the chooser's file system view when the fileSystemIcon option is on, and otherwise from resource
 * icons matched through IconMap. getIcon(File) caches per File and per extension, and describeType
 * caches labels per upper-cased extension. Loader threads started by requestIcon write the same
 * tables that the calling thread reads.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

/**
 * Extends FileView so a JFileChooser can call getName(File) and getIcon(File); the other public
 * methods serve the application's own file and bookmark views.
 */
public class FileIconProvider extends FileView {
    
    /**
     * Its FileSystemView supplies the system display names, type descriptions and icons used
     * below.
     */
    public final JFileChooser chooser;
    
    /**
     * Holds File keys from cacheIcon and also site keys, where failed favicon loads leave the
     * noFavicon marker; clearFileIcons replaces the whole table.
     */
    public Hashtable fileIcons = new Hashtable();
    
    /**
     * Site key to profile for favicon requests made with loadImage false; flushDeferredIcons
     * downloads these and then empties the table.
     */
    public Hashtable deferredIcons = new Hashtable();
    /**
     * A site key here makes requestIcon and flushDeferredIcons skip starting another download for
     * that site.
     */
    public Hashtable loadingIcons = new Hashtable();
    /**
     * Upper-cased extension to the first icon cached for it by cacheIcon.
     */
    public Hashtable extensionIcons = new Hashtable();
    /**
     * Upper-cased extension to the type label computed by describeType.
     */
    public Hashtable typeDescriptions = new Hashtable();
    
    /**
     * Computed once by defaultDirectoryIcon when the fileSystemIcon option is on.
     */
    public Icon directoryIcon = null;
    
    /**
     * Created lazily by the first downloadFavicon that finds it null.
     */
    public HttpDownloader downloader = null;
    
    /**
     * Site key to the decoded 16x16 favicon stored by loadIconFile.
     */
    public Hashtable loadedIcons = new Hashtable();
    
    /**
     * Keyed by the mapped icon name with "/" replaced by "_", or by the folder part before the
     * first slash.
     */
    public Hashtable resourceIcons = new Hashtable();
    
    /**
     * Read once at construction; the thumbnail code in getIcon(File) uses it to create offscreen
     * images.
     */
    private Component parentComponent = AppContext.getInstance().mainFrame;
    
    public static Log LOG = LogFactory.getLog(FileIconProvider.class);
    
    public FileIconProvider(JFileChooser chooser) {
        super();
        this.chooser = chooser;
    }
    
    public final void initDownloader(){
        downloader = new HttpDownloader(new HttpConfig());
        // Sets a timeout of 30*1000 on the new downloader's settings.
        downloader.config.getSettings().setTimeout(30*1000);
    }
    
    /**
     * The guards run in order: unknown site, non-positive timeoutSeconds, an existing fileIcons
     * entry, deferral when loadImage is false, and finally an in-progress download.
     */
    public final void requestIcon(SiteProfile site, boolean loadImage){
        if(site == null || site == SiteProfile.getUnknownSite())
            return;
        
        if(site.timeoutSeconds <= 0)
            return;
        
        // A site that already has a fileIcons entry, such as the noFavicon marker, is not
        // requested again.
        if(fileIcons.get(site.getKey()) != null)
            return;
        
        if(!loadImage){
            deferredIcons.put(site.getKey(), site);
            return;
        }
        
        if(loadingIcons.containsKey(site.getKey()))
            return;
        
        // The key is marked before the thread starts, so a second call for the same site returns
        // at the containsKey check while the first download is still running.
        loadingIcons.put(site.getKey(), site);
        
        // Each call that passes the guards starts its own thread, so downloadFavicon runs off the
        // caller's thread.
        Thread icoLoader;
        ( icoLoader = new Thread(){
            
            public SiteProfile profile = null;
            {
                profile = site;
            }
            
            public final void run(){
                downloadFavicon(profile);
            }
        } ).start();
    }
    
    /**
     * Walks every bookmarked site that has a profile and a positive timeoutSeconds. If its .ico
     * file already exists it is decoded now; otherwise a deferred request is recorded. The
     * selected tab is then refreshed.
     */
    public final void loadPendingIcons(){
        List siteNodes = BookmarkManager.getInstance().getAllSites();
        
        Iterator i;
        SiteNode snode;
        
        SiteProfile profile;
        String host;
        
        File iconDirectory = null;
        File iconFile = null;
        
        for(i = siteNodes.iterator(); i.hasNext();){
            snode = (SiteNode)i.next();
            if(( ( profile = AppContext.getInstance().getSiteProfile(snode.getId()) ) == null) || profile.timeoutSeconds <= 0 )
                continue;
            
            if((host = profile.getWebHost()) != null)
                try{
                    // Returning here skips the remaining sites and the tab refresh below.
                    if(( iconDirectory = AppPaths.getFaviconDir()) == null)
                        return;
                    
                    // A host "h" maps to the file "h.ico" in the favicon directory.
                    if((iconFile = new File(iconDirectory, host + ".ico")).exists())
                        loadIconFile(profile, iconFile);
                    else
                        requestIcon(profile, false);
                }catch (Exception e){
                    // A failure for one site is printed and the loop moves on to the next site.
                    e.printStackTrace();
                }
        }
        
        if(AppContext.getInstance().selectedSite != null)
            ((BrowserTab) AppContext.getInstance().selectedSite).refresh(null);
    }
    
    
    /**
     * Unlike requestIcon, runs each deferred download on the calling thread, one after another.
     */
    public final void flushDeferredIcons(){
        
        Collection delayed = deferredIcons.values();
        
        SiteProfile profile;
        for(Iterator i = delayed.iterator(); i.hasNext(); ){
            // Entries already loaded or already loading are skipped, yet they are still dropped by
            // the clear below.
            if((profile = (SiteProfile)i.next()) == null ||
                    loadedIcons.get(profile.getKey()) != null ||
                    loadingIcons.get(profile.getKey()) != null)
                continue;
            
            loadingIcons.put(profile.getKey(), profile);
            downloadFavicon(profile);
        }
        
        deferredIcons.clear();
        
        if(AppContext.getInstance().selectedSite != null)
            ((BrowserTab) AppContext.getInstance().selectedSite).refresh(null);
    }
    
    /**
     * The state of the per-host file decides what happens. A missing file is created empty and
     * then fetched. A non-empty file is decoded and no fetch is made. An empty file marks
     * noFavicon once the site is old enough, and otherwise it is fetched again.
     */
    public final void downloadFavicon(SiteProfile site){
        
        if(site == null || site == SiteProfile.getUnknownSite()) return;
        
        String host = site.getWebHost();
        if(host == null) return;
        
        File iconFile = null;
        File iconDirectory = null;
        
        try{
            if(( iconDirectory = AppPaths.getFaviconDir()) == null)
                return;
            
            if(!(iconFile = new File(iconDirectory, host + ".ico")).exists()){
                // Creating the empty file first means a failed fetch leaves a zero-length file,
                // which later calls treat as an earlier attempt that got nothing.
                iconFile.createNewFile();
            }else if(iconFile.length() > 0){
                loadIconFile(site, iconFile);
                return;
            }else if(System.currentTimeMillis() - site.createdTime >= 259200000L/*3 days*/){
                fileIcons.put(site.getKey(), AppContext.noFavicon);
                
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
            
            return;
        }
        
        // No separator is added between host, port suffix and file name, so any path separator
        // must come from getPortSuffix.
        String hostURLString = host + site.getPortSuffix() + "favicon.ico";
        
        // The request always uses plain http and follows redirects.
        GetMethod httpget = new GetMethod("http://" + hostURLString);
        httpget.setFollowRedirects(true);
        int statusCode = -1;
        
        InputStream is = null;
        BufferedInputStream isbuf = null;
        BufferedOutputStream osbufFile = null;
        
        byte buffer[] = new byte[1024];
        int bytesRead = -1;
        
        if(downloader == null)
            initDownloader();
        
        try{
            
            statusCode = downloader.execute(httpget);
            
            // Any status outside 200-299 marks noFavicon and leaves the placeholder file empty.
            if(statusCode < 200 || statusCode >=300){
                
                fileIcons.put(site.getKey(), AppContext.noFavicon);
            }else{
                
                // The false argument truncates any earlier content of the file.
                osbufFile = new BufferedOutputStream(new FileOutputStream(iconFile, false));
                
                is = httpget.getResponseBody();
                isbuf = new BufferedInputStream(is);
                
                // Copies in 1024-byte chunks until read returns -1.
                while( ( bytesRead  = isbuf.read(buffer, 0, buffer.length))  >= 0)
                    osbufFile.write(buffer, 0, bytesRead);
                
            }
            
        }catch (Exception e){
            
            LOG.warn("Failed to retrieve icon for " + site.getDisplayName(), e);
            
            // Hashtable.put throws NullPointerException on a null value, so the marker is stored
            // only when it has been set.
            if(AppContext.noFavicon != null)
                fileIcons.put(site.getKey(), AppContext.noFavicon);
            
        }finally{
            
            // Releases the connection and closes both streams whether or not the fetch succeeded;
            // errors while closing are ignored.
            httpget.releaseConnection();
            
            if(isbuf != null){
                try{
                    isbuf.close();
                }catch (IOException e1){}
            }
            
            if(osbufFile != null){
                try{
                    osbufFile.close();
                }catch (IOException e1){}
            }
        }
        
        // Decodes whatever was written; an empty file left by a failed or non-2xx fetch makes
        // loadIconFile store noFavicon.
        if(iconFile.exists())
            loadIconFile(site, iconFile);
    }
    
    
    /**
     * An empty or unreadable file stores the noFavicon marker in fileIcons. Otherwise only the
     * first image in the ICO is used, scaled into loadedIcons.
     */
    public final void loadIconFile(SiteProfile site, File iconFile){
        
        if(iconFile.length() <= 0){
            
            if(AppContext.noFavicon != null)
                fileIcons.put(site.getKey(), AppContext.noFavicon);
            
            return;
        }
        
        IcoFile ico = readIcoFile(iconFile);
        if(ico == null){
            
            if(AppContext.noFavicon != null)
                fileIcons.put(site.getKey(), AppContext.noFavicon);
            
            return;
        }
        
        // The loop ends after the first image either way, so later images are never tried, even if
        // the first one fails.
        for(Iterator it = ico.images.iterator(); it.hasNext();){
            Image img = extractImage(ico, (ImageConfig)it.next());
            
            if(img == null){
                
                if(AppContext.noFavicon != null)
                    fileIcons.put(site.getKey(), AppContext.noFavicon);
                
                return;
            }
            
            // The image is scaled smoothly to 16x16 whatever its source size, for example 32x32
            // down to 16x16.
            ImageIcon icon = new ImageIcon(img.getScaledInstance(16, 16, Image.SCALE_SMOOTH));
            
            loadedIcons.put(site.getKey(), icon);
            break;
        }
    }
    
    /**
     * Turns a RuntimeException from the decoder into a logged warning and a null result.
     */
    private static Image extractImage(IcoFile ico, ImageConfig imageConfig) {
        Image image;
        try {
            image = imageConfig.toImage();
        } catch (RuntimeException e) {
            LOG.warn("Could not create image from " + ico + ", " + imageConfig + " (reason "+e+")", e);
            return null;
        }
        return image;
    }
    
    /**
     * Read errors and runtime decoding errors both give null, which loadIconFile treats as no
     * favicon.
     */
    private static IcoFile readIcoFile(File iconFile) {
        IcoFile ico;
        try {
            ico = new IcoFile(iconFile.getAbsolutePath());
        } catch (IOException e) {
            LOG.warn("Could not read ICO file " + iconFile+" (reason: "+e+")");
            return null;
        }
        catch (RuntimeException e) {
            LOG.warn("ICO file Encoding problem?", e);
            return null;
        }
        return ico;
    }
    
    /**
     * Site-key markers live in the same table, so they are discarded too; extensionIcons and
     * loadedIcons are kept.
     */
    public final void clearFileIcons(){
        fileIcons = new Hashtable();
    }
    
    /**
     * Returns null for a null file; otherwise returns the platform display name from the chooser's
     * view.
     */
    public String getName(File file){
        String filename = null;
        if(file != null)
            filename = chooser.getFileSystemView().getSystemDisplayName(file);
        
        return filename;
    }
    
    
    /**
     * Checks in order: a site colour gives a 16-pixel ColorIcon, then a loaded favicon, then an
     * icon chosen by protocol.
     */
    public final Icon bookmarkIcon(SiteProfile site){
        Icon icon = null;
        
        Object oicon = null;
        
        if(site == null)
            return null;
        
        if(site.colour != null)
            return new ColorIcon(site.colour, 16);
        
        // a cached "no favicon" marker falls through to the protocol icons
        if( (oicon = loadedIcons.get(site.getKey())) != null){
            if(oicon != AppContext.noFavicon)
                return (Icon)oicon;
        }else if(site.timeoutSeconds > 0){
            // With loadImage false this only queues the site in deferredIcons; the download waits
            // for flushDeferredIcons.
            requestIcon(site, false);
        }
        
        // The listed protocol codes share one branch, where timeoutSeconds picks the secure or
        // generic bookmark icon. Any other code uses the same test to pick noFavicon or
        // unknownSiteIcon.
        switch (site.protocol) {
            case 3:
            case 5:
            case 2:
            case 4:
            case 9:
            case 7:
                
                if(site.timeoutSeconds > 0)
                    icon = AppContext.bookmarksSecureIcon;
                else
                    icon = AppContext.bookmarksGenericIcon;
                
                break;
            default:
                icon = site.timeoutSeconds > 0 ? AppContext.noFavicon :  AppContext.unknownSiteIcon;
        }
        return icon;
    }
    
    public final void loadResourceIcons(){
        
        // Does nothing when the system icons are in use or when resource icons were already
        // loaded, so the scan runs at most once while the table is non-empty.
        if(GlobalOptions.getInstance().fileSystemIcon || resourceIcons.size() > 0) return;
        
        IconMap iconMap = IconMap.getInstance();
        String keys[] = iconMap.getKeys();
        int slashIndex = -1;
        for(int i=0;i<keys.length;i++){
            // Keys are looked up with the "a." prefix. A value "x/y" gives the icon name "x_y" and
            // the folder "x".
            String value = iconMap.getValue("a." + keys[i]);
            if(value == null) continue;
            String icon = value.replaceAll("/", "_");
            String folder = null;
            // A value starting with "/" has slashIndex 0, so no folder icon is taken from it.
            if((slashIndex = value.indexOf("/")) > 0)
                folder = value.substring(0, slashIndex);
            
            // The folder icon is loaded only alongside a new icon name, and only if that folder is
            // not already present.
            if(!resourceIcons.containsKey(icon)){
                
                Icon iconf = ImageLoader.loadFIcon(icon);
                if(iconf != null) resourceIcons.put(icon, iconf);
                // also load the folder-level icon used as a fallback
                if(folder != null && !resourceIcons.containsKey(folder)){
                    iconf = ImageLoader.loadFIcon(folder);
                    if(iconf != null) resourceIcons.put(folder, iconf);
                }
            }
        }
    }
    
    /**
     * Directories get the folder label. Other entries first try the extension cache and then build
     * a label: the system description on Windows Explorer, or "EXT File" elsewhere. An empty
     * result falls back to normalFileLabel.
     */
    public final String describeType(FileEntry3 f){
        
        if (f.isDirectory())
            return AppContext.folderLabel;
        
        String name = f.getName();
        String extension = null;
        String type = null;
        
        // extensionOf upper-cases the extension, so "a.txt" and "b.TXT" share the cache key "TXT".
        if((extension = extensionOf(name)) != null &&
                (type = (String)typeDescriptions.get(extension)) != null)
            return type;
        
        // Regular files that are not symlinks can be passed to the platform view directly through
        // toFile().
        if(f.isFile() && !f.isSymlink()){
            
            if(SystemLauncher.isWindowsExplorer())
                type = chooser.getFileSystemView().getSystemTypeDescription(f.toFile());
            else
                if(extension == null)
                    type = AppContext.normalFileLabel;
                else
                    type = extension.toUpperCase() + " " + StringUtil.tran("File");
            
            if(extension != null && type != null)
                typeDescriptions.put(extension, type);
            
        }else if(extension != null && !f.isDirectory()){
            
            if(SystemLauncher.isWindowsExplorer()){
                File wintempfile = null;
                try{
                    // Using the entry name as both prefix and suffix makes the temp file end in
                    // the same extension, so the system describes that extension's type.
                    wintempfile = File.createTempFile(name, name);
                    type = chooser.getFileSystemView().getSystemTypeDescription(wintempfile);
                    wintempfile.delete();
                }catch (IOException e){}
                
            }else{
                
                if(extension == null)
                    type = AppContext.normalFileLabel;
                else
                    type = extension.toUpperCase() + " " + ResourceBundle.getBundle("resources/bundle/strings").getString("File");
                
                if(type != null && !type.equals(""))
                    typeDescriptions.put(extension, type);
            }
        }
        
        // Covers a failed temp-file lookup or an empty system description.
        if(type == null || type.equals(""))
            type = AppContext.normalFileLabel;
        
        return type;
    }
    
    public final Icon extensionIcon(String extension){
        // Returns null when cacheIcon has stored no icon for that extension.
        return (Icon)extensionIcons.get(extension);
    }
    
    public final Icon cachedIcon(File f){
        // Keyed by File, so a lookup succeeds only for a File equal to the one cached.
        return ((Icon)fileIcons.get(f));
    }
    
    /**
     * Null arguments are ignored, since Hashtable rejects null keys and values.
     */
    public final synchronized void cacheIcon(File f, Icon icon){
        if(f == null || icon == null) return;
        
        fileIcons.put(f, icon);
        
        String extension;
        // The per-extension entry is skipped when thumbnails are on, because two images with the
        // same extension can then have different icons. The first icon cached for an extension is
        // kept.
        if(! AppContext.getInstance().showImageThumbnails && !f.isDirectory()){
            if((extension = extensionOf(f.getName())) != null &&
                    !extension.equals("") &&
                    extensionIcons.get(extension) == null)
                extensionIcons.put(extension, icon);
        }
    }
    
    /**
     * Only a dot after the first character counts, so "a.b.c" gives "a.b" while ".profile" is
     * returned unchanged.
     */
    public static String stripExtension(String fileName){
        String fnameNoEx = null;
        
        int index;
        index = fileName.lastIndexOf('.');
        
        if(index > 0)
            fnameNoEx = fileName.substring(0, index);
        else
            fnameNoEx = fileName;
        
        return fnameNoEx;
    }
    
    /**
     * Gives null when there is no dot, "" for "name.", and "PROFILE" for ".profile"; the result is
     * always upper-case.
     */
    public static String extensionOf(String fileName){
        
        String extension = null;
        
        int index = fileName.lastIndexOf('.');
        
        
        if(index >= 0)
            extension = fileName.substring(index+1).toUpperCase();
        
        return extension;
    }
    
    /**
     * Looks the argument up in IconMap and starts from the generic file icon. It tries the mapped
     * name with slashes as underscores, then the part before the first slash. For "x/y" it tries
     * "x_y" and then "x".
     */
    public final Icon resourceIcon(String extension){
        
        Icon icon = AppContext.fileIcon;
        
        IconMap iconMap = IconMap.getInstance();
        
        String iconMapValue = iconMap.getValue(extension);
        
        if(iconMapValue != null){
            String iconMapIcon = iconMapValue.replaceAll("/", "_");
            
            if(resourceIcons.containsKey(iconMapIcon))
                icon = (Icon)resourceIcons.get(iconMapIcon);
            else{
                int slashIndex = -1;
                if((slashIndex = iconMapValue.indexOf("/")) > 0){
                    String alternativeIcon = iconMapValue.substring(0, slashIndex);
                    if(resourceIcons.containsKey(alternativeIcon))
                        icon = (Icon)resourceIcons.get(alternativeIcon);
                }
            }
        }
        
        return icon;
    }
    
    /**
     * Names with no dot get the generic file icon. Otherwise the extension cache is tried first,
     * and then a temp file with the same extension is handed to getIcon(File).
     */
    public final Icon iconForName(String filename){
        Icon icon = null;
        
        String extension = extensionOf(filename);
        
        if(extension != null){
            if((icon = extensionIcon(extension)) != null)
                return icon;
            
            File wintempfile = null;
            
            try{
                // Uses the name as both prefix and suffix so the temp file keeps the extension.
                // When thumbnails are off, getIcon's caching then stores this icon in
                // extensionIcons for later names.
                wintempfile = File.createTempFile(filename, filename);
                
                // The finally block still deletes the temp file after this return.
                return getIcon(wintempfile);
                
            }catch(Exception ioe){
                // Any failure, including from createTempFile, is logged and falls through to the
                // generic file icon.
                LOG.error(ioe);
            }finally{
                if(wintempfile != null)
                    wintempfile.delete();
            }
        }
        
        return AppContext.fileIcon;
    }
    
    /**
     * With the system icons on, builds a real directory once and asks getIcon(File) for its icon.
     * The result is shared through AppContext.directoryIcon. Without them, the shared icon is
     * returned as is.
     */
    public final Icon defaultDirectoryIcon(){
        
        if(GlobalOptions.getInstance().fileSystemIcon){
            
            if(directoryIcon == null){
                try{
                    File tempf = File.createTempFile("tmp", "tmp");
                    
                    // Appending "dir" to the temp file's path gives a sibling path that does not
                    // collide with the temp file itself.
                    File tempDir = new File(tempf.getAbsolutePath() +"dir");
                    tempDir.mkdir();
                    
                    directoryIcon = getIcon(tempDir);
                    
                    tempDir.delete();
                    tempf.delete();
                    
                }catch (IOException e){
                    // An IOException keeps whatever shared directory icon AppContext already
                    // holds.
                    directoryIcon = AppContext.directoryIcon;
                }
                // The shared icon is overwritten only with a non-null result.
                if (directoryIcon != null) {
                    AppContext.directoryIcon = directoryIcon;
                }
            }
        }else
            return AppContext.directoryIcon;
        
        return directoryIcon;
    }
    /** The icon of an entry; the name the file tables and dialogs call fileIconFor by. */
    public final Icon getIcon(FileEntry3 fileEntry){
        return fileIconFor(fileEntry);
    }
    
    /** The icon for a file name, from the system or the icon resources as fileIconFor chooses. */
    public final Icon getIcon(String filename){
        return GlobalOptions.getInstance().fileSystemIcon ? iconForName(filename) : resourceIcon(filename);
    }
    
    /** The folder icon (defaultDirectoryIcon). */
    public final Icon getFolderIcon(){
        return defaultDirectoryIcon();
    }
    
    /** The icon of an entry of a tar archive: the folder icon or the icon for its name. */
    public final Icon getFileIcon(FileItem item){
        return item.isDirectory() ? defaultDirectoryIcon() : getIcon(item.getName());
    }
    
    /** The bookmark icon of a site (bookmarkIcon). */
    public final Icon getIconFor(SiteProfile site){
        return bookmarkIcon(site);
    }
    
    /**
     * With system icons off, directories get the folder icon and everything else gets resourceIcon
     * on the name. With them on, FileEntry instances are handled by type code, and other entries
     * by symlink status.
     */
    public final Icon fileIconFor(FileEntry3 fileEntry){
        
        if(fileEntry == null)
            return null;
        
        if(GlobalOptions.getInstance().fileSystemIcon){
            
            if(fileEntry instanceof FileEntry){
                String filename = fileEntry.getName();
                
                FileEntry lfsEntry = (FileEntry)fileEntry;
                
                switch(lfsEntry.getType()){
                case 0:
                    
                    return iconForName(filename);
                    
                case 1:
                    
                    return iconForName(filename);
                    
                case 2:
                    
                    SiteProfile site = null;
                    String key = null;
                    
                    // Type 2 gets bucket icons only on an S3 site; everything else gets the folder
                    // icon.
                    if(fileEntry.getSite() == null || !(site = (SiteProfile)fileEntry.getSite()).isS3())
                        return defaultDirectoryIcon();
                    
                    String path = fileEntry.getPath();
                    
                    // Only a top-level path such as "/b" qualifies, where the last "/" is at index
                    // 0; "/b/c" and "b" do not.
                    if(path == null || path.length() <= 0 ||
                            (path.lastIndexOf("/") != 0))
                        return defaultDirectoryIcon();
                    
                    
                    key = path.substring(1);
                    
                    // A mounted bucket takes precedence over any notes entry.
                    if(site.loadSettings().containsKey(key))
                        return AppContext.bucketMountedIcon;
                    
                    boolean inProxyNotes = false;
                    boolean inNotes = false;
                    
                    if(site.encodedProxyNotes.containsKey(key))
                        inProxyNotes = true;
                    
                    if(site.encodedNotes.containsKey(key))
                        inNotes = true;
                    
                    // Membership in both notes maps, in one, or in neither picks one of four
                    // bucket icons.
                    if(inProxyNotes && inNotes)
                        return AppContext.bucketBothIcon;
                    else if(inProxyNotes)
                        return AppContext.bucketStreamingIcon;
                    else if(inNotes)
                        return AppContext.bucketDownloadIcon;
                    else
                        return AppContext.bucketIcon;
                    
                case 3:
                    
                    return iconForName(filename);
                    
                default: return iconForName(filename);
                }
            }else if(fileEntry instanceof FileEntry3){
                // Symlinks are not handed to getIcon(File); they get the folder icon or a
                // name-based icon.
                if(fileEntry.isSymlink()){
                    if(fileEntry.isDirectory())
                        return defaultDirectoryIcon();
                    
                    return iconForName(fileEntry.getName());
                }else{
                    
                    return getIcon(fileEntry.toFile());
                }
            } else {
                return null;
            }
        }else{
            if(fileEntry.isDirectory())
                return defaultDirectoryIcon();
            
            return resourceIcon(fileEntry.getName());
        }
    }
    
    /**
     * Returns a cached icon first. A null or missing file gets the generic icon. For an existing
     * file, .jpg and .gif names get a 16x16 thumbnail when thumbnails are on; otherwise the system
     * icon is used, with fixed fallbacks.
     */
    public Icon getIcon(File f){
        Icon icon;
        if((icon = cachedIcon(f)) != null)
            return icon;
        
        icon = AppContext.fileIcon;
        
        boolean imageThumbnail = false;
        
        String fname = null;
        
        if(f != null && f.exists()){
            
            if(AppContext.getInstance().showImageThumbnails){
                
                fname = f.getName().toLowerCase();
                
                if(fname.endsWith(".jpg") || fname.endsWith(".gif")){
                    
                    if(!imageThumbnail){
                        final String absolutePathOfFile = f.getAbsolutePath();
                        
                        // Loads the whole image file, draws it scaled into a 16x16 offscreen image
                        // and swaps that in, so the icon reports and paints at 16x16.
                        icon = new ImageIcon(absolutePathOfFile){
                            
                            {
                                Image thumbimage = parentComponent.createImage(16, 16);
                                thumbimage.getGraphics().drawImage(getImage(), 0, 0, 16, 16, parentComponent);
                                
                                setImage(thumbimage);
                            }
                            
                            public int getIconHeight() {
                                
                                return 16;
                            }
                            
                            public int getIconWidth() {
                                
                                return 16;
                            }
                            
                            public void paintIcon(Component c, Graphics g, int x, int y) {
                                // Draws at the image's own size, which the initializer already
                                // reduced to 16x16.
                                g.drawImage(getImage(), x, y, c);
                            }
                        };
                        
                        imageThumbnail = true;
                    }
                }
            }
            
            if(!imageThumbnail){
                
                FileSystemView systemView = this.chooser.getFileSystemView();
                
                // get icon from JFC FileChooser
                if (SystemLauncher.isMacOs())
                    icon = this.chooser.getIcon(f);
                else
                    icon = systemView.getSystemIcon(f);
                // The drive and computer checks use systemView, the chooser's file system view on
                // every platform.
                if (icon == null) {
                    // When the platform gives no icon, these checks pick floppy, drive or computer
                    // icons before falling back to directory or file.
                    if (systemView.isFloppyDrive(f))
                        icon = AppContext.floppyIcon;
                    else if (systemView.isDrive(f))
                        icon = AppContext.hardDriveIcon;
                    else if (systemView.isComputerNode(f))
                        icon = AppContext.computerIcon;
                    else if(f.isDirectory())
                        icon = AppContext.directoryIcon;
                    else
                        icon = AppContext.fileIcon;
                }
            }
        }
        
        // The result is cached even when it is only the default icon, so later calls for the same
        // File return it without checking the file again.
        cacheIcon(f, icon);
        
        return icon;
    }
}
