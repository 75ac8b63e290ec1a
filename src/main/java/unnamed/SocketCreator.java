package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Creates the sockets used for connections.
 */
public interface SocketCreator
{

     /**
      * Opens a socket to the given destination.
      *
      * @param host destination host
      * @param port destination port
      * @param localbindaddress local address to bind
      * @param localbindport local port to bind
      * @return the connected socket
      * @exception IOException if the socket could not be opened
      * @exception java.net.UnknownHostException if the host name can not be resolved
      */
     public Socket createSocket(String host, int port, InetAddress localbindaddress, int localbindport) throws IOException, UnknownHostException;


     /**
      * As above, with additional connect options.
      *
      * @param host destination host
      * @param port destination port
      * @param localbindaddress local address to bind
      * @param localbindport local port to bind
      * @param coptions connect options
      * @return the resulting socket
      * @exception java.io.IOException if the socket could not be opened
      * @exception java.net.UnknownHostException if the host name can not be resolved
      * @exception ProxyException if the proxy refuses the connection
      */
     public Socket createSocket(String host, int port, InetAddress localbindaddress, int localbindport, ConnectOptions coptions) throws IOException, UnknownHostException, ProxyException;
}
