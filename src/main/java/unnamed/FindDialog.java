/*
 * Shows a modal find dialog with an editable search combo filled from recent history, plus case
 * and direction checkboxes. OK or Enter in the combo editor confirms. Confirming stores the text
 * and options in the public fields, sets confirmed and hides the dialog. The Cancel button and the
 * bound cancelAction clear confirmed and hide it. Callers read searchText, caseSensitive,
 * searchForward and confirmed after the dialog is hidden.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class FindDialog extends JDialog {
    /**
     * buildUi must run before loadHistory, because loadHistory fills searchCombo, which buildUi
     * creates. cancelAction is already non-null here, since field initializers run after super()
     * and before this body.
     */
    public FindDialog(JFrame frame) {
        super(frame, "Find", true);
        buildUi();
        loadHistory();
        NamedAction.bind((JComponent)searchCombo.getEditor().getEditorComponent(),
                         this.cancelAction,
                         1);
    }

    private void loadHistory() {
        List recentHistory = BookmarkStore
                            .getInstance().recentHistory;

        // Walking from the last entry to the first puts the list in reverse order in the combo and
        // leaves searchText set to entry 0. For example, [a, b, c] is shown as c, b, a with
        // searchText "a". An empty history leaves searchText null.
        for (int i = recentHistory.size() - 1; i >= 0; i--)
        {
            String recentItem = (String)recentHistory.get(i);
            searchCombo.addItem(recentItem);

            if (i == 0) {
                searchText = recentItem;
            }
        }

        // Enter is handled on key release and confirms with a null event, just as the OK button
        // does.
        searchCombo.getEditor().getEditorComponent()
           .addKeyListener(new KeyAdapter() {
               @Override
               public final void keyReleased(KeyEvent keyEvent) {
                   if (keyEvent.getKeyCode() != KeyEvent.VK_ENTER) {
                       return;
                   }

                   onConfirm(FindDialog.this, null);
               }
        });

        searchCombo.getEditor().getEditorComponent().requestFocus();
    }

    private void buildUi() {
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        optionsPanel = new JPanel();
        findLabel = new JLabel();
        caseSensitiveBox = new JCheckBox();
        searchForwardsBox = new JCheckBox();
        searchCombo = new JComboBox<>();

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                onConfirm(FindDialog.this, event);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent event) {
                onCancel(FindDialog.this, event);
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        optionsPanel.setLayout(new GridBagLayout());

        findLabel.setText("Find what:");
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 3, 3, 3);
        optionsPanel.add(findLabel, constraints);

        caseSensitiveBox.setText("case sensitive");
        caseSensitiveBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        caseSensitiveBox.setMargin(new Insets(0, 0, 0, 0));

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(caseSensitiveBox, constraints);

        searchForwardsBox.setSelected(true);
        searchForwardsBox.setText("search forwards");
        searchForwardsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        searchForwardsBox.setMargin(new Insets(0, 0, 0, 0));

        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.insets = new Insets(5, 5, 5, 5);
        optionsPanel.add(searchForwardsBox, constraints);

        searchCombo.setEditable(true);

        // In this grid, the label sits in row 0, the combo in row 1 spanning both columns, and the
        // two checkboxes in row 2.
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(3, 3, 3, 3);
        optionsPanel.add(searchCombo, constraints);

        getContentPane().add(optionsPanel, BorderLayout.CENTER);
        pack();
    }
    // implementation -----------------------------------------------------
    private void cancel() {
        // Clearing confirmed makes a cancel win even if the dialog was confirmed when shown
        // earlier.
        this.confirmed = false;
        setVisible(false);
    }

    private void confirm() {
        // Reading the editor item picks up typed text, not just a selected history entry.
        searchText = (String)searchCombo.getEditor().getItem();

        // Empty input keeps the dialog open and confirmed unchanged, but searchText has already
        // been overwritten with "".
        if (searchText.equals("")) {
            return;
        }

        AppUtils.addRecentItem(searchCombo, searchText);
        this.caseSensitive = caseSensitiveBox.isSelected();
        this.searchForward = searchForwardsBox.isSelected();
        this.confirmed = true;
        setVisible(false);
    }

    /**
     * These static wrappers let CancelAction and the listeners trigger the private handlers. The
     * event argument is ignored.
     */
    public static void onCancel(FindDialog dialog, ActionEvent event) {
         dialog.cancel();
    }

    public static void onConfirm(FindDialog dialog, ActionEvent event) {
         dialog.confirm();
    }

    // declarations -------------------------------------------------------
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel optionsPanel;
    private JLabel findLabel;
    private JCheckBox caseSensitiveBox;
    private JCheckBox searchForwardsBox;
    private JComboBox searchCombo;

    /**
     * Created during field initialization, so it exists before the constructor binds it.
     */
    public CancelAction cancelAction = new CancelAction(this);

    public String searchText;
    public boolean caseSensitive;
    /**
     * The default of true matches the search-forwards checkbox, which starts selected.
     * caseSensitive starts false to match its unselected box.
     */
    public boolean searchForward = true;
    public boolean confirmed;
}
