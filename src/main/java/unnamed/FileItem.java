/*
 * Archive entry built from a path, from a File, or from a path plus another FileItem whose size,
 * modification time, mode, owner ids and names it copies. It adds millisecond accessors over the
 * inherited modification time and holds a FilteredFileList through its metadata accessors.
 */
package unnamed;

import java.io.File;

public final class FileItem extends EntryHeader implements ArchiveEntry {

    public FileItem(final String path) {
        super(path);
    }

    public FileItem(final String path, final FileItem fileItem) {
        super(path);
        this.size = fileItem.size;
        this.setModTime(fileItem.getModTime());
        this.mode = fileItem.mode;
        this.userId = fileItem.userId;
        this.groupId = fileItem.groupId;
        this.setUserName(fileItem.getUserName());
        this.setGroupName(fileItem.getGroupName());
    }

    public FileItem(final File file) {
        super(file);
    }


    public final long getTimeMillis() {
        return this.getModTime().getTime();
    }

    public final void setTimestamp(final long timestamp) {
        this.setModTimeMillis(timestamp);
    }

    private FilteredFileList metadata;
    public final FilteredFileList getMetadata() {
        return metadata;
    }
    public final void setMetadata(final FilteredFileList s) {
        this.metadata = s;
    }
}
