/*
 * Action that calls the tab's mountExternalBucket when fired; its last constructor argument is
 * null, unlike most actions here, which pass a string.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class MountExternalBucketAction
	extends NamedAction
{
	private final BrowserTab browserTab;
	
	public MountExternalBucketAction(BrowserTab browserTab)
	{
		super(StringUtil.tran("Mount External Bucket") + "...", null, null, null, null);
		
		this.browserTab = browserTab;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		browserTab.mountExternalBucket();
	}
}
