/*
 * Orders objects by the collator's locale-sensitive comparison of their Category names, and sorts
 * nulls after every non-null object.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

public final class CollatorComparator implements Comparator
{
   public Collator collator = Collator.getInstance();

   public final int compare(Object o1, Object o2)
   {
      // Two nulls tie, and a lone null sorts last: compare(null, x) returns 1.
      if (o1 == null)
      {
         if (o2 == null)
            return 0;
         else
            return 1;
      }
      else if (o2 == null)
         return -1;
      
      // pieņem, ka abi ir Kategoriju objekti
      Category category1 = (Category) o1;
      Category category2 = (Category) o2;
      return collator.compare(category1.getName(), category2.getName());
   }
}
