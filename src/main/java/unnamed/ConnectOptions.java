package unnamed;

/**
 * The options a SocketCreator is given for opening a socket.
 */
public class ConnectOptions {
}
