package unnamed;

/**
 * An Endpoint represents a server with a host name/host address and
 * a port number.
 */
public interface Endpoint {
    /**
       * Get host name/address
       * @return host name/address
       */
    public String getHost();

    /**
       * Get port number
       * @return port number
       */
    public int getPort();
}
