package unnamed;

/**
 * Single-method source of Credentials. A failed fetch surfaces as FetchException.
 */
public interface ResultSource
{
	//fetch some credentials and return them
	public Credentials fetch() throws FetchException;
	
}
