/*
 * Orders FileEntry3 rows for a file table by one column: 0 is name, 1 is size, 2 is type
 * description and 3 is modification time. compare handles null rows, then compareEntries puts
 * directories ahead of files and applies the column rule. Size, type and time ties fall back to
 * the name rule, so rows with equal keys still get a stable order.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * <p>Description: Table comparator, provides comparable functionality.
 */
public final class ColumnComparator
  implements Comparator
{

  /**
   * Any value other than 1, 2 or 3 is sorted by name through the default branch.
   */
  public int sortColumn = 0;
  public boolean ascending = true;
  /**
   * Uses the default locale's collator; only the name column uses it, while type descriptions use
   * String.compareTo.
   */
  public Collator collator = Collator.getInstance();

  public ColumnComparator(int column, boolean asc)
  {
    this.sortColumn = column;
    this.ascending = asc;
  } // ColumnComparator

  /* (non-Javadoc)
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  public final int compare(Object object1, Object object2)
  {
    // Nulls sort before non-null rows, and the ascending flag does not reverse this.
    if (object1 == null)
    {
      return object2 == null ? 0 : (-1);
    } // if

    if (object2 == null)
    {
      return 1;
    } // if

    return compareEntries((FileEntry3)object1,(FileEntry3)object2, sortColumn);
  } // compare

  private int compareEntries(FileEntry3 fi1, FileEntry3 fi2, int column)
  {
    if (fi1 == null && fi2 == null)
    {
      return 0;
    } // if

    if (fi1 == null)
    {
      return -1;
    } // if

    if (fi2 == null)
    {
      return 1;
    } // if

    // The directory check runs before the ascending flag is applied, so directories come first in
    // both directions.
    if (fi1.isDirectory() && !fi2.isDirectory())
    {
      return -1;
    } // if
    else if (!fi1.isDirectory() && fi2.isDirectory())
    {
      return 1;
    } // else if

    int result = 0;

    switch (column)
    {
      // name column
      default:
      case 0:
      {
        result = this.collator.compare(fi1.getName(), fi2.getName());

        return !ascending ? (-result) : result;
      }

      // file size column
      case 1:
      {
        if (fi1.getSize() == fi2.getSize())
        {
          // Equal sizes defer to the name rule, which applies the ascending flag itself; for
          // example, two 10-byte files are ordered by name.
          return compareEntries(fi1, fi2, 0);
        } else if (fi1.getSize() > fi2.getSize())
        {
          // A larger first size gives 1 when ascending and -1 when descending.
          return !this.ascending ? (-1) : 1;
        } // else if
        else
        {
          return this.ascending ? (-1) : 1;
        } // else
      }

      // type description column
      case 2:
      {
        // If either row lacks a type description, both rows are ordered by name.
        if (fi1.hasTypeDescription() && fi2.hasTypeDescription())
        {
          // Type descriptions come from the application's local file view.
          final FileIconProvider ip = AppContext.getInstance().getLocalFileView();
          String t1 = ip.describeType(fi1);
          String t2 = ip.describeType(fi2);

          result = t1.compareTo(t2);
        } // if
        else
        {
          // Compare file names instead
          return compareEntries(fi1, fi2, 0);
        } // else

        return this.ascending ? result : (-result);
      }

      // modification time column
      case 3:
      {
        // Equal times are ordered by name, as with the size column.
        if (fi1.getLastModified() == fi2.getLastModified())
        {
          return compareEntries(fi1, fi2, 0);
        } // if

        result = fi1.getLastModified().compareTo(fi2.getLastModified());

        return this.ascending ? result : (-result);
      }
    } // switch
  } // compareEntries

} // End of class ColumnComparator
