/*
 * A dialog that asks for an extraction folder and reports the answer through two public fields. OK
 * goes through confirm, which reads the combo's editor text, trims it, stores it in input, sets
 * result to OK_OPTION and disposes the dialog. Cancel and closing the window only dispose it,
 * leaving result as CANCEL_OPTION and input null, so callers read both fields after the dialog is
 * gone.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import resources.bundle.StringUtil;

/**
 * Asks for the folder to extract an archive to: an editable list of the given choices, starting
 * with the initial path. Local targets can also be picked with a folder chooser.
 */
public final class ExtractDialog extends JDialog
{
    /** JOptionPane.OK_OPTION when the user confirmed, else JOptionPane.CANCEL_OPTION. */
    public int result = JOptionPane.CANCEL_OPTION;
    /** The target folder typed or chosen, set on OK. */
    public String input;

    /**
     * The combo is editable, so the value is always read from its editor rather than from its
     * selection.
     */
    private final JComboBox combo;

    public ExtractDialog(Frame frame, boolean modal, String title, String prompt, Object[] choices, String initial, boolean local)
    {
        super(frame, title, modal);
        // Disposing on close makes the window's close box act like Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel fieldPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The prompt spans both columns, above the combo and the optional Browse button.
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 3, 3, 3);
        fieldPanel.add(new JLabel(prompt), constraints);

        // Null choices give an empty list.
        combo = new JComboBox(choices != null ? choices : new Object[0]);
        combo.setEditable(true);
        // The initial path is shown even when it is not among the choices, since the combo is
        // editable.
        combo.setSelectedItem(initial);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        // weightx 1 gives all the extra width to the combo, while the button keeps its natural
        // size.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(3, 3, 3, 3);
        fieldPanel.add(combo, constraints);

        // The folder chooser only makes sense for local targets, so Browse is added only then.
        if (local)
        {
            JButton browseButton = new JButton(StringUtil.tran("Browse") + "...");
            browseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    browse();
                }
            });
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.insets = new Insets(3, 3, 3, 3);
            fieldPanel.add(browseButton, constraints);
        }
        getContentPane().add(fieldPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton(StringUtil.tran("OK"));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                confirm();
            }
        });
        buttonPanel.add(okButton);
        JButton cancelButton = new JButton(StringUtil.tran("Cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter triggers OK.
        getRootPane().setDefaultButton(okButton);

        pack();
        // The width is at least 400 pixels; the height stays as pack set it.
        setSize(Math.max(getWidth(), 400), getHeight());
        AppUtils.centerDialogOn(frame, this);
    }

    private void browse()
    {
        // The editor's item is read so that text still being typed becomes the starting folder.
        Object item = combo.getEditor().getItem();
        // With no item, the chooser opens in its default directory.
        JFileChooser fc = new JFileChooser(item != null ? new File(item.toString()) : null);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            // The chosen folder's absolute path goes into the combo, where confirm will read it.
            combo.setSelectedItem(fc.getSelectedFile().getAbsolutePath());
        }
    }

    private void confirm()
    {
        // Reading the editor picks up typed text that the combo has not yet committed as its
        // selection.
        Object item = combo.getEditor().getItem();
        // An empty target keeps the dialog open.
        if (item == null || item.toString().trim().length() == 0)
        {
            return;
        }
        // The target is trimmed, so " /tmp " is stored as "/tmp".
        input = item.toString().trim();
        result = JOptionPane.OK_OPTION;
        dispose();
    }
}
