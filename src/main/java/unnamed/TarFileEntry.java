/*
 * Gives CloudFrontDistribution's two constructors a subclass name. The first takes a name, base
 * path, owner, group, permission patterns, directory mode and a subdirectory flag, and the second
 * takes a base path, one pattern, user, map and config.
 */
package unnamed;

import java.util.Date;
import java.util.Map;

public final class TarFileEntry extends CloudFrontDistribution
{
   public TarFileEntry(String name, String basePath,
                 Date lastModified, String user, String group,
                 String[] permPatterns, String dirMode, boolean subDirs)
   {
      // Only forwards all arguments to CloudFrontDistribution; this class adds no state.
      super(name, basePath, lastModified, user, group, permPatterns, dirMode, subDirs);
   }
   
   /**
    * Like the first constructor, it passes its arguments through unchanged and in the same order.
    */
   public TarFileEntry(String basePath, String permPattern, Date lastModified,
          String user, Map g2pMap, DistributionConfig icap)
   {
      super(basePath, permPattern, lastModified, user, g2pMap, icap);
   }
}
