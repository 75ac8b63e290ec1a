package unnamed;

import org.jets3t.service.ServiceException;

/**
 * A failed S3 request: the service's error code and its XML error document, when it sent one.
 */
public class S3Exception extends Exception {

	public String errorCode = null;
	public String xmlMessage = null;

	public S3Exception(String message) {
		super(message);
	}

	public S3Exception(ServiceException e) {
		// Takes the service's own error message when it sent one, else the exception's message;
		// the cause is kept.
		super(e.getErrorMessage() != null ? e.getErrorMessage() : e.getMessage(), e);
		this.errorCode = e.getErrorCode();
		this.xmlMessage = e.getXmlMessage();
	}
}
