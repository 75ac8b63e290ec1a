/*
 * Creates threads named after a label plus a running count of threads made with that label, kept
 * in one static map shared by all instances. Each thread can carry a copied payload, a label field
 * and an attribute map, and fork builds a child that inherits them along with daemon status.
 */
package unnamed;

import java.util.HashMap;

public final class NumberedThread extends Thread
{

   private static HashMap threadCounts = new HashMap();
   public byte[] payload;
   public String label;
   private HashMap attributes = new HashMap();

   public NumberedThread(Runnable runnable, String label, boolean daemon)
   {
      super(runnable);
      configure(label, daemon);
   }

   private void configure(String label, boolean daemon)
   {
      Integer count;
      if (threadCounts.containsKey(label))
         count = new Integer(((Integer) threadCounts.get(label)).intValue() + 1);
      else
         count = new Integer(1);
      threadCounts.put(label, count);
      // Only the low 8 bits of the count go into the hex suffix, so the third "worker" thread is
      // named "worker 3" and the 257th is "worker 1" again.
      setName(label + " " + Integer.toHexString(count.intValue() & 0xff));
      setDaemon(daemon);
      if (ThreadSupport.hasContextClassLoader())
         setContextClassLoader(ThreadSupport.getContextClassLoader());
   }

   public final void setPayload(byte[] payload)
   {
      // A null payload keeps the current one; otherwise a private copy is stored so later changes
      // to the caller's array don't reach it.
      if (payload != null)
      {
         this.payload = new byte[payload.length];
         System.arraycopy(payload, 0, this.payload, 0, payload.length);
         String s = String.valueOf((new String(payload)).hashCode() & 0xffffffffL);
      }
   }

   public final NumberedThread fork(Runnable runnable, String label)
   {
      NumberedThread child = new NumberedThread(runnable, label, isDaemon());
      child.setPayload(payload);
      // copy this thread's label (even if this one didn't have one)
      child.label = this.label;
      // make a shallow copy of the attribute map
      child.attributes.putAll(attributes);
      return child;
   }
}
