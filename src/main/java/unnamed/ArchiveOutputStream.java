/*
 * Wraps an output stream as an archive writer. When given an existing entry, the constructor first
 * copies that entry's packed data in: through this stream's own write methods when the entry is
 * stored, otherwise straight to the underlying stream. Each entry is opened through openOutput,
 * which can copy owner ids and modification time from a tar template, and its stream writes into
 * this object until closed. finish() then appends the entry's data stream after the new entries,
 * first padding to a four-byte boundary unless the current position plus that length equals the
 * entry's end.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

public class ArchiveOutputStream extends FilterBase implements EntryStore {

	private final ArchiveEntry2 entry;
	private EntryAttributes attributes;

	/**
	 * Constructs from
	 *
	 * @param s
	 *            The output stream
	 * @param enc
	 *            The character encoding to use
	 * @param e
	 *            The target archive entry to append into
	 */
	public ArchiveOutputStream(OutputStream s, String enc, ArchiveEntry2 e)
			throws NullPointerException, UnsupportedEncodingException,
			IOException {
		super(s, enc);
		setType(9);
		this.entry = e;
		// With a null entry nothing is copied here, and finish later skips its tail copy as well.
		if (e == null)
			return;

		this.source = ((EntryInfo) e).source;

		// An entry with no packed bytes never opens an input stream.
		if (e.packedSize > 0) {
			InputStream in = e.openInputStream();
			try {
				// Stored data goes through this object's write methods; other data bypasses them
				// and lands on s directly.
				if (e.isStored()) {
					StreamUtils.copyStream(in, this);
				} else {
					StreamUtils.copyStream(in, s);
				}
			} finally {
				// Closing in finally releases the input even when the copy throws.
				in.close();
			}
		}
	}

	public final Enumeration getEntries() {
		return enumerate();
	}

	public final ArchiveEntry getEntry(String s) {
		return (TarEntry) findEntry(s);
	}

	public final OutputStream openOutput(ArchiveEntry e, ArchiveEntry template)
			throws IOException {
		// Once the archive is finished no entry may be opened; the exception carries the rejected
		// entry.
		if(isFinished())
			throw new ArchiveException(e);
		
		TarEntry te = (TarEntry) e;
	      // Only a tar template passes on its user id, group id and modification time; any other
	      // template, null included, leaves e unchanged and makes openStream pass trim as true.
	      if(template instanceof TarEntry) {
	          EntryMetadata tem = (TarEntry) template;
	          te.setUserId(tem.userId);
	          te.setGroupId(tem.groupId);
	          te.setModTime(tem.modTime);
	       }
		return openStream(te, template); 
	}

	public final OutputStream openStream(TarEntry e, ArchiveEntry template)
			throws IOException {
		return new EntryOutputStream(this, e, !(template instanceof TarEntry));
	}

	public final void deleteEntry(ArchiveEntry e) throws IOException {
		TarEntry te = (TarEntry) e;
		// Deleting writes a header with mode, user id and modification time zeroed, then closes
		// the entry without writing any data.
		te.setMode((short) 0);
		te.setUserId(0);
		te.setModTime(0);
		writeHeader(te);
		closeEntry();
	}

	/**
	 * Finishes the archive.
	 * 
	 * @exception IOException
	 *                If a stream error occurs
	 */
	public final void finish() throws IOException {
		super.finish();
		if (this.entry == null) {
			return;
		}
		long len = entry.dataLength;
		// A data length of zero or less ends finish right after the superclass has finished.
		if (len <= 0) {
			return;
		}
		long off = entry.getEnd();
		long pos = getBytesWritten();
		InputStream in = entry.openDataStream();
		try {
			// Pads with zero bytes up to the next multiple of four: pos 10 gives (4 - 2) % 4 = 2
			// bytes, while pos 12 gives (4 - 0) % 4 = 0 bytes.
			if (pos + len != off)
				write(new byte[(int) ((4 - pos % 4) % 4)]);
			StreamUtils.copyStream(in, this);
		} finally {
			in.close();
		}
	}

	/**
	 * Null until setInfo is called.
	 */
	public final EntryAttributes getInfo() {
		return attributes;
	}

	public final void setInfo(EntryAttributes info) {
		attributes = info;
	}

}
