package unnamed;

/**
 * State of a JmDNS responder: e while it is open (its tasks probe and answer), f once it is closed.
 */
public final class DNSState {
    /**
     * Compare by identity: the private constructor allows only these two instances.
     */
    public static final DNSState e = new DNSState("open");
    public static final DNSState f = new DNSState("closed");

    private final String name;

    private DNSState(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
