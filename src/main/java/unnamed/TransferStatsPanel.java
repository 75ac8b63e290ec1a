/*
 * Status-bar panel with a status label on the left and, on the right, a thread-count spinner and
 * item, remaining-time and speed labels. Outside code sets the public byteCount, itemCount,
 * bytesPerSecond and averageRate fields and calls updateDisplay to render them. The spinner saves
 * its value to GlobalOptions, and refresh pulls the stored value back into the spinner.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * panel for displaying real-time info of overall transfer status.
 */

public class TransferStatsPanel extends JPanel
{
	public SpinnerNumberModel threadCountModel = null;

	private JLabel statusLabel;
	private JPanel statusPanel;
	private JPanel statsPanel;

	private JLabel threadsLabel;
	private JSpinner threadSpinner;

	private JLabel itemsLabel;
	private JLabel remainLabel;
	private JLabel speedLabel;

	// -------------------------- runtime state ---------------------
	public long byteCount = 0;
	public double bytesPerSecond = 0;
	public double averageRate = 0;

	private long pendingBytes = 0;
	public long itemCount = 0;

	static {
		LogFactory.getLog(TransferStatsPanel.class);
	}

	public TransferStatsPanel() {
		// The model starts at the stored concurrent count, with step 1 and a range of 1 to 40 when
		// licensed or 1 to 1 otherwise. SpinnerNumberModel throws IllegalArgumentException if the
		// stored count lies outside that range, e.g. a saved 5 on an unlicensed copy.
		threadCountModel = new SpinnerNumberModel(GlobalOptions.getInstance().getConcurrentNum(), 1, AppContext.getInstance().licensed ? 40 : 1, 1);

		// The model must exist before buildLayout attaches it to the spinner. The listener below
		// can only be added once buildLayout has created the spinner.
		buildLayout();
		statsPanel.setVisible(false);
		statusLabel.setText(" ");

		threadSpinner.addChangeListener(new ChangeListener() {
			public final void stateChanged(ChangeEvent event) {
				Integer value = (Integer)threadCountModel.getValue();
				// Skipping equal values avoids a redundant save, e.g. when refresh writes back the
				// count that is already stored.
				if (GlobalOptions.getInstance().getConcurrentNum() == value.intValue()) {
					return;
				}

				GlobalOptions.getInstance().concurrentNum = value;
				GlobalOptions.getInstance().saveOptions();

				if (AppContext.getInstance().toolBar != null) {
					AppContext.getInstance().toolBar.updateThreadTabs();
				}
			}
		});

		reset();
	}

	/**
	 * set the max concurrent threads number.
	 */
	public final void setThreadCount(int count) {
		// The value is set through the spinner, so a changed value reaches the change listener and
		// is saved to GlobalOptions.
		threadSpinner.setValue(new Integer(count));
	}

	/**
	 * program default GUI layout.
	 */
	private void buildLayout() {
		statusPanel = new JPanel();
		statusLabel = new JLabel();
		statsPanel = new JPanel();
		threadsLabel = new JLabel();
		threadSpinner = new JSpinner();
		itemsLabel = new JLabel();
		remainLabel = new JLabel();
		speedLabel = new JLabel();
		setLayout(new BorderLayout());

		statusPanel.setLayout(new BorderLayout());
		statusLabel.setText("Status");

		statusPanel.add(statusLabel, BorderLayout.WEST);

		add(statusPanel, BorderLayout.WEST);

		statsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
		threadsLabel.setIcon(AppContext.threadIcon);

		ResourceBundle strings = ResourceBundle.getBundle("resources/bundle/strings");
		threadsLabel.setText(strings.getString("Threads"));
		statsPanel.add(threadsLabel);

		threadSpinner.setModel(threadCountModel);
		statsPanel.add(threadSpinner);

		itemsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		itemsLabel.setText("Items(Size)");
		itemsLabel.setPreferredSize(new Dimension(160, 18));
		statsPanel.add(itemsLabel);

		remainLabel.setHorizontalAlignment(SwingConstants.CENTER);
		remainLabel.setText("remain");
		remainLabel.setPreferredSize(new Dimension(90, 18));
		statsPanel.add(remainLabel);

		speedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		speedLabel.setText("speed");
		speedLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
		speedLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		speedLabel.setPreferredSize(new Dimension(90, 18));
		statsPanel.add(speedLabel);

		add(statsPanel, BorderLayout.EAST);
	}

	/**
	 * show the thread count of the options again (after Global Options changed it).
	 */
	public final void refresh() {
		setThreadCount(GlobalOptions.getInstance().getConcurrentNum());
	}

	/**
	 * add the # of bytes transfered since the last reset call.
	 */
	public final void addBytes(long bytes) {
		// Accumulates into a counter that both reset and updateDisplay set back to zero.
		pendingBytes += bytes;
	}

	/**
	 * reset the data.
	 */
	public final void reset() {
		pendingBytes = 0;
		byteCount = 0;
		bytesPerSecond = 0;
	}

	/**
	 * display remaining stats.
	 */
	public final void updateDisplay() {
		if (AppContext.getInstance().scheduler.getDispatcher().status != 2) {
			statsPanel.setVisible(true);

			String moreSign = "";
			// A '+' is appended to the counts and the remaining time once itemCount reaches
			// QueueTableModel.maxDisplayItems.
			if (itemCount >= QueueTableModel.maxDisplayItems) {
				moreSign = "+";
			}

			if (averageRate > 0) {
				// Remaining time is byteCount divided by averageRate, e.g. 10,000,000 and 500,000
				// give 20.0 for formatDuration. A rate of zero or below shows the placeholder
				// instead.
				double duration = (double)(byteCount / averageRate);
				remainLabel.setText(AppUtils.formatDuration(duration) + moreSign);
			}
			else {
				remainLabel.setText("--:--:--");
			}

			// Only counts above 1 take the plural, so 0 and 1 both read as Item.
			itemsLabel.setText(String.valueOf(itemCount) + moreSign + " "
									   + ((itemCount > 1) ? StringUtil.tran("Items") : StringUtil.tran("Item"))
									   + " ("
									   + AppUtils.formatByteSize(byteCount) + moreSign
									   + ")");

			if (bytesPerSecond > 0) {
				// The speed is rounded to a whole number for formatting, e.g. 1536.6 becomes 1537.
				long bv = Math.round(bytesPerSecond);
				speedLabel.setText(AppUtils.formatByteSize(bv) + "/s");
			}
			else {
				speedLabel.setText("0b/s");
			}
		}
		else {
			// While the dispatcher status is 2, the speed is cleared and the statistics are
			// hidden.
			bytesPerSecond = 0;
			statsPanel.setVisible(false);
		}

		pendingBytes = 0;
	}
}
