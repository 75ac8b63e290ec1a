// Stand-in for the Java Web Start API (javax.jnlp), which no Maven registry serves. A program that
// is not started by Java Web Start has no JNLP services, so every lookup fails as it does there, and
// the caller falls back to its own way (AppUtils.openUrl: SystemLauncher).
package javax.jnlp;

public final class ServiceManager {
	private ServiceManager() {
	}

	public static Object lookup(String name) throws UnavailableServiceException {
		throw new UnavailableServiceException("no JNLP service outside Java Web Start: " + name);
	}
}
