package unnamed;

import java.util.Date;

/**
 * One row of a synchronization: the entries with the same relative path on the left (source) and
 * right (target) side, either of which may be missing, and what is to be done with them.
 * Actions: 0 "=" nothing to do, 3 "!=" different with no side to prefer, 2 "=>" copy left to
 * right, 1 "<=" copy right to left, 4 delete the right entry, -1 nothing (deselected), and 5
 * "decided by the session", which resolveAction turns into one of the others.
 */
public final class SyncPair
{
	public FileEntry3 leftEntry = null;
	public FileEntry3 rightEntry = null;
	/** What is done with the pair; the dialog's direction column shows and changes it. */
	public int action = 5;

	public SyncPair(FileEntry3 leftEntry, FileEntry3 rightEntry, SyncSession session)
	{
		this.leftEntry = leftEntry;
		this.rightEntry = rightEntry;
		this.action = resolveAction(session);
	}

	/**
	 * Compares the two sides by presence, size and, unless the session ignores dates, the time of
	 * the last change. With mirror the left side is the master: a right-only entry is deleted
	 * when the session deletes unnecessary files, else left alone, and a changed pair is copied to
	 * the right unless only the right one is newer.
	 */
	public final int resolveAction(SyncSession session)
	{
		// A null session means no mirroring, dates are compared and nothing is deleted.
		boolean mirror = session != null && session.archiveMode;
		if (leftEntry == null && rightEntry == null)
			return -1;
		if (rightEntry == null)
			return 2;
		if (leftEntry == null)
		{
			if (mirror)
				return session.deleteUnmatched ? 4 : -1;
			return 1;
		}
		boolean sameSize = leftEntry.getSize() == rightEntry.getSize();
		// With dates ignored only the size decides, and in mirror mode any size change copies left
		// to right.
		if (session != null && session.ignoreDate)
			return sameSize ? 0 : (mirror ? 2 : 3);
		// A missing date counts as 0, so it is older than any dated side. For example, 12 345 ms
		// and 12 999 ms both fall in second 12 and count as equal.
		long left = timeOf(leftEntry);
		long right = timeOf(rightEntry);
		// times are compared to the second, the finest step most file systems and servers keep
		if (left / 1000 == right / 1000)
			return sameSize ? 0 : (mirror ? 2 : 3);
		if (left > right)
			return 2;
		// The right side is newer. Mirror still overwrites it from the left, unless the sizes
		// match; then the pair is marked different (3).
		if (mirror)
			return sameSize ? 3 : 2;
		return 1;
	}

	/** The action the comparison gives, which "Default Direction" restores. */
	public final int getDefaultDirection(SyncSession session)
	{
		return resolveAction(session);
	}

	/**
	 * The action after the current one when the direction cell is clicked: the default, then
	 * each copy a present side allows, delete for a right-only entry, then nothing.
	 */
	public final int getNextDirection(SyncSession session)
	{
		// Five slots are enough: default, copy right, copy left, delete and nothing.
		int[] cycle = new int[5];
		int n = 0;
		int first = getDefaultDirection(session);
		// The default joins the cycle only when it is not one of the later entries, so no action
		// appears twice.
		if (first != 2 && first != 1 && first != 4 && first != -1)
			cycle[n++] = first;
		if (leftEntry != null)
			cycle[n++] = 2;
		if (rightEntry != null)
			cycle[n++] = 1;
		if (leftEntry == null && rightEntry != null)
			cycle[n++] = 4;
		cycle[n++] = -1;
		for (int i = 0; i < n; i++)
		{
			// The cycle wraps round. An action not found in the cycle moves to the first entry.
			if (cycle[i] == action)
				return cycle[(i + 1) % n];
		}
		return cycle[0];
	}

	private static long timeOf(FileEntry3 entry)
	{
		Date date = entry.getLastModified();
		return date == null ? 0L : date.getTime();
	}
}
