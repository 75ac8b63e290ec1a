package unnamed;

/**
 * A request for a path that a profile resolves.
 */
public interface PathRequest {
}
