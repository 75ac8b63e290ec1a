package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class HistoryAction extends NamedAction {

    /**
     * The bar argument is not used. The popup is driven by the mouse listener in QuickConnectBar.
     */
    public HistoryAction(QuickConnectBar theQuickConnectBar) {
        super(StringUtil.tran("History"),
              AppContext.historyIcon, null, null, "history");
    }

    /**
     * Intentionally empty. The history popup is shown on mouse press instead.
     */
    public final void actionPerformed(ActionEvent e) {
    }
}
