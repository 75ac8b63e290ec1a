package unnamed;

/**
 * Convenience empty EventAdapter for who wants to implement only some methods.
 * 
 */

public abstract class EventAdapter implements MessageSink2 {
    /**
     * onData and onExtData are final and do nothing, so subclasses can override only the open and
     * close callbacks.
     */
    public void onOpen(final Message2 message) {
    }

    public void onClose(final Message2 message) {
    }

    public final void onData(final Message2 message, final byte data[]) {
    }

    public final void onExtData(final Message2 message, final byte data[]) {
    }
}
