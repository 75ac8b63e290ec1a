package unnamed;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ResponseQueue holds server responses until the thread waiting for the matching request id collects them.
 */
public class ResponseQueue extends MessageBuffer
{
	public static Log log = LogFactory.getLog(ResponseQueue.class);

	//timeout in milliseconds when waiting for a response from the server, 0 means no timeout
	public long timeoutMillis = 0L;


	public final synchronized void	logControlEncoding(String enc)
	{
		log.debug("Using control encoding: " + enc);
	}


	/**
	 * Waits for response from server associated with the specified request id
	 * 
	 * @param requestId The request ID
	 * @return The response packet from server
	 */
	public final synchronized SftpPacket  awaitResponse(FileHandle requestId) throws InterruptedException
	{
		SftpPacket response = null;
		
		
		long start =  System.currentTimeMillis();

		//loop for as long as the state value is 1
		while (((StateHolder) state).state == 1)
		{
			if (messages.size() > 0)
			{
				for (SftpPacket p : (List<SftpPacket>) messages)
				{
					if (p instanceof PacketRequest)
					{
						if (((PacketRequest)p).getRequestId().equals(requestId))
						{
							// Removing inside the for-each loop works only because the method
							// returns right after the removal.
							messages.remove(p);
							return p;
						}
					}
				}
			}

			long now =  System.currentTimeMillis();
			// Checked at most once a second because of wait(1000). With a 1500 ms limit, the
			// timeout can be reported up to about 2.5 s after the start.
			if ((timeoutMillis > 0) && ((now - start) > timeoutMillis))
			{
				String msg = "Timeout expired waiting for server response, " + "request id=" + requestId.intValue() + ")";
				log.error(msg);
				// A timeout is reported as InterruptedException, so callers cannot tell it apart
				// from a real interrupt by type.
				throw new InterruptedException(msg);
			}
			else if ((now - start) < 500)
			{
				log.debug("Waiting for new messages, request id=" + requestId.intValue());
			}
			
			wait(1000);
		}

		return response;
	}
}
