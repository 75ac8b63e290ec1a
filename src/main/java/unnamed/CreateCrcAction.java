/*
 * Menu action that calls the static MainFrame.createCrc on each event; its translated label is
 * followed by an ellipsis.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CreateCrcAction extends NamedAction
{
	public final MainFrame frame;

	public CreateCrcAction(MainFrame frame)
	{
		super(StringUtil.tran("Create CRC Checksums") + "...", null, null, null, "create_crc_checksums");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		MainFrame.createCrc();
	}
}
