package unnamed;

/**
 * A started/stopped state: 1 started, 2 stopped.
 */
public class StateMachine extends StateHolder {
	public StateMachine(int state) {
		super(state);
	}

	/**
	 * Only 1 (started) and 2 (stopped) are valid states.
	 */
	@Override
	public boolean isValidState(int state) {
		return state == 1 || state == 2;
	}
}
