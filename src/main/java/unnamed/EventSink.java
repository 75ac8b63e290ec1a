/*
 * Two no-op callbacks, one of them taking an event string.
 */
package unnamed;

public class EventSink {
	public void onEvent() {
	}
	public void onEvent(String event) {
	}
}
