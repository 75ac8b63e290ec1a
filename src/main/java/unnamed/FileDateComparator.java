/*
 * Orders FileEntry3 objects by the number left in each name after FileIconProvider.stripExtension,
 * read as milliseconds, with nulls sorting first.
 */
package unnamed;

import java.util.Comparator;
import java.util.Date;

public final class FileDateComparator implements Comparator
{

	public final int compare(Object o1, Object o2)
	{
		if (o1 == null)
		{
			if (o2 == null)
			{
				return 0;
			} else
			{
				return -1;
			}
		}
		if (o2 == null)
		{
			return 1;
		}
		FileEntry3 file1 = (FileEntry3) o1;
		FileEntry3 file2 = (FileEntry3) o2;
		String name1 = file1.getName();
		String name2 = file2.getName();
		name1 = FileIconProvider.stripExtension(name1);
		name2 = FileIconProvider.stripExtension(name2);

		// The 0l argument is passed to NumberParser.parseLong as the value to use when a name is
		// not a number.
		long l1 = NumberParser.parseLong(name1, 0l);
		long l2 = NumberParser.parseLong(name2, 0l);

		Date date1 = new Date(l1);
		Date date2 = new Date(l2);
		if (date1.before(date2))
		{
			return -1;
		}
		if (date1.equals(date2))
		{
			return 0;
		}
		return 1;
	}
    
}
