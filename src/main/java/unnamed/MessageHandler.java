/*
 * Callback interface that receives an Options object to handle.
 */
package unnamed;

public interface MessageHandler {
	void handle(Options options);
}
