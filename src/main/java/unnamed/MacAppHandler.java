/*
 * Hooks a MainFrame into the macOS application menu by enabling the About and Preferences items.
 * About goes to MainFrame.about and Preferences to the controller's globalOptions, and both events
 * are marked handled. Quit calls the controller's exit without marking the event handled.
 */
package unnamed;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

public final class MacAppHandler extends Application {
    private MainFrame controller = null;

    public MacAppHandler(final MainFrame c) {
        this.controller = c;

        this.setEnabledAboutMenu(true);
        this.addAboutMenuItem();
        this.setEnabledPreferencesMenu(true);
        this.addPreferencesMenuItem();

        this.addApplicationListener(new ApplicationAdapter() {
            public final void handleAbout(final ApplicationEvent e) {
                MainFrame.about();
                e.setHandled(true);
            }

            public final void handleQuit(final ApplicationEvent e) {
                controller.exit();
            }

            public final void handlePreferences(final ApplicationEvent e) {
                controller.globalOptions();
                e.setHandled(true);
            }
        });
    }
}
