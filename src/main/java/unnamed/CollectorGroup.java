/*
 * Fans each message out to a list of registered sinks after first passing it to this class's
 * Commons Logging log, so a group can stand wherever a single sink is expected. Sinks are added
 * and removed by reference, or a TextPaneLogger is removed by the ErrorReporter it holds. The four
 * message methods are synchronized on the group, but adding, removing and clearing are not.
 */
package unnamed;

import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CollectorGroup implements MessageSink
{
   private static Log log = LogFactory.getLog(CollectorGroup.class);

	// kolektoru vektors
	public Vector collectors = new Vector();

	// pievieno kolektoru
	public final void addCollector(MessageSink collector)
	{
	   // Null sinks are never stored, so the message loops can call every element without a null
	   // check.
	   if (collector != null)
         collectors.add(collector);
	   else
	      log.debug("Collector is null!");
	}

	// izņem kolektoru
	public final void removeCollector(MessageSink collector)
	{
	   // Vector.remove drops only the first element equal to the argument, so a sink added twice
	   // stays registered once.
	   if (!collectors.remove(collector))
	   {
	      log.warn("Failed to remove the collector");
	   }
	}
	
   // izņem konkrēta komponenta loga kolektoru
   public final void removeCollectorFor(ErrorReporter selection)
   {
      for (Iterator it = collectors.iterator(); it.hasNext();)
      {
         Object object = it.next();

         // Matches the logger's selection field by identity, and removes only the first match
         // before returning at once.
         if (object instanceof TextPaneLogger
             && selection == ((TextPaneLogger) object).selection)
         {
            it.remove();
            return;
         }
      }
      // Reached only when no TextPaneLogger matched.
      log.warn("Failed to remove the collector");
   }

	// izdzēš visus kolektorus
	public final void clearCollectors()
	{
		collectors.clear();
	}
	
   public final synchronized void info(String pattern)
   {
      log.info(pattern);
      Iterator it = collectors.iterator();
      while (it.hasNext())
      {
         MessageSink sink = (MessageSink) it.next();
         sink.info(pattern);
      }
   }

   public final synchronized void error(String pattern)
   {
      log.info(pattern);
      Iterator it = collectors.iterator();
      while (it.hasNext())
      {
         MessageSink sink = (MessageSink) it.next();
         sink.error(pattern);
      }
   }

   public final synchronized void warn(String pattern)
   {
      log.info(pattern);
      Iterator it = collectors.iterator();
      while (it.hasNext())
      {
         MessageSink sink = (MessageSink) it.next();
         sink.warn(pattern);
      }
   }

   public final synchronized void debug(String pattern)
   {
      log.info(pattern);
      Iterator it = collectors.iterator();
      while (it.hasNext())
      {
         MessageSink sink = (MessageSink) it.next();
         sink.debug(pattern);
      }
   }
}
