/*
 * Handles key releases without Ctrl, Alt or Meta on the file table: slash moves focus to the
 * search field, and a letter or digit selects the next row whose name starts with it.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class TypeAheadKeyListener extends KeyAdapter
{
	private final BrowserTab browserTab;
	
	public TypeAheadKeyListener(BrowserTab browserTab)
	{
		this.browserTab = browserTab;
	}
	
	public final void keyReleased(KeyEvent e)
	{
		if (!e.isControlDown() && !e.isAltDown() && !e.isMetaDown())
		{
			int code = e.getKeyCode();
			
			if (code==KeyEvent.VK_SLASH)
			{
				browserTab.searchField.requestFocus();
				return;
			}
			
			// jump to the next row whose name starts with the typed letter or digit
			if ((code>=KeyEvent.VK_A && code<=KeyEvent.VK_Z) || (code>=KeyEvent.VK_0 && code<=KeyEvent.VK_9))
			{
				// The scan starts after typeAheadRow and does not wrap, so once no later row
				// matches, further presses of that key select nothing.
				for (int i=browserTab.typeAheadRow+1; i<browserTab.fileTable.getRowCount(); i++)
				{
					FileEntry3 file = (FileEntry3)browserTab.fileTable.getValueAt(i, 0);
					if (file==null)
						continue;
					
					String name = file.getName();
					if (name==null || name.length()==0)
						continue;
					
					String first = name.substring(0, 1).toUpperCase();
					// VK_A..VK_Z and VK_0..VK_9 equal the codes of 'A'..'Z' and '0'..'9', so the
					// cast yields the uppercase character compared with the name's uppercased
					// first letter.
					String typed = String.valueOf((char)code);
					if (browserTab.nameComparator.compare(typed, first)==0)
					{
						AppUtils.selectRow(browserTab.fileTable, i);
						browserTab.typeAheadRow = i;
						return;
					}
				}
			}
		}
	}
}
