package unnamed;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public final class ChainComboModel
  extends AbstractListModel
  implements ComboBoxModel
{
  public Vector items    = new Vector();
  public int[]  depths   = null;
  public FileEntry selected = null;
  public RemoteTab owner    = null;

  public ChainComboModel(RemoteTab tab)
  {
    owner = tab;

    FileEntry current = (FileEntry)owner.currentDirectory;
    if (current != null) { loadChain (current); }
  }

  public FileEntry[] singleItem = new FileEntry[1];
  public final void loadChain(FileEntry entry)
  {
    // if we haven't got an initial entry return
    if (entry == null) { return; }

    // clear current items
    items.clear();

    // put the root in the combo box item list
    singleItem[0] = (FileEntry)entry.root();
    items.addAll(Arrays.asList(singleItem));

    // cache the initial entry
    FileEntry current = entry;

    try
    {
      // store selection
      FileEntry select = current;

      // make a list of all the files from this one to the root
      FileEntry parentFile = current;
      Vector chain = new Vector(10);
      // The do-while adds the entry itself even when it has no parent, so the chain is never
      // empty.
      do { chain.addElement(parentFile); }
      while((parentFile = (FileEntry)parentFile.getParentFile()) != null);

      // go from this entry upwards
      int chainSize = chain.size();
      for (int i = 0; i < chainSize; i++)
      {
        // The chain runs from the entry up to the root. The loop stops at the nearest ancestor
        // already in the list, and the root is always there, so a chain that ends at that root
        // always stops.
        current = (FileEntry)chain.get(i);
        // if we already have the entry insert all the entries below it
        // right after it and we're done
        if (items.contains(current))
        {
          int currentIndex = items.indexOf(current);
          for (int i2 = i - 1; i2 >= 0; i2--)
          {
            // Inserting at currentIndex + (i - i2) places the chain entries below the found
            // ancestor in top-down order. For example, with the match at index 0 and i = 2,
            // chain[1] goes to index 1 and chain[0] goes to index 2.
            items.insertElementAt (chain.get(i2), currentIndex + (i - i2));
          }
          break;
        }
      }

      // calculate the depth of the items
      computeDepths();

      // set the selected item
      setSelectedItem(select);
    }
    catch(Exception e)
    {
      // if we failed just calculate the depths of the items we have
      computeDepths ();
    }
  }

  private void computeDepths()
  {
    // create the int array
    depths = new int [items.size()];

    // assign the depth values
    for (int i = 0; i < depths.length; i++)
    {
      FileEntry current = (FileEntry)items.get(i);
      FileEntry parent  = (FileEntry)current.getParentFile();
      depths[i]         = 0;

      // don't do anything for root
      if (parent == null) { continue; }

      // otherwise find the parent and get its depth
      for(int j = i - 1; j >= 0; j--)
      {
        // Only earlier rows are searched, so a parent must be listed above its child. A child
        // whose parent is not above it keeps depth 0.
        if(parent.equals((FileEntry)items.get(j)))
        {
          depths[i] = depths[j] + 1;
          break;
        }
      }
    }
  }

  public final int getDepth(int row)
  {
    // A row that is out of range, or asked for before depths exist, reports depth 0.
    return depths == null
      || row < 0
      || row >= depths.length
      ? 0 : depths[row];
  }

  public final void setSelectedItem(Object item)
  {
    // Values that are not FileEntry, including null, are ignored and the current selection stays.
    if (!(item instanceof FileEntry)) { return; }
    selected = (FileEntry)item;
    owner.changeDirectory(selected);
    // The index range -1, -1 signals that the selection changed rather than any row.
    fireContentsChanged(this, -1, -1);
  }

  public final Object getSelectedItem()
  {
    return selected;
  }

  public final int getSize()
  {
    return items.size();
  }

  public final Object getElementAt(int index)
  {
    return items.elementAt(index);
  }
}
