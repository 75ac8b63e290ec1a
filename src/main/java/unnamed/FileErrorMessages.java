/*
 * Fills the message list with four file error texts, in this order.
 */
package unnamed;

/**
 * Valid FileError values
 */
public final class FileErrorMessages extends MessageList
{
	public FileErrorMessages()
	{
		add("NO FILES");

		add("NO SUCH FILE OR DIRECTORY");
		add("EMPTY");
		add("NO DATA SETS FOUND");
	}
	
}
