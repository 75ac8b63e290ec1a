package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stores the status of a bucket's server access logging options.
 *
 */
public final class BucketLoggingStatus {
	public String targetBucketName = null;
	public String logfilePrefix = null;
	
	/**
	 * Grants (permissions) to access the bucket's logger files.
	 */
	private List targetGrants = new ArrayList();

	/**
	 * Construct logging status with no logger service.
	 */
	public BucketLoggingStatus() {
	}
	
	/**
	 * Construct logging status for a particular target bucket and file prefix.
	 */
	public BucketLoggingStatus(String bucketName, String fileLogPrefix) {
		this.targetBucketName = bucketName;
		this.logfilePrefix = fileLogPrefix;
	}

	/**
	 * @return <code>true</code> if there is a target bucket and filename prefix defined.
	 */
	public final boolean isLoggingEnabled() {
		// Only null disables logging, so empty strings still count as enabled.
		return (targetBucketName != null && logfilePrefix != null);
	}	
	
	/**
	 * Adds a grant (permission) for a user or group to the list of permissions.
	 * 
	 * @param grant
	 * a grantee and the permission they are granted.
	 */
	public final void addGrant(GrantAndPermission grant) {
		targetGrants.add(grant);
	}	
	
	public final List getTargetGrants() {
		return targetGrants;
	}

	@Override
	public final String toString() {
		String loggingString = "LoggingStatus enabled=" + isLoggingEnabled(); 
		if (isLoggingEnabled()) {
			loggingString += ", targetBucketName=" + targetBucketName + ", logfilePrefix=" + logfilePrefix; 
		}
		loggingString += ", targetGrants=[" + targetGrants + "]";
		return loggingString;
	}
	
	/**
	 * Grants are written only when logging is enabled. Without logging, the result is an empty
	 * BucketLoggingStatus element.
	 */
	public final String toXml() {
		StringBuffer xml = new StringBuffer();
		xml.append("<BucketLoggingStatus xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">");
		if (isLoggingEnabled()) {
			// The element order is TargetBucket, TargetPrefix, then TargetGrants. Values are
			// inserted as they are.
			xml.append("<LoggingEnabled>" +
					"<TargetBucket>" + targetBucketName + "</TargetBucket>" +
					"<TargetPrefix>" + logfilePrefix + "</TargetPrefix>");
			if (targetGrants.size() > 0) {
				Iterator iter = targetGrants.iterator();
				xml.append("<TargetGrants>");
				while (iter.hasNext()) {
					// The list is raw, and addGrant only ever adds GrantAndPermission entries, so
					// this cast holds.
					GrantAndPermission gap = (GrantAndPermission) iter.next();
					xml.append("<Grant>" + gap.grantee.getName() + "<Permission>" + gap.permission + "</Permission>" + "</Grant>");
				}
				xml.append("</TargetGrants>");
			}
			xml.append("</LoggingEnabled>");
		}
		xml.append("</BucketLoggingStatus>");
		
		return xml.toString();
	}

}
