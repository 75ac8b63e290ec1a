/*
 * Stand-in for the bucket access logging requests of an S3 service (s3proxy answers them with
 * 501 Not Implemented), used only by the tests. On 127.0.0.1 it keeps the body of each
 * "PUT /bucket?logging" per bucket and gives it back on "GET /bucket?logging" (an empty
 * BucketLoggingStatus before any PUT). It remembers each request line with its Authorization
 * header. It checks no signature.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public final class S3LoggingStub {
    private final HttpServer server;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, String> stored = Collections.synchronizedMap(new HashMap<String, String>());

    public S3LoggingStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String bucket = ex.getRequestURI().getPath().replace("/", "");
            String query = ex.getRequestURI().getQuery();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Authorization"));
            byte[] body = ex.getRequestBody().readAllBytes();
            int status = 200;
            byte[] answer = new byte[0];
            if (!"logging".equals(query)) {
                status = 501;
            } else if (ex.getRequestMethod().equals("PUT")) {
                stored.put(bucket, new String(body, StandardCharsets.UTF_8));
            } else if (ex.getRequestMethod().equals("GET")) {
                String xml = stored.get(bucket);
                if (xml == null)
                    xml = "<BucketLoggingStatus xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"/>";
                answer = xml.getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().add("Content-Type", "application/xml");
            ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            if (answer.length > 0) {
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(answer);
                }
            }
            ex.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
