package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;

import resources.bundle.StringUtil;

/**
 * The local file pane: lists a directory of this machine (or of an archive) through
 * FileBrowserModel and shows it with a ".." row on top.
 */
public class DirectorySearchHost extends BrowserTab
{
	public FileBrowserModel fileModel = null;

	public ParentDirTableModel tableModel = null;

	/** Set while the pane shows search results fed in by the search dialog. */
	public boolean feedRequested = false;

	/** The model column the rows are sorted by, and the order. */
	public int sortColumn = 0;
	public boolean sortAscending = true;

	/**
	 * A local pane on the given side, showing the home directory.
	 */
	public DirectorySearchHost(boolean primary)
	{
		this(primary, FileEntry3.fromFile(AppPaths.getHomeDir()));
	}

	public DirectorySearchHost(boolean primary, FileEntry3 directory)
	{
		super(primary, false);
		// The model is made before the directory is set so that it does not list before the
		// table exists.
		fileModel = new FileBrowserModel(this, new ColumnComparator(0, true));
		tableModel = new ParentDirTableModel(this);
		buildPanel(tableModel);
		changeDirectory(directory);
	}

	public void changeDirectory(FileEntry3 directory)
	{
		// A null directory is ignored. A missing one, or a plain file, only sets the status and
		// leaves the listing as it was.
		if (directory == null)
			return;
		if (!directory.exists() || !directory.isDirectory())
		{
			setStatus(StringUtil.tran("Cannot open") + " " + directory.getDisplayPath());
			return;
		}
		// The selection is cleared only when the folder changes, so reopening the same folder
		// keeps it.
		if (!directory.equals(currentDirectory))
		{
			fileTable.clearSelection();
			selectedEntries.clear();
		}
		// Leaves search results, so the status line stops marking them.
		feedRequested = false;
		directoryShown(directory);
		fileModel.reloadDirectory();
	}

	/**
	 * Absolute paths and file URLs name a directory; anything else is taken relative to the
	 * current directory.
	 */
	public FileEntry3 resolvePath(String path)
	{
		// A file: URL that is not a valid absolute file URI gives null.
		if (path.startsWith("file:"))
		{
			try
			{
				return FileEntry3.fromFile(new File(new java.net.URI(path)));
			}
			catch (Exception ex)
			{
				return null;
			}
		}
		File file = new File(path);
		// With no current local folder, a relative path is resolved against the process's working
		// directory.
		if (!file.isAbsolute() && currentDirectory != null && currentDirectory.toFile() != null)
			file = new File(currentDirectory.toFile(), path);
		try
		{
			// The canonical form resolves "." and "..", so "x/.." names the current folder. A
			// failure gives null.
			file = file.getCanonicalFile();
		}
		catch (IOException ex)
		{
			return null;
		}
		return FileEntry3.fromFile(file);
	}

	public void refresh()
	{
		if (currentDirectory == null)
			return;
		feedRequested = false;
		FileEntry3 cursor = getCursorEntry();
		// The row under the cursor gets the focus again after the reload.
		if (cursor != null)
			pendingFocus = cursor;
		fileModel.reloadDirectory();
	}

	public void openContainingFolder(FileEntry3 folder)
	{
		changeDirectory(folder);
	}

	public void applyFilter()
	{
		typeAheadRow = 0;
		fileModel.startSearch();
	}

	public void sortByColumn(int modelColumn)
	{
		// Choosing the sorted column again reverses the order; a new column starts ascending.
		if (modelColumn == sortColumn)
			sortAscending = !sortAscending;
		else
			sortAscending = true;
		sortColumn = modelColumn;
		tableModel.sortBy(modelColumn, sortAscending);
	}

	public void createEntry(FileEntry3 directory, String name, String template)
	{
		// A null directory means the current one. With neither, nothing is made.
		if (directory == null)
			directory = currentDirectory;
		if (directory == null)
			return;
		String entryName = (String) JOptionPane.showInputDialog(this, StringUtil.tran("Name") + ":", name,
				JOptionPane.PLAIN_MESSAGE, null, null, template == null ? StringUtil.tran("New Folder") : StringUtil.tran("New File") + ".txt");
		// Cancel (null) or a blank name does nothing. Otherwise the name is trimmed.
		if (entryName == null || entryName.trim().length() == 0)
			return;
		createEntry(directory, entryName.trim(), template, true);
	}

	/**
	 * Makes the folder (no template) or the file (holding the template text) and selects it once
	 * listed. Returns false and tells the user when it cannot be made.
	 */
	public boolean createEntry(FileEntry3 directory, String entryName, String template, boolean select)
	{
		// directory must be a LocalFileNode, or the cast fails.
		FileEntry3 entry = LocalFileNode.resolve((LocalFileNode) directory, entryName, false);
		boolean made = false;
		// An existing entry is never overwritten.
		if (entry.exists())
		{
			JOptionPane.showMessageDialog(this, entryName + ": " + StringUtil.tran("already exists"), StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try
		{
			if (template == null)
			{
				made = entry.makeDirectory(null);
			}
			else
			{
				OutputStream out = entry.openOutput();
				try
				{
					// The template text is written in the viewing encoding.
					out.write(template.getBytes(GlobalOptions.getInstance().viewEncoding));
				}
				finally
				{
					// Closed even when the write fails; that IOException then leads to the failure
					// message below.
					out.close();
				}
				made = true;
			}
		}
		catch (IOException ex)
		{
			// The exception is only logged; the user sees the failure message below.
			LOG.error(ex.getMessage());
		}
		if (!made)
		{
			JOptionPane.showMessageDialog(this, StringUtil.tran("Failed to create") + " " + entryName, StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The new entry is selected once the reload lists it.
		if (select)
			pendingFocus = entry;
		fileModel.reloadDirectory();
		return true;
	}

	/** Extract Here, Extract To: the queue copies the archive's entries, folders with their content, into the target folder. */
	public void extract(FileEntry3 archive, FileEntry3 target)
	{
		// Either one null does nothing. The archive's children are copied, not the archive itself.
		if (archive != null && target != null)
			AppContext.getInstance().scheduler.transferFiles(archive.listChildren(), this, target, this, 0);
	}

	/** Add To Archive: asks for the name of a new archive in this folder and packs the selection into it. */
	public void addToArchive(FileEntry3 entry)
	{
		String name = (String) JOptionPane.showInputDialog(this, StringUtil.tran("Name") + ":", StringUtil.tran("Add To Archive"),
				JOptionPane.PLAIN_MESSAGE, null, null, archiveName(entry));
		if (name == null || name.trim().length() == 0)
			return;
		// A name without an archive extension gets .zip, so "backup" becomes "backup.zip".
		name = LocalFileNode.isArchive(name.trim()) ? name.trim() : name.trim() + ".zip";
		FileEntry3 archive = LocalFileNode.resolve((LocalFileNode) currentDirectory, name, true);
		if (archive.exists())
		{
			JOptionPane.showMessageDialog(this, name + ": " + StringUtil.tran("already exists"), StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		addItemToArchive(archive);
	}

	/** Add to "name": the queue packs the selection into the archive, which is made when it does not exist. */
	public void addItemToArchive(FileEntry3 archive)
	{
		AppContext.getInstance().scheduler.transferFiles(getSelectedEntries(), this, archive, this, 0);
	}

	/** The zip named after the entry, its extension left out: "docs" and "docs.txt" give "docs.zip". */
	public static String archiveName(FileEntry3 entry)
	{
		String name = entry.getName();
		// A leading dot counts as part of the name: ".profile" gives ".profile.zip", and
		// "a.tar.gz" gives "a.tar.zip".
		return (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".zip";
	}

	public void moveFiles(FileEntry3 files[], FileEntry3 dir, boolean queueMode)
	{
		// Each file is renamed into dir under its own name. A failure sets the status and the loop
		// goes on, so only the last failure stays shown.
		for (int i = 0; i < files.length; i++)
			if (!fileModel.renameFile(files[i], FileEntry3.resolve(dir, files[i].getName())))
				setStatus(StringUtil.tran("Failed to move") + " " + files[i].getName());
	}

	public void deleteFiles(boolean queueMode)
	{
		fileModel.deleteSelected();
	}

	public void showRawDirectory()
	{
		fileModel.showRawContent();
	}

	public void updateStatus()
	{
		// Nothing is shown while fileModel is still null.
		if (fileModel == null)
			return;
		String text = fileModel.getFolderCount() + " " + StringUtil.tran("Folders") + ", " + fileModel.getFileCount() + " "
				+ StringUtil.tran("Files") + " (" + AppUtils.formatByteSize(fileModel.totalSize) + ")";
		// Search results get a prefix, so they can be told apart from a plain listing.
		if (feedRequested)
			text = StringUtil.tran("Search results") + ": " + text;
		setStatus(text);
	}
}
