/*
 * Shows a file's text read-only in a scrolling text area, with Edit and Options menus, a status
 * bar and text search. storeBookmarks reads the whole entry through the given charset into the
 * area. getComponent must run before any search, because it creates the find dialog that search,
 * findNext and a caret listener all read. Two caret listeners keep the status bar's line position
 * and searchOffset, where the next search starts, in step with the caret. search looks forward
 * from searchOffset or backward before it, selects the hit, and asks the user before wrapping
 * round at either end.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public class TextViewerPanel extends BaseViewer implements ExtensionView {
    private static Log log = LogFactory.getLog(TextViewerPanel.class);

    /**
     * Created in getComponent and null before that; search, findNext and the second caret listener
     * dereference it.
     */
    public FindDialog findDialog = null;
    public InfoPanel statusBar = new InfoPanel();
    /**
     * Start point for the next search, kept in step by the caret listener and reset to 0 on each
     * load.
     */
    public int searchOffset = 0;
    public JTextArea textArea = new JTextArea();
    public JCheckBoxMenuItem wrapMenuItem = null;
    public FindAction findAction = new FindAction(this);
    public NamedAction findNextAction = new NamedAction("Find Next", null, "Find Next", null, "find_next") {
        public final void actionPerformed(ActionEvent e) {
            TextViewerPanel.this.findNext(false);
        }
    };
    public NamedAction reverseFindNextAction = new NamedAction("Reverse Find Next", null, "Reverse Find Next", null,
            "reverse_find_next") {
        public final void actionPerformed(ActionEvent e) {
            TextViewerPanel.this.findNext(true);
        }
    };
    public WrapTextAction wrapTextAction = new WrapTextAction(this);
    /**
     * Built-in editor actions of the text area keyed by name; filled by getMenus through
     * loadActions.
     */
    private HashMap actionMap;

    private void loadActions(JTextComponent component) {
        this.actionMap = new HashMap();
        Action[] actions = component.getActions();
        int count = actions.length;
        for (int i = 0; i < count; i++) {
            Action a = actions[i];
            // Keyed by Action.NAME; if two actions share a name, the later one replaces the
            // earlier.
            this.actionMap.put(a.getValue("Name"), a);
        }
    }

    private Action getAction(String name) {
        return (Action) (Action) this.actionMap.get(name);
    }

    public final boolean accepts(FileEntry3 entry) {
        long size = entry.getSize();
        // Files over 1048576 bytes need confirmation: answer 0 is YES_OPTION, and any other
        // answer, closing the dialog included, refuses.
        if (size > 1048576L) {
            int sure;
            if ((sure = JOptionPane.showConfirmDialog(null, StringUtil.tran("File size") + " "
                    + AppUtils.formatByteSize(size) + ". " + StringUtil.tran("Are you sure to view it") + "?", StringUtil
                    .tran("Confirm"), JOptionPane.YES_NO_OPTION)) == 0) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public final JMenu[] getMenus() {
        // Rebuilt on every call, so the Copy and Select All items below use the text area's own
        // editor actions looked up by name.
        loadActions(this.textArea);

        JMenu editMenu = new JMenu("Edit");
        Object icon = null;
        Action copy = getAction("copy-to-clipboard");
        JMenuItem copyItem;
        (copyItem = new JMenuItem(copy)).setText("Copy");
        copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        editMenu.add(copyItem);
        Action selectAll = getAction("select-all");
        JMenuItem selectAllMenuItem;
        (selectAllMenuItem = new JMenuItem(selectAll)).setText("Select All");
        selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));
        editMenu.add(selectAllMenuItem);
        editMenu.addSeparator();
        editMenu.add(this.findAction);
        editMenu.add(this.findNextAction);
        JMenu optionsMenu = new JMenu("Options");
        // wrapMenuItem only exists after this runs, and toggleWrap reads its selected state.
        this.wrapMenuItem = new JCheckBoxMenuItem(this.wrapTextAction);
        optionsMenu.add(this.wrapMenuItem);
        return new JMenu[] { editMenu, optionsMenu };
    }

    public final Component getComponent() {
        this.findDialog = new FindDialog(this.frame);
        JPanel contentPanel;
        (contentPanel = new JPanel(new BorderLayout())).setBorder(null);
        JScrollPane scrollPane = new JScrollPane(this.textArea);
        this.textArea.setFont(GlobalOptions.getInstance().getTablesFont());
        this.textArea.setEditable(false);
        this.textArea.addCaretListener(new CaretListener() {
            public final void caretUpdate(CaretEvent e) {
                int index = 0;
                try {
                    // Gives a zero-based line index; if the offset is out of range, the status bar
                    // is left unchanged.
                    index = TextViewerPanel.this.textArea.getLineOfOffset(e.getDot());
                } catch (BadLocationException localBadLocationException) {
                    return;
                }
                int count = TextViewerPanel.this.textArea.getLineCount();

                // Example: caret on line index 4 of 20 shows "5/20" and Math.round(4 * 100.0 / 20)
                // = 20%. The first line shows Top and the last shows Bottom; a one-line text hits
                // index 0 first and so shows Top.
                TextViewerPanel.this.statusBar.setLabelText(0, index + 1 + "/" + count);
                if (index == 0) {
                    TextViewerPanel.this.statusBar.setLabelText(1, "Top");
                } else if (index == count - 1) {
                    TextViewerPanel.this.statusBar.setLabelText(1, "Bottom");
                } else {
                    TextViewerPanel.this.statusBar.setLabelText(1, Math.round(index * 100.0D / count) + "%");
                }
            }
        });
        scrollPane.setBorder(null);
        NamedAction.bind(this.textArea, this.findAction);
        NamedAction.bind(this.textArea, this.findNextAction);
        NamedAction.bind(this.textArea, this.reverseFindNextAction);
        this.textArea.addCaretListener(new CaretListener() {
            public final void caretUpdate(CaretEvent caretEvent) {
                int dot = caretEvent.getDot();
                int mark = caretEvent.getMark();
                // Takes whichever selection end lies in the search direction. Forward with mark 3
                // and dot 8 gives 8, and with mark 8 and dot 3 gives 8. Backward gives the smaller
                // end, 3, in both cases.
                if (TextViewerPanel.this.findDialog.searchForward) {
                    if (mark <= dot) {
                        TextViewerPanel.this.searchOffset = dot;
                        return;
                    }
                } else if (mark > dot) {
                    TextViewerPanel.this.searchOffset = dot;
                    return;
                }
                TextViewerPanel.this.searchOffset = mark;
            }
        });
        // 20 and 30 are ScrollPaneConstants' AS_NEEDED values for the vertical and horizontal
        // bars.
        scrollPane.setVerticalScrollBarPolicy(20);
        scrollPane.setHorizontalScrollBarPolicy(30);

        contentPanel.add(scrollPane, "Center");

        return contentPanel;
    }

    public final void reset() {
        this.textArea.requestFocus();
    }

    /**
     * Returns false for a null entry or a read error. On success it shows the whole text with the
     * caret at the top and returns true.
     */
    public final boolean storeBookmarks(FileEntry3 entry, List path, String charset) {
        if (entry != null) {
            this.statusBar.setLabelText(2, AppUtils.formatByteSize(entry.getSize()));
            this.searchOffset = 0;
            this.frame.setTitle(entry.getPath());
            InputStreamReader reader = null;
            StringBuffer sb = new StringBuffer((int) entry.getSize());
            try {
                reader = new InputStreamReader(entry.openInput(), charset);
                int count = 0;
                int offset = 0;
                char[] chars = new char[33536];
                // read returns -1 at end of input; each chunk of up to 33536 chars is appended as
                // it arrives.
                while ((count = reader.read(chars)) >= 0) {
                    sb.append(chars, 0, count);
                }
                reader.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                log.error(e);
                return false;
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException localIOException3) {
                }
            }
            // Every load turns wrapping off whatever the menu item shows; word-boundary wrapping
            // applies once Wrap Text turns it back on.
            this.textArea.setWrapStyleWord(true);
            this.textArea.setLineWrap(false);
            this.textArea.setText(sb.toString());
            // Moving the caret to 0 fires the listeners, so searchOffset and the status bar
            // restart from the top.
            this.textArea.setCaretPosition(0);
            return true;
        } else {
            return false;
        }
    }

    public final JToolBar getToolBar() {
        return null;
    }

    public final JPanel getPanel() {
        return this.statusBar;
    }

    public final void refresh() {
        // The dialog is disposed, but the reference is kept for later searches.
        if (this.findDialog != null) {
            this.findDialog.dispose();
        }
    }

    public final void search(String text, boolean caseSensitive, boolean searchForward) {
        int index = 0;
        Document document = this.textArea.getDocument();
        if (searchForward) {
            // A forward search already at or past the last character asks to restart from the top;
            // any answer but yes ends the search.
            if (this.searchOffset >= document.getLength() - 1) {
                int sure;
                if ((sure = JOptionPane.showConfirmDialog(this.frame, "Search has reached bottom, "
                        + "do you want to search from top again?", "Search hits boundary", JOptionPane.YES_NO_OPTION)) != 0) {
                    return;
                }
                this.searchOffset = 0;
            }
            try {
                // Searches the whole text starting at searchOffset. After a forward hit the caret
                // listener puts searchOffset at the match's end, so the same match is not found
                // again.
                index = indexOf2(document.getText(0, document.getLength()), text, this.searchOffset, caseSensitive);
            } catch (BadLocationException e) {
                log.error(e);
            }
        } else {
            if (this.searchOffset <= 0) {
                int sure;
                if ((sure = JOptionPane.showConfirmDialog(this.frame, "Search has reached top, "
                        + "do you want to search from bottom again?", "Search hits boundary", JOptionPane.YES_NO_OPTION)) != 0) {
                    return;
                }
                this.searchOffset = (document.getLength() - 1);
            }
            try {
                // Looks only at the text before searchOffset, so a hit must end at or before it;
                // with "abca" and offset 4, "abc" is found at 0. After a backward hit,
                // searchOffset moves to the match's start.
                index = lastIndexOf2(document.getText(0, this.searchOffset), text, caseSensitive);
            } catch (BadLocationException e) {
                log.error(e);
            }
        }
        if (index >= 0) {
            this.textArea.setSelectionStart(index);
            this.textArea.setSelectionEnd(index + text.length());
        } else {
            // A forward miss from offset 0 covered the whole text and reports not found. Otherwise
            // it offers a restart from 0, and that second call either finds a match or reports not
            // found, so it recurses at most once.
            if (searchForward) {
                if (this.searchOffset <= 0) {
                    JOptionPane.showMessageDialog(this.frame, "not found!");
                } else {
                    int sure;
                    if ((sure = JOptionPane.showConfirmDialog(this.frame, "Search has reached bottom, "
                            + "do you want to search from top again?", "Search hits boundary", JOptionPane.YES_NO_OPTION)) != 0) {
                        return;
                    }
                    this.searchOffset = 0;
                    search(text, caseSensitive, searchForward);
                }
            } else if (this.searchOffset < document.getLength() - 1) {
                int sure;
                if ((sure = JOptionPane.showConfirmDialog(this.frame, "Search has reached top, "
                        + "do you want to search from bottom again?", "Search hits boundary", JOptionPane.YES_NO_OPTION)) != 0) {
                    return;
                }
                this.searchOffset = (document.getLength() - 1);
                search(text, caseSensitive, searchForward);
            } else {
                JOptionPane.showMessageDialog(this.frame, "not found!");
            }
        }
    }

    /**
     * Returns -1 when either string is null or startIndex is not below the length; without case
     * sensitivity both strings are lowercased before the search.
     */
    public static int indexOf2(String stringToSearch, String stringToFind, int startIndex, boolean caseSensitive) {
        int index = -1;
        if ((stringToSearch != null) && (stringToFind != null) && (startIndex < stringToSearch.length())) {
            if (caseSensitive) {
                index = stringToSearch.indexOf(stringToFind, startIndex);
            } else {
                index = stringToSearch.toLowerCase().indexOf(stringToFind.toLowerCase(), startIndex);
            }
        }
        return index;
    }

    /**
     * Returns -1 when either string is null; otherwise gives the last occurrence, lowercasing both
     * strings when case does not matter.
     */
    public static int lastIndexOf2(String stringToSearch, String stringToFind, boolean caseSensitive) {
        int index = -1;
        if ((stringToSearch != null) && (stringToFind != null)) {
            if (caseSensitive) {
                index = stringToSearch.lastIndexOf(stringToFind);
            } else {
                index = stringToSearch.toLowerCase().lastIndexOf(stringToFind.toLowerCase());
            }
        }
        return index;
    }

    /**
     * The search runs only if the dialog's confirmed flag is set once setVisible returns.
     */
    public final void showFindDialog() {
        AppUtils.centerDialogOn(this.frame, this.findDialog);
        this.findDialog.setVisible(true);
        if (this.findDialog.confirmed) {
            search(this.findDialog.searchText, this.findDialog.caseSensitive, this.findDialog.searchForward);
        }
    }

    public final void toggleWrap() {
        this.textArea.setLineWrap(this.wrapMenuItem.isSelected());
    }

    /**
     * Reverse first steps over the current match. After a forward hit at 10 of length 3,
     * searchOffset is 13, so subtracting 3 gives 10, and a backward search in [0, 10) skips that
     * match. After a backward hit, adding the length moves from its start to its end.
     */
    public final void findNext(boolean reverse) {
        if (!reverse) {
            search(this.findDialog.searchText, this.findDialog.caseSensitive, this.findDialog.searchForward);
        } else {
            if (this.findDialog.searchForward) {
                this.searchOffset -= this.findDialog.searchText.length();
                if (this.searchOffset < 0) {
                    this.searchOffset = 0;
                }
            } else {
                this.searchOffset += this.findDialog.searchText.length();
                // Clamped so a later document read cannot run past the end of the text.
                if (this.searchOffset > this.textArea.getDocument().getLength()) {
                    this.searchOffset = this.textArea.getDocument().getLength();
                }
            }
            search(this.findDialog.searchText, this.findDialog.caseSensitive, !this.findDialog.searchForward);
        }
    }

    /**
     * Returns a new, unconfigured panel that shares no state with this one.
     */
    public final ExtensionView copy() {
        return new TextViewerPanel();
    }
}
