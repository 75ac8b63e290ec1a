/*
 * Holds one remote directory listing entry and loads its attributes from the session only when
 * first needed. It formats the entry as a fixed-width listing line, and sorts entries by file
 * name.
 */
package unnamed;

import java.io.IOException;

public final class DirectoryEntry implements Comparable {
   public String fileName;
   public String fullPath;
   private FileAttributes attrs;
   public byte[] rawHandle;
   public SftpChannel session;

   public DirectoryEntry(String fullPath, FileAttributes attrs) {
      this.fullPath = fullPath;
      int slashIndex;
      // The name is the part after the last slash, e.g. "/home/a.txt" has its slash at index 5,
      // giving "a.txt"; a path with no slash is used whole.
      if((slashIndex = fullPath.lastIndexOf("/")) > -1) {
         this.fileName = fullPath.substring(slashIndex + 1);
      } else {
         this.fileName = fullPath;
      }

      this.attrs = attrs;
   }

   private static String pad(int count) {
      String s = "";
      // Zero or negative counts give an empty string, so a field longer than its width is printed
      // whole, never cut.
      if(count > 0) {
         for(int i = 0; i < count; ++i) {
            s = s + " ";
         }
      }

      return s;
   }

   public final String formatLine() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(pad(10 - this.getAttrs().formatMode().length()) + this.getAttrs().formatMode());
      buffer.append("   1 ");
      buffer.append(this.getAttrs().getUid().toString() + pad(8 - this.getAttrs().getUid().toString().length()));
      buffer.append(" ");
      buffer.append(this.getAttrs().getGid().toString() + pad(8 - this.getAttrs().getGid().toString().length()));
      buffer.append(" ");
      buffer.append(pad(8 - this.getAttrs().getOwner().toString().length()) + this.getAttrs().getOwner().toString());
      buffer.append(" ");
      buffer.append(pad(12 - this.getAttrs().formatMtime().length()) + this.getAttrs().formatMtime());
      buffer.append(" ");
      buffer.append(this.fileName);
      return buffer.toString();
   }

   public final FileAttributes getAttrs() {
      try {
         // When no attributes were given, session must be set before this first call. A failed
         // fetch caches empty attributes, so later calls do not retry.
         if(this.attrs == null) {
            this.attrs = this.session.fetchAttrs(this);
         }
      } catch (IOException e) {
         this.attrs = new FileAttributes();
      }

      return this.attrs;
   }

   public final void save() throws IOException {
      this.session.writeEntry(this);
   }

   public final boolean isDirectory() {
      return this.getAttrs().isDirectory();
   }

   /**
    * Only the file name is compared, so same-named entries in different directories rank equal.
    */
   public final int compareTo(Object other) {
      return this.fileName.compareTo(((DirectoryEntry)other).fileName);
   }
}
