/*
 * Modal dialog whose body is a vertical stack of rows: an optional icon first, then whatever
 * callers add with addRow. OK and Cancel both dispose the dialog and set cancelled, which the
 * caller reads after setVisible(true) returns.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JComponent;

import resources.bundle.StringUtil;

/**
 * A modal dialog of rows, one under the other, with OK and Cancel; cancelled tells which closed
 * it.
 */
public class BaseDialog extends JDialog {
    /**
     * Starts true, so closing from the title bar (DISPOSE_ON_CLOSE) counts as cancel.
     */
    public boolean cancelled = true;
    private JPanel rows = new JPanel();

    public BaseDialog(Frame frame, String title, Icon icon) {
        // Modal: setVisible(true) blocks until a button or the window close disposes the dialog.
        super(frame, title, true);
        rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
        rows.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        if (icon != null)
            addRow(new JLabel(icon));
        getContentPane().add(rows, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        JButton ok = new JButton(StringUtil.tran("ok"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = false;
                dispose();
            }
        });
        JButton cancel = new JButton(StringUtil.tran("cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                dispose();
            }
        });
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter triggers OK from any focused row.
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public final void addRow(Component c) {
        // BoxLayout on the Y axis places children by their alignmentX, and mixed values shift rows
        // against each other. Non-Swing components are added with their own alignment.
        if (c instanceof JComponent)
            ((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
        rows.add(c);
    }
}
