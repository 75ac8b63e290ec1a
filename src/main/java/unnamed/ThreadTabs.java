/*
 * Builds the central panel: a bottom-tabbed set of log text panes, with tab 0 for main messages
 * and tab i for thread i, placed in a split pane beside a side panel that holds the download queue
 * and worker view. The constructor runs buildUi, which creates the panes and registers the main
 * ones in AppContext. updateThreadTabs later adds tabs to match the configured thread count and
 * hands the pane vector to the scheduler's dispatcher. The panes vector and the tab indices stay
 * aligned, and the tab change listener relies on that.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public class ThreadTabs extends JPanel {
	/**
	 * With thread numbers on, tab 0 is labelled and tooltipped as also carrying thread 1;
	 * otherwise it gets the plain Main title and an empty tooltip. Tab 0 must already exist,
	 * because setTitleAt rejects a missing index.
	 */
	public void updateTitles(boolean enableThreaTnums) {
		if (enableThreaTnums) {
			tabs.setTitleAt(0, ResourceBundle.getBundle("resources/bundle/strings").getString("Main") + " [" + ResourceBundle.getBundle("resources/bundle/strings").getString("Thread") + " 1]");
			setTabTooltip(0, ResourceBundle.getBundle("resources/bundle/strings").getString("Bundled_with") + " " + ResourceBundle.getBundle("resources/bundle/strings").getString("Thread") + " 1");
		} else {
			tabs.setTitleAt(0, ResourceBundle.getBundle("resources/bundle/strings").getString("Main"));
			setTabTooltip(0, "");
		}
		tabs.invalidate();
	}
	
	/** The queue's start and stop buttons follow the state of its workers. */
	public void updateButtons() {
		if (threadPanel != null)
			threadPanel.updateButtons();
	}

	/**
	 * Indices at or past the tab count are ignored, so a tooltip for a thread whose tab is not
	 * built yet causes no exception.
	 */
	public void setTabTooltip(int thread, String tip) {
		if (thread < tabs.getTabCount()) {
			tabs.setToolTipTextAt(thread, tip);
		}
	}
	
	/**
	 * Any exception from buildUi is printed and swallowed.
	 */
	public ThreadTabs(JFrame inParent) {
		parent = inParent;
		try {
			buildUi();
		} catch(Exception e) {e.printStackTrace();}
	}
	
	public void keepDividerRatio() {
		// A lastWidth of 0 means no earlier width is known, so the first call only records the
		// width.
		if (lastWidth == 0) {
			lastWidth = getWidth();
			return;
		}
		// The ratio is taken against the previous width before lastWidth is updated. For example,
		// a divider at 300 in a width of 900 gives 1/3, so at a new width of 1200 the divider
		// moves to 400.
		double currentRatio = (double)splitPane.getDividerLocation() / (double)lastWidth;
		lastWidth = getWidth(); 
		int newDiv = (int)((double)lastWidth * currentRatio);
		splitPane.setDividerLocation(newDiv);
	}
	
	public int getDividerLocation() {
		return (int)splitPane.getDividerLocation();
	}
	
	public void arrangePanes(int queuePanelAlignment) {
		// Both panes are removed first so re-adding them swaps sides. A value of 2 puts the side
		// panel on the left; any other value puts it on the right.
		splitPane.remove(tabs);
		splitPane.remove(sidePanel);
		if(queuePanelAlignment == 2) {
			splitPane.add(tabs, JSplitPane.RIGHT);
			splitPane.add(sidePanel, JSplitPane.LEFT);
		} else {
			splitPane.add(tabs, JSplitPane.LEFT);
			splitPane.add(sidePanel, JSplitPane.RIGHT);
		}
		splitPane.setBorder(null);
		// the queue divider saved with the window layout
		MainFrame main = AppContext.getInstance().mainPanel;
		int intialDivider = main == null ? 0 : main.intValue("split.queue", 0);
		// A stored location of 0 means none was saved, so the divider starts at half the current
		// width, or is left to the layout while the pane has no width yet.
		if(intialDivider == 0) intialDivider = (int)(splitPane.getWidth() / 2);
		if(intialDivider > 0) splitPane.setDividerLocation(intialDivider);
	}
	
	public void updateThreadTabs() {
		int requestedThreads = GlobalOptions.getInstance().getConcurrentNum();
		
		// Tab 0 is the main log, so the thread count is one less than the tab count. panes can
		// hold more entries than there are tabs, because buildUi creates a pane for every thread
		// but a tab only for main.
		int currentTabs = tabs.getTabCount() - 1;
		int currentThreads = panes.size() - 1;

		// Lowering the count removes no tabs or panes; the surplus tabs only lose their icons
		// below.
		if (requestedThreads < tabs.getTabCount() - 1) {
			if (requestedThreads < 1) {
				log.error("Too few threads");
			} else {
				log.debug("The thread number is reduced.");
			}
		} else if (requestedThreads > tabs.getTabCount() - 1) {
			// Panes are created only past the existing ones. For example, with 3 panes and 4
			// requested threads, panes 3 and 4 are added.
			for (int i = currentThreads + 1; i < requestedThreads + 1; i++) {
				textPane = new JTextPane();
				panes.add(textPane);
				AppContext.getInstance().setupStatusPane(textPane, true);
				textPane.setBorder(null);
			}
			// Tabs are added from the first missing thread index, and tab i shows pane i so the
			// two stay aligned.
			for (int i = currentTabs+1; i < requestedThreads+1; i++) {
				scrolls = new JScrollPane();
				scrolls.setBorder(null);
				JTextPane tp = (JTextPane)panes.get(i);
				scrolls.getViewport().setBackground(GlobalOptions.getInstance().getLogBackgroundColor());
				tp.setBackground(GlobalOptions.getInstance().getLogBackgroundColor());
				scrolls.getViewport().add(tp, null);
				scrolls.setBorder(null);
				tabs.add(StringUtil.tran("Thread") + " " + String.valueOf(i), scrolls);
				// Thread colours are zero-based while thread tabs start at index 1, hence i-1.
				tabs.setIconAt(i, new ColorIcon(GlobalOptions.getInstance().getThreadColor(i-1), 9));
			}
		}
		
		// Icons for all active thread tabs are rebuilt on every call, so a changed colour option
		// shows up even when the count is unchanged.
		for(int i = 1; i < requestedThreads+1; i++) {
			tabs.setIconAt(i, new ColorIcon(GlobalOptions.getInstance().getThreadColor(i-1), 9));
		}
		
		for(int i = requestedThreads+1; i<tabs.getTabCount(); i++) {
			tabs.setIconAt(i, null);
		}
		
		if(AppContext.getInstance().scheduler != null) {
			// The dispatcher receives the whole vector, which includes the main pane at index 0
			// and any surplus panes.
			AppContext.getInstance().scheduler.getDispatcher().setThreadCount(GlobalOptions.getInstance().getConcurrentNum(), panes);
		}
	}

	private static Log log = LogFactory.getLog(ThreadTabs.class);

	
	public WorderView worderView = null;
	public BorderLayout layout = new BorderLayout();
	public DownloadQueue threadPanel = null;
	public JTabbedPane tabs = null;
	public JTextPane textPane = null;		// dummy variable used in adding new text fields dynamic
	public JScrollPane scrolls = null;
	public JPanel sidePanel = null;
	public JSplitPane splitPane = new JSplitPane();
	/**
	 * Text panes indexed like the tabs: 0 is main and i is thread i.
	 */
	public Vector panes = new Vector();
	public JFrame parent = null;
	/**
	 * Stays 0 until keepDividerRatio first records a width.
	 */
	private int lastWidth; 
	
	public void buildUi() throws Exception {
		setLayout(layout);	// set layout
		
		tabs = new JTabbedPane(JTabbedPane.BOTTOM);
		tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);		
		tabs.addMouseListener(new TabPopupListener(ThreadTabs.this, tabs));
		
		// One pane is created for main and one for each thread, but only the main pane gets a tab
		// here; updateThreadTabs later wraps the thread panes in tabs.
		for (int i = 0; i < GlobalOptions.getInstance().getConcurrentNum()+1; i++) {
			textPane = new JTextPane();
			
			panes.add(textPane);
			AppContext.getInstance().setupStatusPane(textPane, true);
			
			textPane.setBorder(null);
			if( i == 0 ) {

				scrolls = new JScrollPane();
				scrolls.setBorder(null);
				scrolls.getViewport().setBackground(GlobalOptions.getInstance().getLogBackgroundColor());
				textPane.setBackground(GlobalOptions.getInstance().getLogBackgroundColor());
				scrolls.getViewport().add(textPane, null);
				scrolls.setBorder(null);
				tabs.add(scrolls);
				AppContext.getInstance().messagePane = textPane;
				// Called only after tab 0 has been added.
				updateTitles( false );			
				AppContext.getInstance().statusPane = textPane;
			}
		}
		
		tabs.addChangeListener(
				new ChangeListener(){
					public void stateChanged(ChangeEvent e){
						JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
						// The selected index maps straight into panes, so the status output
						// follows the visible tab.
						AppContext.getInstance().statusPane = (JTextPane)panes.get(sourceTabbedPane.getSelectedIndex());
					}
				});
		
		worderView = new WorderView();
		AppContext.getInstance().statusPanel = worderView;
		
		threadPanel = new DownloadQueue(parent);
		// The queue panel also serves as the scheduler that updateThreadTabs reaches through
		// AppContext.
		AppContext.getInstance().scheduler = threadPanel;
		AppContext.getInstance().toolBar = this;
		
		sidePanel = new JPanel(new BorderLayout());
		sidePanel.add(threadPanel, BorderLayout.CENTER);
		
		JPanel jp = new JPanel(new BorderLayout());
		JButton j = new JButton(AppContext.workerIcon);
		j.setText("T");
		j.setToolTipText("Thread Worders Information");
		AppUtils.flattenButton(j);
		jp.add(j, BorderLayout.NORTH);
		jp.add(worderView, BorderLayout.CENTER);
		
		sidePanel.add(jp, BorderLayout.EAST);
		
		// MainFrame shows or hides this whole panel as Queue is turned on or off
		arrangePanes(GlobalOptions.getInstance().queuePanelHPos);
		add(splitPane, BorderLayout.CENTER);
		
		// On every resize, the split divider is rescaled to keep its proportion.
		addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent arg0) {
				keepDividerRatio();
			}

			public void componentMoved(ComponentEvent arg0) {}

			public void componentShown(ComponentEvent arg0) {}

			public void componentHidden(ComponentEvent arg0) {}});
	}
}
