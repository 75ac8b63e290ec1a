package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MessageQueue
{
	private static Log log = LogFactory.getLog(MessageQueue.class);

	/**
	 * New messages are appended at the end, so index 0 is always the oldest and scans find the
	 * oldest match first.
	 */
	private List pending = new ArrayList();					//all pending messages, in receive order
	
	private Map classesById = new HashMap();					//registered messages by message type
	
	public boolean closed = false;						//set true to close the queue
	
	/**
	 * One-element array that the single-id lookups fill before delegating to the multi-id methods.
	 */
	private int [] requestIdHolder = new int[1];	
	
	/**
	 * Waits without a timeout wake up at this interval so they notice close() even if a notify was
	 * missed.
	 */
	private int defaultTimeoutMillis = 5000;		//default number of milliseconds to wakeup and check for closing events
	
	private Vector listeners = new Vector();//listeners for messages
	
	/**
	 * Removes oldest message from queue which is identified as one of the specified message id values
	 * 
	 * @return oldest matching message that is in the queue
	 * @throws ClosedException if the queue has been closed whilst waiting
	 * @throws InterruptedException if interrupted whilst waiting
	 */
	public final synchronized Message take(int[] messageIds) throws ClosedException, InterruptedException
	{
		try
		{
			// Zero means wait in default-interval slices until a match arrives. A
			// MessageUnavailableException cannot occur there, so it is mapped to ClosedException.
			return takeWithTimeout(messageIds, 0);
		}
		catch (MessageUnavailableException e)
		{
			throw new ClosedException();
		}
	}
	
	
	/**
	 * Removes oldest message from queue which is identified as one of the specified message id values.  
	 * Will wait in a synchronised state until messages are available with the specified message id values.  
	 * Wait is interrupted when queue is closed or timeout expires.
	 * 
	 * @param messageIds selected messages based on value of message id, can be null.  If null then get next message from queue
	 * @param timeoutMillis timeout for waiting for message.  Value is in milliseconds and is always non-negative, so a negative value is treated as zero.
	 * If zero parameter is specified then use default value for waiting for new message.
	 * @return oldest matching message that is in the queue
	 * @throws ClosedException if the queue has been closed whilst waiting
	 * @throws MessageUnavailableException if no relevant message is found within the waiting period (only applicable
	 * when timeoutMillis is non-zero)
	 * @throws InterruptedException if interrupted whilst waiting
	 */
	public final synchronized Message takeWithTimeout(int[] messageIds, int timeoutMillis)
			throws ClosedException, MessageUnavailableException, InterruptedException
	{
		Message message = null;

		// A closed queue still hands out messages that are already pending. It fails only once it
		// is empty.
		if ((pending.size() <= 0) && (closed))
		{
			throw new ClosedException();
		}


		//if no message ids specified then just get oldest message
		if (messageIds == null)
		{
			// With null ids, timeoutMillis is ignored and takeNext blocks until any message
			// arrives or the queue closes.
			return takeNext();
		}
		else
		{
			boolean firstTime = true;
			if (timeoutMillis < 0)
			{
				timeoutMillis = 0;
			}

			//repeat until a relevant message was found or the queue is closed
			for (;(pending.size() > 0) || !(closed); )
			{
				//see if there is a relevant message
				message = findMatching(messageIds, true);

				//return message if one was found
				if (message != null)
				{
					return message;
				}

				//otherwise if first time around the loop then just continue to wait
				if (firstTime)
				{
					firstTime = false;
				}

				//not the first time around the loop so get out if a timeout was specified
				else if (timeoutMillis > 0)
				{
					throw new MessageUnavailableException();
				}
				//wait for new message to arrive only if queue is not closed
				if (!closed)
				{
					//use default timeout value if zero was specified by user (otherwise might wait forever)
					wait((timeoutMillis == 0) ? defaultTimeoutMillis : timeoutMillis);
				}
				else
				{
					break;
				}
			}
		}

		//if we get to here then a relevant message was not found and the queue has been closed
		throw new ClosedException();
	}


	/**
	 * Removes oldest message from queue which has the specified message id value (expected response), independant of type.  
	 * Will wait in a synchronised state until messages are available with the specified message id value.  
	 * Wait is interrupted when queue is closed or timeout expires.
	 * 
	 * @param messageId selects messages based on value of message id (returned response id)
	 * @return oldest matching message that is in the queue
	 * @throws ClosedException if the queue has been closed whilst waiting
	 * @throws InterruptedException if interrupted whilst waiting
	 */
	public final synchronized Message takeById(int messageId) throws ClosedException, InterruptedException
	{
		try
		{
			return takeByIdWithTimeout(messageId, 0);
		}
		catch (MessageUnavailableException e)
		{
			throw new ClosedException();
		}
	}



	/**
	 * Removes oldest message from queue which has the specified message id value (expected response), independant of type.  
	 * Will wait in a synchronised state until messages are available with the specified message id value.  
	 * Wait is interrupted when queue is closed or timeout expires.
	 * 
	 * @param messageId selects messages based on value of message id (returned response id)
	 * @return oldest matching message that is in the queue
	 * @throws ClosedException if the queue has been closed whilst waiting
	 * @throws MessageUnavailableException if no relevant message is found within the waiting period (only applicable
	 * when timeoutMillis is non-zero)
	 * @throws InterruptedException if interrupted whilst waiting
	 */
	private synchronized Message takeByIdWithTimeout(int messageId, int timeoutMillis)
			throws ClosedException, MessageUnavailableException, InterruptedException
	{
		return takeWithTimeout(new int[] { messageId }, timeoutMillis);
	}

	public final boolean hasPending()
	{
		if (pending.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Checks if message type was registered
	 * 
	 * @param i the message id
	 * @return true if there is a registered message with this type, false if the message type was
	 * not registered
	 */
	public final boolean isRegistered(Integer i)
	{
		return classesById.containsKey(i);
	}

	/**
	 * Adds a message to the end of the queue
	 * 
	 * @param message The message to add to the queue
	 */
	public final synchronized void enqueue(Message message) throws MessageIdNotRegisteredException
	{
		// Appends at the tail to keep receive order.
		pending.add(pending.size(), message);
		
		synchronized(listeners)
		{
			if (listeners.size() > 0)
			for (Object listener : listeners)
			{
			}
		}
		
		// notifyAll rather than notify, because waiters may be looking for different ids and each
		// must recheck.
		notifyAll();
	}


	/**
	 * Notifies to close the queue, interrupting any pending take or take with timeout operations.
	 */
	public final synchronized void close()
	{
		//let anyone that is waiting know the channel is closed
		closed = true;	
		
		//wakeup the waiter(s) 
		notifyAll();
	}
	
	private synchronized Message takeNext() throws ClosedException, InterruptedException
	{
		if ((pending.size() <= 0) && (closed))
		{
			throw new ClosedException();
		}

		//repeat until a message was found or the queue is closed
		for ( ; (pending.size() <= 0) && !(closed); )
		{
			//wake up periodically to check for closing
			this.wait(defaultTimeoutMillis);
		}

		//return oldest message
		if (pending.size() > 0)
		{
			// Removes the oldest message, whatever its id.
			return (Message)pending.remove(0);
		}
		//else queue is closed
		else
		{
			throw new ClosedException();
		}
	}
	
	
	
	/**
	 * Returns oldest message from queue which is identified as one of the specified message id values, without removing it.  
	 * Does not wait for messages to arrive.  
	 * 
	 * @param messageIds selected messages based on value of message id
	 * @return oldest matching message that is in the queue
	 * @throws ClosedException if the queue has been closed
	 * @throws MessageUnavailableException if matching message could not be found
	 * @throws InterruptedException if interrupted whilst waiting
	 */
	public final synchronized Message takeMatching(int[] messageIds)
			throws ClosedException, MessageUnavailableException, InterruptedException
	{
		// Zero timeout means one look with no waiting. The message stays in the queue, and a later
		// take or discard is needed to remove it.
		return takeMatchingWithTimeout(messageIds, 0);
	}
	
	
	/**
	 * Returns oldest message from queue which is identified as one of the specified message id values, without removing it.  
	 * If none is found and timeoutMillis is positive, waits once for that long and looks again.  
	 * 
	 * @param messageIds selected messages based on value of message id
	 * @param timeoutMillis maximum time to wait in milliseconds
	 * @return oldest matching message that is in the queue
	 * @throws ClosedException if the queue has been closed
	 * @throws MessageUnavailableException if matching message could not be found
	 * @throws InterruptedException if interrupted whilst waiting
	 */
	private synchronized Message takeMatchingWithTimeout(int[] messageIds, int timeoutMillis)
			throws ClosedException, MessageUnavailableException, InterruptedException
	{
		Message message = null; 


		//see if there is a relevant message
		message = findMatching(messageIds, false);

		if (message != null)
		{
			return message;
		}
		else
		{
			// Waits at most once. A wakeup caused by any enqueue or close ends the wait before the
			// single recheck.
			if (timeoutMillis > 0)
			{
				if (log.isDebugEnabled())
				{
					log.debug("No message so waiting for " + String.valueOf(timeoutMillis) + " milliseconds");
				}
				wait(timeoutMillis);

				//see if there is a relevant message
				message = findMatching(messageIds, false);

				if (message != null)
				{
					return message;
				}
			}
		}

		//if we get to here then a relevant message was not found
		if (closed)
		{
			throw new ClosedException();
		}
		else
		{
			throw new MessageUnavailableException();
		}
	}


	/**
	 * Heper method to find next matching message or to return null.  
	 * If a mathcing message is found and remove is true then the matching message is removed from the pending list.  
	 * 
	 * @param messageIds
	 * @param remove
	 * @return a relevant message or null if one is not available
	 */
	private Message findMatching(int[] messageIds, boolean remove)
	{
		// Outer loop over messages, inner loop over ids, so the oldest message matching any id
		// wins, whatever the id order. messageIds must not be null here.
		for (int i=0; i<pending.size(); i++)
		{
			Message message = (Message)pending.get(i);
			for (int j=0; j<messageIds.length; j++)
			{
				if (message.messageId == messageIds[j])
				{
					if (remove)
					{
						// remove(Object) drops the first element that is equal to message.
						pending.remove(message);
					}
					return message;
				}
			}
		}

		return null;
	}




        /**
         * Returns oldest message from queue which has the specified message id value (expected response), independant of type, without removing it.
         * Does not wait for messages to arrive.
         *
         * @param messageId selects messages based on value of message id (returned response id)
         * @return oldest matching message that is in the queue
		 * @throws ClosedException if the queue has been closed
		 * @throws MessageUnavailableException if matching message could not be found
         * @throws InterruptedException if interrupted whilst waiting
         */
        public final synchronized Message takeByIdWaiting(int messageId) throws ClosedException, MessageUnavailableException, InterruptedException
        {
			// Passes zero, so this looks once and never actually waits.
			return takeByIdWaitingWithTimeout(messageId, 0);
        }


	public final synchronized void discard(Message message)
	{
		pending.remove(message);
	}

        



	/**
	 * Returns oldest message from queue which has the specified message id value (expected response), independant of type, without removing it.  
	 * If none is found and timeoutMillis is positive, waits once for that long and looks again.  
	 * 
	 * @param messageId selects messages based on value of message id (returned response id)
	 * @param timeoutMillis timeout in milliseconds for when waiting for a response.
	 * @return oldest matching message that is in the queue
	 * @throws ClosedException if the queue has been closed
	 * @throws MessageUnavailableException if no relevant message is found within the waiting period
	 * @throws InterruptedException if interrupted whilst waiting
	 */
	private synchronized Message takeByIdWaitingWithTimeout(int messageId, int timeoutMillis)
			throws ClosedException, MessageUnavailableException, InterruptedException
	{
		requestIdHolder[0] = messageId;
		return takeMatchingWithTimeout(requestIdHolder, timeoutMillis);
	}

        
	
	
	
        /**
         * register a response messageId and associated message class
         */
	public final void register(int messageId, Class messageClass)
	{
		//associate the message type with a class
		Integer intObj = new Integer(messageId);
		// Registering the same id again replaces the earlier class.
		classesById.put(intObj, messageClass);

	}
	
	
	/**
	 * decodes the byte array into a newdly created message
	 * @param data the encoded message
	 * @return the new message
	 */
	  public final Message decode(byte[] data) throws MessageIdNotRegisteredException, ProtocolException2
	{
		//determine the messageId of the byte array
		Integer typeId = Message.readId(data);	// messageId
		
		// Unregistered ids are rejected before any instance is created.
		if (!isRegistered(typeId))
			throw new MessageIdNotRegisteredException(typeId);
		
		//create message and call readFrom
		Message msg = null;
		
		Class messageClass = (Class)classesById.get(Message.readId(data));
		
		try
		{
			// The registered class needs an accessible no-argument constructor. Exceptions from
			// readFrom propagate unchanged.
			msg = (Message)messageClass.newInstance();//dereference the class to an instance of new message based on id
			msg.readFrom(new DataReader(data));
		}
		catch (IllegalAccessException e)
		{
			throw new ProtocolException2("Illegal access for implementation class " + messageClass.getName());
		}
		catch (InstantiationException e)
		{
			throw new ProtocolException2("Instantiation failed for class " + messageClass.getName());
		}
		
		return msg;
	}
}
