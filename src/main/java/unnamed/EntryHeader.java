/*
 * Holds the fields of one ustar tar header and turns them to and from raw bytes. An entry is built
 * from a name, where a trailing slash marks a directory, or from a File whose path becomes a
 * relative archive name. It can also be built from a header buffer through parseHeader.
 * writeHeader lays the fields out at fixed offsets with TarFieldCodec, zero-fills the rest of the
 * buffer and writes the checksum last. Equality and hashing depend on the entry name alone.
 */
package unnamed;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class EntryHeader
{
    private StringBuffer name;
    public int mode;
    public int userId;
    public int groupId;
    public long size;
    private long modTime;
    private byte linkFlag;
    private StringBuffer linkName;
    private StringBuffer magic;
    private StringBuffer userName;
    private StringBuffer groupName;
    private int devMajor;
    private int devMinor;
    public File file;

    private EntryHeader()
    {
        magic = new StringBuffer("ustar");
        name = new StringBuffer();
        linkName = new StringBuffer();

        // user name defaults to the user running the program
        String userName = System.getProperty("user.name", "");

        // Cutting the name to 31 characters leaves one byte of the 32-byte user name field spare.
        if ( userName.length() > 31 ) {
            userName = userName.substring(0, 31);
        }

        userId = 0;
        groupId = 0;
        this.userName = new StringBuffer(userName);
        groupName = new StringBuffer("");
        file = null;
    }

    /**
     * This resets userName to empty later on, so among the public constructors only the File one
     * keeps the system user name set by this().
     */
    public EntryHeader(String name)
    {
        this();

        boolean addPathSeparator = name.endsWith("/");

        devMajor = 0;
        devMinor = 0;

        this.name = new StringBuffer(name);

        // For example, "docs/" gets mode 040755 and flag '5', while "a.txt" gets mode 0100644 and
        // flag '0'.
        mode = addPathSeparator ? DEFAULT_DIR_MODE : DEFAULT_FILE_MODE;
        linkFlag = addPathSeparator ? LF_DIR : LF_NORMAL;

        userId = 0;
        groupId = 0;
        size = 0;
        // Tar stores the modification time in whole seconds since the epoch, so the milliseconds
        // are divided away.
        modTime = (new Date()).getTime() / 1000;
        linkName = new StringBuffer("");
        userName = new StringBuffer("");
        groupName = new StringBuffer("");
        devMajor = 0;
        devMinor = 0;
    }

    public EntryHeader(String name, byte linkFlag)
    {
        this(name);
        this.linkFlag = linkFlag;
    }

    public EntryHeader(File file)
    {
        this();
        this.file = file;
        String fileName = file.getPath();

        String osName = System.getProperty("os.name").toLowerCase(Locale.US);
        if (osName != null) {

            // Strip off drive letters!

            if (osName.startsWith("windows")) {
                if (fileName.length() > 2) {
                    char ch1 = fileName.charAt(0);
                    char ch2 = fileName.charAt(1);

                    // On Windows, "C:\dir\f.txt" loses "C:" here, becomes "/dir/f.txt" after the
                    // separator swap, and becomes "dir/f.txt" after the slash stripping. A path of
                    // two characters or fewer is left as it is.
                    if (ch2 == ':'
                            && (ch1 >= 'a' && ch1 <= 'z' || ch1 >= 'A'
                                    && ch1 <= 'Z'))
                    {
                        fileName = fileName.substring(2);
                    }
                }
            } else if (osName.indexOf("netware") > -1) {
                // On NetWare, everything up to and including the first colon is dropped, so
                // "SYS:data/f" becomes "data/f".
                int posIndex = fileName.indexOf(':');
                if (posIndex != -1) {
                    fileName = fileName.substring(posIndex + 1);
                }
            }
        }
        fileName = fileName.replace(File.separatorChar, '/');

        // No absolute pathnames: strip every leading slash.
        while (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }

        linkName = new StringBuffer("");
        name = new StringBuffer(fileName);

        if (file.isDirectory()) {
            mode = DEFAULT_DIR_MODE;
            linkFlag = LF_DIR;

            int nameLength = name.length();
            // Directory names end in "/" so that the name test in isDirectory holds once the entry
            // no longer has its File.
            if (name.charAt(nameLength - 1) != '/') {
                name.append("/");
            }
        } else {
            mode = DEFAULT_FILE_MODE;
            linkFlag = LF_NORMAL;
        }

        // Directories always record size 0, since their data area is empty.
        size = file.isDirectory() ? 0 : file.length();
        modTime = file.lastModified() / 1000;
        devMajor = 0;
        devMinor = 0;
    }

    public EntryHeader(byte[] headerBuf)
    {
        this();

        parseHeader(headerBuf);
    }

    public final boolean sameNameAs(EntryHeader other)
    {
        return getName().equals(other.getName());
    }

    @Override
    public boolean equals(Object other)
    {
        // The exact class must match, so a subclass instance never equals a plain EntryHeader,
        // even with the same name.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return sameNameAs((EntryHeader) other);
    }

    @Override
    public int hashCode()
    {
        return getName().hashCode();
    }

    public final String getName()
    {
        return name.toString();
    }

    public final void setName(String name)
    {
        this.name = new StringBuffer(name);
    }

    public final String getUserName()
    {
        return userName.toString();
    }

    public final void setUserName(String userName)
    {
        this.userName = new StringBuffer(userName);
    }

    public final String getGroupName()
    {
        return groupName.toString();
    }

    public final void setGroupName(String groupName)
    {
        this.groupName = new StringBuffer(groupName);
    }

    public final void setModTimeMillis(long modTime)
    {
        // Sub-second precision is lost. For example, 1500 ms is stored as 1, and getModTime then
        // returns 1000 ms.
        this.modTime = modTime / 1000;
    }

    public final void setModTime(Date date)
    {
        modTime = date.getTime() / 1000;
    }

    public final Date getModTime()
    {
        return new Date(modTime * 1000);
    }

    public final long getSize()
    {
        return size;
    }

    public final boolean isGNULongNameEntry()
    {
        return(
          linkFlag == LF_GNUTYPE_LONGNAME && name.toString().equals(
            GNU_LONGLINK))
          ? true : false;
    }

    public final boolean isDirectory()
    {
        // A backing File is checked live on disk first. Only without one do the flag and the
        // trailing slash decide.
        if (file != null) {
            return file.isDirectory();
        }
        if (linkFlag == LF_DIR) {
            return true;
        }
        if (getName().endsWith("/")) {
            return true;
        }
        return false;
    }

    public final void writeHeader(byte[] outbuf)
    {
        // Each TarFieldCodec write returns the offset just past its field. The fields add up to
        // 345 bytes, so outbuf must be at least that long.
        int offset = 0;

        offset = TarFieldCodec.writeAscii(name, outbuf,
            offset, NAMELEN);
        offset = TarFieldCodec.writeOctal(mode, outbuf,
            offset, MODELEN);
        offset = TarFieldCodec.writeOctal(userId, outbuf,
            offset, UIDLEN);
        offset = TarFieldCodec.writeOctal(groupId, outbuf,
            offset, GIDLEN);
        offset = TarFieldCodec.writeOctalTruncated( size,
            outbuf, offset, SIZELEN);
        offset = TarFieldCodec.writeOctalTruncated( modTime,
            outbuf, offset, MODTIMELEN);

        // checksum field is filled with spaces while the sum is computed
        int csOffset = offset;
        for (int c = 0; c < CHKSUMLEN; ++c) {
            outbuf[offset++] = (byte) ' ';
        }

        outbuf[offset++] = linkFlag;
        offset = TarFieldCodec.writeAscii(linkName, outbuf,
            offset, NAMELEN);
        offset = TarFieldCodec.writeAscii(magic, outbuf,
            offset, MAGICLEN);
        offset = TarFieldCodec.writeAscii(userName, outbuf,
            offset, UNAMELEN);
        offset = TarFieldCodec.writeAscii(groupName, outbuf,
            offset, GNAMELEN);
        offset = TarFieldCodec.writeOctal(devMajor, outbuf,
            offset, DEVLEN);
        offset = TarFieldCodec.writeOctal(devMinor, outbuf,
            offset, DEVLEN);

        // Zero-filling the tail keeps stale buffer bytes out of the checksum.
        while (offset < outbuf.length) {
            outbuf[offset++] = 0;
        }

        // The sum runs over the whole buffer. It includes the eight spaces in the checksum field
        // and all the zero padding, which adds nothing.
        long chk = TarFieldCodec.unsignedSum(outbuf);

        // The real checksum replaces the eight spaces at offset 148.
        TarFieldCodec.writeOctalNulTerminated(chk, outbuf,
            csOffset, CHKSUMLEN);
    }

    /**
     * Reads fields at the same offsets writeHeader uses. Octal fields other than size and mod time
     * are narrowed to int, and the checksum bytes are skipped.
     */
    public final void parseHeader(byte[] header)
    {
        int offset = 0;
        name = TarFieldCodec.readAscii(header,
            offset, NAMELEN);
        offset += NAMELEN;
        mode = (int) TarFieldCodec.parseOctal(header, offset, MODELEN);
        offset += MODELEN;
        userId = (int) TarFieldCodec.parseOctal(header, offset, UIDLEN);
        offset += UIDLEN;
        groupId = (int) TarFieldCodec.parseOctal(header, offset, GIDLEN);
        offset += GIDLEN;
        size = TarFieldCodec.parseOctal(header, offset, SIZELEN);
        offset += SIZELEN;
        modTime = TarFieldCodec.parseOctal(header, offset, MODTIMELEN);
        offset += MODTIMELEN;
        offset += CHKSUMLEN;
        linkFlag = header[offset++];
        linkName = TarFieldCodec.readAscii(header, offset, NAMELEN);
        offset += NAMELEN;
        magic = TarFieldCodec.readAscii(header, offset, MAGICLEN);
        offset += MAGICLEN;
        userName = TarFieldCodec.readAscii(header, offset, UNAMELEN);
        offset += UNAMELEN;
        groupName = TarFieldCodec.readAscii(header, offset, GNAMELEN);
        offset += GNAMELEN;
        devMajor = (int) TarFieldCodec.parseOctal(header, offset, DEVLEN);
        offset += DEVLEN;
        devMinor = (int) TarFieldCodec.parseOctal(header, offset, DEVLEN);
    }

    /**
     * These are the ustar type flags for a regular file ('0') and a directory ('5'), plus the GNU
     * long-name flag ('L').
     */
    private static final byte LF_NORMAL = (byte) '0';
    private static final byte LF_DIR = (byte) '5';

    private static final byte LF_GNUTYPE_LONGNAME = (byte) 'L';

    private static final int MODELEN = 8;
    private static final int UIDLEN = 8;
    private static final int GIDLEN = 8;
    private static final int CHKSUMLEN = 8;
    private static final int SIZELEN = 12;
    private static final int MAGICLEN = 8;
    private static final int MODTIMELEN = 12;
    private static final int UNAMELEN = 32;
    private static final int GNAMELEN = 32;
    private static final int DEVLEN = 8;
    private static final int NAMELEN = 100;

    /**
     * Octal Unix modes: a directory with rwxr-xr-x and a regular file with rw-r--r--.
     */
    private static final int DEFAULT_DIR_MODE = 040755;
    private static final int DEFAULT_FILE_MODE = 0100644;

    private static final String GNU_LONGLINK = "././@LongLink";
}
