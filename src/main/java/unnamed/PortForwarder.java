package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Each PortForwarder instance describes the port forwarding endpoints and provides the ability
 * to open forwarding channels on them. 
 * </p>
 */
public class PortForwarder {

	/**
	 * Static, so one logger is shared by every instance.
	 */
	private static Log log = LogFactory.getLog(PortForwarder.class);
		
	/**
	 * The lifecycle state of the port forwarder; state 1 is started, state 2 is stopped
	 */
	public StateMachine lifecycle = new StateMachine(2);
	public String remoteHost;
	public String bindAddress;
	public String localHost;
	public int remotePort;
	public int bindPort;
	
	// the listener for the opened forwarding channels
	public MessageSink2 channelListener =
		new MessageSink2() {
			// The message is cast to Endpoint only when debug logging is on. Opened channels stay
			// in channels until onClose removes them.
			public void onOpen(Message2 message) {
				if(log.isDebugEnabled()) {
					Endpoint localEndpoint = (Endpoint) message;
					log.debug("Opening forwarding channel from "+localEndpoint.getHost()+":"+localEndpoint.getPort());					
				}
				channels.add(message);
				PortForwarder.this.listeners.getListeners(TransferListener.class);
			}
			public void onClose(Message2 message) {
				if(log.isDebugEnabled()) {
					Endpoint localEndpoint = (Endpoint) message;
					log.debug("Closing forwarding channel from "+localEndpoint.getHost()+":"+localEndpoint.getPort());					
				}
				channels.remove(message);
				PortForwarder.this.listeners.getListeners(TransferListener.class);
			}
			public void onData(Message2 message, byte[] data) {
				PortForwarder.this.listeners.getListeners(TransferListener.class);
			}
			public void onExtData(Message2 message, byte[] data) {
				PortForwarder.this.listeners.getListeners(TransferListener.class);
			}
		};

	public EventListenerList listeners = new EventListenerList();
	/**
	 * A Vector, so each add and remove is synchronized.
	 */
	private List channels = new Vector();
	
	/**
	 * Create an instance using the required connection endpoint information
	 * 
	 * @param localHost - the local host
	 * @param remoteHost - the remote host
	 * @param remotePort - the remote port
	 * @param bindAddress - the local bind address
	 * @param bindPort - the local bind port
	 */	
	public PortForwarder(String localHost, String remoteHost, int remotePort, String bindAddress, int bindPort) {
		
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.localHost = localHost;
		this.bindAddress = bindAddress;
		this.bindPort = bindPort;
	}
	
	/**
	 * Only moves the lifecycle to state 1. Nothing is bound here, and openChannel checks this
	 * state.
	 */
	public void start() throws IOException {		
		// transition to STARTED
		lifecycle.setState(1);	
	}

	public void stop() {
		// transition to STOPPED
		lifecycle.setState(2);
	}
		
	/**
	 * Opens a ForwardingChannel for the configured endpoints.
	 * 
	 * @param type - the channel type: "direct-tcpip", "forwarded-tcpip" or "x11"
	 * @param destinationAddress - the destination address
	 * @param destinationPort - the destination port
	 * @param sourceAddress - the source address
	 * @param sourcePort - the source port
	 * @return the ForwardingChannel
	 */	
	public final ForwardingChannel openChannel(
			String type, String destinationAddress, int destinationPort,
				String sourceAddress, int sourcePort) throws TransferIOException {
		
		// A new forwarder starts in state 2, so this throws until start() is called, and again
		// after stop().
		if(((StateHolder) lifecycle).state == 2)
			throw new TransferIOException("The forwarding has been stopped");

		// The type must equal one of the three names exactly, and the comparison is
		// case-sensitive.
		if(!type.equals("direct-tcpip") && 
				!type.equals("forwarded-tcpip") &&
				!type.equals("x11"))		
			throw new TransferIOException("The channel type must "+
					"either be ForwardingSocketChannel.LOCAL_FORWARDING_CHANNEL_TYPE "+
					"or ForwardingSocketChannel.REMOTE_FORWARDING_CHANNEL_TYPE");
		
		ForwardingChannel channel = null;
		// Only direct-tcpip uses the caller's destination. The other types always target the
		// configured remoteHost and remotePort and ignore destinationAddress and destinationPort.
		if(type.equals("direct-tcpip"))
			channel =
				new ForwardingChannel(type, localHost, destinationAddress,
		    			destinationPort, sourceAddress, sourcePort);
		else
			channel =
				new ForwardingChannel(type, localHost, remoteHost,
						remotePort, sourceAddress, sourcePort);
			
		// add a listener
		channel.setListener(channelListener);		
			
		// channelListener was set above, so this channel's open and close keep channels current.
		return channel;
	}	
	
	public static Log getLog() {
		return log;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public static List getChannels(PortForwarder forwarder) {
		return forwarder.channels;
	}
		
}
