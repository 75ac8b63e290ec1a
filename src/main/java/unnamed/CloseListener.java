package unnamed;

/**
 * Told once when a NotifyingInputStream closes its underlying stream.
 */
public interface CloseListener {
    /**
     * Takes no argument, so a listener shared by streams cannot tell which one closed.
     */
    void onClose();
}
