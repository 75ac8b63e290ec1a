package unnamed;

/**
 * How an FTP data connection is opened: the client connects to the server (PASSIVE, PASV) or the
 * server connects to the client (ACTIVE, PORT).
 */
public final class ConnectionMode {
    /**
     * Compare by identity: the private constructor allows only these two instances.
     */
    public static final ConnectionMode ACTIVE = new ConnectionMode("ACTIVE");
    public static final ConnectionMode PASSIVE = new ConnectionMode("PASSIVE");

    private final String name;

    private ConnectionMode(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
