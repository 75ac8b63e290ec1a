// Stand-in for the Java Web Start API (javax.jnlp), which no Maven registry serves: thrown by
// ServiceManager.lookup when a service is not available.
package javax.jnlp;

public class UnavailableServiceException extends Exception {
	public UnavailableServiceException(String message) {
		super(message);
	}
}
