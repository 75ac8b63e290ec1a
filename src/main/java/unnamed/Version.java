package unnamed;

/**
 * Prints name and major, adding ".minor" only when minor is not zero: "core:2.5", or "core:2".
 */
public final class Version
{
	private String name;
	private int major;
	private int minor;

	@Override
	public final String toString()
	{
		return name + ":" + major + (minor == 0 ? "" : ("." + minor));
	}
}
