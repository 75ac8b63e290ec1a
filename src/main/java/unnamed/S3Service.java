package unnamed;

import java.util.Calendar;
import java.util.Map;

import org.jets3t.service.Jets3tProperties;
import org.jets3t.service.ServiceException;
import org.jets3t.service.utils.RestUtils;

/**
 * The S3 storage service as S3FileProtocol uses it: buckets, objects, access control lists and
 * bucket logging. The endpoint is the site's host and port (settings), over https or not.
 */
public abstract class S3Service {

	/** The site whose host and port are the endpoint. */
	public SiteProfile settings = null;
	public MessageSink statusListener = null;
	public boolean https = true;
	/** Progress and cancel of the transfer under way. */
	public TransferProgress progressMonitor = null;

	public abstract S3Bucket[] listAllBuckets() throws S3Exception;

	public abstract boolean bucketExists(String bucketName) throws S3Exception;

	public abstract ListResult listObjects(String bucketName, String prefix, String delimiter, long maxKeys, String marker) throws S3Exception;

	public abstract S3Object[] listObjectNames(S3Bucket bucket, String prefix, String delimiter) throws S3Exception;

	public abstract S3Object getObjectDetails(S3Bucket bucket, String key) throws S3Exception;

	public abstract S3Object getObject(S3Bucket bucket, String key, Calendar ifModifiedSince, Calendar ifUnmodifiedSince,
			String[] ifMatchTags, String[] ifNoneMatchTags, Long byteRangeStart, Long byteRangeEnd) throws S3Exception;

	public abstract S3Object putObject(S3Bucket bucket, S3Object object) throws S3Exception;

	public abstract S3Object putObject(String bucketName, S3Object object) throws S3Exception;

	public abstract void deleteObject(S3Bucket bucket, String key) throws S3Exception;

	public abstract void deleteBucket(S3Bucket bucket) throws S3Exception;

	public abstract S3Bucket createBucket(String bucketName, String location) throws S3Exception;

	public abstract Map copyObject(String sourceBucket, String sourceKey, String destBucket, S3Object destObject, boolean replaceMetadata) throws S3Exception;

	public abstract Map moveObject(String sourceBucket, String sourceKey, String destBucket, S3Object destObject, boolean replaceMetadata) throws S3Exception;

	/** Replaces the object's metadata with that of the given object (same key). */
	public abstract Map updateObjectMetadata(String bucketName, S3Object object) throws S3Exception;

	public abstract AccessControlList getBucketAcl(S3Bucket bucket) throws S3Exception;

	public abstract AccessControlList getBucketAcl(String bucketName) throws S3Exception;

	public abstract AccessControlList getObjectAcl(S3Bucket bucket, String key) throws S3Exception;

	public abstract void setBucketAcl(String bucketName, AccessControlList acl) throws S3Exception;

	public abstract void setObjectAcl(String bucketName, String key, AccessControlList acl) throws S3Exception;

	public abstract BucketLoggingStatus getBucketLoggingStatus(String bucketName) throws S3Exception;

	/**
	 * @param updateTargetAcl also grant the log delivery group the rights it needs on the
	 *            target bucket
	 */
	public abstract void setBucketLoggingStatus(String bucketName, BucketLoggingStatus status, boolean updateTargetAcl) throws S3Exception;

	public abstract void shutdown();

	/** The endpoint of a site: its host, with the port when it is not the scheme's default. */
	static String endpointOf(SiteProfile site, boolean https, boolean withPort) {
		String host = site == null ? null : site.host;
		// A missing or blank host gives null, and callers then fall back to a default endpoint.
		if (host == null || host.trim().equals(""))
			return null;
		int port = site.getPort();
		// The port is left out when it is zero or less or the scheme's default (443 with https, 80
		// without); e.g. host "s3.local" with port 9000 gives "s3.local:9000".
		if (withPort && port > 0 && port != (https ? 443 : 80))
			return host.trim() + ":" + port;
		return host.trim();
	}

	/** The properties of a service on the site's endpoint. */
	static Jets3tProperties propertiesOf(SiteProfile site, boolean https, Jets3tProperties base) {
		Jets3tProperties props = new Jets3tProperties();
		// The base properties are copied first, so the site's settings below override theirs.
		if (base != null)
			props.loadAndReplaceProperties(base, "site");
		// The host goes without the port; the port is set as its own property for the scheme in
		// use.
		String host = endpointOf(site, https, false);
		if (host != null)
			props.setProperty("s3service.s3-endpoint", host);
		if (site != null && site.getPort() > 0)
			props.setProperty(https ? "s3service.s3-endpoint-https-port" : "s3service.s3-endpoint-http-port", String.valueOf(site.getPort()));
		// https-only follows the scheme chosen for the site.
		props.setProperty("s3service.https-only", String.valueOf(https));
		// Path-style requests (host/bucket/key), so any host name or address serves.
		props.setProperty("s3service.disable-dns-buckets", "true");
		props.setProperty("s3service.enable-storage-classes", "true");
		return props;
	}

	/** The plain URL of an object on the site's endpoint, or null when the key cannot be encoded. */
	public static String buildUrl(SiteProfile site, String bucketName, String key) {
		// Every protocol but 8 is taken as https, and so is a null site.
		boolean https = site == null || site.protocol != 8;
		String endpoint = endpointOf(site, https, true);
		if (endpoint == null)
			endpoint = new Jets3tProperties().getStringProperty("s3service.s3-endpoint", "s3.amazonaws.com");
		try {
			// "/" is kept unencoded so the key's folders stay path segments of the URL.
			return (https ? "https://" : "http://") + endpoint + "/" + bucketName + "/" + RestUtils.encodeUrlPath(key, "/");
		} catch (ServiceException e) {
			return null;
		}
	}

	/**
	 * A URL signed with the credentials that lets anyone make the request until the expiry time
	 * (seconds since 1970).
	 */
	public static String buildSignedUrl(SiteProfile site, String method, String bucketName, String key, String specialParam,
			Map headers, AWSCredentials credentials, long expiry) throws S3Exception {
		boolean https = site == null || site.protocol != 8;
		// No base properties: only the site's endpoint settings shape the signing service.
		Jets3tProperties props = propertiesOf(site, https, null);
		try {
			org.jets3t.service.impl.rest.httpclient.RestS3Service service = new org.jets3t.service.impl.rest.httpclient.RestS3Service(
					credentials, null, null, props);
			return service.createSignedUrl(method, bucketName, key, specialParam, headers, expiry, false, https, true);
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}
}
