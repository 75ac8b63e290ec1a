package unnamed;

/**
 * One reply on an FTP control connection: its three-digit code and its text (all lines).
 */
public final class FtpReply {
    public String code;
    public String text;

    public FtpReply(String code, String text) {
        this.code = code;
        this.text = text;
    }

    /**
     * All lines of the reply, code included, joined by "\n".
     */
    public String toString() {
        return text;
    }
}
