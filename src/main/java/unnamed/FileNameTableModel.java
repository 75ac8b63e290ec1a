package unnamed;

import javax.swing.JOptionPane;
import javax.swing.event.ListDataListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public class FileNameTableModel extends ListTableModel implements ListDataListener
{
	private static Log log = LogFactory.getLog(FileNameTableModel.class);
	
	public boolean readOnly;
	
	public FileNameTableModel(DirectorySearchHost model)
	{
		super(model.fileModel, model);
		addTableModelListener(model.getTableModelListener());
	}

	/**
	 * Only column 0 (the name) reacts. Edits to other columns are ignored. The typed name is
	 * trimmed, and an unchanged name does nothing.
	 */
	public void setValueAt(Object value, int r, int c) 
	{ 
		//will be a rename event
		if (c == 0)
		{
		    FileEntry3 record = (FileEntry3)getValueAt(r, c);
		    String oldRawName = record.getName();
		    String oldFullName = record.getName();
		    String newRawName = ((String)value).trim();
		    
		    if (!newRawName.equals(oldRawName))
		    {
		    	//apply same suffix as the old name if need be
		    	String newFullName = newRawName;
		    	if (oldFullName.length() > oldRawName.length() &&
		    		oldFullName.charAt(oldRawName.length()) == '.')
		    	{
		    		String suffix = oldFullName.substring(oldRawName.length());
		    		newFullName = newRawName + suffix;
		    	}

		    	FileEntry3 parent = record.getParent();
		    	if (parent == null)
		    	{log.error("Parent is null"); return;}
                                    
		    	//attempt to resolve the new name against parent
		    	FileEntry3 resolvedNewName = null;

		    	// Local parents resolve through LocalFileNode. Every other parent resolves through
		    	// FileEntry3.
		    	if (parent.remote)
		    		resolvedNewName = FileEntry3.resolve(parent, newFullName);
		    	else
		    		resolvedNewName = LocalFileNode.resolve((LocalFileNode)parent, newFullName, false);
		    	
		    	//check to see if resolvedNewName already exists
		    	boolean perform = true;
		    	if (resolvedNewName.exists())
		    	{
		    		// An existing directory always blocks the rename after a warning.
		    		if (resolvedNewName.isDirectory())
		    		{
		    			JOptionPane.showMessageDialog(AppContext.getInstance().mainFrame, StringUtil.tran("Directory already exists")+"!", StringUtil.tran("Target Exists"), JOptionPane.WARNING_MESSAGE);
		    			perform = false;
		    		}
		    		else if(SystemLauncher.isWindowsExplorer() || SystemLauncher.isMacOs())//File exists, check with user
		    		{
		    			//If equal, then keep going
		    			if(resolvedNewName.getName().compareToIgnoreCase(record.getName())!=0)
		    			{
		    				int i = JOptionPane.showConfirmDialog(AppContext.getInstance().mainFrame, StringUtil.tran("Overwrite the existing file")+"?", StringUtil.tran("Confirm"), JOptionPane.YES_NO_CANCEL_OPTION);
		    				if (i==JOptionPane.YES_OPTION)
		    				{
		    					try
								{
		    						// If the delete is cancelled, it is only logged, and the
		    						// rename is still attempted.
		    						resolvedNewName.delete();
								}
		    					catch (UserCanceledException e)
								{
		    						log.error(e);
		    					}
		    				}
		    				else
		    				{
		    				    perform = false;
		    				}
		    			}
		    		}
		    	}
		    	
		    	if(perform)
		    	{
		    		if (((DirectorySearchHost)super.dataSource).fileModel.renameFile(record, resolvedNewName))
		    		{
		    			parent.equals(super.dataSource.getCurrentDirectory());
		    		}
		    	}
		    }
		}
	}
	
	public boolean isCellEditable(int r, int c)
	{
		// Allow renaming of file entries.  Cannot rename fixed items e.g. '..'
		if (c == 0 && r != 0 && !readOnly)	//Name; but allow Name to only be editable when not in readOnly mode
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
