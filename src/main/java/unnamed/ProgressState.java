package unnamed;

/**
 * Listens to a session's commands: <code>current</code> is the command waiting for its reply
 * (without the "---> " mark), "" once the reply came; the other fields are copied into a
 * transfer item.
 */
public final class ProgressState implements MessageSink {
    public String current = "";
    public String userName = null;
    public String remotePath = null;
    public String label = null;

    public void info(String msg) {
        // Only a "---> " line sets a command; any other info line, such as its reply, clears it.
        if (msg != null && msg.startsWith("---> ")) {
            // Drops the five-character mark: "---> LIST -a" gives "LIST -a".
            current = msg.substring(5).trim();
        } else {
            current = "";
        }
    }

    public void warn(String msg) {
    }

    public void error(String msg) {
    }

    public void debug(String msg) {
    }
}
