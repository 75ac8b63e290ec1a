/*
 * Asks a Socket whether it is connected by calling isConnected through reflection, and treats any
 * failure to make the call as connected.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Socket helper methods.
 */
public class SocketUtil {
    private static Log log = LogFactory.getLog(SocketUtil.class);

    public static boolean isSocketConnected(Socket socket) throws IOException {
        try {
            Class s = Socket.class;
            Method isConnectedMethod = s.getMethod("isConnected", (Class[]) null);
            Boolean isConnected = ((Boolean)isConnectedMethod.invoke(
                    socket, (Object[]) null)).booleanValue();

            return isConnected;
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getTargetException();

            // Propagate IOException
            if (cause instanceof IOException) {
                // An IOException thrown by isConnected itself reaches the caller unchanged.
                throw (IOException)cause;
            } else {
                log.debug("Could not use Socket.isConnected (" + ex.toString() +
                          ")");
                return true;
            }
        } catch (Exception ex) {
            // Ignore
            log.debug("Could not use Socket.isConnected (" + ex.toString() +
                      ")");
            // Any other failure is logged at debug level and reported as connected. This includes
            // a null socket, for which Method.invoke throws NullPointerException.
            return true;
        }
    }
}
