/*
 * Keeps a text field and a list in step. Choosing an item copies its text into the field through
 * valueChanged, and each insert or removal in the field's document runs selectMatch, which selects
 * the first item starting with the field text or clears the selection. The typing flag is set only
 * while selectMatch runs, so the selection change it causes is not written back into the field
 * during an edit.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A labelled text field above a list of choices (font chooser: names, sizes). Picking an item
 * puts it into the field; typing selects the first item that starts with the text.
 */
public class LabeledField extends JPanel implements ListSelectionListener, DocumentListener {
	private JLabel label;
	private JTextField field = new JTextField();
	private JList list;
	/**
	 * True only inside selectMatch; valueChanged then leaves the field alone.
	 */
	private boolean typing = false;

	public LabeledField(String[] items, String title) {
		super(new BorderLayout());
		label = new JLabel(title, JLabel.LEFT);
		label.setLabelFor(field);
		// A null items array gives an empty list, so selectFirst finds nothing and clears the
		// selection.
		list = new JList(items == null ? new String[0] : items);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(4);
		JPanel top = new JPanel(new BorderLayout());
		top.add(label, BorderLayout.NORTH);
		top.add(field, BorderLayout.CENTER);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
		list.addListSelectionListener(this);
		field.getDocument().addDocumentListener(this);
	}

	public void setMnemonic(char mnemonic) {
		label.setDisplayedMnemonic(mnemonic);
	}

	public void setToolTipText(String text) {
		super.setToolTipText(text);
		field.setToolTipText(text);
		list.setToolTipText(text);
	}

	public void setText(String text) {
		field.setText(text);
	}

	public String getText() {
		return field.getText();
	}

	public void setValue(int value) {
		setText(String.valueOf(value));
	}

	/** The field as a number, or -1 when it holds none. */
	public int getValue() {
		try {
			// Surrounding spaces are ignored, so " 12 " gives 12, while "" or "abc" falls to the
			// catch and gives -1.
			return Integer.parseInt(field.getText().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		list.addListSelectionListener(listener);
	}

	public void valueChanged(ListSelectionEvent e) {
		Object value = list.getSelectedValue();
		// Skipping equal text avoids rewriting the field, which would fire document events and run
		// selectMatch again.
		if (!typing && value != null && !value.toString().equals(field.getText()))
			field.setText(value.toString());
	}

	public void insertUpdate(DocumentEvent e) {
		selectMatch();
	}

	public void removeUpdate(DocumentEvent e) {
		selectMatch();
	}

	public void changedUpdate(DocumentEvent e) {
	}

	private void selectMatch() {
		String text = field.getText();
		// The finally block clears the flag even when selectFirst throws, so list picks still
		// reach the field afterwards.
		typing = true;
		try {
			selectFirst(text);
		} finally {
			typing = false;
		}
	}

	private void selectFirst(String text) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			String item = list.getModel().getElementAt(i).toString();
			// With items "10", "12" and "8", the text "1" selects "10" and "12" selects "12".
			// Empty text matches the first item, because every string starts with "".
			if (item.startsWith(text)) {
				// A match that is already selected is left as it is, which fires no selection
				// event.
				if (!item.equals(list.getSelectedValue()))
					list.setSelectedValue(item, true);
				return;
			}
		}
		// No item matches, as with "9" in the example above.
		list.clearSelection();
	}
}
