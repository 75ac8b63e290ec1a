/*
 * SSH_MSG_USERAUTH_BANNER message with a text and a language tag, passing 53 to the Message
 * constructor. writeBody writes the two strings in order and readBody reads them back in the same
 * order; an IOException on either side is rethrown as ProtocolException2.
 */
package unnamed;

import java.io.IOException;

/**
 * This class represents the SSH_MSG_USERAUTH_BANNER which is
 * displayed on the client side when the authentication process
 * starts.
 */ 
public class UserAuthBannerMessage extends Message
{
	private String message;
	private String language;

	public UserAuthBannerMessage()
	{
		super(53);
	}
	
	@Override
	public final String getName()
	{
		return "SSH_MSG_USERAUTH_BANNER";
	}
	
	@Override
	public final void writeBody(PacketWriter dos)
		throws ProtocolException2
	{
		try
		{
			// The field order must match readBody, or the two strings swap on the other side.
			dos.writeString(message);	
			dos.writeString(language);	
		} catch (IOException ioe)
		{
			throw new ProtocolException2("Error writing the message data");
		}
	}
	
	@Override
	public final void readBody(DataReader dis)
		throws ProtocolException2
	{
		try
		{
			message=dis.readString();
			language = dis.readString();
		} catch (IOException ioe)
		{
			throw new ProtocolException2("Error reading the message data");
		}
	}
}
