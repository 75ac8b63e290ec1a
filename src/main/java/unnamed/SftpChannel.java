package unnamed;

import java.io.IOException;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;

/**
 * A session channel running the SFTP subsystem (version 3), opened by the SSH library.
 */
public class SftpChannel extends Channel {

	public ChannelSftp sftp() {
		return (ChannelSftp) jsch;
	}

	public boolean isReady() {
		return jsch != null && jsch.isConnected();
	}

	public FileAttributes fetchAttrs(DirectoryEntry entry) throws IOException {
		try {
			return attributes(sftp().lstat(entry.fullPath));
		} catch (com.jcraft.jsch.SftpException e) {
			throw new SftpException(e.getMessage());
		}
	}

	/** Writes the entry's permissions and modification time back to the server. */
	public void writeEntry(DirectoryEntry entry) throws IOException {
		FileAttributes attrs = entry.getAttrs();
		try {
			if (attrs.permissions != null) {
				sftp().chmod(attrs.permissions.intValue() & 07777, entry.fullPath);
			}
			if (attrs.mtime != null) {
				sftp().setMtime(entry.fullPath, attrs.mtime.intValue());
			}
		} catch (com.jcraft.jsch.SftpException e) {
			throw new SftpException(e.getMessage());
		}
	}

	/** The library's attributes in the SFTP version 3 layout FileAttributes reads. */
	public static FileAttributes attributes(SftpATTRS a) {
		FileAttributes attrs = new FileAttributes();
		attrs.flags = a.getFlags() & 0xF;
		attrs.owner = new UnsignedLong(Long.toString(a.getSize()));
		attrs.uid = new FileHandle(a.getUId() & 0xFFFFFFFFL);
		attrs.gid = new FileHandle(a.getGId() & 0xFFFFFFFFL);
		attrs.permissions = (a.getFlags() & 4) != 0 ? new FileHandle(a.getPermissions() & 0xFFFFFFFFL) : null;
		attrs.atime = new FileHandle(a.getATime() & 0xFFFFFFFFL);
		attrs.mtime = new FileHandle(a.getMTime() & 0xFFFFFFFFL);
		return attrs;
	}
}
