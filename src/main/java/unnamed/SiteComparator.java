package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders SiteNode records by name with the default-locale Collator; nulls sort last.
 */
public final class SiteComparator implements Comparator
{
   public Collator collator = Collator.getInstance();

   public final int compare(Object o1, Object o2)
   {
      if (o1 == null)
      {
         if (o2 == null)
            return 0;
         else
            return 1;
      }
      else if (o2 == null)
         return -1;

      String name1 = ((SiteNode) o1).getName();
      String name2 = ((SiteNode) o2).getName();
      return collator.compare(name1 == null ? "" : name1, name2 == null ? "" : name2);
   }
}
