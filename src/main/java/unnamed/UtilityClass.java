package unnamed;

public class UtilityClass
{
	// You can't create instances of this class.
	private UtilityClass()
	{
	}
}
