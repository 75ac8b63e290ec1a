/*
 * Opens the given file with one program association; the association's name is the label and
 * description, and the icon is the local file view's icon for the program's path.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class OpenWithProgramAction extends NamedAction
{
	private Association association;
	private FileEntry3 file;
	private final BrowserTab browserTab;
	
	public OpenWithProgramAction(BrowserTab browserTab, Association association, FileEntry3 file)
	{
		super(association.name, AppContext.getInstance().getLocalFileView().getIcon(FileEntry3.fromPath(association.path)),
			association.name, null, "open_program");
		
		this.browserTab = browserTab;
		this.association = association;
		this.file = file;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.openWith(association, file);
	}
	
	/**
	 * Uses the same canTransfer check as the queue, queue-to and transfer actions.
	 */
	public final boolean isEnabled()
	{
		return browserTab.canTransfer();
	}
}
