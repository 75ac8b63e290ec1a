/*
 * Wraps one object for drag-and-drop or clipboard transfer under the single bookmark flavor. The
 * object is handed back only when that flavor is requested, and null is returned for any other
 * flavor.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public final class ObjectTransferable implements Transferable
{
   public ObjectTransferable(Object data) { this.data = data; }
   
   public Object data;

   public final DataFlavor [] getTransferDataFlavors()
   {
      return new DataFlavor [] { ObjectFlavors.bookmarkFlavor };
   }

   public final boolean isDataFlavorSupported(DataFlavor flavor)
   {
      return flavor.equals(ObjectFlavors.bookmarkFlavor);
   }

   public final Object getTransferData(DataFlavor flavor)
   {
      // ja tips ir korekts un tiek atbalstīts
      if (isDataFlavorSupported(flavor))
         return data;
      else
         return null;
   }
}
