/*
 * Defines five named permission constants, each wrapping its string value, and maps strings back
 * to them. Instances can only be created inside the class, and equality and hashing both go by the
 * value string.
 */
package unnamed;

public final class Permission
{
   public static final Permission FULL_CONTROL = new Permission("FULL_CONTROL");
   public static final Permission READ = new Permission("READ");
   public static final Permission WRITE = new Permission("WRITE");
   public static final Permission READ_ACP = new Permission("READ_ACP");
   public static final Permission WRITE_ACP = new Permission("WRITE_ACP");

   public String value = "";

   private Permission(String value)
   {
      this.value = value;
   }

   /**
    * Matching is exact and case-sensitive, so "READ" gives READ, while "read", an unknown string
    * or null give null.
    */
   public static Permission fromString(String typePermission)
   {
      Permission permission = null;
      if (typePermission != null)
      {
         if (typePermission.equals(FULL_CONTROL.value))
         {
            permission = Permission.FULL_CONTROL;
         }
         else if (typePermission.equals(READ.value))
         {
            permission = Permission.READ;
         }
         else if (typePermission.equals(WRITE.value))
         {
            permission = Permission.WRITE;
         }
         else if (typePermission.equals(READ_ACP.value))
         {
            permission = Permission.READ_ACP;
         }
         else if (typePermission.equals(WRITE_ACP.value))
         {
            permission = Permission.WRITE_ACP;
         }
         else
         {
            permission = null;
         }
      }
      return permission;
   }

   @Override
   public final String toString()
   {
      return value;
   }

   @Override
   public final int hashCode()
   {
      return value.hashCode();
   }

   @Override
   public final boolean equals(Object obj)
   {
      // Compares against the other object's toString, which for a Permission is its value, so this
      // agrees with hashCode.
      if ((obj instanceof Permission) && value.equals("" + obj))
         return true;
      return false;
   }
}
