/*
 * Drives the proxy list of the Options dialog as a user would, then checks what a site's
 * connection gets from the default proxy. programFolder builds a fresh program home and a main
 * window; editInDialog opens the modal ProxyServerDialog through a handler posted to the event
 * thread, fills it and presses OK from the test thread. The test adds a proxy, edits it, makes it
 * the default, reads it back through a new SiteProfile, then deletes it and checks that the site
 * no longer gets it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Options > Connection: the proxy list (add, edit, make default, remove) under Xvfb, and the
 * default proxy reaching a site's connection.
 */
@Timeout(60)
class ProxyListTest {

    @BeforeAll
    static void programFolder() throws Exception {
        // Skips the whole class, not just fails it, when there is no display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        ProgramHome.start();
        // the main window the Options dialog is opened from (saving options sets its tab position)
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            new MainFrame(frame, frame.getContentPane(), new ConnectionConfig()).start();
        });
    }

    /**
     * Depth-first in getComponents order, so the position of a component in the returned list
     * follows the dialog's layout; a matching container is added and then searched as well.
     */
    static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) find((Container) child, type, found);
        }
        return found;
    }

    /** Runs a handler that opens the modal proxy dialog, fills the dialog's fields and presses OK. */
    static void editInDialog(Runnable opener, String name, int type, String host, String port) throws Exception {
        // invokeLater, not invokeAndWait: the opener blocks inside the modal dialog until OK is
        // pressed, and OK is pressed from this thread.
        SwingUtilities.invokeLater(opener);
        ProxyServerDialog dialog = null;
        // Polls up to 100 times at 100 ms, about ten seconds, for a ProxyServerDialog that is
        // showing.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof ProxyServerDialog && w.isShowing()) dialog = (ProxyServerDialog) w;
            }
        }
        assertNotNull(dialog, "the proxy dialog did not open");
        final ProxyServerDialog d = dialog;
        SwingUtilities.invokeAndWait(() -> {
            // name, host, port, user, password, domain
            List<JTextField> fields = find(d.getContentPane(), JTextField.class, new ArrayList<JTextField>());
            fields.get(0).setText(name);
            fields.get(1).setText(host);
            fields.get(2).setText(port);
            fields.get(3).setText("puser");
            fields.get(4).setText("ppass");
            // The combo box is zero-based and proxy types start at 1, so type 4 selects index 3.
            find(d.getContentPane(), JComboBox.class, new ArrayList<JComboBox>()).get(0).setSelectedIndex(type - 1);
            // The OK label comes from the program's resource bundle, so the match follows whatever
            // text the bundle holds for the current locale; every button with that text is
            // clicked.
            String ok = ResourceBundle.getBundle("resources/bundle/strings").getString("ok");
            for (AbstractButton b : find(d.getContentPane(), AbstractButton.class, new ArrayList<AbstractButton>())) {
                if (ok.equals(b.getText())) b.doClick();
            }
        });
        // Waits up to about five seconds for OK to close the dialog.
        for (int i = 0; i < 50 && d.isShowing(); i++) Thread.sleep(100);
        assertFalse(d.isShowing());
        SwingUtilities.invokeAndWait(() -> { }); // the handler that opened the dialog finishes first
    }

    @Test
    void proxyListAddEditDefaultRemoveAndSiteUsesTheDefault() throws Exception {
        GlobalOptions options = GlobalOptions.getInstance();
        // A one-element array, because the lambda run on the event thread cannot assign a local
        // variable.
        final GlobalOptionsDialog[] dialog = new GlobalOptionsDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new GlobalOptionsDialog((JFrame) null));
        final GlobalOptionsDialog d = dialog[0];
        // Picks the proxy table out of all tables in the dialog by its model; get throws if no
        // such table exists.
        final JTable table = find(d.getContentPane(), JTable.class, new ArrayList<JTable>()).stream()
                .filter(t -> t.getModel() instanceof ProxyTableModel).findFirst().get();
        // Taken before adding, so the new proxy is expected at index rows, the end of the list.
        final int rows = table.getRowCount(); // row 0 is the no-proxy entry

        editInDialog(() -> GlobalOptionsDialog.onAddProxy(d, null), "list test proxy", 4, "10.1.2.3", "1080");
        assertEquals(rows + 1, table.getRowCount());
        // The table's cell value is the ProxySettings object itself, so its fields can be checked
        // directly; the port text 1080 must come back as an int.
        ProxySettings added = (ProxySettings) table.getValueAt(rows, 0);
        assertEquals("list test proxy", added.proxyName);
        assertEquals(4, added.proxyType);
        assertEquals("10.1.2.3", added.proxyHost);
        assertEquals(1080, added.proxyPort);

        // onEditProxy and onMakeDefault both act on the selected row; the name is kept so the same
        // entry is edited in place.
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(rows, rows));
        editInDialog(() -> GlobalOptionsDialog.onEditProxy(d, null), "list test proxy", 2, "10.1.2.4", "3128");
        ProxySettings edited = (ProxySettings) table.getValueAt(rows, 0);
        assertEquals(2, edited.proxyType);
        assertEquals(3128, edited.proxyPort);

        SwingUtilities.invokeAndWait(() -> {
            GlobalOptionsDialog.onMakeDefault(d, null);
            // saveOptions copies the dialog's state into the shared GlobalOptions, which is what
            // SiteProfile.getProxy reads below.
            d.saveOptions(options);
        });
        SiteProfile site = SiteProfile.createNew();
        site.setHostName("ftp.example.org");
        site.setPort(2121);
        // The site's proxy carries the default proxy's type, host, port and credentials, with the
        // site's own host as domain and its port 2121 as defaultPort.
        ProxySettings connection = site.getProxy();
        assertEquals(2, connection.proxyType);
        assertEquals("10.1.2.4", connection.proxyHost);
        assertEquals(3128, connection.proxyPort);
        assertEquals("puser", connection.password);
        assertEquals("ppass", connection.username);
        assertEquals("ftp.example.org", connection.domain);
        assertEquals(2121, connection.defaultPort);

        SwingUtilities.invokeAndWait(() -> {
            // Deletes the row still selected from the edit; after saving, the default is gone and
            // the site's proxy reads type 1.
            GlobalOptionsDialog.onDeleteProxy(d, null);
            d.saveOptions(options);
            d.dispose();
        });
        assertEquals(rows, table.getRowCount());
        assertEquals(1, site.getProxy().proxyType);
    }
}
