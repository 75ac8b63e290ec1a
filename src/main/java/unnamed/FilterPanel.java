package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import resources.bundle.StringUtil;

/**
 * One tab of the Filters dialog: a text that says what the list is for, the list itself, and a
 * field with Add and Remove buttons. The entries are extensions unless another label is given
 * (regular expressions, host names). getList gives the edited entries back.
 */
public class FilterPanel extends JPanel {
	private DefaultListModel model = new DefaultListModel();
	private JList entryList = new JList(model);
	private JTextField entryField = new JTextField(16);

	public FilterPanel(List entries, String inputLabel, String description) {
		super(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// The entries are copied into the model, so editing never changes the given list.
		for (int i = 0; i < entries.size(); i++)
			model.addElement(entries.get(i));

		JTextArea descriptionArea = new JTextArea(description);
		descriptionArea.setEditable(false);
		descriptionArea.setOpaque(false);
		descriptionArea.setLineWrap(true);
		descriptionArea.setWrapStyleWord(true);
		add(descriptionArea, BorderLayout.NORTH);
		add(new JScrollPane(entryList), BorderLayout.CENTER);

		JPanel inputPanel = new JPanel();
		// Without a label the entries are extensions.
		inputPanel.add(new JLabel(inputLabel == null ? StringUtil.tran("Extension") : inputLabel));
		inputPanel.add(entryField);
		JButton addButton = new JButton(StringUtil.tran("Add"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Blank entries and entries already listed are dropped; the field is cleared
				// either way.
				String entry = entryField.getText().trim();
				if (!entry.equals("") && !model.contains(entry))
					model.addElement(entry);
				entryField.setText("");
			}
		});
		// Enter in the field does what the Add button does, through the same listener.
		entryField.addActionListener(addButton.getActionListeners()[0]);
		inputPanel.add(addButton);
		JButton removeButton = new JButton(StringUtil.tran("Remove"));
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selection is taken once before removing, and removal is by value, so every
				// selected entry goes even as indices shift.
				Object[] selected = entryList.getSelectedValues();
				for (int i = 0; i < selected.length; i++)
					model.removeElement(selected[i]);
			}
		});
		inputPanel.add(removeButton);
		add(inputPanel, BorderLayout.SOUTH);
	}

	/** The entries as now listed, in a new list. */
	public List getList() {
		// A new Vector on each call, so the caller may change it without touching the panel.
		return new Vector(java.util.Arrays.asList(model.toArray()));
	}
}
