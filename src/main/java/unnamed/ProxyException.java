package unnamed;

import java.io.IOException;

/**
 * A connection that a proxy or the connect options refused (see SocketCreator).
 */
public class ProxyException extends IOException {
}
