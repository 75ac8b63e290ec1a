package unnamed;

import java.util.EventObject;
import java.util.logging.Logger;

/**
 * Event carrying a type, a name and additional info about its source.
 *
 * @see java.util.EventObject
 */

public class NamedEvent
    extends EventObject
{

    public String type;

    public String name;

    public ServiceInfo info;

    static {
	// The logger obtained here is not kept, so this block only forces logger creation.
	Logger.getLogger(NamedEvent.class.toString());
    }

    /**
     * Constructs an <code>NamedEvent</code> object.
     *
     * @param leaseSource   The object on which the Event occurred.
     * @param eventType     Event type
     * @param eventName     Event name
     * @param eventInfo     Additional event info
     *
     * @throws IllegalArgumentException is source is null
     */
    public NamedEvent(JmDNS leaseSource, String eventType,
		      String eventName, ServiceInfo eventInfo) {
	// EventObject throws IllegalArgumentException when leaseSource is null.
	super(leaseSource);
	this.type = eventType;
	this.name = eventName;
	this.info = eventInfo;
    }


    /**
     * Returns the object on which the Event initially occurred.
     * 
     * @return  The object on which the Event initially occurred.
     *
     */
    public final JmDNS getTarget() {
	// The cast cannot fail because the constructor only accepts a JmDNS as source.
	return (JmDNS) getSource();
    }

    /**
     * Returns a String representation of this NamedEvent object.
     *
     * @return a String representation of this NamedEvent object.
     *
     */
    public String toString() {
	// Null name, type or info are appended as the text "null".
	StringBuffer sb = new StringBuffer();
	sb.append("<" + getClass().getName() + "> ");
	sb.append(super.toString());
	sb.append(" name ");
	sb.append(name);
	sb.append(" type ");
	sb.append(type);
	sb.append(" info ");
	sb.append(info);
	return sb.toString();
    }

}
