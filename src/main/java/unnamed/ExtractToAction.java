/*
 * Extracts the stored entry to a target the user picks. The tab's cursor entry chooses the path:
 * for an archive, a directories-only file chooser opened at that entry's file gives the target;
 * otherwise an ExtractDialog offers known paths and the typed input is resolved against the
 * current directory. Nothing happens when the cursor entry is null, the current directory is null,
 * the chooser is not approved or the dialog result is not OK.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import resources.bundle.StringUtil;

public final class ExtractToAction
	extends NamedAction
{
	public FileEntry3 entry = null;
	private final BrowserTab browserTab;
	
	public ExtractToAction(BrowserTab browserTab, FileEntry3 entry)
	{
		super(StringUtil.tran("Extract To")+"...", null, null, null, "extract_to");
		
		this.browserTab = browserTab;
		this.entry = entry;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		// The cursor entry only decides the branch; the entry passed to extract is the one stored
		// at construction.
		FileEntry3 use = browserTab.getCursorEntry();
		if (use==null)
			return;
		
		if (use.isArchive())
		{
			File parentPath = use.toFile();
			
			JFileChooser fc = new JFileChooser(parentPath);
			fc.setMultiSelectionEnabled(false);
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int rst = fc.showOpenDialog(AppContext.getInstance().mainFrame);
			if (rst==JFileChooser.APPROVE_OPTION)
			{
				File dir = fc.getSelectedFile();
				// This branch casts the stored entry to LocalFileNode, so it expects a local
				// entry.
				browserTab.extract((LocalFileNode)this.entry, FileEntry3.fromFile(dir));
			}
		}
		else
		{
			FileEntry3 use2 = browserTab.getCurrentDirectory();
			if (use2==null)
			{
				return;
			}
			
			// Non-archive branch: offers existing lock paths followed by the folders remembered for the site as
			// choices.
			List entries = use2.getSite().loadListing();
			
			// Lock paths come from the file model of a remote tab; other tabs offer none.
			int c = (browserTab instanceof RemoteTab) ? ((RemoteTab)browserTab).fileModel.getSize() : 0;
			Vector lockedList = new Vector();
			for (int i=0; i<c; i++)
			{
				FileEntry toLock = (FileEntry)((RemoteTab)browserTab).fileModel.getElementAt(i);
				// Null model elements are skipped, so the choice list holds only paths.
				if (toLock==null)
					continue;
				
				lockedList.add(toLock.getPath());
			}
			
			for (int i=0; i<entries.size(); i++)
				lockedList.add(((FileEntry)entries.get(i)).getPath());
			
			Object source[] = new Object[lockedList.size()];
			lockedList.toArray(source);
			
			ExtractDialog dialog = new ExtractDialog(AppContext.getInstance().mainFrame, true,
				StringUtil.tran("Extract to"), StringUtil.tran("Please input the target directory"), source, browserTab.getCurrentDirectory().getPath(), !browserTab.remote);
			
			dialog.setVisible(true);
			
			if (dialog.result == JOptionPane.OK_OPTION)
			{
				// The input is resolved relative to the current directory by the resolver matching
				// its type, LocalFileNode.resolve with true for local nodes, FileEntry.resolve
				// otherwise.
				FileEntry3 use3 = (use2 instanceof LocalFileNode) ? LocalFileNode.resolve((LocalFileNode)use2, dialog.input, true) : FileEntry.resolve((FileEntry)use2, dialog.input);
				
				browserTab.extract(this.entry, use3);
			}
		}
	}
}
