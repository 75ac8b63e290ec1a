/*
 * Stand-in for Amazon CloudFront's REST interface (API 2010-11-01), used only by the tests: no
 * CloudFront server can be had here. On 127.0.0.1 it keeps download and streaming distributions in
 * memory, as the client sends their configs, and answers list, create (POST), get, get and put
 * config (with ETag / If-Match) and delete (refused while the distribution is enabled). Every
 * request must carry "Authorization: AWS key:Base64(HMAC-SHA1(secret, Date))". Errors come as
 * <ErrorResponse><Error><Type/><Code/><Message/></Error><RequestId/></ErrorResponse>.
 * A changed config is deployed at once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class CloudFrontStub {
    static final String VERSION = "2010-11-01";

    /** One distribution: its config as last sent, and what the service adds. */
    static final class Dist {
        String id, domain, etag, status = "Deployed";
        boolean streaming;
        Element config;
        Date modified = new Date();
    }

    private final HttpServer server;
    private final String accessKey, secretKey;
    private int counter = 0;
    public final Map<String, Dist> dists = Collections.synchronizedMap(new LinkedHashMap<String, Dist>());
    /** "METHOD path" of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public CloudFrontStub(String accessKey, String secretKey) throws IOException {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, error("Receiver", "InternalError", String.valueOf(e)), null);
            }
        });
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        requests.add(method + " " + path);
        byte[] body = ex.getRequestBody().readAllBytes();
        String date = ex.getRequestHeaders().getFirst("Date");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (date == null || auth == null) {
            send(ex, 403, error("Sender", "MissingAuthenticationToken", "Request is missing Authentication Token"), null);
            return;
        }
        if (!auth.equals("AWS " + accessKey + ":" + sign(date))) {
            send(ex, 403, error("Sender", "SignatureDoesNotMatch", "The request signature does not match"), null);
            return;
        }
        String[] parts = path.split("/");
        boolean streaming = parts.length > 2 && parts[2].equals("streaming-distribution");
        if (parts.length < 3 || !parts[1].equals(VERSION) || !(streaming || parts[2].equals("distribution"))) {
            send(ex, 404, error("Sender", "NotFound", "No such resource " + path), null);
            return;
        }
        String kind = streaming ? "StreamingDistribution" : "Distribution";
        if (parts.length == 3 && method.equals("GET")) {
            // Real CloudFront pages long lists with the Marker and MaxItems query parameters; this
            // stub ignores the query and always returns every distribution in one page with
            // IsTruncated false.
            StringBuilder b = new StringBuilder("<" + kind + "List xmlns=\"http://cloudfront.amazonaws.com/doc/" + VERSION
                    + "/\"><Marker></Marker><MaxItems>100</MaxItems><IsTruncated>false</IsTruncated>");
            for (Dist d : dists.values()) {
                if (d.streaming != streaming)
                    continue;
                b.append("<" + kind + "Summary>").append(head(d));
                for (Node n = d.config.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element && java.util.Arrays.asList("S3Origin", "CustomOrigin", "CNAME", "Comment", "Enabled").contains(n.getNodeName()))
                        b.append(xml(n));
                b.append("</" + kind + "Summary>");
            }
            send(ex, 200, b.append("</" + kind + "List>").toString(), null);
            return;
        }
        if (parts.length == 3 && method.equals("POST")) {
            Element config = parse(body, kind + "Config");
            if (config == null) {
                send(ex, 400, error("Sender", "MalformedXML", "Expected a " + kind + "Config"), null);
                return;
            }
            String ref = text(config, "CallerReference");
            for (Dist d : dists.values()) {
                if (ref != null && ref.equals(text(d.config, "CallerReference"))) {
                    send(ex, 409, error("Sender", kind + "AlreadyExists", "The caller reference is already in use"), null);
                    return;
                }
            }
            Dist d = new Dist();
            // Real CloudFront gives opaque distribution ids and domain names; this stub builds
            // them from a counter starting at 1001, so they are predictable across a run.
            d.id = "E" + (streaming ? "S" : "D") + (1000 + ++counter);
            d.domain = (streaming ? "s" : "d") + d.id.toLowerCase() + ".cloudfront.net";
            d.streaming = streaming;
            d.config = config;
            d.etag = "ET" + counter;
            d.status = "InProgress";
            dists.put(d.id, d);
            ex.getResponseHeaders().set("Location", endpoint() + VERSION + "/" + parts[2] + "/" + d.id);
            send(ex, 201, full(d, kind), d.etag);
            // Real CloudFront keeps a new distribution InProgress until it has propagated; this
            // stub marks it Deployed as soon as the 201 has been sent.
            d.status = "Deployed";
            return;
        }
        Dist d = parts.length > 3 ? dists.get(parts[3]) : null;
        if (d == null || d.streaming != streaming) {
            send(ex, 404, error("Sender", "NoSuch" + kind, "The specified distribution does not exist"), null);
            return;
        }
        boolean config = parts.length == 5 && parts[4].equals("config");
        String ifMatch = ex.getRequestHeaders().getFirst("If-Match");
        if (method.equals("GET") && parts.length == 4) {
            send(ex, 200, full(d, kind), d.etag);
            d.status = "Deployed"; // a change is deployed once it has been read back
        } else if (method.equals("GET") && config) {
            send(ex, 200, xml(d.config), d.etag);
            d.status = "Deployed";
        } else if ((method.equals("PUT") && config) || (method.equals("DELETE") && parts.length == 4)) {
            if (ifMatch == null) {
                send(ex, 400, error("Sender", "InvalidIfMatchVersion", "The If-Match version is missing"), null);
            } else if (!ifMatch.equals(d.etag)) {
                send(ex, 412, error("Sender", "PreconditionFailed", "The If-Match version does not match"), null);
            } else if (method.equals("DELETE")) {
                if ("true".equals(text(d.config, "Enabled")) || d.status.equals("InProgress")) {
                    send(ex, 409, error("Sender", kind + "NotDisabled", "The distribution you are trying to delete has not been disabled"), null);
                } else {
                    dists.remove(d.id);
                    send(ex, 204, null, null);
                }
            } else {
                Element changed = parse(body, kind + "Config");
                if (changed == null) {
                    send(ex, 400, error("Sender", "MalformedXML", "Expected a " + kind + "Config"), null);
                } else if (!String.valueOf(text(changed, "CallerReference")).equals(text(d.config, "CallerReference"))) {
                    send(ex, 400, error("Sender", "IllegalUpdate", "The caller reference cannot be changed"), null);
                } else {
                    d.config = changed;
                    d.etag = "ET" + ++counter;
                    d.modified = new Date();
                    d.status = "InProgress";
                    send(ex, 200, full(d, kind), d.etag);
                }
            }
        } else {
            send(ex, 405, error("Sender", "MethodNotAllowed", method + " " + path), null);
        }
    }

    private static String head(Dist d) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "<Id>" + d.id + "</Id><Status>" + d.status + "</Status><LastModifiedTime>" + iso.format(d.modified)
                + "</LastModifiedTime><DomainName>" + d.domain + "</DomainName>";
    }

    private static String full(Dist d, String kind) throws Exception {
        return "<" + kind + " xmlns=\"http://cloudfront.amazonaws.com/doc/" + VERSION + "/\">" + head(d) + xml(d.config) + "</" + kind + ">";
    }

    private static String error(String type, String code, String message) {
        return "<ErrorResponse xmlns=\"http://cloudfront.amazonaws.com/doc/" + VERSION + "/\"><Error><Type>" + type + "</Type><Code>" + code
                + "</Code><Message>" + message + "</Message></Error><RequestId>" + System.nanoTime() + "</RequestId></ErrorResponse>";
    }

    private static Element parse(byte[] body, String root) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
            return doc.getDocumentElement().getNodeName().equals(root) ? doc.getDocumentElement() : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(name))
                return n.getTextContent().trim();
        return null;
    }

    private static String xml(Node n) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(n), new StreamResult(w));
        return w.toString();
    }

    private String sign(String date) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(date.getBytes(StandardCharsets.UTF_8)));
    }

    private static void send(HttpExchange ex, int status, String body, String etag) throws IOException {
        if (etag != null)
            ex.getResponseHeaders().set("ETag", etag);
        byte[] b = body == null ? new byte[0] : ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(b);
        }
        ex.close();
    }
}
