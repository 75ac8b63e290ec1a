package unnamed;

import java.io.File;

public final class FileItem extends EntryHeader implements ArchiveEntry {

    public FileItem(final String path) {
        super(path);
    }

    public FileItem(final String path, final FileItem fileItem) {
        super(path);
        this.size = fileItem.size;
        this.setDate(fileItem.getDate());
        this.archivePath = fileItem.archivePath;
        this.timeZone = fileItem.timeZone;
        this.setModifiedTime(fileItem.getModifiedTime());
        this.time = fileItem.time;
        this.setAttributes(fileItem.getAttributes());
    }

    public FileItem(final File file) {
        super(file);
    }


    public final long getTimeMillis() {
        return this.getDate().getTime();
    }

    public final void setTimestamp(final long timestamp) {
        this.setModifiedTime(timestamp);
    }

    private FilteredFileList metadata;
    public final FilteredFileList getMetadata() {
        return metadata;
    }
    public final void setMetadata(final FilteredFileList s) {
        this.metadata = s;
    }
}
