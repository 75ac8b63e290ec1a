package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class ConnectAction extends NamedAction {

    public ConnectAction(QuickConnectBar aQuickConnectBar) {
        super(StringUtil.tran("Connect"),
              null, StringUtil.tran("Quick Connect"), null, "quick_connect");
        quickConnectBar = aQuickConnectBar;
    }

    public final void actionPerformed(ActionEvent e) {
        quickConnectBar.connect();
    }

    /**
     * Enabled only while the host field holds non-blank text. The state is computed on every call,
     * not stored.
     */
    public final boolean isEnabled() {
        if (!QuickConnectBar.getHostField(quickConnectBar).getText().trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public final QuickConnectBar quickConnectBar;
}
