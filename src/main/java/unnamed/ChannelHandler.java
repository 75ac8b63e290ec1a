package unnamed;

/**
 * Unix permission bits of a remote file, read from octal ("755") or from a listing's flags
 * ("drwxr-xr-x"); getDescription gives them in octal, as SITE CHMOD takes them.
 */
public final class ChannelHandler implements TableDataSource {
    private int mode;

    public ChannelHandler(int mode) {
        this.mode = mode;
    }

    public ChannelHandler(String permissions) {
        String p = permissions == null ? "" : permissions.trim();
        // One to four octal digits, e.g. "4755" gives 04755; null or blank text leaves mode 0.
        if (p.matches("[0-7]{1,4}")) {
            mode = Integer.parseInt(p, 8);
            return;
        }
        // the last nine flags are owner, group and other rwx; s/S and t/T also set the
        // set-id and sticky bits
        if (p.length() > 9) {
            p = p.substring(p.length() - 9);
        }
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            // Flag i sets bit 8-i, so "rwxr-xr-x" gives 0755; a shorter text fills from the
            // owner's bits.
            int bit = 1 << (8 - i);
            if (c == 'r' || c == 'w' || c == 'x' || c == 's' || c == 't') {
                mode |= bit;
            }
            // Only the execute positions (2, 5, 8) carry s/S/t/T; the capitals set the special bit
            // without execute.
            if (i % 3 == 2 && (c == 's' || c == 'S' || c == 't' || c == 'T')) {
                mode |= (i == 2 ? 04000 : i == 5 ? 02000 : 01000);
            }
        }
    }

    public int getMode() {
        return mode;
    }

    public String getDescription() {
        String s = Integer.toOctalString(mode & 07777);
        while (s.length() < 3) {
            s = "0" + s;
        }
        return s;
    }
}
