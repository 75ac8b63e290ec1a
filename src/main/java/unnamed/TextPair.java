/*
 * Holds a name string and a value string as public fields.
 */
package unnamed;

public final class TextPair extends DataEntry
{
	public String name;
	public String value;
}
