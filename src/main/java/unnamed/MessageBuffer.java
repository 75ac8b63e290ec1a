package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds messages that arrived from the server until a reader takes them. The state is 1 while
 * open and 2 once closed.
 */
public class MessageBuffer {
	public List messages = new ArrayList();

	/**
	 * Starts at 1 (open) and becomes 2 once the buffer is closed.
	 */
	public StateHolder state = new StateMachine(1);
}
