/*
 * Adapts this program's S3 model to the jets3t REST client. The library service is created lazily
 * by service() from the site settings, scheme, properties and proxy. After that, each public
 * method calls service(), converts its arguments into library types, makes one library call and
 * converts the result back. Buckets, objects, ACLs, grantees and logging status each have a
 * converter pair. Every ServiceException from the library is rethrown as an S3Exception.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jets3t.service.Jets3tProperties;
import org.jets3t.service.ServiceException;
import org.jets3t.service.StorageObjectsChunk;
import org.jets3t.service.acl.CanonicalGrantee;
import org.jets3t.service.acl.EmailAddressGrantee;
import org.jets3t.service.acl.GranteeInterface;
import org.jets3t.service.model.S3BucketLoggingStatus;
import org.jets3t.service.model.StorageBucket;
import org.jets3t.service.model.StorageObject;
import org.jets3t.service.model.StorageOwner;

/**
 * The S3 service over its REST interface (AWS signature version 2), on the endpoint of the site
 * in settings. The HTTP work is handed on to the jets3t library; its model is converted to and
 * from this program's.
 */
public class RestS3Service extends S3Service {
	private static final Log log = LogFactory.getLog(RestS3Service.class);

	private final AWSCredentials credentials;
	private final String description;
	private final CredentialsProvider credentialsProvider;
	private final Jets3tProperties properties;
	private final ClientConfiguration config;
	/**
	 * Stays null until service() first runs, and is then reused for every call.
	 */
	private org.jets3t.service.impl.rest.httpclient.RestS3Service service = null;

	public RestS3Service(AWSCredentials credentials, String description, CredentialsProvider credentialsProvider,
			Jets3tProperties properties, ClientConfiguration config) throws S3Exception {
		this.credentials = credentials;
		this.description = description;
		this.credentialsProvider = credentialsProvider;
		this.properties = properties;
		this.config = config;
	}

	/** The library service, made on first use from the site's endpoint and scheme. */
	private synchronized org.jets3t.service.impl.rest.httpclient.RestS3Service service() throws S3Exception {
		if (service == null) {
			Jets3tProperties props = propertiesOf(settings, https, properties);
			if (config != null && config.proxy != null && config.proxy.proxyType == 2 && config.proxy.proxyHost != null) {
				config.setProxy(config.proxy.proxyHost, config.proxy.proxyPort);
			}
			if (statusListener != null)
				statusListener.debug("S3 endpoint: " + (https ? "https://" : "http://")
						+ props.getStringProperty("s3service.s3-endpoint", "") + (settings != null ? ":" + settings.getPort() : ""));
			try {
				// A null or empty access key passes null credentials, so the library works as an
				// anonymous user.
				service = new org.jets3t.service.impl.rest.httpclient.RestS3Service(
						credentials.getAccessKey() == null || credentials.getAccessKey().equals("") ? null : credentials,
						description, credentialsProvider, props, config);
			} catch (ServiceException e) {
				throw new S3Exception(e);
			}
		}
		return service;
	}

	// --- conversions

	private static OwnerInfo toOwner(StorageOwner owner) {
		return owner == null ? null : new OwnerInfo(owner.getId(), owner.getDisplayName());
	}

	private static S3Bucket toBucket(StorageBucket b) {
		S3Bucket bucket = new S3Bucket(b.getName());
		bucket.creationDate = b.getCreationDate();
		bucket.owner = toOwner(b.getOwner());
		return bucket;
	}

	/**
	 * Copies the library object's fields and metadata. The data stream is null unless the library
	 * call returned content.
	 */
	private static S3Object toObject(StorageObject o) throws ServiceException {
		S3Object obj = new S3Object(o.getKey());
		obj.bucketName = o.getBucketName();
		obj.contentLength = o.getContentLength();
		obj.lastModified = o.getLastModifiedDate();
		obj.contentType = o.getContentType();
		obj.contentEncoding = o.getContentEncoding();
		obj.storageClass = o.getStorageClass();
		obj.metadata.putAll(o.getModifiableMetadata());
		// the storage class is a field of its own; in the metadata it would go back as user metadata
		obj.metadata.remove("storage-class");
		obj.dataInputStream = o.getDataInputStream();
		return obj;
	}

	private static S3Object[] toObjects(StorageObject[] objs) throws ServiceException {
		S3Object[] result = new S3Object[objs.length];
		for (int i = 0; i < objs.length; i++)
			result[i] = toObject(objs[i]);
		return result;
	}

	/**
	 * Content type, encoding, storage class and stream are set only when present, so the library's
	 * own values stay otherwise. The content length is always copied.
	 */
	private static org.jets3t.service.model.S3Object fromObject(S3Object obj) {
		org.jets3t.service.model.S3Object o = new org.jets3t.service.model.S3Object(obj.key);
		o.addAllMetadata(obj.metadata);
		if (obj.contentType != null)
			o.setContentType(obj.contentType);
		if (obj.contentEncoding != null)
			o.setContentEncoding(obj.contentEncoding);
		if (obj.storageClass != null)
			o.setStorageClass(obj.storageClass);
		o.setContentLength(obj.contentLength);
		if (obj.dataInputStream != null)
			o.setDataInputStream(obj.dataInputStream);
		return o;
	}

	/**
	 * The three well-known group URIs map to the shared constants, and any other group URI becomes
	 * a new GroupGrantee named by that URI. E-mail grantees become GroupPrincipal and all others
	 * NamedPrincipal, each labelled with the identifier.
	 */
	private static Principal toPrincipal(GranteeInterface g) {
		if (g instanceof org.jets3t.service.acl.GroupGrantee) {
			String uri = g.getIdentifier();
			if (GroupGrantee.ALL_USERS.uri.equals(uri))
				return GroupGrantee.ALL_USERS;
			if (GroupGrantee.AUTHENTICATED_USERS.uri.equals(uri))
				return GroupGrantee.AUTHENTICATED_USERS;
			if (GroupGrantee.LOG_DELIVERY.uri.equals(uri))
				return GroupGrantee.LOG_DELIVERY;
			GroupGrantee group = new GroupGrantee();
			group.setName(uri);
			return group;
		}
		if (g instanceof EmailAddressGrantee)
			return new GroupPrincipal(g.getIdentifier());
		return new NamedPrincipal(g.getIdentifier());
	}

	/** A grantee by the form of its identifier: a group URI, an e-mail address or a user id. */
	private static GranteeInterface fromPrincipal(Principal p) {
		String id = p.getLabel();
		// The type is checked first and then the label's form. A label such as "a@b" counts as
		// e-mail because '@' appears after the first character, while "0123abc" falls through to a
		// canonical user id.
		if (p instanceof GroupGrantee || id.startsWith("http://acs.amazonaws.com/groups/"))
			return new org.jets3t.service.acl.GroupGrantee(id);
		if (p instanceof GroupPrincipal || id.indexOf('@') > 0)
			return new EmailAddressGrantee(id);
		return new CanonicalGrantee(id);
	}

	private static AccessControlList toAcl(org.jets3t.service.acl.AccessControlList a) {
		AccessControlList acl = new AccessControlList();
		acl.owner = toOwner(a.getOwner());
		org.jets3t.service.acl.GrantAndPermission[] grants = a.getGrantAndPermissions();
		for (int i = 0; i < grants.length; i++) {
			acl.grants.add(new GrantAndPermission(toPrincipal(grants[i].getGrantee()),
					Permission.fromString(grants[i].getPermission().toString())));
		}
		return acl;
	}

	private static org.jets3t.service.acl.AccessControlList fromAcl(AccessControlList acl) {
		org.jets3t.service.acl.AccessControlList a = new org.jets3t.service.acl.AccessControlList();
		// The owner is set only when known. Each grant is converted with fromPrincipal, so a
		// grantee's kind may be taken from the form of its label.
		if (acl.owner != null)
			a.setOwner(new StorageOwner(acl.owner.id, acl.owner.name));
		for (Iterator it = acl.grants.iterator(); it.hasNext();) {
			GrantAndPermission gp = (GrantAndPermission) it.next();
			a.grantPermission(fromPrincipal(gp.grantee), org.jets3t.service.acl.Permission.parsePermission(gp.permission.value));
		}
		return a;
	}

	// --- the service

	public S3Bucket[] listAllBuckets() throws S3Exception {
		try {
			StorageBucket[] buckets = service().listAllBuckets();
			S3Bucket[] result = new S3Bucket[buckets.length];
			for (int i = 0; i < buckets.length; i++)
				result[i] = toBucket(buckets[i]);
			return result;
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public boolean bucketExists(String bucketName) throws S3Exception {
		try {
			return service().isBucketAccessible(bucketName);
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public ListResult listObjects(String bucketName, String prefix, String delimiter, long maxKeys, String marker) throws S3Exception {
		try {
			StorageObjectsChunk chunk = service().listObjectsChunked(bucketName, prefix, delimiter, maxKeys, marker);
			// The next marker is null when the listing is complete. Otherwise it is the last key
			// of this chunk, which the caller passes back as marker to continue.
			return new ListResult(toObjects(chunk.getObjects()), chunk.getCommonPrefixes(),
					chunk.isListingComplete() ? null : chunk.getPriorLastKey());
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public S3Object[] listObjectNames(S3Bucket bucket, String prefix, String delimiter) throws S3Exception {
		try {
			return toObjects(service().listObjects(bucket.name, prefix, delimiter));
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public S3Object getObjectDetails(S3Bucket bucket, String key) throws S3Exception {
		try {
			return toObject(service().getObjectDetails(bucket.name, key));
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public S3Object getObject(S3Bucket bucket, String key, Calendar ifModifiedSince, Calendar ifUnmodifiedSince,
			String[] ifMatchTags, String[] ifNoneMatchTags, Long byteRangeStart, Long byteRangeEnd) throws S3Exception {
		// A range from 0 to the end is the whole object; asked as a range, an empty object
		// would be refused as unsatisfiable.
		if (byteRangeStart != null && byteRangeStart.longValue() == 0 && byteRangeEnd == null)
			byteRangeStart = null;
		try {
			return toObject(service().getObject(bucket.name, key, ifModifiedSince, ifUnmodifiedSince, ifMatchTags,
					ifNoneMatchTags, byteRangeStart, byteRangeEnd));
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	/**
	 * Delegates to the name-based overload.
	 */
	public S3Object putObject(S3Bucket bucket, S3Object object) throws S3Exception {
		return putObject(bucket.name, object);
	}

	/**
	 * The caller's data stream is closed in the finally block whether the upload succeeds or
	 * fails, so the object cannot be uploaded again with the same stream. A failure to close is
	 * only logged at debug level.
	 */
	public S3Object putObject(String bucketName, S3Object object) throws S3Exception {
		try {
			S3Object result = toObject(service().putObject(bucketName, fromObject(object)));
			return result;
		} catch (ServiceException e) {
			throw new S3Exception(e);
		} finally {
			if (object.dataInputStream != null) {
				try {
					object.dataInputStream.close();
				} catch (IOException e) {
					log.debug(e);
				}
			}
		}
	}

	public void deleteObject(S3Bucket bucket, String key) throws S3Exception {
		try {
			service().deleteObject(bucket.name, key);
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public void deleteBucket(S3Bucket bucket) throws S3Exception {
		try {
			service().deleteBucket(bucket.name);
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public S3Bucket createBucket(String bucketName, String location) throws S3Exception {
		try {
			// The third argument, passed as null, leaves the library's default for that setting.
			return toBucket(service().createBucket(bucketName, location, null));
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	/**
	 * Returns the library's result map unchanged.
	 */
	public Map copyObject(String sourceBucket, String sourceKey, String destBucket, S3Object destObject, boolean replaceMetadata)
			throws S3Exception {
		try {
			return service().copyObject(sourceBucket, sourceKey, destBucket, fromObject(destObject), replaceMetadata);
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public Map moveObject(String sourceBucket, String sourceKey, String destBucket, S3Object destObject, boolean replaceMetadata)
			throws S3Exception {
		try {
			return service().moveObject(sourceBucket, sourceKey, destBucket, fromObject(destObject), replaceMetadata);
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public Map updateObjectMetadata(String bucketName, S3Object object) throws S3Exception {
		try {
			return service().updateObjectMetadata(bucketName, fromObject(object));
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	/**
	 * Delegates to the name-based overload.
	 */
	public AccessControlList getBucketAcl(S3Bucket bucket) throws S3Exception {
		return getBucketAcl(bucket.name);
	}

	public AccessControlList getBucketAcl(String bucketName) throws S3Exception {
		try {
			return toAcl(service().getBucketAcl(bucketName));
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public AccessControlList getObjectAcl(S3Bucket bucket, String key) throws S3Exception {
		try {
			return toAcl(service().getObjectAcl(bucket.name, key));
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public void setBucketAcl(String bucketName, AccessControlList acl) throws S3Exception {
		try {
			service().putBucketAcl(bucketName, fromAcl(acl));
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public void setObjectAcl(String bucketName, String key, AccessControlList acl) throws S3Exception {
		try {
			service().putObjectAcl(bucketName, key, fromAcl(acl));
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public BucketLoggingStatus getBucketLoggingStatus(String bucketName) throws S3Exception {
		try {
			S3BucketLoggingStatus st = service().getBucketLoggingStatus(bucketName);
			// Copies the target bucket, the prefix and each target grant, converting the grantees
			// through toPrincipal.
			BucketLoggingStatus status = new BucketLoggingStatus(st.getTargetBucketName(), st.getLogfilePrefix());
			org.jets3t.service.acl.GrantAndPermission[] grants = st.getTargetGrants();
			for (int i = 0; i < grants.length; i++)
				status.addGrant(new GrantAndPermission(toPrincipal(grants[i].getGrantee()),
						Permission.fromString(grants[i].getPermission().toString())));
			return status;
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	public void setBucketLoggingStatus(String bucketName, BucketLoggingStatus status, boolean updateTargetAcl) throws S3Exception {
		try {
			// When logging is disabled, an empty status with no target is sent. Grants are still
			// copied onto it.
			S3BucketLoggingStatus st = status.isLoggingEnabled()
					? new S3BucketLoggingStatus(status.targetBucketName, status.logfilePrefix) : new S3BucketLoggingStatus();
			for (Iterator it = status.getTargetGrants().iterator(); it.hasNext();) {
				GrantAndPermission gp = (GrantAndPermission) it.next();
				st.addTargetGrant(new org.jets3t.service.acl.GrantAndPermission(fromPrincipal(gp.grantee),
						org.jets3t.service.acl.Permission.parsePermission(gp.permission.value)));
			}
			// updateTargetAcl is passed on to the library as it is.
			service().setBucketLoggingStatus(bucketName, st, updateTargetAcl);
		} catch (ServiceException e) {
			throw new S3Exception(e);
		}
	}

	/**
	 * Touches the library service only if it was created, so a service that was never used is not
	 * built just to shut it down. A failure is logged as a warning and not thrown.
	 */
	public void shutdown() {
		try {
			if (service != null)
				service.shutdown();
		} catch (ServiceException e) {
			log.warn(e);
		}
	}
}
