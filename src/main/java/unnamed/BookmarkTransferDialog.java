/*
 * A modal dialog that imports a bookmarks file into a category or exports a category to a file.
 * The constructor lays out the rows of a grid, adding the encoding rows only in export mode. OK
 * runs confirm, which checks the path, calls doExport or importBookmarks, and sets result to OK
 * only when that step finishes. doExport and importBookmarks are static, so they can be used
 * without the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * Bookmarks > Import... and Export...: a bookmarks file of the formats listed in dalriNexType
 * read into a category, or a category (all bookmarks when none is chosen) written to a file. The
 * static importBookmarks/doExport do the work for the dialog and for bookmark sync.
 */
public final class BookmarkTransferDialog extends JDialog {
    private static Log log = LogFactory.getLog(BookmarkTransferDialog.class);

    /** The bookmark file formats: the program's own sites file. */
    public static final String[] dalriNexType = {"DalriNex XML (sites.xml)"};
    /**
     * Offered only when exporting; confirm always passes UTF-8 for an import.
     */
    private static final String[] ENCODINGS = {"UTF-8", "UTF-16", "ISO-8859-1"};

    public final boolean exportMode;
    public Category category;
    /**
     * Stays CANCEL_OPTION unless confirm completes; because the dialog is modal, callers can read
     * it after setVisible returns.
     */
    public int result = JOptionPane.CANCEL_OPTION;

    private JComboBox typeBox = new JComboBox(dalriNexType);
    private JTextField fileField = new JTextField(30);
    private JTextField categoryField = new JTextField(20);
    private JComboBox encodingBox = new JComboBox(ENCODINGS);

    public BookmarkTransferDialog(JFrame owner, boolean exportMode) {
        super(owner, exportMode ? StringUtil.tran("Export the bookmarks") : StringUtil.tran("Import the bookmarks"), true);
        this.exportMode = exportMode;
        BookmarkManager bm = BookmarkManager.getInstance();
        // Import starts at the site category. Export starts at null, which doExport treats as
        // every category.
        category = exportMode ? null : bm.getSiteCategory();
        showCategory();
        // Read-only; the category changes only through chooseCategory.
        categoryField.setEditable(false);

        JButton fileButton = new JButton("...");
        fileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseFile();
            }
        });
        JButton categoryButton = new JButton("...");
        categoryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseCategory();
            }
        });
        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 5, 3, 5);
        c.anchor = GridBagConstraints.WEST;
        // Rows 0 to 2 appear in both modes, and rows 3 and 4 only for export.
        addRow(fields, c, 0, StringUtil.tran("Format"), typeBox, null);
        addRow(fields, c, 1, StringUtil.tran("File"), fileField, fileButton);
        addRow(fields, c, 2, StringUtil.tran("Category"), categoryField, categoryButton);
        if (exportMode) {
            addRow(fields, c, 3, StringUtil.tran("Encoding"), encodingBox, null);
            addRow(fields, c, 4, "", new JLabel(StringUtil.tran("UTF-8 encoding is recommended")), null);
        }
        getContentPane().add(fields, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        JButton ok = new JButton(StringUtil.tran("ok"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirm();
            }
        });
        JButton cancel = new JButton(StringUtil.tran("cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing the window disposes it and leaves result at CANCEL_OPTION.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        // Centering comes after pack, so the dialog's final size is known.
        AppUtils.centerDialogOn(owner, this);
    }

    /**
     * Label in column 0 at its natural width, field in column 1 taking the extra width (weightx
     * 1), optional button in column 2. The shared constraints are reset for each cell because
     * addRow mutates them.
     */
    private static void addRow(JPanel p, GridBagConstraints c, int row, String label, java.awt.Component field, java.awt.Component button) {
        c.gridy = row;
        c.gridx = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        p.add(new JLabel(label), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        p.add(field, c);
        if (button != null) {
            c.gridx = 2;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            p.add(button, c);
        }
    }

    private void showCategory() {
        // A null category is shown as the title for all bookmarks.
        categoryField.setText(category == null ? BookmarkManager.SITES_TITLE : category.getName());
    }

    private void chooseFile() {
        JFileChooser chooser = new JFileChooser();
        // Starts the chooser at the path already typed, if any.
        if (!fileField.getText().trim().equals(""))
            chooser.setSelectedFile(new File(fileField.getText().trim()));
        // Save dialog for export, open dialog for import; cancelling leaves the field unchanged.
        int r = exportMode ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
        if (r == JFileChooser.APPROVE_OPTION)
            fileField.setText(chooser.getSelectedFile().getPath());
    }

    private void chooseCategory() {
        SelectionDialog d = new SelectionDialog((JFrame) getOwner(), null, true);
        d.setVisible(true);
        // Only OK replaces the category; cancelling keeps the previous choice.
        if (d.result == JOptionPane.OK_OPTION) {
            category = d.panel.getSelectedCategory();
            showCategory();
        }
    }

    private void confirm() {
        String path = fileField.getText().trim();
        // A blank path only warns; the dialog stays open.
        if (path.equals("")) {
            JOptionPane.showMessageDialog(this, StringUtil.tran("Please choose a file"), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        String type = (String) typeBox.getSelectedItem();
        if (exportMode) {
            // On failure an error is shown, and the dialog stays open with result still cancel.
            if (!doExport(type, path, category, (String) encodingBox.getSelectedItem())) {
                JOptionPane.showMessageDialog(this, StringUtil.tran("Export failed"), getTitle(), JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else {
            // An import must have a target, so a null choice falls back to the site category.
            if (category == null)
                category = BookmarkManager.getInstance().getSiteCategory();
            // The count is always reported, even 0, and the dialog then closes with OK.
            int n = importBookmarks(type, path, category, "UTF-8");
            JOptionPane.showMessageDialog(this, n + " " + StringUtil.tran("bookmarks imported"));
        }
        result = JOptionPane.OK_OPTION;
        dispose();
    }

    /**
     * Writes the category with its sub-categories and sites (every category when null) to the
     * file, in the given encoding; passwords stay encrypted under the current master key.
     */
    public static boolean doExport(String type, String path, Category category, String encoding) {
        BookmarkManager bm = BookmarkManager.getInstance();
        BookmarkDocument bd = new BookmarkDocument();
        // The new document takes the version and shadow of the loaded bookmarks, which belong to
        // the current master key.
        bd.setVersion(bm.bookmarks.getVersion());
        bd.setShadow(bm.bookmarks.getShadow());
        if (category != null) {
            // Each category goes through BookmarkManager.copyCategory before it is added to the
            // export document.
            bd.addCategory(BookmarkManager.copyCategory(category));
        } else {
            List cats = bm.bookmarks.getCategories();
            for (Iterator i = cats.iterator(); i.hasNext();)
                bd.addCategory(BookmarkManager.copyCategory((Category) i.next()));
        }
        // Null or empty means UTF-8. The same name goes to the document and to the writer, and an
        // unsupported name throws UnsupportedEncodingException, an IOException, so the method
        // returns false.
        if (encoding == null || encoding.equals(""))
            encoding = "UTF-8";
        bd.setXmlEncoding(encoding);
        Writer w = null;
        try {
            // The character stream wraps the output opened from FileEntry3.fromPath(path).
            w = new OutputStreamWriter(FileEntry3.fromPath(path).openOutput(), encoding);
            bd.write(w);
            log.info("Bookmarks exported to " + path);
            // true is returned after write succeeds. The finally block still closes the writer,
            // and errors on close are ignored.
            return true;
        } catch (IOException e) {
            log.warn("Bookmarks export failed", e);
            return false;
        } finally {
            if (w != null)
                try {
                    w.close();
                } catch (IOException e) {
                }
        }
    }

    /** Reads a bookmarks file into the category; returns how many sites came in. */
    public static int importBookmarks(String type, String path, Category category, String encoding) {
        // Hands the work to BookmarkManager.importBookmarks with the target category and the file
        // entry, and returns its count.
        BookmarkManager bm = BookmarkManager.getInstance();
        return bm.importBookmarks(category, FileEntry3.fromPath(path));
    }
}
