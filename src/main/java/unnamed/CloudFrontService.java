/*
 * Talks to the CloudFront REST API by building and parsing XML documents in memory, so that
 * callers work with distribution objects and config fields rather than raw XML. Public methods
 * build a request path and, for writes, a DOM document; they then call request, which signs the
 * Date header, sends the call and parses the reply. Reads turn the reply into objects through
 * summary, distribution and config. Writes that change an existing distribution first fetch its
 * config and its ETag, edit that DOM in place, restore the schema's child order and send it back
 * with If-Match.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jets3t.service.Jets3tProperties;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The CloudFront REST interface (API 2010-11-01) for download and streaming distributions, with
 * requests signed as the service asks (HMAC-SHA1 of the Date header). The endpoint is the setting
 * "dalrinex.cloudfront.endpoint" (a system property), by default Amazon's.
 */
public class CloudFrontService {
	private static final Log log = LogFactory.getLog(CloudFrontService.class);

	public static final String VERSION = "2010-11-01";
	public static final String XML_NAMESPACE = "http://cloudfront.amazonaws.com/doc/" + VERSION + "/";
	public static final String DEFAULT_ENDPOINT = "https://cloudfront.amazonaws.com/";
	public static final String OAI_PREFIX = "origin-access-identity/cloudfront/";

	/** The children of a distribution config, in the order the service's schema wants them. */
	private static final String[] CONFIG_ORDER = { "S3Origin", "CustomOrigin", "Origin", "CallerReference", "CNAME",
			"Comment", "Enabled", "DefaultRootObject", "Logging", "TrustedSigners", "RequiredProtocols" };

	/**
	 * Receives a debug line naming the method and URL of each request, when set.
	 */
	public MessageSink statusListener = null;
	public SiteProfile connectionSettings = null;

	private final AWSCredentials credentials;
	private final ClientConfiguration config;
	/**
	 * One client serves every request of this service; request releases its connection after each
	 * call.
	 */
	private final HttpClient client = new HttpClient();

	public CloudFrontService(AWSCredentials credentials, String description, CredentialsProvider credentialsProvider,
			Jets3tProperties properties, ClientConfiguration config) throws CloudFrontException {
		this.credentials = credentials;
		this.config = config;
		// Only a proxy of type 2 that has a host is applied to the configuration.
		if (config != null && config.proxy != null && config.proxy.proxyType == 2 && config.proxy.proxyHost != null) {
			config.setProxy(config.proxy.proxyHost, config.proxy.proxyPort);
		}
		// The connect timeout is 30 seconds and the read timeout is 60 seconds.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
		client.getHttpConnectionManager().getParams().setSoTimeout(60000);
	}

	/** The endpoint URL, ending with the API version, e.g. "https://cloudfront.amazonaws.com/2010-11-01". */
	public static String endpoint() {
		String endpoint = System.getProperty("dalrinex.cloudfront.endpoint", DEFAULT_ENDPOINT);
		return (endpoint.endsWith("/") ? endpoint : endpoint + "/") + VERSION;
	}

	// --- listing

	public CloudFrontDistribution[] listDistributions() throws CloudFrontException {
		return list(false, null);
	}

	public CloudFrontDistribution[] listStreamingDistributions() throws CloudFrontException {
		return list(true, null);
	}

	/** The download distributions whose origin is the given bucket. */
	public CloudFrontDistribution[] listDistributions(String bucketName) throws CloudFrontException {
		return list(false, bucketName);
	}

	public CloudFrontDistribution[] listStreamingDistributions(String bucketName) throws CloudFrontException {
		return list(true, bucketName);
	}

	/**
	 * Follows the service's paging. Each page is fetched with the previous page's NextMarker until
	 * IsTruncated is no longer "true". Filtering by bucket happens here after each page, so every
	 * page is still fetched.
	 */
	private CloudFrontDistribution[] list(boolean streaming, String bucketName) throws CloudFrontException {
		List result = new ArrayList();
		String marker = null;
		do {
			// The first page has no Marker parameter, and later pages carry the encoded marker.
			Response r = request("GET", kind(streaming) + (marker == null ? "" : "?Marker=" + encode(marker)), null, null, 200);
			Element root = r.document.getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				// Matching by suffix accepts both DistributionSummary and
				// StreamingDistributionSummary elements.
				if (n instanceof Element && n.getNodeName().endsWith("DistributionSummary")) {
					CloudFrontDistribution d = summary(streaming, (Element) n);
					if (bucketName == null || bucketName.equals(d.originBucket))
						result.add(d);
				}
			}
			// A missing IsTruncated counts as false and ends the loop.
			marker = "true".equals(text(root, "IsTruncated")) ? text(root, "NextMarker") : null;
		} while (marker != null);
		return (CloudFrontDistribution[]) result.toArray(new CloudFrontDistribution[result.size()]);
	}

	// --- configs

	public DistributionConfig getDistributionConfig(String id) throws CloudFrontException {
		// The reply's root element is the config itself, so it is read directly.
		return config(request("GET", kind(false) + "/" + encode(id) + "/config", null, null, 200).document.getDocumentElement());
	}

	public DistributionConfig getStreamingDistributionConfig(String id) throws CloudFrontException {
		return config(request("GET", kind(true) + "/" + encode(id) + "/config", null, null, 200).document.getDocumentElement());
	}

	// --- create, update, delete

	/**
	 * @param logging the bucket host (e.g. "logs.s3.amazonaws.com") and prefix of the access log,
	 *            or null for none
	 * @param originAccessIdentityId the bare id of an origin access identity, or null
	 * @param requiredProtocols e.g. {"https"}, or null; download distributions only
	 */
	public CloudFrontDistribution createDistribution(String origin, String callerReference, String[] cnames,
			String comment, boolean enabled, BucketLocation logging, String originAccessIdentityId,
			boolean trustedSignerSelf, String[] trustedSignerAccounts, String[] requiredProtocols) throws CloudFrontException {
		return create(false, origin, callerReference, cnames, comment, enabled, logging, originAccessIdentityId,
				trustedSignerSelf, trustedSignerAccounts, requiredProtocols);
	}

	/**
	 * The requiredProtocols argument is not passed on, because create receives null for streaming
	 * distributions.
	 */
	public CloudFrontDistribution createStreamingDistribution(String origin, String callerReference, String[] cnames,
			String comment, boolean enabled, BucketLocation logging, String originAccessIdentityId,
			boolean trustedSignerSelf, String[] trustedSignerAccounts, String[] requiredProtocols) throws CloudFrontException {
		return create(true, origin, callerReference, cnames, comment, enabled, logging, originAccessIdentityId,
				trustedSignerSelf, trustedSignerAccounts, null);
	}

	/**
	 * Builds a config whose origin is always an S3Origin with the given DNS name. The trusted
	 * signers are "Self" first when trustedSignerSelf is set, followed by the account numbers. The
	 * shared edit step fills the remaining fields. Because child and setTexts append new elements
	 * at the end, order runs before the POST. A reply other than 201 throws.
	 */
	private CloudFrontDistribution create(boolean streaming, String origin, String callerReference, String[] cnames,
			String comment, boolean enabled, BucketLocation logging, String oaiId, boolean trustedSignerSelf,
			String[] trustedSignerAccounts, String[] requiredProtocols) throws CloudFrontException {
		Document doc = newDocument();
		Element root = doc.createElement(streaming ? "StreamingDistributionConfig" : "DistributionConfig");
		// Set as a plain attribute so that the serializer writes the namespace on the root.
		root.setAttribute("xmlns", XML_NAMESPACE);
		doc.appendChild(root);
		Element s3Origin = doc.createElement("S3Origin");
		root.appendChild(s3Origin);
		setTexts(s3Origin, "DNSName", new String[] { origin });
		setTexts(root, "CallerReference", new String[] { callerReference });
		List signers = new ArrayList();
		if (trustedSignerSelf)
			signers.add("Self");
		for (int i = 0; trustedSignerAccounts != null && i < trustedSignerAccounts.length; i++)
			signers.add(trustedSignerAccounts[i]);
		edit(root, cnames, comment, enabled, oaiId, logging == null ? null : logging.host, logging == null ? null : logging.path,
				(String[]) signers.toArray(new String[signers.size()]));
		// RequiredProtocols is added only for a non-empty array, with one Protocol child per
		// value.
		if (requiredProtocols != null && requiredProtocols.length > 0)
			setTexts(child(root, "RequiredProtocols", true), "Protocol", requiredProtocols);
		order(root);
		Element d = request("POST", kind(streaming), doc, null, 201).document.getDocumentElement();
		// The created reply wraps the config in a Distribution element, which distribution
		// unpacks.
		return distribution(streaming, d);
	}

	/**
	 * Replaces the settings a user edits in the distribution's config; the origin and the rest
	 * stay as the service has them.
	 */
	public void updateDistribution(String id, String callerReference, String[] cnames, String comment, boolean enabled,
			String originAccessIdentityId, String loggingBucket, String loggingPrefix, String[] trustedSigners)
			throws CloudFrontException {
		// Works on the service's current document, so elements that edit does not touch, such as
		// the origin and DefaultRootObject, are sent back unchanged.
		Response current = fetchConfig(id);
		Element root = current.document.getDocumentElement();
		if (callerReference != null)
			setTexts(root, "CallerReference", new String[] { callerReference });
		// A null cnames, comment, loggingBucket or trustedSigners removes that element from the
		// config, because edit clears these before it re-adds them.
		edit(root, cnames, comment, enabled, originAccessIdentityId, loggingBucket, loggingPrefix, trustedSigners);
		order(root);
		// The If-Match header carries the ETag of the fetched config, so a change made by someone
		// else in between makes the PUT fail.
		request("PUT", kind(current.streaming) + "/" + encode(id) + "/config", current.document, current.etag, 200);
	}

	/**
	 * Deletes a distribution. The service refuses to delete one that is enabled, or whose disabling
	 * is not yet deployed, so an enabled distribution is disabled first and its status is read
	 * every five seconds until it is Deployed.
	 */
	public void deleteDistribution(String id) throws CloudFrontException {
		Response current = fetchConfig(id);
		String etag = current.etag;
		Element root = current.document.getDocumentElement();
		// A distribution that is already disabled is deleted right away, using the ETag of the
		// config.
		if ("true".equals(text(root, "Enabled"))) {
			setTexts(root, "Enabled", new String[] { "false" });
			Response disabled = request("PUT", kind(current.streaming) + "/" + encode(id) + "/config", current.document, etag, 200);
			// The DELETE needs the ETag that this PUT returned, because the fetched one is no
			// longer current.
			etag = disabled.etag;
			// The loop has no time limit and exits only when Status reads Deployed. An interrupt
			// turns into a CloudFrontException.
			while (!"Deployed".equals(text(disabled.document.getDocumentElement(), "Status"))) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					throw new CloudFrontException(e.toString(), e);
				}
				// Polls the distribution, not its config, because Status is a child of the
				// distribution element.
				disabled = request("GET", kind(current.streaming) + "/" + encode(id), null, null, 200);
			}
		}
		request("DELETE", kind(current.streaming) + "/" + encode(id), null, etag, 204);
	}

	/** The config of a distribution of either kind, with its ETag. */
	private Response fetchConfig(String id) throws CloudFrontException {
		try {
			return request("GET", kind(false) + "/" + encode(id) + "/config", null, null, 200);
		} catch (CloudFrontException e) {
			if (e.responseCode != 404)
				throw e;
			return request("GET", kind(true) + "/" + encode(id) + "/config", null, null, 200);
		}
	}

	// --- XML

	private static void edit(Element root, String[] cnames, String comment, boolean enabled, String oaiId,
			String loggingBucket, String loggingPrefix, String[] trustedSigners) {
		setTexts(root, "CNAME", cnames);
		setTexts(root, "Comment", comment == null ? null : new String[] { comment });
		setTexts(root, "Enabled", new String[] { String.valueOf(enabled) });
		// Configs with a CustomOrigin have no S3Origin, and their origin access identity is then
		// left untouched.
		Element s3Origin = child(root, "S3Origin", false);
		if (s3Origin != null)
			setTexts(s3Origin, "OriginAccessIdentity", oaiId == null || oaiId.equals("") ? null
					: new String[] { oaiId.startsWith(OAI_PREFIX) ? oaiId : OAI_PREFIX + oaiId });
		setTexts(root, "Logging", null);
		if (loggingBucket != null) {
			Element logging = child(root, "Logging", true);
			setTexts(logging, "Bucket", new String[] { loggingBucket });
			// A null prefix is written as an empty Prefix element, so Logging always has both
			// children.
			setTexts(logging, "Prefix", new String[] { loggingPrefix == null ? "" : loggingPrefix });
		}
		setTexts(root, "TrustedSigners", null);
		if (trustedSigners != null && trustedSigners.length > 0) {
			Element signers = child(root, "TrustedSigners", true);
			for (int i = 0; i < trustedSigners.length; i++) {
				// "Self" becomes an empty Self element, and any other value becomes an
				// AwsAccountNumber.
				if ("Self".equals(trustedSigners[i]))
					signers.appendChild(root.getOwnerDocument().createElement("Self"));
				else
					setTexts(signers, "AwsAccountNumber", new String[] { trustedSigners[i] }, false);
			}
		}
	}

	/**
	 * Reads a config element into a DistributionConfig. Missing elements give null, except enabled
	 * (false unless the text is "true"), cnames and trustedSigners, which give empty arrays.
	 */
	private static DistributionConfig config(Element root) {
		DistributionConfig c = new DistributionConfig();
		c.origin = origin(root);
		Element s3Origin = child(root, "S3Origin", false);
		c.originAccessIdentity = s3Origin == null ? null : text(s3Origin, "OriginAccessIdentity");
		c.callerReference = text(root, "CallerReference");
		c.cnames = texts(root, "CNAME");
		c.comment = text(root, "Comment");
		c.enabled = "true".equals(text(root, "Enabled"));
		Element logging = child(root, "Logging", false);
		if (logging != null) {
			c.loggingBucket = text(logging, "Bucket");
			c.loggingPrefix = text(logging, "Prefix");
		}
		Element signers = child(root, "TrustedSigners", false);
		List list = new ArrayList();
		for (Node n = signers == null ? null : signers.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				list.add("Self".equals(n.getNodeName()) ? "Self" : n.getTextContent().trim());
		}
		c.trustedSigners = (String[]) list.toArray(new String[list.size()]);
		return c;
	}

	/**
	 * A streaming summary is built as a TarFileEntry, and a download summary as a
	 * CloudFrontDistribution, from the same fields.
	 */
	private static CloudFrontDistribution summary(boolean streaming, Element e) {
		String id = text(e, "Id"), status = text(e, "Status"), domain = text(e, "DomainName");
		Date modified = date(text(e, "LastModifiedTime"));
		boolean enabled = "true".equals(text(e, "Enabled"));
		if (streaming)
			return new TarFileEntry(id, status, modified, domain, origin(e), texts(e, "CNAME"), text(e, "Comment"), enabled);
		return new CloudFrontDistribution(id, status, modified, domain, origin(e), texts(e, "CNAME"), text(e, "Comment"), enabled);
	}

	private static CloudFrontDistribution distribution(boolean streaming, Element e) {
		// The config sits under the distribution element as StreamingDistributionConfig or
		// DistributionConfig, depending on the kind.
		DistributionConfig c = config(child(e, streaming ? "StreamingDistributionConfig" : "DistributionConfig", false));
		Date modified = date(text(e, "LastModifiedTime"));
		if (streaming)
			return new TarFileEntry(text(e, "Id"), text(e, "Status"), modified, text(e, "DomainName"), null, c);
		return new CloudFrontDistribution(text(e, "Id"), text(e, "Status"), modified, text(e, "DomainName"), null, c);
	}

	/** The DNS name of an S3 or custom origin, or the older plain Origin element. */
	private static String origin(Element e) {
		Element o = child(e, "S3Origin", false);
		if (o == null)
			o = child(e, "CustomOrigin", false);
		// Returns null when the element has none of the three forms.
		return o != null ? text(o, "DNSName") : text(e, "Origin");
	}

	/**
	 * Returns the first direct child with that name. When create is set and none exists, it
	 * appends a new empty child at the end of parent.
	 */
	private static Element child(Element parent, String name, boolean create) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		}
		if (!create)
			return null;
		Element e = parent.getOwnerDocument().createElement(name);
		parent.appendChild(e);
		return e;
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name, false);
		// The text is trimmed, and a missing child gives null.
		return e == null ? null : e.getTextContent().trim();
	}

	/**
	 * Returns the trimmed text of every direct child with that name, in document order, or an
	 * empty array when there are none.
	 */
	private static String[] texts(Element parent, String name) {
		List list = new ArrayList();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name))
				list.add(n.getTextContent().trim());
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	private static void setTexts(Element parent, String name, String[] values) {
		setTexts(parent, name, values, true);
	}

	/** Puts one child element per value, after removing the old ones when replace is set. */
	private static void setTexts(Element parent, String name, String[] values, boolean replace) {
		for (Node n = parent.getFirstChild(); replace && n != null;) {
			// The next sibling is read before removeChild runs, because a removed node no longer
			// has siblings.
			Node next = n.getNextSibling();
			if (n instanceof Element && n.getNodeName().equals(name))
				parent.removeChild(n);
			n = next;
		}
		for (int i = 0; values != null && i < values.length; i++) {
			// Null values are skipped, so {null} removes the old elements and adds nothing.
			if (values[i] == null)
				continue;
			Element e = parent.getOwnerDocument().createElement(name);
			e.setTextContent(values[i].trim());
			parent.appendChild(e);
		}
	}

	/** Puts the config's children in the schema's order; others keep theirs at the end. */
	private static void order(Element root) {
		List children = new ArrayList();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
			children.add(n);
		for (int i = 0; i < children.size(); i++)
			root.removeChild((Node) children.get(i));
		// The pass with k equal to the array length appends the unknown elements, whose at stays
		// at that length.
		for (int k = 0; k <= CONFIG_ORDER.length; k++) {
			for (int i = 0; i < children.size(); i++) {
				Node n = (Node) children.get(i);
				if (!(n instanceof Element))
					continue;
				int at = CONFIG_ORDER.length;
				for (int j = 0; j < CONFIG_ORDER.length; j++)
					if (CONFIG_ORDER[j].equals(n.getNodeName()))
						at = j;
				if (at == k)
					root.appendChild(n);
			}
		}
	}

	/**
	 * Tries the form with milliseconds first and then the one without, both in UTC. It returns
	 * null when the text is null or matches neither form.
	 */
	private static Date date(String iso) {
		if (iso == null)
			return null;
		String[] forms = { "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'" };
		for (int i = 0; i < forms.length; i++) {
			// A new formatter is made for each attempt, because SimpleDateFormat holds parse
			// state.
			SimpleDateFormat f = new SimpleDateFormat(forms[i], Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return f.parse(iso);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	private static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			// Turns the checked parser configuration exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	private static String kind(boolean streaming) {
		// The streaming prefix is also how request marks a Response as streaming, because
		// "/distribution" does not start with it.
		return streaming ? "/streaming-distribution" : "/distribution";
	}

	private static String encode(String s) {
		try {
			// Applies URL form encoding, so a space becomes "+".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// --- HTTP

	/** A parsed answer of the service: its document (null when it has no body) and its ETag. */
	private static final class Response {
		Document document;
		String etag;
		/**
		 * Set when the request path began with the streaming prefix; fetchConfig callers use it to
		 * choose the path for later calls.
		 */
		boolean streaming;
	}

	/**
	 * Sends one signed call and parses any reply body as XML. The method string picks the HTTP
	 * method, and anything other than POST, PUT or DELETE becomes a GET. A status other than
	 * expected throws a CloudFrontException that carries the status and the service's error code.
	 * Any other failure is wrapped in one as well. The connection is released in every case.
	 */
	private Response request(String method, String path, Document body, String ifMatch, int expected)
			throws CloudFrontException {
		String url = endpoint() + path;
		HttpMethodBase m;
		if (method.equals("POST"))
			m = new org.apache.commons.httpclient.methods.PostMethod(url);
		else if (method.equals("PUT"))
			m = new org.apache.commons.httpclient.methods.PutMethod(url);
		else if (method.equals("DELETE"))
			m = new org.apache.commons.httpclient.methods.DeleteMethod(url);
		else
			m = new org.apache.commons.httpclient.methods.GetMethod(url);
		try {
			SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The signature covers exactly this Date value, so the header and the signed text must
			// be the same string.
			String date = rfc822.format(new Date());
			m.setRequestHeader("Date", date);
			m.setRequestHeader("Authorization", "AWS " + credentials.getAccessKey() + ":" + sign(credentials.getSecretKey(), date));
			if (ifMatch != null)
				m.setRequestHeader("If-Match", ifMatch);
			// In this class only POST and PUT calls pass a body, and only those methods can be
			// cast to EntityEnclosingMethod.
			if (body != null) {
				StringWriter xml = new StringWriter();
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(body), new StreamResult(xml));
				((EntityEnclosingMethod) m).setRequestEntity(new StringRequestEntity(xml.toString(), "text/xml", "UTF-8"));
			}
			if (statusListener != null)
				statusListener.debug(method + " " + url);
			int status = client.executeMethod(config, m);
			// The body is read before the status check, so that an error reply's XML can supply
			// the message.
			byte[] answer = m.getResponseBody();
			Response r = new Response();
			Header etag = m.getResponseHeader("ETag");
			r.etag = etag == null ? null : etag.getValue();
			r.streaming = path.startsWith(kind(true));
			if (answer != null && answer.length > 0) {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				r.document = f.newDocumentBuilder().parse(new ByteArrayInputStream(answer));
			}
			if (status != expected) {
				// The message comes from Error/Message when present, otherwise "HTTP " plus the
				// status and its text, e.g. "HTTP 403 Forbidden".
				Element error = r.document == null ? null : child(r.document.getDocumentElement(), "Error", false);
				CloudFrontException e = new CloudFrontException(error != null && text(error, "Message") != null
						? text(error, "Message") : "HTTP " + status + " " + m.getStatusText());
				e.responseCode = status;
				e.errorCode = error == null ? null : text(error, "Code");
				throw e;
			}
			return r;
		} catch (CloudFrontException e) {
			// Rethrown as it is, so the generic catch below does not wrap it again.
			throw e;
		} catch (Exception e) {
			log.debug(method + " " + url, e);
			// A null exception message is replaced by the exception's toString.
			throw new CloudFrontException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
		} finally {
			m.releaseConnection();
		}
	}

	/** Base64 of the HMAC-SHA1 of the text with the secret key. */
	static String sign(String secretKey, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1"));
		return java.util.Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
	}
}
