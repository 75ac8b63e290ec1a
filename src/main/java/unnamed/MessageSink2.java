/*
 * Callbacks for a message's open, close, data and extended data, each given that message.
 */
package unnamed;

public interface MessageSink2 {

	void onOpen(final Message2 message);
	void onClose(final Message2 message);
	void onData(final Message2 message, final byte[] data);
	void onExtData(final Message2 message, final byte[] extData);
    
}
