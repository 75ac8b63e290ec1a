package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpProgressMonitor;

/**
 * The file operations of an SFTP session over the SSH library's SFTP channel. In ASCII mode
 * (mode 1) line ends are turned into <code>clientVersion</code>, the remote line separator, on
 * upload and into the local one on download.
 */
public class SftpConnection {
	public int mode = 2;
	public String clientVersion = "\n";
	/** Permissions given to uploaded files; -1 leaves the server's. */
	public int permissionBits = -1;
	public MessageSink outputSink;
	private SftpChannel channel;
	private ChannelSftp sftp;

	public SftpConnection(SftpChannel channel, String charset) {
		this.channel = channel;
		this.sftp = channel.sftp();
		try {
			if (charset != null && Charset.isSupported(charset)) {
				sftp.setFilenameEncoding(Charset.forName(charset));
			}
		} catch (IllegalArgumentException e) {
			// not a charset name (the site may give its path separator): names stay UTF-8
		}
	}

	public void setStartDirectory(String path) throws IOException {
		if (path != null && path.length() > 0) {
			cd(path);
		}
	}

	public void setTimeout(long timeout) throws IOException {
		try {
			sftp.getSession().setTimeout((int) timeout);
		} catch (JSchException e) {
			throw new SftpException(e.getMessage());
		}
	}

	private IOException failure(Exception e) {
		if (!sftp.isConnected()) {
			return new SftpException("The connection has been closed: " + e.getMessage());
		}
		return new SftpException(e.getMessage());
	}

	public void cd(String path) throws IOException {
		try {
			sftp.cd(path);
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		}
	}

	public FileAttributes stat(String path) throws IOException {
		try {
			return SftpChannel.attributes(sftp.stat(path));
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		}
	}

	public List listDirectory(String path) throws IOException {
		List entries = new ArrayList();
		try {
			String dir = sftp.realpath(path);
			Vector list = sftp.ls(path);
			for (int i = 0; i < list.size(); i++) {
				ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) list.get(i);
				DirectoryEntry entry = new DirectoryEntry((dir.endsWith("/") ? dir : dir + "/") + e.getFilename(), SftpChannel.attributes(e.getAttrs()));
				entry.session = channel;
				entries.add(entry);
			}
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		}
		return entries;
	}

	public String readLink(String path) throws IOException {
		try {
			return sftp.readlink(path);
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		}
	}

	public String resolvePath(String path) throws IOException {
		try {
			return path.length() == 0 ? sftp.pwd() : sftp.realpath(path);
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		}
	}

	/** Makes the directory. */
	public void directoryOperation(String path) throws IOException {
		try {
			sftp.mkdir(path);
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		}
	}

	public void removeDirectory(String path) throws IOException {
		try {
			sftp.rmdir(path);
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		}
	}

	public void rename(String from, String to) throws IOException {
		try {
			sftp.rename(from, to);
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		}
	}

	public void removeLink(String path) throws IOException {
		remove(path);
	}

	public void remove(String path) throws IOException {
		try {
			sftp.rm(path);
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		}
	}

	public String pwd() throws IOException {
		return resolvePath("");
	}

	public void chmod(int permissions, String path) throws IOException {
		try {
			sftp.chmod(permissions, path);
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		}
	}

	/** Resume carries on after the bytes the remote file already holds; append adds to its end. */
	public void upload(InputStream in, String remote, TransferProgress progress, boolean append, boolean resume) throws IOException {
		try {
			if (mode == 1) {
				in = new ByteArrayInputStream(convertLineEnds(IOUtils.toByteArray(in), clientVersion));
			}
			sftp.put(in, remote, monitor(progress), resume ? ChannelSftp.RESUME : append ? ChannelSftp.APPEND : ChannelSftp.OVERWRITE);
			if (permissionBits >= 0) {
				sftp.chmod(permissionBits, remote);
			}
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		} finally {
			in.close();
		}
	}

	/** Resume carries on after the bytes the local file already holds. */
	public void download(String remote, String local, TransferProgress progress, boolean resume) throws IOException {
		try {
			if (mode == 1) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				sftp.get(remote, data, monitor(progress));
				OutputStream out = new FileOutputStream(local);
				try {
					out.write(convertLineEnds(data.toByteArray(), System.getProperty("line.separator")));
				} finally {
					out.close();
				}
			} else {
				sftp.get(remote, local, monitor(progress), resume ? ChannelSftp.RESUME : ChannelSftp.OVERWRITE);
			}
		} catch (com.jcraft.jsch.SftpException e) {
			throw failure(e);
		}
	}

	private static byte[] convertLineEnds(byte[] text, String eol) throws IOException {
		String s = new String(text, "ISO-8859-1");
		return s.replace("\r\n", "\n").replace("\n", eol).getBytes("ISO-8859-1");
	}

	private static SftpProgressMonitor monitor(final TransferProgress progress) {
		return new SftpProgressMonitor() {
			private long count;

			public void init(int op, String src, String dest, long max) {
				progress.start();
			}

			public boolean count(long bytes) {
				count += bytes;
				progress.updateProgress(count);
				return !progress.isCanceled();
			}

			public void end() {
				progress.finish();
			}
		};
	}

	public void close() {
		sftp.disconnect();
	}
}
