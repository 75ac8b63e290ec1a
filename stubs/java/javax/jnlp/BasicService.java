// Stand-in for the Java Web Start API (javax.jnlp), which no Maven registry serves: only the member
// that AppUtils.openUrl calls. Outside Java Web Start no implementation of it exists.
package javax.jnlp;

import java.net.URL;

public interface BasicService {
	boolean showDocument(URL url);
}
