package unnamed;

import java.io.Serializable;
import java.util.Calendar;

/**
 * generic FTP file entry structure used to store values temporarily.
 */

public final class FileEntry2 implements Serializable
{
	/** the original line: the file listing line sent by the FTP server itself. */
	public String rawLine;

	/** type of file. */
	public int type;

	/** number of links. */
	public int linkCount;

	/** size of file. */
	public long size;

	/** name of file. */
	public String name;

	/** owner of file, i.e. root. */
	public String owner;

	/** group of file, i.e. users or guests. */
	public String group;

	/** permission of files.
	 *  the priority of array elements:
	 *  <p>
	 *  { the first entry representing the owner,
	 *    the second entry representing the group,
	 *    the third entry representing the public user.}
	 *  <p>
	 *  each entry represented as an array too:
	 *  <p>
	 *  { permission[0] is whether the user has the read permission.
	 *    permission[1] is whether the user has the write permission.
	 *    permission[2] is whether the user has the execute permission.}
	 */
	public boolean permissionBits[][];

	/** target of the symbolic link file that the source of this FileEntry refers to. */
	public String linkTarget;

	/** last modification date. */
	public Calendar modified;

	/**
	 * A new entry has no name, owner, group or date, and all nine permission bits are false.
	 */
	public FileEntry2()
	{
		// Always 3 by 3: the first index is owner, group or public, the second is read, write or
		// execute.
		permissionBits = new boolean[3][3];

		rawLine = null;
		// Type codes are 0 for a directory, 1 for a regular file and 2 for a link. The default of
		// 3 makes every type test false until a parser sets the type.
		type = 3;
		linkCount = 0;
		size = 0;
		owner = null;
		group = null;
		modified = null;
		name = null;
	}

	/* whether the file is regular. */
	public final boolean isFile() {
		if (type == 1) {
			return true;
		}
		return false;
	}

	/* whether the file is a directory. */
	public final boolean isDirectory() {
		if (type == 0) {
			return true;
		}
		return false;
	}

	/* whether the file is a symbolic link. */
	public final boolean isLink() {
		if (type == 2) {
			return true;
		}
		return false;
	}

	/**
	 * set the permissions.
	 *
	 * @param valueIndex priority of the user - owner/group/public user
	 * @param permissionsIndex index of the permission value
	 * @param value whether the user has the permission
	 */
	public final void setPermission(int valueIndex, int permissionsIndex, boolean value) {
		// Both indices must be 0 to 2, or the array access throws ArrayIndexOutOfBoundsException.
		permissionBits[valueIndex][permissionsIndex] = value;
	}

	/* get the permissions. */
	public final boolean hasPermission(int valueIndex, int permissionsIndex) {
		return permissionBits[valueIndex][permissionsIndex];
	}

	/**
	 * returns the original listing line.
	 */
	@Override
	public final String toString() {
		// Returns null until rawLine is set.
		return rawLine;
	}
}
