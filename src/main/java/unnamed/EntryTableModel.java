package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * specialization of DefaultTableModel that renders TarHeaderEntries
 * and supports filtering by name.  */
public final class EntryTableModel extends DefaultTableModel {

   /** All TarHeaderEntries */
   private List entries = Collections.synchronizedList(new ArrayList());

    /**
     * Shown TarHeaderEntries.
     * List contains the entries whose origin starts with the filtered bucket name.
     */
   private List visibleEntries = Collections.synchronizedList(new ArrayList());

   /**
    * How to filter entries by type:
    * 0 shows all, 1 only directories, 2 only files.
    */
   public int directoryFilter = 0;

   /**
    * How to filter entries by visibility:
    * 0 shows all, 1 only hidden entries, 2 only shown entries.
    */
   public int visibilityFilter = 0;

   /**
    * Prefix that the paths of non-root entries must start with.
    */
   public String nameFilter = null;



   /**
    * Counts only filtered rows, so every row index in this model refers to visibleEntries, not
    * entries.
    */
   public final int getRowCount() {
      return visibleEntries == null ? 0 : visibleEntries.size();
   }

   /**
    * Rebuilds the visible entries from the filters
    * and calls fireTableDataChanged().
    */
   public final void applyFilters() {

      // reset
      visibleEntries.clear();

      // update visibleEntries
      for (int i=0; i < entries.size(); i++) {
         CloudFrontDistribution entry =
            (CloudFrontDistribution) entries.get(i);

         // Status (directoryFilter: 1 enabled, 2 disabled) and delivery method (visibilityFilter:
         // 1 streaming, 2 download).
         if ((directoryFilter == 1 && !entry.enabled)
         || (directoryFilter == 2 && entry.enabled)
         || (visibilityFilter == 2 && entry.isStreaming())
         || (visibilityFilter == 1 && !entry.isStreaming()))
            continue;

         // When set, the bucket filter applies to every distribution: its origin must start with it.
         String path = entry.origin;
         if (nameFilter == null || (path != null && path.startsWith(nameFilter)))
            visibleEntries.add(entry);
      }

      // Sends one table-changed event per rebuild. Every mutator below rebuilds from all entries.
      fireTableDataChanged();
   }

   public final void addEntry(CloudFrontDistribution newEntry) {
      entries.add(newEntry);
      applyFilters();
   }

   public final void addEntries(List newEntries) {
      // An empty list causes no rebuild and no event.
      if (newEntries.size() > 0) {
         entries.addAll(newEntries);
         applyFilters();
      }
   }

   public final void replaceEntry(CloudFrontDistribution oldEntry, CloudFrontDistribution newEntry) {
      // indexOf uses equals, so only the first equal entry is replaced. An absent oldEntry changes
      // nothing.
      int index = entries.indexOf(oldEntry);
      if (index >= 0) {
         entries.set(index, newEntry);
         applyFilters();
      }
   }

   public final void removeEntry(CloudFrontDistribution oldEntry) {
      // Only the first equal entry is removed, and the rebuild runs only if something was removed.
      if (entries.remove(oldEntry))
         applyFilters();
   }

   public final void clearEntries() {
      entries.clear();
      applyFilters();
   }

   // ===========================================================
   // implementation of TableModel interface
   // ===========================================================

   public final int getColumnCount() {
      // Column names come from DistributionListDialog.columnNames. getColumnName throws for an
      // index outside that array.
      return DistributionListDialog.columnNames.length;
   }

   public final String getColumnName(int columnIndex) {
      return DistributionListDialog.columnNames[columnIndex];
   }

   /**
    * Every column holds the entry itself.
    */
   public final Class getColumnClass(int columnIndex) {
      return CloudFrontDistribution.class;
   }

   public final Object getValueAt(int row, int column) {
      // An out-of-range row returns null instead of throwing.
      if (row < 0 || row >= visibleEntries.size())
         return null;

      return (CloudFrontDistribution) visibleEntries.get(row);
   }

   public final boolean isCellEditable(int row, int column) {
      return false;
   }

}
