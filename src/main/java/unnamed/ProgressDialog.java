/*
 * Swing dialog that reports a running operation with a progress bar, a header naming the current
 * file path, a collapsible message list and a cancel button. The running code feeds it through
 * fileStarted, fileSkipped, addMessage and replaceLastMessage. Once cancelled is set by the
 * button, the window close or cancel(), the next fileStarted throws UserCanceledException, which
 * is how the caller learns to stop. finish shows a full bar and relabels the button Close.
 * Messages live in an inner list model that is emptied when it grows past 10000 entries.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import resources.bundle.StringUtil;

/**
 * Dialog shown while an operation is running.
 * It shows the progress bar and a list of messages about the process.
 */
final
public class ProgressDialog extends JDialog implements SearchListener {

    private JButton cancelButton;
    private JButton detailsButton;
    private JLabel titleLabel;
    private JLabel nameLabel;
    private JList messageList;
    private JPanel buttonPanel;
    private JPanel headerPanel;
    private JPanel listPanel;
    private JPanel mainPanel;
    private JProgressBar progressBar;
    private JScrollPane scrollPane;

    /**
     * Written by both cancel paths and read by fileStarted; public so callers can poll it too.
     */
    public boolean cancelled = false;  // User clicks the 'cancel' button.
    /**
     * Shown in titleLabel followed by a space, so it must be set before initLayout runs.
     */
    public String  label = null;

    /**
     * Incremented on each fileStarted; with the divisor of 1 used there, every call updates the
     * name label.
     */
    private int     updateCount = 0;


    /**
     * Holds the last show argument of setDetailsVisible, so it is true while the list is visible;
     * toggleDetails passes its negation.
     */
    private boolean detailsHidden = false;
    /**
     * Ensures the site name is appended to the window title only once.
     */
    private boolean titleSet = false;

    /** Creates new form ProgressDialog */

    public ProgressDialog(Frame parent, String title, String label) {
        this(parent, title, label, false);
    }

    /**
     * Order matters: label feeds initLayout, and setupList needs the components initLayout
     * creates.
     */
    public ProgressDialog(Frame parent, String title, String label, boolean modal) {
        super(parent, title ,modal);
        this.label = label;
        initLayout();
        setupList();
    }

    public ProgressDialog(Dialog parent, String title, String label) {
        this(parent, title, label, false);
    }
    /**
     * Private and reached only through the three-argument constructor, so a dialog with a Dialog
     * owner is always non-modal.
     */
    private ProgressDialog(Dialog parent, String title, String label, boolean modal) {
        super(parent, title, modal);
        this.label = label;
        initLayout();
        setupList();
    }

    /**
     * Clears the "name" placeholder, installs an empty model and a renderer, and opens the details
     * pane.
     */
    private void setupList() {
        nameLabel.setText("");
        messageList.setModel(new MessageListModel());
        messageList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The cast relies on the list holding only Strings, which is all the message
                // methods add.
                String message = (String) value;

                if (isSelected) {
                    setForeground(list.getSelectionForeground());
                    setBackground(list.getSelectionBackground());
                } else {
                    setForeground(list.getForeground());
                    setBackground(list.getBackground());

                    // Messages beginning with the translated "Error" get the highlight background,
                    // but only when unselected, so selection colours take precedence.
                    if (message != null && message.startsWith(StringUtil.tran("Error"))) {
                        setBackground(AppContext.highlightColor);
                    }
                }
                setText(message);
                return this;
            }
        });
        setDetailsVisible(true, true);
    }

    /**
     * Does not dispose the dialog; pressing the relabelled button still runs cancelAndDispose and
     * so also sets cancelled.
     */
    public final void finish() {
        cancelButton.setText(StringUtil.tran("Close"));
        progressBar.setIndeterminate(false);
        progressBar.setValue(progressBar.getMaximum());
        titleLabel.setText(StringUtil.tran("Finished"));
        nameLabel.setText("");
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initLayout() {
    	listPanel = new JPanel();
    	scrollPane = new JScrollPane();
    	messageList = new JList();
    	mainPanel = new JPanel();
    	progressBar = new JProgressBar();
    	buttonPanel = new JPanel();
    	cancelButton = new JButton();
    	detailsButton = new JButton();
    	headerPanel = new JPanel();
    	titleLabel = new JLabel();
    	nameLabel = new JLabel();

    	// 2 is DISPOSE_ON_CLOSE; the listener below additionally marks the dialog cancelled.
    	setDefaultCloseOperation(2);
    	addWindowListener(new WindowAdapter() {
    		public final void windowClosing(WindowEvent evt) {
    			ProgressDialog.onWindowClosing(ProgressDialog.this, evt);
    		}
    	});

    	listPanel.setLayout(new BorderLayout());

    	scrollPane.setViewportView(messageList);

    	listPanel.add(scrollPane, BorderLayout.CENTER);
    	getContentPane().add(listPanel, java.awt.BorderLayout.CENTER);

    	mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    	mainPanel.setLayout(new BorderLayout());

    	// Stays indeterminate until finish makes it determinate and full.
    	progressBar.setIndeterminate(true);
    	progressBar.setPreferredSize(new Dimension(250, 16));
    	mainPanel.add(progressBar, BorderLayout.CENTER);

    	buttonPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 3, 0));
    	buttonPanel.setLayout(new BorderLayout());

    	// Button captions come from this bundle, while the other texts go through StringUtil.tran.
    	ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");

    	cancelButton.setText(bundle.getString("cancel"));
    	cancelButton.addActionListener(new ActionListener() {
    		public final void actionPerformed(ActionEvent evt) {
    			ProgressDialog.onCancelPressed(ProgressDialog.this, evt);
    		}
    	});

    	buttonPanel.add(cancelButton, BorderLayout.EAST);

    	detailsButton.setText(bundle.getString("More"));
    	detailsButton.addActionListener(new ActionListener() {
    		public final void actionPerformed(ActionEvent evt) {
    			ProgressDialog.onDetailsPressed(ProgressDialog.this, evt);
    		}
    	});

    	buttonPanel.add(detailsButton, BorderLayout.WEST);
    	mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    	headerPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));
    	headerPanel.setLayout(new BorderLayout());
    	titleLabel.setText(label + " ");

    	headerPanel.add(titleLabel, java.awt.BorderLayout.WEST);
    	nameLabel.setText("name");
    	headerPanel.add(nameLabel, java.awt.BorderLayout.CENTER);
    	mainPanel.add(headerPanel, java.awt.BorderLayout.NORTH);

    	getContentPane().add(mainPanel, java.awt.BorderLayout.NORTH);
    	// Sizes the dialog to the preferred sizes just set.
    	pack();
    }

    /**
     * The flag is set before dispose so the running operation sees the cancellation on its next
     * fileStarted.
     */
    private void closeAndCancel() {
        cancelled = true;
        this.dispose();
    }

    private void cancelAndDispose() {
        cancelled = true;
        this.dispose();
    }

    private void toggleDetails() {
        setDetailsVisible(!detailsHidden, true);
    }

    final
    public void setDetailsVisible(boolean show, boolean recalcLayout) {
        if (show) {
            detailsButton.setIcon(AppContext.historyIcon);
            scrollPane.setVisible(true);
        } else {
            detailsButton.setIcon(AppContext.collapsedIcon);
            scrollPane.setVisible(false);
        }

        detailsHidden = show;

        // Repacking lets the dialog grow or shrink with the list.
        if (recalcLayout)
            this.pack();
    }


    /**
     * Checks cancellation before touching the UI. On the first call, a title "Upload" and site
     * "home" become "Upload (home)".
     */
    public final void fileStarted(FileEntry3 fileEntry) throws UserCanceledException {
    	if( cancelled ) {
    		throw new UserCanceledException(StringUtil.tran("User Cancelled"));
    	}

        if( !titleSet ) {
            setTitle (getTitle() + " (" + (fileEntry.getSite()).getName() + ")");
            titleSet = true;
    	}

        if (updateCount++ % 1 == 0) {
            nameLabel.setText(fileEntry.getPath());
        }
    }

    public final void fileSkipped(FileEntry3 search) {
        addMessage(StringUtil.tran("Skipped") + " " + search.getPath());
    }

    public final void cancel() {
        cancelAndDispose();
    }

    public final void addMessage(String path)  {
        // Inserting at the current size appends at the end.
        insertMessage(messageList.getModel().getSize(), path);
    }

    /**
     * Clamps the index into 0..size, so -3 becomes 0 and 50 in a 10-entry list becomes 10. When
     * the list exceeds 10000 entries it is emptied first, so it never holds more than 10001.
     */
    private void insertMessage(int lineNumber, String path) {

        if (lineNumber < 0) {
            lineNumber = 0;
        }

        int size = messageList.getModel().getSize();

        // Keep the list bounded by dropping all messages once it grows too large
        if (size > 10000) {
            ((MessageListModel) messageList.getModel()).clearMessages();
            size = 0;
        }

        if (lineNumber > size) {
            lineNumber = size;
        }

        ((MessageListModel) messageList.getModel()).appendMessage(lineNumber, path);
    }

    public final void replaceLastMessage(String path)  {
        // On an empty list this passes -1, which replaceMessage turns into an insert at 0.
        replaceMessage(messageList.getModel().getSize() - 1, path);
    }

    private void replaceMessage(int lineNumber, String path)  {

        // An index outside the current entries falls back to an insert instead of an in-place set.
        if (lineNumber > messageList.getModel().getSize() - 1 || lineNumber < 0) {
            insertMessage(lineNumber, path);
            return;
        }

        ((MessageListModel) messageList.getModel()).setMessage(lineNumber, path);
    }


    final
    class MessageListModel extends AbstractListModel implements ListModel {
        /**
         * Initial capacity 0, growing by 1000 elements at a time.
         */
        public List messages = new Vector(0, 1000);

        public MessageListModel() {
            super();
        }

        public final int getSize() {
            return messages.size();
        }

        public final Object getElementAt(int i) {
            return messages.get(i);
        }

        public final void clearMessages() {
            // The size is read before clearing so the removal event covers the old indices
            // 0..size-1.
            int size = getSize();
            messages.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }

        public final Object setMessage(int lineNumber, Object message) {
            Object oldMessage = messages.set(lineNumber, message);
            fireContentsChanged(this, lineNumber, lineNumber);
            return oldMessage;
        }

        /**
         * Inserts at the given index and shifts later entries down; it appends only when the index
         * equals the size.
         */
        public final void appendMessage(int lineNumber, Object message) {
            messages.add(lineNumber, message);
            fireIntervalAdded(this, lineNumber, lineNumber);
        }
    }


    // For details button.

    public static void onDetailsPressed(ProgressDialog dialog, ActionEvent evt) {
    	// Static handlers give the anonymous listeners one entry point each and delegate to the
    	// instance.
    	dialog.toggleDetails();
    }


    // For the 'cancel' button..

    public static void onCancelPressed(ProgressDialog dialog, ActionEvent evt) {
    	dialog.cancelAndDispose();
    }

    // Override closing action on X

    public static void onWindowClosing(ProgressDialog dialog, WindowEvent evt) {
    	// Closing with the window's X sets cancelled just as the Cancel button does.
    	dialog.closeAndCancel();
    }

}
