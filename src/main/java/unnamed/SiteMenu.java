package unnamed;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import resources.bundle.StringUtil;

/**
 * The Bonjour menu of a remote tab's site panel: the sites announced on the network, each
 * connecting the owner tab. Discovery is the leftovers issue's (zeroconf); until it lands the
 * menu says that it found no site.
 */
public final class SiteMenu extends JMenu {
    public final RemoteTab owner;

    public SiteMenu(RemoteTab owner) {
        super(StringUtil.tran("Bonjour"));
        this.owner = owner;
        JMenuItem none = new JMenuItem(StringUtil.tran("No site found"));
        none.setEnabled(false);
        add(none);
    }
}
