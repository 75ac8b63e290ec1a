/*
 * Supplies one bordered editor component to a JTable and fills it with the icon and name of the
 * row value being edited. Editing is allowed only while the public editable flag is true, and the
 * table gets back whatever the editor component reports as its value. Each recognized entry type
 * gets an icon from the local file view and its own name, followed by refresh and finish; any
 * other value keeps only its string form.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.FocusListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cell Editor for displaying a file entry
 */
public class FileTableCellEditor extends AbstractCellEditor implements TableCellEditor {

  private static Log LOG = LogFactory.getLog(FileTableCellEditor.class);

  public EditorComponent editor = null;
  public boolean editable = false;

  public FileTableCellEditor(JTable table, FocusListener focusListener) {
    super();

    editor = new EditorComponent();
    // The border colour is read from the table's foreground once, when the editor is built.
    editor.setBorder(new LineBorder(table.getForeground(), 1));
    editor.addFocusListener(focusListener);
  }

  /**
   * Resets the editor.
   */
  public final void resetEditor() {
    editor.refresh();
  }

  public boolean isCellEditable(EventObject evt) {
    // The triggering event is ignored, so a click, a key press or a programmatic start all get the
    // same answer.
    return this.editable;
  }

  public void cancelCellEditing() {
    fireEditingCanceled();
  }

  public Object getCellEditorValue() {
    return editor.getValue();
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
    // Set first so that null (shown as empty text) or a value of unknown type still shows
    // something.
    editor.setText(value != null ? value.toString() : "");
    if (value instanceof FileEntry) {
      final FileEntry file = (FileEntry) value;
      // A file that reports isDirectory() gets the folder icon, and any other entry gets an icon chosen
      // by name.
      final Icon icon = file.isDirectory() ? //
              AppContext.getInstance().getLocalFileView().getFolderIcon() // Folder
              : AppContext.getInstance().getLocalFileView().getIcon(file.getName()); // Files
      this.editor.setIcon(icon);

      this.editor.setText(file.getName());

      this.editor.refresh();
      this.editor.finish();
    }
    else if (value instanceof FileEntry3) {
      // A local entry: its name, not its path, is edited.
      final FileEntry3 file = (FileEntry3) value;
      this.editor.setIcon(AppContext.getInstance().getLocalFileView().getIcon(file));
      this.editor.setText(file.getName());

      this.editor.refresh();
      this.editor.finish();
    }
    else {
      if (value instanceof FileItem) {
        final FileItem fileItem = (FileItem) value;
        // A GNU long-name entry gets no icon or name: its toString text stays and a warning is
        // logged.
        if (!fileItem.isGNULongNameEntry()) {
          this.editor.setIcon(AppContext.getInstance().getLocalFileView().getFileIcon(fileItem));
          this.editor.setText(fileItem.getName());

          this.editor.refresh();
          this.editor.finish();
        }
        else LOG.warn("Warning: Unknown File type!");
      }
    }

    return editor;
  }
}
