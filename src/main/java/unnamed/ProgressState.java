package unnamed;

/**
 * Listens to a session's commands and remembers the last one sent (without the "---> " mark);
 * the other fields are copied into a transfer item.
 */
public final class ProgressState implements MessageSink {
    public String current = "";
    public String userName = null;
    public String remotePath = null;
    public String label = null;

    public void info(String msg) {
        if (msg != null && msg.startsWith("---> ")) {
            current = msg.substring(5).trim();
        }
    }

    public void warn(String msg) {
    }

    public void error(String msg) {
    }

    public void debug(String msg) {
    }
}
