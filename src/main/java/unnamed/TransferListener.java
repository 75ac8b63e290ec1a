/*
 * Declares no methods; it only makes implementers java.util.EventListener subtypes.
 */
package unnamed;

import java.util.EventListener;

public interface TransferListener extends EventListener
{
}
