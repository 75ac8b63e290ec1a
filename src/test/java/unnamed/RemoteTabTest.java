package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The remote pane as the main window builds it (new RemoteTab(primary)): without a connection it
 * shows the bookmark tree in place of the table. Needs a display (run under xvfb-run).
 */
class RemoteTabTest {

	@BeforeAll
	static void loadResources() {
		AppContext.loadResources();
		AppContext.loadSettings();
	}

	static Component visibleCard(RemoteTab tab) {
		for (Component c : tab.cards.getComponents())
			if (c.isVisible())
				return c;
		return null;
	}

	@Test
	void notConnectedShowsTheSitesAndConnectedShowsTheFiles() throws Exception {
		AtomicReference<RemoteTab> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> ref.set(new RemoteTab(false)));
		RemoteTab tab = ref.get();
		assertFalse(tab.isConnected());
		assertFalse(tab.isReady());
		assertSame(tab.siteActionPanel, visibleCard(tab));
		// the table is empty, ".." row included, while there is no session
		assertTrue(tab.fileTable.getRowCount() == 0);

		// what the connect thread reports once the session is up
		SwingUtilities.invokeAndWait(() -> tab.setConnected(true));
		assertSame(tab.scrollPane, visibleCard(tab));
		SwingUtilities.invokeAndWait(() -> tab.setConnected(false));
		assertSame(tab.siteActionPanel, visibleCard(tab));
	}
}
