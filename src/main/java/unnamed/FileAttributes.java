/*
 * Holds a set of file attributes stored as a flag word followed by optional fields. The
 * constructor reads the flags from a DataReader and then reads only the fields whose bits are set,
 * in a fixed order. toBytes writes the same fields in the same order, so parsing its output gives
 * back equal fields. The remaining methods turn the permission bits and mtime into text, and test
 * the file-type bits.
 */
package unnamed;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public final class FileAttributes {
    /**
     * Bit 0x1 covers the eight-byte owner, 0x2 uid and gid, 0x4 permissions, 0x8 atime and mtime,
     * and 0x80000000 the extension pairs.
     */
    public long flags = 0;

    public UnsignedLong owner = null;
    public FileHandle uid = null;
    public FileHandle gid = null;
    public FileHandle permissions = null;
    public FileHandle atime = null;
    public FileHandle mtime = null;
    /**
     * Maps each extension type string to its data string. Because it is a HashMap, toBytes writes
     * the pairs in hash order, not the order they were read.
     */
    public Map extensions = new HashMap();

    public FileAttributes() {
        new Vector();
    }

    public FileAttributes(DataReader messageReader)
		throws IOException {
        new Vector();
        // The reads below must match the write order in toBytes exactly, or every later field is
        // misaligned.
        flags = messageReader.readUnsignedInt();

        if (hasFlag(0x00000001)) {
            owner = messageReader.readEightBytes();
        }

        if (hasFlag(0x00000002)) {
            uid = messageReader.readRecord();
            gid = messageReader.readRecord();
        }

        if (hasFlag(0x00000004)) {
            permissions = messageReader.readRecord();
        }

        if (hasFlag(0x00000008)) {
            atime = messageReader.readRecord();
            mtime = messageReader.readRecord();
        }

		// This test uses a long mask instead of hasFlag. hasFlag would widen the int 0x80000000 to
		// the negative long 0xFFFFFFFF80000000, so its equality test could never match.
		if ((flags & 0x80000000L) == 0x80000000L) {
			// A count of 2^31 or more becomes negative after the cast, and then the loop reads no
			// pairs.
			int count = (int) messageReader.readUnsignedInt();

			for (int i = 0; i < count; i++) {
				String type = messageReader.readString();
				String data = messageReader.readString();
				// If a type name appears twice, the later data replaces the earlier entry.
				extensions.put(type, data);
			}
		}
    }

    /**
     * This getter, like getGid, getOwner and getMtime, returns a new zero value when the field is
     * absent and leaves the field itself null.
     */
    public final FileHandle getUid() {
        if (this.uid != null) {
            return this.uid;
        }
        return new FileHandle(0L);
    }

    public final FileHandle getGid() {
        if (this.gid != null) {
            return this.gid;
        }
        return new FileHandle(0L);
    }

    public final UnsignedLong getOwner() {
        if (this.owner != null) {
            return this.owner;
        }
        return new UnsignedLong("0");
    }

    /**
     * Keeps bit 0x4 in step with the field, so toBytes writes permissions exactly when they are
     * set. No other field has such a setter, so assigning one directly needs a matching change to
     * flags.
     */
    public final void setPermissions(FileHandle permissions) {
        this.permissions = permissions;

        if (permissions != null) {
            flags |= 0x00000004;
        } else {
            flags &= ~0x00000004L;
        }
    }

    public final FileHandle getMtime() {
        if (mtime != null) {
            return mtime;
        }
        return new FileHandle(0L);
    }

    /**
     * Returns true only when every bit of flag is set in flags. It is correct only for the low
     * bits, as explained at the extension test.
     */
    private boolean hasFlag(int flag) {
        if ((flags & flag) == flag) {
            return true;
        }
        return false;
    }

    public final byte[] toBytes()
		throws IOException {
        PacketWriter writer = new PacketWriter();

		// The extension bit is set here whenever the map is non-empty, which changes flags as a
		// side effect. Nothing clears the bit, so an empty map with the bit already set writes a
		// count of 0.
		if (extensions.size() > 0) {
			// set a flag
			this.flags  |= 0x80000000L;
		}

        writer.writeUInt32(flags);

        if (hasFlag(0x00000001)) {
            writer.writeBigIntegerPadded(owner);
        }

        if (hasFlag(0x00000002)) {
            // When bit 0x2 is set but uid or gid is null, a zero is written in its place so the
            // layout stays fixed.
            if (this.uid != null) {
                writer.writeUInt32(uid);
            } else {
                writer.writeInt(0);
            }

            if (this.gid != null) {
                writer.writeUInt32(gid);
            } else {
                writer.writeInt(0);
            }
        }

        if (hasFlag(0x00000004)) {
            writer.writeUInt32(permissions);
        }

        if (hasFlag(0x00000008)) {
            writer.writeUInt32(atime);
            writer.writeUInt32(mtime);
        }

		if ((flags & 0x80000000L) == 0x80000000L) {
			writer.writeInt(extensions.size());

			for (Iterator i = extensions.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry)i.next();
				writer.writeString((String)entry.getKey());
				writer.writeString((String)entry.getValue());
			}
		}

        return  writer.toByteArray();
    }

    /**
     * Shifts one permission class down to the low three bits, where 4 means read, 2 write and 1
     * execute. For example, mode 0100755 shifted by 6 gives 01007, whose low bits 7 produce "rwx".
     */
    private String formatPermBits(int permissions, int shift) {
		int TYPE_GROUP = 0x3;
		int TYPE_USER = 0x6;
        int value = (permissions >>> shift);
        String buffer = ((value & 4) != 0) ? "r" : "-";
        buffer = buffer + (((value & 2) != 0) ? "w" : "-");

        // For the user class (shift 6) with setuid 0x800, or the group class (shift 3) with setgid
        // 0x400, the execute letter becomes "s", or "S" when execute is off.
        if (((shift == TYPE_USER) && ((this.permissions.intValue() & 0x800) == 0x800)) ||
			((shift == TYPE_GROUP) && ((this.permissions.intValue() & 0x400) == 0x400))) {
            buffer += ((value & 1) != 0) ? "s" : "S";
        } else {
            buffer += ((value & 1) != 0) ? "x" : "-";
        }

        return buffer;
    }
    // file type letters, indexed by the mode's type bits shifted right by 13
    public char[] typeChars = { 'p', 'c', 'd', 'b', '-', 'l', 's' };

    public final String formatMode() {
        if (permissions != null) {
            StringBuffer str = new StringBuffer();
            // Shifting by 13 maps the common type codes to indexes. 0x1000 gives 0 ('p'), 0x4000
            // gives 2 ('d'), 0x8000 gives 4 ('-') and 0xA000 gives 5 ('l'). Mode 0x41ED therefore
            // renders as "drwxr-xr-x", and an index of 7 shows '?'.
            int typeIndex = (permissions.intValue() & 0xF000) >>> 13;
            str.append((typeIndex < typeChars.length) ? typeChars[typeIndex] : '?');
            str.append(formatPermBits(permissions.intValue(), 6));
            str.append(formatPermBits(permissions.intValue(), 3));
            str.append(formatPermBits(permissions.intValue(), 0));
            return str.toString();
        }
        return "";
    }

    /** The permission bits as an octal mask, e.g. "0755"; "" when absent. */
    public final String getMode() {
        if (permissions == null) {
            return "";
        }
        // The 07777 mask keeps the setuid, setgid and sticky bits along with the nine permission
        // bits. Padding makes four digits, so 0644 gives "644" and then "0644".
        String octal = Integer.toOctalString(permissions.intValue() & 07777);
        return "0000".substring(octal.length()) + octal;
    }

    public final String formatMtime() {
        if (mtime == null) {
            return "";
        }

        // mtime is counted in seconds, and Date needs milliseconds.
        long time = mtime.longValue() * 1000;

        // 180 days is 15,552,000,000 ms. Older times show the year, while newer or future times
        // show a 12-hour clock time without AM/PM.
        long maxAge = 180L * 24L * 60L * 60L * 1000L;
        long now = System.currentTimeMillis();

        SimpleDateFormat format;

        if ((now - time) > maxAge) {
            format = new SimpleDateFormat("MMM dd  yyyy");
        } else {
            format = new SimpleDateFormat("MMM dd hh:mm");
        }

        return format.format(new Date(time));
    }

    public final boolean isDirectory() {
        if (permissions == null) {
            return false;
        }
        // The values 16384, 32768 and 40960 are the POSIX type codes 0x4000 (directory), 0x8000
        // (regular file) and 0xA000 (symbolic link) under the 0xF000 type mask.
        if ((permissions.intValue() & 0xF000) == 16384) {
            return true;
        }
        return false;
    }

    public final boolean isRegularFile() {
        if (permissions == null) {
            return false;
        }
        if ((permissions.intValue() & 0xF000) == 32768 ) {
            return true;
        }
        return false;
    }

    public final boolean isSymlink() {
        if (permissions == null) {
            return false;
        }
        if ((permissions.intValue() & 0xF000) == 40960) {
            return true;
        }
        return false;
    }
}
