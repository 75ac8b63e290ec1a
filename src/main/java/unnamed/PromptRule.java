package unnamed;

/**
 * A keyboard-interactive answer: a prompt holding <code>name</code> (case-insensitive) gets
 * <code>value</code>.
 */
public class PromptRule {
	/**
	 * Stored as given; case is ignored when it is matched against a prompt.
	 */
	public String name;
	public String value;

	public PromptRule(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
