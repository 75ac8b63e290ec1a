package unnamed;

/**
 * Both constructors only pass through to AppException.
 */
public final class TextException extends AppException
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
