/*
 * Stand-in for the bucket access logging requests of an S3 service (s3proxy answers them with
 * 501 Not Implemented), used only by the tests. On 127.0.0.1 it keeps the body of each
 * "PUT /bucket?logging" per bucket and gives it back on "GET /bucket?logging" (an empty
 * BucketLoggingStatus before any PUT). It remembers each request line with its Authorization
 * header. It checks no signature. Every other request goes to the S3 service given (s3proxy) with
 * its headers and body; the answer's header names come back in HttpServer's case ("X-amz-meta-a"),
 * so object metadata is read from s3proxy itself.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class S3LoggingStub {
    private final HttpServer server;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, String> stored = Collections.synchronizedMap(new HashMap<String, String>());

    /** @param forward the S3 service that answers every other request */
    public S3LoggingStub(String forward) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String bucket = ex.getRequestURI().getPath().replace("/", "");
            String query = ex.getRequestURI().getQuery();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Authorization"));
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] answer = new byte[0];
            if (!"logging".equals(query)) {
                forward(ex, forward, body);
                return;
            } else if (ex.getRequestMethod().equals("PUT")) {
                // The body is kept unchecked, and any bucket name gets 200; S3 validates the XML
                // and the target bucket and answers 404 for a bucket that does not exist.
                stored.put(bucket, new String(body, StandardCharsets.UTF_8));
            } else if (ex.getRequestMethod().equals("GET")) {
                String xml = stored.get(bucket);
                if (xml == null)
                    xml = "<BucketLoggingStatus xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"/>";
                answer = xml.getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().add("Content-Type", "application/xml");
            ex.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            if (answer.length > 0) {
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(answer);
                }
            }
            ex.close();
        });
        server.start();
    }

    /** Headers that the HTTP client sets itself. */
    private static final java.util.Set<String> RESTRICTED = java.util.Set.of("host", "content-length", "connection", "expect", "upgrade");

    private static void forward(HttpExchange ex, String to, byte[] body) throws IOException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(to + ex.getRequestURI().toString()))
                .method(ex.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(body));
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
            if (!RESTRICTED.contains(h.getKey().toLowerCase()))
                for (String v : h.getValue())
                    request.header(h.getKey(), v);
        HttpResponse<byte[]> answer;
        try {
            answer = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        boolean head = ex.getRequestMethod().equals("HEAD");
        answer.headers().map().forEach((k, v) -> {
            // a HEAD answer keeps its length, which the server sends as it is given
            if ((head && k.equalsIgnoreCase("content-length")) || !RESTRICTED.contains(k.toLowerCase()) && !k.equalsIgnoreCase("transfer-encoding"))
                ex.getResponseHeaders().put(k, v);
        });
        byte[] out = answer.body();
        boolean empty = out.length == 0 || head;
        ex.sendResponseHeaders(answer.statusCode(), empty ? -1 : out.length);
        if (!empty) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        }
        ex.close();
    }

    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
