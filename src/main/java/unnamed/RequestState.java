package unnamed;

/**
 * The state a request is sent with (credentials, cookies).
 */
public class RequestState extends CommandContext {
}
