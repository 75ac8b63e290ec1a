package unnamed;

/**
 * Hash code utility class.
 * A 32-bit integer is produced by combining primitives and objects.
 * <li>hashCode = SUM(x[i] * 37 ^ (LENGTH - i - 1)), where x[i] is the current field, e.g., hashCode * 37 + x[i]
 * <li>Every field is handled by <code>combine</code>
 */
public final class HashUtil
{
   private HashUtil() {} // not extendable, and constructor cannot be called

   /**
    * Folding the fields in order gives result * 37 ^ n plus each field weighted by its place, so
    * the same values in another order hash differently.
    */
   public static int combine(int result, int fieldCode) {
      return (result * 37) + fieldCode;
   }

   public static int combineObject(int result, Object fieldObj) {
      // A null field adds 0, the same as a field whose own hash code is 0.
      return combine(result, (fieldObj != null ? fieldObj.hashCode() : 0));
   }

   /**
    * Combines a boolean field as 1 or 0.
    * @see #combine(int, int)
    */
   public static int combineBoolean(int result, boolean fieldCode) {
      return combine(result, (fieldCode ? 1 : 0));
   }

   /**
    * True when both are null; otherwise uses obj1's equals.
    */
   public static boolean equalsNullSafe(Object obj1, Object obj2)
   {
      if (obj1 == null)
      {
         if (obj2 == null)
            return true;
         else
            return false;
      } else {
         return obj1.equals(obj2);
      }
   }

}
