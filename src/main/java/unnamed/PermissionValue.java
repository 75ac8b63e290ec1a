/*
 * Exception type that only passes its message on to MessageException2.
 */
package unnamed;

public final class PermissionValue extends MessageException2
{
   public PermissionValue(String message)
   {
      super(message);
   }
}
