package unnamed;

/**
 * The settings of a plain HTTP download session (timeouts); the session itself.
 */
public class HttpConfig extends SessionContext {
}
