/*
 * Moves selected file entries between table panels by drag and drop. createTransferable stores the
 * dragged component in exportSource and wraps its selected first-column entries in a
 * LinkTransferable. canImport and importData compare that source with the target table to refuse
 * drops onto the same table or panel, and exportDone clears it again. importData turns the
 * transferable back into an ItemList, takes the source and target BrowserTab from each table's
 * ListTableModel, and passes them to the scheduler. Drags offer only COPY.
 */
package unnamed;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TableTransferHandler extends TransferHandler {
  private static Log log = LogFactory.getLog(TableTransferHandler.class);  
  
	public JComponent exportSource = null;
  public JTable table = null;
  
  public TableTransferHandler(JTable table) {
    this.table = table;
  }

  public boolean importData(JComponent destination, Transferable transferable) {
  
  	if (!canImport(destination, transferable.getTransferDataFlavors())) {
  		return false;
  	}
  	// Returns false when the transferable yields no list.
  	ItemList files = LinkTransferable.fromTransferable(transferable);
    
  	if (files == null)
  		return false;
    
  	FileEntry3[] fileArray = new FileEntry3[files.size()];
  	files.toArray(fileArray);
    boolean refresh = false;

  	BrowserTab from = null;
  	// The source tab stays null when exportSource is null, is not a JTable, or its model is not a
  	// ListTableModel.
  	if (exportSource != null && exportSource instanceof JTable) {
      JTable fromTable = (JTable)exportSource;
      if (exportSource.equals(table)) 
        return false;
      
      TableModel dnd = fromTable.getModel();
  		
      if (dnd instanceof ListTableModel) {
  			from = ((ListTableModel)dnd).dataSource;
      }
  	}
    
  	FileEntry3 toSimple = null;
  	BrowserTab to = null;
    // If the target model has no data source, an error is logged and the transfer still runs with
    // a null destination directory.
    TableModel dnd = table.getModel();
  	if (dnd instanceof ListTableModel) {
  		to = ((ListTableModel)dnd).dataSource;
      if (to == null) {
        log.error("target panel is empty!");
      } else {
        toSimple = to.getCurrentDirectory();
      }
  	}
  	
  	AppContext.getInstance().scheduler.transferFiles(fileArray, from, toSimple, to, 0);
  	MainFrame.updateView();

    GlobalOptions opts = GlobalOptions.getInstance();
    // The scheduler refresh happens only when the global dragPane option is 1.
    if (opts.dragPane == 1) {
      refresh = true;
    }
    if (refresh)
      AppContext.getInstance().scheduler.refresh();
    return true;
  }
  
  /**
   * Invoked after export is done.
   */
  public void exportDone(JComponent c, Transferable data, int action) {
  	exportSource = null;
  }
  
  public boolean canImport(JComponent destination, DataFlavor[] flavors) {
    // Cancel move to the same component
    if (destination.equals(exportSource)) 
    	return false;
    
  	// Accept only the supported data flavors.
    boolean isCompatible = false;
  	for (int i = 0; i < flavors.length; i++) {
  		if (flavors[i].equals(LinkTransferable.localObjectFlavor) || 
          flavors[i].equals(DataFlavor.javaFileListFlavor) ||
          flavors[i].equals(DataFlavor.getTextPlainUnicodeFlavor()) ||
          flavors[i].equals(LinkTransferable.uriListFlavor)) {
        isCompatible = true;
      }
    }
      
  	// For drags that started in a table, the flavor match holds only when the source and target
  	// tabs differ and both current directories are non-null and unequal; in every other case the
  	// result falls to false.
  	if (isCompatible && exportSource != null && exportSource instanceof JTable) {
  		JTable fromTable = (JTable)exportSource;
  		if (fromTable.getModel() instanceof ListTableModel) {
  			BrowserTab from = ((ListTableModel)fromTable.getModel()).dataSource;
  			BrowserTab to = ((ListTableModel)table.getModel()).dataSource;
        if (from == to || to == null)
          return false;
        
        // Allow the drop only when both panels have a current entry and these differ.
        if (from.getCurrentDirectory() != null && to.getCurrentDirectory() != null && !from.getCurrentDirectory().equals(to.getCurrentDirectory())) {
            return isCompatible;
        }
  		}
      isCompatible = false;
    }
  	return isCompatible;
  }
  
  public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
    super.exportToClipboard(comp, clip, action);
  }

  public Transferable createTransferable(JComponent source) {  
  	this.exportSource = source;
    if (source instanceof JTable) {
      JTable table = (JTable) source;
      ItemList exportFiles = new ItemList();
        
      // Build list of selected files.
      if (table.getSelectedRowCount() > 0) {
        int[] selection = table.getSelectedRows();
        for (int i = 0; i < selection.length; i++) {
          // Column 0 of each selected row is expected to hold a FileEntry3, and null cells are
          // skipped, so an empty selection still yields an empty LinkTransferable.
          FileEntry3 file = (FileEntry3) table.getValueAt(selection[i], 0);
          if (file != null)
              exportFiles.add(file);        
        }
      }
      return new LinkTransferable(exportFiles);
    } else {
        return null;
    }
  }
  
  public int getSourceActions(JComponent c) {
    return COPY;
  }
  
	
}
