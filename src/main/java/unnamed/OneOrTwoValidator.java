package unnamed;

public final class OneOrTwoValidator extends StateHolder {
	public OneOrTwoValidator(final int state) {
		super(state);
	}

	@Override
	public final boolean isValidState(final int state) {
		return state == 1 || state == 2;
	}
}
