package unnamed;

/**
 * Both constructors only pass through to NamedBase.
 */
public final class TextException extends unnamed.NamedBase
{
	public TextException()
	{
		super();
	}

	public TextException(String text)
	{
		super(text);
	}

}
