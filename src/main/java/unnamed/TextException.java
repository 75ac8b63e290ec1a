package unnamed;

/**
 * Both constructors only pass through to the superclass (commons-httpclient ProtocolException).
 */
public final class TextException extends org.apache.commons.httpclient.ProtocolException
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
