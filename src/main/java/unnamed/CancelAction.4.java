package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CancelAction extends NamedAction {
	public final GlobalOptionsDialog outer;

	public CancelAction(final GlobalOptionsDialog dialog) {
		super(StringUtil.tran("cancel"), null, (String) null, null, "cancel");
		this.outer = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		this.outer.close();
	}
}
