package unnamed;

import java.io.Serializable;

/**
 * The type represents a name/value pair of data.
 */
public class NameValuePair
   implements Serializable
{
   /**
    * Either field may be null; equals and hashCode both allow for that.
    */
   public String name = null;
   public String value = null;

   public NameValuePair() {
      this(null, null);
   }

   public NameValuePair(String name, String value) {
      this.name = name;
      this.value = value;
   }

   /**
    * This method is used primarily for debugging purposes to return a string
    * representation of the object.
    * @return String representation of object.
    */
   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      buf.append("name=").append(name).append(", ");
      buf.append("value=").append(value);
      return buf.toString();
   }

   /**
    * Compares name and value <code>null</code>-safe.
    *
    * @see Object#equals(Object)
    */
   public boolean equals(Object obj)
   {
      if (obj == null)
         return false;
      if (this == obj)
         return true;
      if (obj instanceof NameValuePair) {
         NameValuePair other = (NameValuePair)obj;
         if (!HashUtil.equalsNullSafe(name, other.name))
            return false;
         if (!HashUtil.equalsNullSafe(value, other.value))
            return false;
         else
            return true;
      } else
         return false;
   }

   /**
    * Combines the hash codes of name and value.
    *
    * @see Object#hashCode()
    */
   public int hashCode()
   {
      // Starting at 17 means an all-null pair hashes to 17 * 37 * 37 = 23273 rather than 0.
      int result = 17;
      result = HashUtil.combineObject(result, name);
      result = HashUtil.combineObject(result, value);
      return result;
   }

}
