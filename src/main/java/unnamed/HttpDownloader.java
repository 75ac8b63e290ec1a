package unnamed;

import java.io.IOException;

/**
 * Fetches single URLs (site icons) with the session of its configuration.
 */
public class HttpDownloader {

	public HttpConfig config;

	public HttpDownloader(HttpConfig config) {
		this.config = config;
	}

	/** Sends the request (an absolute URL) and returns the status code. */
	public int execute(HttpMethod method) throws IOException {
		// Returns once status and headers are in; a GET's body stays open for the caller to read
		// and then release.
		return config.executeMethod(method);
	}
}
