/*
 * Keeps a name-to-info map of resolved services, fed by the listener callbacks. serviceAdded only
 * asks the event's target to resolve the name. serviceResolved stores the resulting info, and
 * serviceRemoved drops the name. Every access, including toString, locks the map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class ServiceRegistry implements ServiceListener {
    
    static {
        // Sets JmDNS.logName on first use, then looks up the logger for that name.
        Logger.getLogger((JmDNS.logName == null ? (JmDNS.logName = JmDNS.createLogName("db")) : JmDNS.logName).toString());
    }

    /**
     * Nothing is stored here, and the entry appears only when serviceResolved delivers its info.
     */
    public final void serviceAdded(NamedEvent x) { synchronized(services) { x.getTarget().requestServiceInfo( x.type, x.name, 0); } }

    public final void serviceRemoved(NamedEvent x) { synchronized(services) { services.remove( x.name ); } }

    public final void serviceResolved(NamedEvent x) { synchronized(services) { services.put( x.name, x.info ); } }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        synchronized(services) {
        for (Iterator keys = services.keySet().iterator(); keys.hasNext(); ) {
            Object key = keys.next();
            // Each entry becomes one tab-indented line of name and info.
            buf.append("\n\t\tService: " + key + ": " + services.get( key ));
        }
        }
        return buf.toString();
    }

    public String   domain;
    private Map   services = new HashMap();
}
