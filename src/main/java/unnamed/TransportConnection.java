package unnamed;

import java.util.List;
import java.util.Vector;

/**
 * The state shared by the two directions of an SSH transport: its state (5 once disconnected,
 * which stops a packet reader waiting for data) and the listeners told of its events.
 */
public class TransportConnection {
	public StateHolder stateHolder;

	/**
	 * Vector's methods are synchronized, so adding and reading listeners across threads needs no
	 * extra lock.
	 */
	public List listeners = new Vector();
}
