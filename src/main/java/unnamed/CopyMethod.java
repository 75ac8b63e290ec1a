package unnamed;

import java.io.IOException;

/**
 * COPY: copies the resource to another path of the same server; Overwrite says whether an existing
 * target is replaced.
 */
public class CopyMethod extends HttpMethod {

	private final String destination;
	private boolean overwrite = true;

	public CopyMethod(String source, String destination) {
		super(source);
		this.destination = destination;
	}

	@Override
	public String getMethodName() {
		return "COPY";
	}

	public final void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	@Override
	public void prepareRequest(CommandContext state, ConnectionInfo connection) throws IOException {
		// the Destination is an absolute URI on the server the request goes to
		String base = connection.getProtocol().getScheme() + "://" + connection.getHost();
		if (connection.getPort() != connection.getProtocol().getDefaultPort()) {
			base += ":" + connection.getPort();
		}
		// A destination starting with / is a server path and gets the base prefixed; anything else
		// is sent as given.
		setRequestHeader("Destination", destination.startsWith("/") ? base + destination : destination);
		setRequestHeader("Overwrite", overwrite ? "T" : "F");
	}
}
