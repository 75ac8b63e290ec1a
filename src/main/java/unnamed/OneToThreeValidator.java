package unnamed;

public final class OneToThreeValidator extends StateHolder {
	public OneToThreeValidator() {
		super(1);
	}

	@Override
	public final boolean isValidState(final int state) {
		return state == 1 || state == 2 || state == 3;
	}
}
