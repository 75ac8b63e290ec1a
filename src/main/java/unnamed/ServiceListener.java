package unnamed;

import java.util.EventListener;

/**
 * Told when a service of a listened type appears, disappears or is resolved.
 */
public interface ServiceListener extends EventListener {
    void serviceAdded(NamedEvent event);

    void serviceRemoved(NamedEvent event);

    /**
     * Follows once the service's SRV, TXT and A records have all been heard.
     */
    void serviceResolved(NamedEvent event);
}
