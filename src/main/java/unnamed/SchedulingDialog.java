/*
 * A modal dialog that edits the schedule shared by a set of TransferTask objects. The constructor
 * reads the first task's options into spinner models, builds the widgets around those models, then
 * sets the check boxes and enabled state from the same task. OK builds one SessionParams (or null
 * when scheduling is unchecked), puts it on every task, refreshes the scheduler queue and disposes
 * the dialog. Cancel disposes the dialog without touching the tasks.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import resources.bundle.StringUtil;

public final class SchedulingDialog extends JDialog {

	/**
	 * Holds the start time loaded by loadSchedule, which is either the first task's timestamp or
	 * the current time.
	 */
	public Calendar calendar = new GregorianCalendar();

	/**
	 * The tasks being edited; only the first one is read, but all of them are written on OK.
	 */
	public TransferTask[] items = null;

	private JButton 	cancelButton;

	private JButton 	okButton;

	private JCheckBox 	recurrenceCheckBox;

	private JCheckBox 	scheduleCheckBox;

	private JComboBox unitComboBox;

	private JLabel 		dateHintLabel;

	private JLabel 		repeatSpacerLabel;

	private JLabel 		startSpacerLabel;

	private JLabel 		iconLabel;

	private JLabel 		repeatLabel;

	private JLabel 		startLabel;

	private JLabel 		timeHintLabel;

	private JPanel 		buttonPanel;

	private JSpinner 	dateSpinner;

	private JSpinner 	intervalSpinner;

	private JSpinner 	timeSpinner;

	/**
	 * These defaults start at the current time. loadSchedule replaces them whenever there is at
	 * least one task.
	 */
	public SpinnerDateModel dateModel = new SpinnerDateModel(new Date(), null,
			null, Calendar.DATE), timeModel = new SpinnerDateModel(new Date(),
			null, null, Calendar.HOUR_OF_DAY);

	/**
	 * The repeat interval has a minimum of 1, a maximum of Integer.MAX_VALUE and a step of 1.
	 */
	public SpinnerNumberModel intervalModel = new SpinnerNumberModel(1, 1,
			Integer.MAX_VALUE, 1);

	public SchedulingDialog(Frame frame, TransferTask[] items) {
		super(frame, StringUtil.tran("Scheduling Properties"), true);

		this.items = items;

		// loadSchedule must come before initComponents, because initComponents installs whatever
		// models the fields hold at that moment. initState needs the spinners and check boxes that
		// initComponents creates.
		loadSchedule(this.items);
		initComponents();
		initState();
	}

	private void applySchedule(TransferTask[] tasks) {
		// With no tasks there is nothing to write, so the spinner values are never read.
		if ((tasks == null) || (tasks.length == 0)) {
			return;
		}

		// SpinnerDateModel always holds Date values, so these casts hold.
		Date date = (Date) dateSpinner.getValue();
		Date time = (Date) timeSpinner.getValue();

		Calendar cal0 = new GregorianCalendar();
		Calendar cal1 = new GregorianCalendar();

		cal0.setTime(date);
		cal1.setTime(time);

		// take the day from the date spinner and the time of day from the time spinner
		cal0.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
		cal0.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
		// Milliseconds are not set, so they carry over from the date spinner's value. A date of
		// 05/03/2024 with a time of 14:30:15 gives 05/03/2024 14:30:15.
		cal0.set(Calendar.SECOND, cal1.get(Calendar.SECOND));

		// Left null when scheduling is unchecked. A null value on a task is what loadSchedule and
		// initState read as unscheduled.
		SessionParams options = null;
		if (scheduleCheckBox.isSelected()) {
			options = new SessionParams();
			options.timestamp = cal0.getTime().getTime();
			options.reuse = recurrenceCheckBox.isSelected();
			// The model was built with int values, so its value is an Integer that unboxes into
			// sessionIndex.
			options.sessionIndex = (Integer) intervalSpinner.getValue();
			// This is the position in the unit list, from 0 (Hours) to 4 (Years).
			options.indexType = unitComboBox.getSelectedIndex();
		}

		// Every task receives the same SessionParams object, not a copy.
		for (int i = 0; i < tasks.length; i++) {
			TransferTask task = tasks[i];
			(task).secureOptions = options;
		}
	}

	private void loadSchedule(TransferTask[] tasks) {
		if ((tasks == null) || (tasks.length == 0)) {
			return;
		}

		// Only the first task seeds the dialog; any differences between tasks are not shown.
		TransferTask first = tasks[0];
		Date date = null;
		// A default of 1 matches the spinner minimum. A stored sessionIndex of 0 or less keeps
		// this default, so the spinner never starts below its minimum.
		int hour = 1;
		if (first.secureOptions != null) {
			if (first.secureOptions.sessionIndex > 0) {
				hour = first.secureOptions.sessionIndex;
			}

			// A timestamp of -1 means no start time was stored, so the date falls back to now.
			if (first.secureOptions.timestamp != -1L) {
				date = new Date(first.secureOptions.timestamp);
			}
		}
		if (date == null) {
			date = new Date(System.currentTimeMillis());
		}

		calendar.setTime(date);

		// Both spinners start at the same instant. The date model steps by day and the time model
		// steps by hour.
		dateModel = new SpinnerDateModel(calendar.getTime(), null, null,
				Calendar.DATE);
		timeModel = new SpinnerDateModel(calendar.getTime(), null, null,
				Calendar.HOUR_OF_DAY);

		intervalModel = new SpinnerNumberModel(hour, 1, Integer.MAX_VALUE, 1);
	}

	private void updateEnabledState() {
		// When scheduling is unchecked, everything except the schedule check box itself is
		// disabled.
		if (scheduleCheckBox.isSelected() == false) {
			dateSpinner.setEnabled(false);
			timeSpinner.setEnabled(false);
			recurrenceCheckBox.setEnabled(false);
			intervalSpinner.setEnabled(false);
			unitComboBox.setEnabled(false);

			repeatLabel.setEnabled(false);
			startLabel.setEnabled(false);
			dateHintLabel.setEnabled(false);
			timeHintLabel.setEnabled(false);
		} else {
			dateSpinner.setEnabled(true);
			timeSpinner.setEnabled(true);

			startLabel.setEnabled(true);
			dateHintLabel.setEnabled(true);
			timeHintLabel.setEnabled(true);

			recurrenceCheckBox.setEnabled(true);

			// The repeat controls are enabled only when both scheduling and recurrence are
			// checked.
			if (recurrenceCheckBox.isSelected()) {
				intervalSpinner.setEnabled(true);
				unitComboBox.setEnabled(true);
				repeatLabel.setEnabled(true);
			} else {
				intervalSpinner.setEnabled(false);
				unitComboBox.setEnabled(false);

				repeatLabel.setEnabled(false);
			}
		}
	}

	private void initState() {
		// These patterns match the hint labels set in initComponents.
		dateSpinner.setEditor(new JSpinner.DateEditor(dateSpinner, "dd/MM/yyyy"));
		timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, "HH:mm:ss"));
		// With no items, the method returns before updateEnabledState, so every control keeps the
		// enabled state it had when created.
		if ((items == null) || (items.length == 0)) {
			return;
		}
		TransferTask first = items[0];
		if (first.secureOptions != null) {
			scheduleCheckBox.setSelected(true);
			recurrenceCheckBox.setSelected(first.secureOptions.reuse);
			// indexType must lie within 0..4, or JComboBox.setSelectedIndex throws
			// IllegalArgumentException.
			unitComboBox.setSelectedIndex(first.secureOptions.indexType);
		} else {
			// Unscheduled tasks leave the unit combo at its first entry and the interval at the
			// value from loadSchedule.
			scheduleCheckBox.setSelected(false);
			recurrenceCheckBox.setSelected(false);
		}

		updateEnabledState();
	}

	private void initComponents() {
		ButtonGroup buttonGroup1 = new ButtonGroup();
		scheduleCheckBox = new JCheckBox();
		startLabel = new JLabel();
		timeSpinner = new JSpinner();
		recurrenceCheckBox = new JCheckBox();
		intervalSpinner = new JSpinner();
		repeatSpacerLabel = new JLabel();
		startSpacerLabel = new JLabel();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		dateSpinner = new JSpinner();
		repeatLabel = new JLabel();
		unitComboBox = new JComboBox();
		dateHintLabel = new JLabel();
		timeHintLabel = new JLabel();
		iconLabel = new JLabel();

		// Column 0 holds the icon and columns 1 to 4 hold the form. Row 0 holds the schedule box,
		// row 1 the start label, date and time, row 2 the format hints, row 3 recurrence, row 4
		// interval and unit, and row 5 the buttons.
		getContentPane().setLayout(new GridBagLayout());

		setDefaultCloseOperation(2);

		scheduleCheckBox.setText(ResourceBundle.getBundle(
				"resources/bundle/strings").getString("Schedule_the_selected_items"));
		scheduleCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		scheduleCheckBox.setMargin(new Insets(0, 0, 0, 0));
		// Both check boxes route to handleScheduleAction. Toggling recurrence therefore also
		// reruns the license check and the enabled-state refresh.
		scheduleCheckBox.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				SchedulingDialog.handleScheduleAction(
						SchedulingDialog.this, evt);
			}
		});
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 4;
		gridBagConstraints1.anchor = 17;
		gridBagConstraints1.insets = new Insets(6, 6, 3, 6);
		getContentPane().add(scheduleCheckBox, gridBagConstraints1);

		startLabel.setText(ResourceBundle.getBundle("resources/bundle/strings")
				.getString("Start_on"));
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 2;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.fill = 2;
		gridBagConstraints2.anchor = 17;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		getContentPane().add(startLabel, gridBagConstraints2);
		// This is the model built in loadSchedule, which is why that method runs first.
		timeSpinner.setModel(timeModel);
		timeSpinner.setPreferredSize(new Dimension(100, 20));
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 4;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.insets = new Insets(3, 3, 3, 6);
		getContentPane().add(timeSpinner, gridBagConstraints3);
		
		recurrenceCheckBox.setText(ResourceBundle.getBundle(
				"resources/bundle/strings").getString("Enable_recurrence"));
		recurrenceCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
				0));
		recurrenceCheckBox.setMargin(new Insets(0, 0, 0, 0));
		recurrenceCheckBox.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				SchedulingDialog.handleScheduleAction(
						SchedulingDialog.this, evt);
			}
		});
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 3;
		gridBagConstraints4.gridwidth = 4;
		gridBagConstraints4.anchor = 17;
		gridBagConstraints4.insets = new Insets(3, 6, 3, 3);
		getContentPane().add(recurrenceCheckBox, gridBagConstraints4);
		// The interval spinner takes intervalModel from loadSchedule, so it starts at the stored
		// sessionIndex or at 1.
		intervalSpinner.setModel(intervalModel);
		intervalSpinner.setPreferredSize(new Dimension(100, 20));
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 3;
		gridBagConstraints5.gridy = 4;
		gridBagConstraints5.anchor = 13;
		gridBagConstraints5.insets = new Insets(3, 3, 3, 3);
		getContentPane().add(intervalSpinner, gridBagConstraints5);
		
		// These blank labels only take up space in column 1, which indents the rows beneath the
		// check boxes.
		repeatSpacerLabel.setText("       ");
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 4;
		gridBagConstraints6.insets = new Insets(3, 3, 3, 3);
		getContentPane().add(repeatSpacerLabel, gridBagConstraints6);
		startSpacerLabel.setText("     ");
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 1;
		gridBagConstraints7.gridy = 1;
		gridBagConstraints7.insets = new Insets(3, 3, 3, 3);
		getContentPane().add(startSpacerLabel, gridBagConstraints7);
		okButton.setText(ResourceBundle.getBundle("resources/bundle/strings")
				.getString("ok"));
		// OK goes through the static handler to confirm, which writes the tasks before closing.
		okButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				SchedulingDialog.handleOkAction(SchedulingDialog.this, evt);
			}
		});
		buttonPanel.add(okButton);

		cancelButton.setText(ResourceBundle.getBundle(
				"resources/bundle/strings").getString("cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent evt) {
				SchedulingDialog.handleCancelAction(SchedulingDialog.this,
						evt);
			}
		});
		buttonPanel.add(cancelButton);

		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.gridy = 5;
		gridBagConstraints8.gridwidth = 5;
		gridBagConstraints8.insets = new Insets(5, 8, 8, 8);
		getContentPane().add(buttonPanel, gridBagConstraints8);
		dateSpinner.setModel(dateModel);
		dateSpinner.setPreferredSize(new Dimension(100, 20));
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 3;
		gridBagConstraints9.gridy = 1;
		gridBagConstraints9.fill = 2;
		gridBagConstraints9.insets = new Insets(3, 3, 3, 3);
		getContentPane().add(dateSpinner, gridBagConstraints9);
		repeatLabel.setText(ResourceBundle.getBundle("resources/bundle/strings")
				.getString("Repeat_every"));
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 2;
		gridBagConstraints10.gridy = 4;
		gridBagConstraints10.fill = 2;
		gridBagConstraints10.anchor = 17;
		gridBagConstraints10.insets = new Insets(3, 3, 3, 3);
		getContentPane().add(repeatLabel, gridBagConstraints10);
		// The order of this list defines the stored indexType: 0 Hours, 1 Days, 2 Weeks, 3 Months,
		// 4 Years. Reordering it changes the meaning of saved values.
		unitComboBox.setModel(new DefaultComboBoxModel(new String[] {
				ResourceBundle.getBundle("resources/bundle/strings").getString(
						"Hours"),
				ResourceBundle.getBundle("resources/bundle/strings").getString(
						"Days"),
				ResourceBundle.getBundle("resources/bundle/strings").getString(
						"Weeks"),
				ResourceBundle.getBundle("resources/bundle/strings").getString(
						"Months"),
				ResourceBundle.getBundle("resources/bundle/strings").getString(
						"Years") }));
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 4;
		gridBagConstraints11.gridy = 4;
		gridBagConstraints11.anchor = 17;
		gridBagConstraints11.insets = new Insets(3, 3, 3, 3);
		getContentPane().add(unitComboBox, gridBagConstraints11);
		
		dateHintLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The hint text is fixed and must follow the editor pattern set in initState.
		dateHintLabel.setText("(DD/MM/YYYY)");
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 3;
		gridBagConstraints12.gridy = 2;
		gridBagConstraints12.fill = 2;
		getContentPane().add(dateHintLabel, gridBagConstraints12);
		
		timeHintLabel.setHorizontalAlignment(SwingConstants.CENTER);
		timeHintLabel.setText("(HH:MM:SS)");
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 4;
		gridBagConstraints13.gridy = 2;
		gridBagConstraints13.fill = 2;
		getContentPane().add(timeHintLabel, gridBagConstraints13);

		iconLabel.setIcon(AppContext.proIcon);
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.gridy = 0;
		gridBagConstraints14.insets = new Insets(6, 3, 3, 0);
		getContentPane().add(iconLabel, gridBagConstraints14);

		// pack sizes the dialog to the preferred sizes of its children, including the 100 by 20
		// spinners.
		pack();
	}

	private void onScheduleToggled() {
		// scheduling is only allowed when the feature is available
		if (!AppContext.getInstance().licensed && scheduleCheckBox.isSelected()) {
			scheduleCheckBox.setSelected(false);
			AppContext.getInstance().showLicenseDialog();
		}
		// Runs after either check box changes and after any forced uncheck, so the controls always
		// match the final selection.
		updateEnabledState();
	}

	/**
	 * Closing skips applySchedule, so the tasks keep their previous options.
	 */
	private void closeDialog() {
		dispose();
	}

	private void confirm() {
		// Writing the options comes before the queue refresh, so the refresh sees the new values.
		applySchedule(items);

		AppContext.getInstance().scheduler.queue.refreshVisibleRows();

		dispose();
	}

	/**
	 * The static handlers forward from the anonymous listeners to private instance methods; the
	 * event argument is not used.
	 */
	public static void handleScheduleAction(SchedulingDialog dialog,
			ActionEvent event) {
		dialog.onScheduleToggled();
	}

	public static void handleOkAction(SchedulingDialog dialog,
			ActionEvent event) {
		dialog.confirm();
	}

	public static void handleCancelAction(SchedulingDialog dialog,
			ActionEvent event) {
		dialog.closeDialog();
	}
}
