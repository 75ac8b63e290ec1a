/*
 * Menu action that calls the static MainFrame.mimeTypes on each event; its translated label ends
 * with an ellipsis.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class MimeTypesAction extends NamedAction
{
	public final MainFrame frame;

	public MimeTypesAction(MainFrame frame)
	{
		super(StringUtil.tran("MIME Types") + "...", null, null, null, "mime_types");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.mimeTypes();
	}
}
