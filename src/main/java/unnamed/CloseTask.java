package unnamed;

/**
 * Clears the JmDNS thread and finishes closing.
 */
public final class CloseTask implements Runnable {

    private CloseTask(JmDNS jmDNS) {
        this.jmDNS = jmDNS;
    }

    public final void run() {
        // Clears the thread reference before finishClose runs.
        jmDNS.thread = (Thread) null;
        jmDNS.finishClose();
    }

    private final JmDNS jmDNS;
}
