/*
 * Runs on its own thread to fetch the published version string. If that version is newer than the
 * running one, it shows a dialog whose second button opens the download page; otherwise it reports
 * "no updates" only if notifyIfCurrent is set. An IOException ends the check with no message.
 */
package unnamed;

import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import resources.bundle.StringUtil;

public final class UpdateChecker extends Thread {

  private boolean notifyIfCurrent = false;

  public UpdateChecker(boolean notifyIfCurrent) {
    super();
    this.notifyIfCurrent = notifyIfCurrent;
  }

  @Override
  public final void run() {
    try {
      // The comparison is a plain string comparison, so "1.2.4" beats "1.2.3". A null result or a
      // string shorter than five characters falls through to the no-updates branch.
      String latestVersion = MainFrame.readUrl(AppContext.versionCheckUrl);
      // only the first five characters of the published version are compared
      if (latestVersion != null && latestVersion.length() >= 5 && latestVersion.substring(0, 5).compareTo(AppContext.getInstance().version) > 0) {
        JOptionPane pane = new JOptionPane(StringUtil.tran("A new version is available")+": "+latestVersion);
        String [] options = {StringUtil.tran("close"), StringUtil.tran("Go to website")};
        pane.setOptions(options);
        JDialog dialog = pane.createDialog(AppContext.getInstance().mainFrame, StringUtil.tran("There are new updates available."));
        dialog.setVisible(true);
        Object choice = pane.getValue();
        int select = -1;
        // getValue returns the chosen option string. If the dialog is closed without a button,
        // nothing matches, select stays -1, and no page opens.
        for (int index = 0; index < options.length; index++) if (options[index].equals(choice)) select = index;
        if (select == 1) AppUtils.openUrl(AppContext.downloadUrl);
      } else if (notifyIfCurrent) JOptionPane.showMessageDialog(AppContext.getInstance().mainFrame, StringUtil.tran("There are no new updates available."));
    } catch (IOException ioe) {
    }
  }

}
