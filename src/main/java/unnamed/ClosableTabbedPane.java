package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

import resources.bundle.StringUtil;

/**
 * A tab pane whose tabs carry a close button (the closeHoovered/closePressed icons). A click asks
 * the IndexChecker first (TabIndexChecker activates the tab there), then the frame closes the tab.
 */
public final class ClosableTabbedPane extends JTabbedPane {
	public final MainFrame frame;
	public final IndexChecker checker;

	public ClosableTabbedPane(MainFrame frame, IndexChecker checker) {
		this.frame = frame;
		this.checker = checker;
		setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
	}

	/** Plastic's tab layout never places tab components (the close buttons stay 0x0); Metal's, which it extends, does. */
	public void updateUI() {
		super.updateUI();
		// Checked on each look-and-feel change, since updateUI runs again then.
		if (getUI().getClass().getName().startsWith("com.jgoodies.looks.plastic."))
			setUI(new MetalTabbedPaneUI());
	}

	public final void insertTab(String title, Icon icon, java.awt.Component component, String tip, int index) {
		super.insertTab(title, icon, component, tip, index);
		final JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		tab.setOpaque(false);
		// The label reads the pane's title and icon each time it paints, so setTitleAt and
		// setIconAt keep working.
		tab.add(new JLabel() {
			public String getText() {
				// The index is looked up on each call because tabs before this one can be added or
				// removed; -1 once it is gone.
				int i = indexOfTabComponent(tab);
				return i < 0 ? "" : getTitleAt(i);
			}

			public Icon getIcon() {
				int i = indexOfTabComponent(tab);
				return i < 0 ? null : getIconAt(i);
			}
		});
		JButton close = new JButton(AppContext.closeHooveredIcon);
		close.setPressedIcon(AppContext.closePressedIcon);
		close.setToolTipText(StringUtil.tran("Close"));
		close.setPreferredSize(new Dimension(16, 16));
		// Not focusable, so clicking it leaves focus where it was.
		close.setFocusable(false);
		AppUtils.flattenButton(close);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = indexOfTabComponent(tab);
				// The checker may refuse, and then the tab stays open.
				if (i >= 0 && checker.accepts(i))
					frame.closeTab((BrowserTab) getComponentAt(i));
			}
		});
		tab.add(close);
		// index is the slot super.insertTab just filled.
		setTabComponentAt(index, tab);
	}
}
