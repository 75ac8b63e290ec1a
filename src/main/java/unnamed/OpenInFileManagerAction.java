/*
 * Reveals the stored entry through the tab's openInFileManager; the label joins the translated
 * "Reveal in" with SystemLauncher.fileManagerName as read when the action is built.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class OpenInFileManagerAction
	extends NamedAction
{
	public FileEntry3 entry;
	private final BrowserTab browserTab;
	
	public OpenInFileManagerAction(BrowserTab browserTab, FileEntry3 entry)
	{
		super(StringUtil.tran("Reveal in") + " " + SystemLauncher.fileManagerName, null,
		      null,
		      null, "open_in_file_manager");
		
		this.browserTab = browserTab;
		this.entry = entry;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.openInFileManager(entry);
	}
}
