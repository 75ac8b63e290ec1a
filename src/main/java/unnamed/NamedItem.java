package unnamed;

/**
 * getName and getDescription let items be shown by name with a longer text.
 */
public interface NamedItem
{
	public String getName();
	public String getDescription();
	/** The property text. */
	public String getValue();
}
