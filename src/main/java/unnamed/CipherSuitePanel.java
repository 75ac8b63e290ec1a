/*
 * Swing panel for choosing cipher suites, with the supported suites in a left list, the enabled
 * ones in a right list and four arrow buttons that move entries between them. Both lists use
 * CipherListModel objects that wrap the caller's lists directly, so button actions edit the
 * constructor's enabledSuites list in place. Two grouped radio buttons choose between the default
 * set and a custom set. customize follows the custom radio and turns the arrows and lists on or
 * off. Each listener calls a static on* handler, which in turn calls a private method on the
 * panel.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

final public class CipherSuitePanel extends JPanel {
				
	private List supportedSuites;
	/**
	 * Same list object that the enabled model edits, so after the user acts it holds the chosen
	 * suites.
	 */
	public List enabledSuites;
	/**
	 * Starts as the constructor argument and is rewritten from the custom radio on each radio
	 * click.
	 */
	public boolean customize;
	private String description;
	private ButtonGroup radioGroup;
	private JButton addButton;
	private JButton addAllButton;
	private JButton removeButton;
	private JButton removeAllButton;
	private JLabel supportedLabel;
	private JLabel enabledLabel;
	private JLabel descriptionLabel;
	private JList enabledList;
	private JList supportedList;
	private JRadioButton defaultRadio;
	private JRadioButton customRadio;
	private JScrollPane supportedScroll;
	private JScrollPane enabledScroll;	
	
	private CipherListModel supportedModel;			
	private CipherListModel enabledModel;
		
	/**
	 * Keep this order: the models must exist before buildComponents attaches them to the lists,
	 * and syncState uses buttons and radios that buildComponents creates.
	 */
	public CipherSuitePanel(List supportedSuites, List enabledSuites, boolean customize, String description) {
		this.supportedSuites = supportedSuites;
		this.enabledSuites = enabledSuites;
		this.customize = customize;
		this.description = description;
		
		initComponents();
		buildComponents();
		syncState();
	}

	private void initComponents() {
		this.supportedModel = new CipherListModel(supportedSuites);
		this.enabledModel = new CipherListModel(enabledSuites);
	}

	/**
	 * buildComponents leaves the default radio selected. Selecting the custom radio here when
	 * customize is true moves the group's selection, while false leaves the default selected.
	 */
	private void syncState() {
		setControlsEnabled(this.customize);
		this.customRadio.setSelected(this.customize);
	}
	
	/**
	 * Switches all four arrow buttons and both lists together, so in default mode neither list can
	 * be edited or selected.
	 */
	private void setControlsEnabled(boolean enabled) {
		this.addAllButton.setEnabled(enabled);
		this.addButton.setEnabled(enabled);
		this.removeButton.setEnabled(enabled);
		this.removeAllButton.setEnabled(enabled);
		this.supportedList.setEnabled(enabled);
		this.enabledList.setEnabled(enabled);
	}

	/**
	 * Builds the layout for this component.
	 */
	private void buildComponents() {
		// The layout uses three grid columns: 0 for the supported list, 1 for the arrow buttons
		// and 2 for the enabled list. The radios sit in rows 1 and 2 across all three columns and
		// the list headers in row 3. The lists span rows 4 to 8, beside the buttons in rows 4 to
		// 7.
		radioGroup = new ButtonGroup();
		supportedScroll = new JScrollPane();
		supportedList = new JList();
		addAllButton = new JButton();
		addButton = new JButton();
		removeButton = new JButton();
		removeAllButton = new JButton();
		enabledScroll = new JScrollPane();
		enabledList = new JList();
		defaultRadio = new JRadioButton();
		customRadio = new JRadioButton();
		supportedLabel = new JLabel();
		enabledLabel = new JLabel();
		descriptionLabel = new JLabel();

		setLayout(new GridBagLayout());

		supportedScroll.setPreferredSize(new Dimension(250, 150));
		supportedList.setModel(supportedModel);
		supportedScroll.setViewportView(supportedList);

		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 4;
		gridBagConstraints5.gridheight = 5;
		add(supportedScroll, gridBagConstraints5);

		// ">>" copies every supported suite into the enabled list through onAddAll, and the other
		// arrows follow the same pattern from listener to static handler.
		addAllButton.setText(">>");
		addAllButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onAddAll(CipherSuitePanel.this, e);
			}
		});
		
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 4;
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new Insets(3, 5, 3, 5);
		add(addAllButton, gridBagConstraints6);

		addButton.setText(">");
		addButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onAdd(CipherSuitePanel.this, e);
			}
		});
		
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 1;
		gridBagConstraints7.gridy = 5;
		gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.insets = new Insets(3, 5, 3, 5);
		add(addButton, gridBagConstraints7);

		removeButton.setText("<");
		removeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onRemove(CipherSuitePanel.this, e);
			}
		});
		
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 1;
		gridBagConstraints8.gridy = 6;
		gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints8.insets = new Insets(3, 5, 3, 5);
		add(removeButton, gridBagConstraints8);

		removeAllButton.setText("<<");
		removeAllButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onRemoveAll(CipherSuitePanel.this, e);
			}
		});

		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 1;
		gridBagConstraints9.gridy = 7;
		gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.insets = new Insets(3, 5, 3, 5);
		add(removeAllButton, gridBagConstraints9);
	
		enabledScroll.setPreferredSize(new Dimension(250, 150));
		enabledList.setModel(enabledModel);
		enabledScroll.setViewportView(enabledList);

		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 2;
		gridBagConstraints11.gridy = 4;
		gridBagConstraints11.gridheight = 5;
		add(enabledScroll, gridBagConstraints11);

		radioGroup.add(defaultRadio);
		defaultRadio.setSelected(true);
		// The radio labels and the list headers come from the resources/bundle/strings bundle,
		// which must contain these keys or getString throws MissingResourceException.
		defaultRadio.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Use_the_supported_cipher_suites"));
		defaultRadio.setMargin(new Insets(0, 0, 0, 0));
		// Both radios share onCustomToggle, which reads only the custom radio, so clicking either
		// one updates customize.
		defaultRadio.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onCustomToggle(CipherSuitePanel.this, e);
			}
		});

		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 1;
		gridBagConstraints4.gridwidth = 3;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.insets = new Insets(3, 9, 3, 3);
		add(defaultRadio, gridBagConstraints4);

		radioGroup.add(customRadio);
		customRadio.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Customize_the_enabled_cipher_suites"));
		customRadio.setMargin(new Insets(0, 0, 0, 0));
		customRadio.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				onCustomToggle(CipherSuitePanel.this, e);
			}
		});

		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.gridwidth = 3;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.insets = new Insets(3, 9, 3, 3);
		add(customRadio, gridBagConstraints3);

		supportedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		supportedLabel.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Supported"));
		supportedLabel.setBorder(BorderFactory.createEtchedBorder());

		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.gridy = 3;
		gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints10.insets = new Insets(7, 0, 0, 0);
		add(supportedLabel, gridBagConstraints10);

		enabledLabel.setHorizontalAlignment(SwingConstants.CENTER);
		enabledLabel.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("Enabled"));
		enabledLabel.setBorder(BorderFactory.createEtchedBorder());

		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 2;
		gridBagConstraints12.gridy = 3;
		gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.insets = new Insets(7, 0, 0, 0);
		add(enabledLabel, gridBagConstraints12);

		descriptionLabel.setText(this.description);

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridwidth = 3;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.insets = new Insets(9, 3, 3, 3);
		add(descriptionLabel, gridBagConstraints2);
	}
	
	/**
	 * Takes customize from the custom radio rather than from the button that fired, since in the
	 * group the default radio is selected exactly when the custom one is not.
	 */
	private void updateCustomFlag() {
		this.customize = this.customRadio.isSelected();
		setControlsEnabled(this.customize);
	}
	
	/**
	 * Removes the first equal occurrence of each selected enabled entry, and the model then
	 * reports a change so the view refreshes.
	 */
	private void removeFromEnabled() {
		this.enabledModel.removeAll(this.enabledList.getSelectedValues());
	}
	
	/**
	 * Copies the supported list's selection into the enabled list and skips entries that are
	 * already there.
	 */
	private void addToEnabled() {
		this.enabledModel.addAll(this.supportedList.getSelectedValues());
	}

	private void clearEnabled() {
		this.enabledModel.clearAll();
	}
	
	/**
	 * Replaces the enabled contents with the full supported list, so any earlier custom order or
	 * removals are lost.
	 */
	private void addAllToEnabled() {
		this.enabledModel.replaceAll(this.supportedSuites);
	}
	
	/**
	 * Handler for the "Add All" button event
	 */
	public static void onAddAll(CipherSuitePanel panel, ActionEvent e) {
		panel.addAllToEnabled();
	}
	
	/**
	 * Handler for the "Add" button event
	 */
	public static void onAdd(CipherSuitePanel panel, ActionEvent e) {
		panel.addToEnabled();
	}
	
	/**
	 * Handler for the "Remove" button event
	 */
	public static void onRemove(CipherSuitePanel panel, ActionEvent e) {
		panel.removeFromEnabled();
	}
	
	/**
	 * Handler for the "Remove All" button event
	 */
	public static void onRemoveAll(CipherSuitePanel panel, ActionEvent e) {
		panel.clearEnabled();
	}
	
	public static void onCustomToggle(CipherSuitePanel panel, ActionEvent e) {
		panel.updateCustomFlag();
	}
	
	/**
	 * List model over a list it does not copy: each edit goes straight to the wrapped list and
	 * then fires one contents-changed event.
	 */
	final class CipherListModel extends AbstractListModel 
		implements ListModel 
	{
	    public List items = null;
		
		public CipherListModel(List items) {
			this.items = items;
		}

		public final int getSize() {
			return items.size();
		}

		/**
		 * Returns null rather than throwing for an index outside 0 to size minus 1.
		 */
		public final Object getElementAt(int idx) {
			if (idx < 0 || idx >= items.size()) {
				return null;
			}
			return items.get(idx);
		}
		
		/**
		 * After each edit, reports the range 0 through the current size as changed, so listeners
		 * refresh the whole list instead of getting separate add or remove events.
		 */
		private void fireChanged() {
			fireContentsChanged(this, 0, items.size());
		}
		
		public final void replaceAll(List list) {
			items.clear();
			items.addAll(list);
			fireChanged();
		}
		
		public final void clearAll() {
			items.clear();
			fireChanged();
		}
		
		/**
		 * Appends only entries not already present by equals, in selection order. For example,
		 * items [A, B] plus [B, C] become [A, B, C]. An empty array still fires a change.
		 */
		public final void addAll(Object[] itemsToAdd) {
			for (int i = 0; i < itemsToAdd.length; i++) {
				if (items.contains(itemsToAdd[i]) == false) {
					items.add(itemsToAdd[i]);
				}
			}
			fireChanged();			
		}
		
		/**
		 * List.remove(Object) drops only the first equal entry and ignores absent ones. For
		 * example, [A, B, A] minus [A, D] becomes [B, A].
		 */
		public final void removeAll(Object[] itemsToRemove) {
			for (int i = 0; i < itemsToRemove.length; i++) {
				items.remove(itemsToRemove[i]);
			}
			fireChanged();
		}
	}		
}
