/*
 * Creates an entry named after the menu label from the given template in the tab's current
 * directory.
 */
package unnamed;

import java.awt.event.ActionEvent;

public final class NewFileAction extends NamedAction
{
	public String template = null;
	public String name = null;
	private final BrowserTab browserTab;
	
	public NewFileAction(BrowserTab browserTab, String name, String template)
	{
		super(name, null, name, null, "new_file");
		
		this.browserTab = browserTab;
		this.template = template;
		this.name = name;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.createEntry(browserTab.getCurrentDirectory(), name, template);
	}
	
	/**
	 * Enabled only when the current directory exists and canWrite returns true; a null directory
	 * disables it rather than letting createEntry receive null.
	 */
	public final boolean isEnabled()
	{
		FileEntry3 node = browserTab.getCurrentDirectory();
		if (node == null)
			return false;
		
		return node.canWrite();
	}
}
