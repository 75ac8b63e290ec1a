package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Menu action that locks the application after a confirming dialog.
 */
public final class LockAction extends NamedAction
{
	public final MainFrame frame;

	public LockAction(MainFrame frame)
	{
		super(StringUtil.tran("Lock") + "...", null, null, null, "lock");
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent event)
	{
		// Delegates to a static MainFrame method; the frame field goes unused.
		MainFrame.lock();
	}
}
