/*
 * Backs a Swing list with the pairs of a two-sided directory comparison, showing only the pairs
 * that pass the current filters, with directory heading strings inserted between them. setRoots
 * and setPairs supply the input, and setFilters sorts the pairs, filters them and rebuilds
 * visiblePairs, either on the calling thread or on a new background thread. Each rebuild is
 * wrapped in a cancellable FilterTask kept in pendingTasks, so a newer rebuild cancels older ones.
 * The ListModel methods, buildSummary and buildActions then read visiblePairs, skipping the String
 * headings and using only the SyncPair rows.
 */
package unnamed;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public class SyncListModel extends AbstractListModel
{
   private static Log log = LogFactory.getLog(SyncListModel.class);

   /**
    * Gives locale-aware ordering for both the directory part and the full relative path in
    * comparePairs.
    */
   public Collator collator = Collator.getInstance(); //default locale
   /**
    * Sorts null elements after all pairs: a null first argument returns 1 and a null second
    * argument returns -1. Non-null pairs are ordered by comparePairs with file names included.
    */
   public Comparator comparator = new Comparator()
   {
      public final int compare(Object objA, Object objB)
      {
         if (objA == null)
         {
            if (objB == null)
               return 0;
            return 1;
         }
         else if (objB == null)
            return -1;
         else {
            // Both arguments must be SyncPair instances, otherwise the cast throws
            // ClassCastException.
            SyncPair pairA = (SyncPair)objA;
            SyncPair pairB = (SyncPair)objB;
            return comparePairs(pairA, pairB, true);
         }
      }
   };
   /**
    * Full unfiltered input. The comparator sorts it in place, so the list passed to setPairs must
    * be modifiable.
    */
   public List pairs = new ArrayList();
   /**
    * Mixes SyncPair rows with String directory headings. It is volatile so that list readers on
    * other threads see the list that was most recently published.
    */
   public volatile List visiblePairs = new ArrayList();
   public boolean sorted = false;
   /**
    * Number of leading characters cut from left-side and right-side entry paths to get paths
    * relative to each root.
    */
   public int leftPrefixLength, rightPrefixLength;
   /**
    * Per-side tallies of visible pairs, recomputed on each filter run.
    */
   public volatile long leftCount = 0, rightCount = 0;
   public FileEntry3 leftRoot = null, rightRoot = null;
   /**
    * Each flag hides one group of action codes; see the filter loop in setFilters.
    */
   public boolean ignoreLeftOnly = false, ignoreRightOnly = false, ignoreChanged = false, ignoreDifferent = false;
   /**
    * Any value of zero or less turns the modification-time filter off; -1 is the default.
    */
   public long minModifiedTime = -1;
   /**
    * Collects only the heading strings inserted into visiblePairs during the last rebuild.
    */
   public volatile List syncedPaths = null;
   public SyncSession session = null;
   public long createdTime = System.currentTimeMillis();

   /**
    * Tasks started by runTask stay here until the next drainTasks call cancels and removes them.
    */
   public Vector pendingTasks = new Vector(10);

   /**
    * Must be called before filtering or comparing, because comparePairs and the heading code read
    * the prefix lengths and both roots.
    */
   public final void setRoots(int leftPrefixLength, int rightPrefixLength,
      FileEntry3 leftRoot, FileEntry3 rightRoot) {
      this.leftPrefixLength = leftPrefixLength;
      this.rightPrefixLength = rightPrefixLength;
      this.leftRoot = leftRoot;
      this.rightRoot = rightRoot;
   }

   /**
    * Builds a plain-text report with a title naming both roots as host:name ("?" when a root is
    * missing), one line per visible pair with its status and names, and a totals line. It returns
    * null when no session is given.
    */
   public final String buildSummary(SyncSession session)
   {
      if (session == null)
         return null;
      final String LINE_SEPARATOR = SystemLauncher.LINE_SEPARATOR;
      String s = "";
      s += StringUtil.tran("Synchronize Directories");
      s += " (";
      s += (session.sourceRoot == null ? "?" : (session.sourceRoot.getSite().getHost() + ":" + session.sourceRoot.getName()));
      s += " <==> ";
      s += (session.targetRoot == null ? "?" : (session.targetRoot.getSite().getHost() + ":" + session.targetRoot.getName()));
      s += ")";
      long totalCount = 0;
      long okCount = 0;
      long unfinishedCount = 0;
      s += LINE_SEPARATOR;
      String tmpStr = "";
      // Walks the visible rows. The String headings fail the instanceof test and add nothing.
      for (int i = 0; i < getSize(); i ++)
      {
         Object obj = null;
         if ((obj = getElementAt(i)) instanceof SyncPair)
         {
            SyncPair pair = (SyncPair)obj;
            // Action 5 is not used directly: the session decides it through resolveAction, and the
            // resolved code picks the label.
            int finalAction = pair.action;
            // action 5 is decided by the session
            if (finalAction == 5)
               finalAction = pair.resolveAction(session);
            totalCount ++;
            switch (finalAction)
            {
               case 1:
                  tmpStr = StringUtil.tran("Unfinished") + " " + "<=";
                  unfinishedCount ++;
                  break;
               case 2:
                  tmpStr = StringUtil.tran("Unfinished") + " " + "=>";
                  unfinishedCount ++;
                  break;
               case 3:
                  tmpStr = StringUtil.tran("ok") + " " + "!=";
                  okCount ++;
                  break;
               case 0:
                  tmpStr = StringUtil.tran("ok") + " " + "=";
                  okCount ++;
                  break;
               case -1:
                  tmpStr = StringUtil.tran("ok") + " " + "NO";
                  okCount ++;
                  break;
               case 4:
                  tmpStr = StringUtil.tran("Unfinished") + " " + "DEL";
                  unfinishedCount ++;
                  break;
               // Unknown codes get an empty label. They still count toward totalCount but toward
               // neither okCount nor unfinishedCount.
               default:
                  tmpStr = "";
            }
            s += tmpStr + " ";
            if (pair.leftEntry != null)
               s += pair.leftEntry.getName() + "\t";
            if (pair.rightEntry != null)
               s += pair.rightEntry.getName();
            s += LINE_SEPARATOR;
         }
      }
      s += LINE_SEPARATOR;
      s += StringUtil.tran("Unfinished");
      s += " (";
      // Example: three visible pairs with actions 0, 2 and 3 give ok 2/3, Error 0/3, Unfinished
      // 1/3. The error figure is always written as 0.
      tmpStr = StringUtil.tran("ok") + " " + okCount + "/" + totalCount + ", "
             + StringUtil.tran("Error") + " " + 0 + "/" + totalCount + ", "
             + StringUtil.tran("Unfinished") + " " + unfinishedCount + "/" + totalCount;
      s += tmpStr;
      s += ")";
      return s;
   }

   //==========================================================
   // Implementation of ListModel interface
   //==========================================================
   public int getSize() {
      // Returns 0 while visiblePairs is null.
      return (visiblePairs != null ? visiblePairs.size() : 0);
   }

   public Object getElementAt(int index)
   {
      // Reads the volatile field once, so the bounds check and get use the same list even if a
      // rebuild publishes a new one meanwhile. Out-of-range indexes return null.
      List visible = visiblePairs;
      if ((index >= 0) && (index < visible.size()))
         return (visible.get(index));
      else
         return (null);
   }

   //==========================================================
   // Public methods
   //==========================================================
   public final void setPairs(List pairs) {
      // Clears sorted so that the next setFilters call sorts and rebuilds even if no filter value
      // changed.
      this.pairs = pairs;
      this.sorted = false;
   }

   /**
    * Stores any changed filter values, then rebuilds visiblePairs only when pairs is non-null and
    * a filter changed or the pairs are still unsorted. Repeating the same values on sorted pairs
    * does nothing.
    */
   public final void setFilters(boolean ignoreLeftOnly, boolean ignoreRightOnly, boolean ignoreChanged, boolean ignoreDifferent, long minModifiedTime)
   {
      boolean changed = false;
      if (this.ignoreLeftOnly != ignoreLeftOnly)
      {
         this.ignoreLeftOnly = ignoreLeftOnly;
         changed = true;
      }
      if (this.ignoreRightOnly != ignoreRightOnly)
      {
         this.ignoreRightOnly = ignoreRightOnly;
         changed = true;
      }
      if (this.ignoreChanged != ignoreChanged)
      {
         this.ignoreChanged = ignoreChanged;
         changed = true;
      }
      if (this.ignoreDifferent != ignoreDifferent)
      {
         this.ignoreDifferent = ignoreDifferent;
         changed = true;
      }
      if (this.minModifiedTime != minModifiedTime)
      {
         this.minModifiedTime = minModifiedTime;
         changed = true;
      }
      //--------- re-compute visiblePairs ---------
      if (pairs != null && (changed || !sorted))
      {
         // With a session that has no reporter, the rebuild runs synchronously on the caller's
         // thread. In every other case, including a null session, it runs on a new background
         // thread.
         if (session != null && session.reporter == null)
         {
            // Cancels and removes any earlier rebuilds so that their loops stop at the next
            // cancelled check.
            drainTasks(pendingTasks);
            FilterTask task = new FilterTask() {
               public final void execute()
               {
                  if (!sorted)
                     sortPairs();
                  // This branch assigns new lists and zeroed counts to the fields before filling
                  // them, so readers can see partly built results while the task runs.
                  visiblePairs = new ArrayList();
                  syncedPaths = new ArrayList();
                  leftCount = 0;
                  rightCount = 0;
                  // The cancelled check inside the loop condition lets drainTasks stop this loop
                  // early.
                  for (int i=0; (!cancelled) && i<pairs.size(); i++)
                  {
                     SyncPair pair = (SyncPair)pairs.get(i);
                     // A pair passes when the time filter is off or when either existing side was
                     // modified at or after minModifiedTime. Example: minModifiedTime 1000 keeps a
                     // pair whose left entry has time 1500, even if its right entry has time 500.
                     if ((minModifiedTime <= 0) ||
                         ((pair.leftEntry != null) && (pair.leftEntry.getLastModified().getTime() >= minModifiedTime)) ||
                         ((pair.rightEntry != null) && (pair.rightEntry.getLastModified().getTime() >= minModifiedTime)))
                     {
                        int action = pair.action;
                        // Action codes 1, 4 and -1 are shown unless ignoreLeftOnly is set, and
                        // each adds to rightCount. Code 2 follows ignoreRightOnly, and codes 0 and
                        // 3 follow ignoreChanged and ignoreDifferent.
                        if (((action==1)||(action==4)||(action==-1)) && !ignoreLeftOnly) {
                           visiblePairs.add(pair);
                           rightCount ++;
                        }
                        if (action==2 && !ignoreRightOnly) {
                           visiblePairs.add(pair);
                           leftCount ++;
                        }
                        if (action==0 && !ignoreChanged) {
                           visiblePairs.add(pair);
                           leftCount ++;
                           rightCount ++;
                        }
                        if (action==3 && !ignoreDifferent) {
                           visiblePairs.add(pair);
                           leftCount ++;
                           rightCount ++;
                        }
                     }
                  }
                  SyncPair pair;
                  FileEntry3 entry;
                  int prefixLength;
                  int i = 0;
                  // Puts a heading before the first visible pair, taken from its left entry or, if
                  // that is missing, its right entry.
                  if (visiblePairs.size() > 0)
                  {
                     pair = (SyncPair)visiblePairs.get(0);
                     entry = pair.leftEntry;
                     prefixLength = leftPrefixLength;
                     if (entry == null)
                     {
                        entry = pair.rightEntry;
                        prefixLength = rightPrefixLength;
                     }
                     String entryPath = entry.getPath();
                     entryPath = entryPath.substring(prefixLength);

                     SyncPair idPair = null;
                     // A heading is added only when the file name occurs after position 0 of the
                     // relative path, so a top-level entry gets none. Example: with prefix
                     // "/home/a/" (length 8) and path "/home/a/docs/x.txt", the relative path is
                     // "docs/x.txt", fnIndex is 5 and the heading is the left root path followed
                     // by "docs/".
                     int fnIndex = entryPath.lastIndexOf(entry.getName());
                     if (fnIndex > 0)
                     {
                        String rootPath = entryPath.substring(0, fnIndex);
                        rootPath = leftRoot.getPath() + rootPath;
                        // Converts right-side separators to the left root's separator, so headings
                        // built from right-only entries look like left paths.
                        rootPath = rootPath.replace(rightRoot.getSeparatorChar(), leftRoot.getSeparatorChar());
                        visiblePairs.add(0, rootPath);
                        syncedPaths.add(rootPath);
                        i ++;
                     }
                  }
                  // Walks consecutive pair rows. i always points at a SyncPair, because every
                  // inserted heading is skipped by the extra increment.
                  while ((!cancelled) && i<visiblePairs.size()) //insert root entries
                  {
                     pair = (SyncPair)visiblePairs.get(i);
                     if (i+1 < visiblePairs.size())
                     {
                        SyncPair nextPair = (SyncPair)visiblePairs.get(i+1);
                        // Passing false compares only the directory parts, so a heading is
                        // inserted exactly where the directory changes between neighbours in
                        // sorted order.
                        if (comparePairs(pair, nextPair, false) != 0)
                        {
                           entry = nextPair.leftEntry;
                           prefixLength = leftPrefixLength;
                           if (entry == null)
                           {
                              entry = nextPair.rightEntry;
                              prefixLength = rightPrefixLength;
                           }
                           String entryPath = entry.getPath();
                           entryPath = entryPath.substring(prefixLength);
                           String baseName = entry.getName();
                           String rootPath = "";
                           int fnIndex = entryPath.lastIndexOf(baseName);
                           // Unlike the first heading, a match at index 0 is accepted here, which
                           // gives an empty relative part and a heading equal to the left root
                           // path alone.
                           if (fnIndex >= 0)
                              rootPath = entryPath.substring(0, fnIndex);
                           rootPath = leftRoot.getPath() + rootPath;
                           rootPath = rootPath.replace(rightRoot.getSeparatorChar(), leftRoot.getSeparatorChar());
                           visiblePairs.add(i+1, rootPath);
                           syncedPaths.add(rootPath);
                           // Steps over the heading just inserted at i+1, so the loop's own
                           // increment moves on to nextPair.
                           i ++;
                        }
                     }
                     i ++;
                  }
                  // Marks the session as stopped only after the rebuild has finished without
                  // cancellation.
                  if (session != null && !cancelled) {
                     session.setStopped(true);
                  }
               }
            };
            // Holding the model's monitor runs at most one rebuild at a time, including those
            // started on the background threads.
            synchronized (this) {
               runTask(task);
            }
         }
         else {
            // Runs the same filtering as the branch above, but builds all its results in local
            // variables.
            Thread t = new Thread() {
               public final void run()
               {
                  drainTasks(pendingTasks);
                  FilterTask task = new FilterTask() {
                     public final void execute()
                     {
                        if (!sorted)
                           sortPairs();
                        // These locals hide the fields, so the displayed list stays unchanged
                        // until the finished results are published.
                        List visiblePairs = new ArrayList();
                        List syncedPaths = new ArrayList();
                        long leftCount = 0;
                        long rightCount = 0;
                        for (int i=0; (!cancelled) && i<pairs.size(); i++)
                        {
                           SyncPair pair = (SyncPair)pairs.get(i);
                           if ((minModifiedTime <= 0) ||
                               ((pair.leftEntry != null) && (pair.leftEntry.getLastModified().getTime() >= minModifiedTime)) ||
                               ((pair.rightEntry != null) && (pair.rightEntry.getLastModified().getTime() >= minModifiedTime)))
                           {
                              int action = pair.action;
                              if (((action==1)||(action==4)||(action==-1)) && !ignoreLeftOnly) {
                                 visiblePairs.add(pair);
                                 rightCount ++;
                              }
                              if (action==2 && !ignoreRightOnly) {
                                 visiblePairs.add(pair);
                                 leftCount ++;
                              }
                              if (action==0 && !ignoreChanged) {
                                 visiblePairs.add(pair);
                                 leftCount ++;
                                 rightCount ++;
                              }
                              if (action==3 && !ignoreDifferent) {
                                 visiblePairs.add(pair);
                                 leftCount ++;
                                 rightCount ++;
                              }
                           }
                        }
                        SyncPair pair;
                        FileEntry3 entry;
                        int prefixLength;
                        int i = 0;
                        if (visiblePairs.size() > 0)
                        {
                           pair = (SyncPair)visiblePairs.get(0);
                           entry = pair.leftEntry;
                           prefixLength = leftPrefixLength;
                           if (entry == null)
                           {
                              entry = pair.rightEntry;
                              prefixLength = rightPrefixLength;
                           }
                           String entryPath = entry.getPath();
                           entryPath = entryPath.substring(prefixLength);

                           SyncPair idPair = null;
                           int fnIndex = entryPath.lastIndexOf(entry.getName());
                           if (fnIndex > 0)
                           {
                              String rootPath = entryPath.substring(0, fnIndex);
                              rootPath = leftRoot.getPath() + rootPath;
                              rootPath = rootPath.replace(rightRoot.getSeparatorChar(), leftRoot.getSeparatorChar());
                              visiblePairs.add(0, rootPath);
                              syncedPaths.add(rootPath);
                              i ++;
                           }
                        }
                        while ((!cancelled) && i<visiblePairs.size()) //insert root entries
                        {
                           pair = (SyncPair)visiblePairs.get(i);
                           if (i+1 < visiblePairs.size())
                           {
                              SyncPair nextPair = (SyncPair)visiblePairs.get(i+1);
                              if (comparePairs(pair, nextPair, false) != 0)
                              {
                                 entry = nextPair.leftEntry;
                                 prefixLength = leftPrefixLength;
                                 if (entry == null)
                                 {
                                    entry = nextPair.rightEntry;
                                    prefixLength = rightPrefixLength;
                                 }
                                 String entryPath = entry.getPath();
                                 entryPath = entryPath.substring(prefixLength);
                                 String baseName = entry.getName();
                                 String rootPath = "";
                                 int fnIndex = entryPath.lastIndexOf(baseName);
                                 if (fnIndex >= 0)
                                    rootPath = entryPath.substring(0, fnIndex);
                                 rootPath = leftRoot.getPath() + rootPath;
                                 rootPath = rootPath.replace(rightRoot.getSeparatorChar(), leftRoot.getSeparatorChar());
                                 visiblePairs.add(i+1, rootPath);
                                 syncedPaths.add(rootPath);
                                 i ++;
                              }
                           }
                           i ++;
                        }
                        // Publishes the four results only when the task was not cancelled.
                        // visiblePairs is set last, after the counts and paths are already
                        // assigned.
                        if (!cancelled) {
                           SyncListModel.this.syncedPaths = syncedPaths;
                           SyncListModel.this.leftCount = leftCount;
                           SyncListModel.this.rightCount = rightCount;
                           SyncListModel.this.visiblePairs = visiblePairs;
                        }
                        if (session != null && !cancelled) {
                           session.setStopped(true);
                        }
                     }
                  };
                  // Waits on the model's monitor until any running rebuild has finished before
                  // starting this one.
                  synchronized (SyncListModel.this) {
                     runTask(task);
                  }
                  if (session != null && !task.cancelled) {
                     session.setAborted(true);
                  }
                  // Sends the change event after the thread's task ends, whether or not it was
                  // cancelled. The synchronous branch sends no event.
                  notifyChanged();
               }
            };
            t.start();
         }
      }
   }

   /**
    * Registers the task before running it, so a drainTasks call from another thread can cancel it
    * while it runs. The task executes on the caller's thread.
    */
   public final void runTask(FilterTask task)
   {
      this.pendingTasks.addElement(task);
      task.execute();
   }

   /**
    * Static and synchronized on the vector itself, so cancelling and removing cannot interleave
    * with another drain.
    */
   public static void drainTasks(Vector pendingTasks)
   {
      int i=0;
      synchronized (pendingTasks) {
      while (i < pendingTasks.size())
      {
         ((FilterTask)pendingTasks.elementAt(i)).cancel();
         // i stays 0, so each removal shifts the next task to the front until the vector is empty.
         pendingTasks.remove(i); //continuous removal
      }
      }
   }

   /**
    * Orders two pairs by their paths relative to the roots, each taken from the left entry or else
    * the right entry, with separators made uniform. The directory part is compared first, and the
    * full relative path is used only when useSeparator is true. Both pairs must have at least one
    * non-null entry.
    */
   public final int comparePairs(SyncPair pairA, SyncPair pairB, boolean useSeparator)
   {
      int prefixLength1 = leftPrefixLength;
      int prefixLength2 = rightPrefixLength;
      FileEntry3 entry1 = pairA.leftEntry;
      if (entry1 == null)
      {
         entry1 = pairA.rightEntry;
         prefixLength1 = rightPrefixLength;
      }
      FileEntry3 entry2 = pairB.leftEntry;
      if (entry2 == null)
         entry2 = pairB.rightEntry;
      else
         prefixLength2 = leftPrefixLength;
      String path1 = entry1.getPath();
      String path2 = entry2.getPath();
      // The prefix is stripped and the separator normalized only when the prefix length is
      // positive. With a zero prefix, the full path is compared as it stands.
      if (prefixLength1 > 0)
      {
         path1 = path1.substring(prefixLength1);
         path1 = AppUtils.replaceAllText(path1, entry1.getSeparator(), SyncSession.separator);
      }
      if (prefixLength2 > 0)
      {
         path2 = path2.substring(prefixLength2);
         path2 = AppUtils.replaceAllText(path2, entry2.getSeparator(), SyncSession.separator);
      }
      String short1 = "";
      String short2 = "";
      int fnIndex1 = -1;
      int fnIndex2 = -1;
      // The directory part is everything before the last separator, or "" when there is none.
      // Example: with separator "/", "docs/a.txt" gives "docs".
      if ((fnIndex1 = path1.lastIndexOf(SyncSession.separator)) >= 0)
         short1 = path1.substring(0, fnIndex1);
      if ((fnIndex2 = path2.lastIndexOf(SyncSession.separator)) >= 0)
         short2 = path2.substring(0, fnIndex2);
      int prefCmp = collator.compare(short1, short2);
      // Within the same directory, directories sort before files. Two entries of the same kind
      // fall back to a collator comparison of the whole relative path.
      if (useSeparator)
      {
         if (prefCmp == 0)
         {
            // If both objects represent files or both
            // represent directories, compare the file names.
            if ((entry1.isDirectory() && (!entry2.isDirectory()))) //DIR first
               return (-1);
            else if ((!entry1.isDirectory()) && entry2.isDirectory()) //DIR first
               return (1);
            else
               return collator.compare(path1, path2);
         }
         else
            return prefCmp;
      }
      else {
         return prefCmp;
      }
   }

   public final void sortPairs()
   {
      // Sorts the input list in place with the null-last comparator and records that it is sorted,
      // so later rebuilds skip sorting until setPairs is called again.
      Collections.sort(pairs, comparator);
      sorted = true;
   }

   /**
    * Turns the visible pairs into transfer tasks. Code 2 copies left to right, code 1 copies right
    * to left and code 4 acts on the right entry. All other codes, and pairs missing the needed
    * entry, produce no task.
    */
   public final TransferTask[] buildActions(SyncSession session)
   {
      List taskList = new ArrayList();
      Object obj = null;
      for (int i=0; i<getSize(); i++)
      {
         obj = getElementAt(i);
         if (obj instanceof SyncPair)
         {
            SyncPair pair = (SyncPair)obj;
            TransferTask task = new TransferTask();
            // Default mode for the copy tasks. Code 4 changes it to 1 below.
            task.overwriteMode = 5;
            switch (pair.action)
            {
               case 2:
                  if (pair.leftEntry == null) {
                     log.error("SyncPair's data is null");
                     break;
                  }
                  task.source = pair.leftEntry;
                  // The target mirrors the left entry's path relative to the source root under the
                  // target root. The session must be non-null with both roots set.
                  task.target = FileEntry3.resolve(session.targetRoot, NumberParser.relativize(session.sourceRoot, pair.leftEntry));
                  taskList.add(task);
                  break;
               case 1:
                  if (pair.rightEntry == null) {
                     log.error("SyncPair's data is null");
                     break;
                  }
                  task.source = pair.rightEntry;
                  task.target = FileEntry3.resolve(session.sourceRoot, NumberParser.relativize(session.targetRoot, pair.rightEntry));
                  taskList.add(task);
                  break;
               case 4:
                  if (pair.rightEntry == null) {
                     log.error("SyncPair's data is null");
                     break;
                  }
                  task.source = pair.rightEntry;
                  // No target is set for this task: only the right entry, mode 1 and transfer type
                  // 2 are given.
                  task.overwriteMode = 1;
                  task.transferType = 2;
                  taskList.add(task);
                  break;
            }
         }
      }
      // The result is always an array, possibly empty, in the order of the visible rows.
      TransferTask[] actions = new TransferTask[taskList.size()];
      taskList.toArray(actions);
      return actions;
   }

   //==========================================================
   // Other methods
   //==========================================================
   public final void notifyChanged() {
      // On an empty list the range is 0 to -1.
      fireContentsChanged(this, 0, getSize()-1);
   }

   /** Cancellable job that rebuilds the visible pairs. */
   abstract static class FilterTask
   {
      /**
       * Volatile so that a cancel from another thread is seen by the running loop checks.
       */
      public volatile boolean cancelled = false;

      public final void cancel() {
         cancelled = true;
      }

      public abstract void execute();
   }

}
