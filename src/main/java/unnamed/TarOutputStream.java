/*
 * Writes archive entries into an underlying stream one at a time, while callers may hold several
 * entry outputs open at once. When an entry has an original FileItem and no direct entry is open,
 * its bytes go straight into the archive, and the writing flag is set. Otherwise the bytes go to a
 * temporary file, which is queued in pendingFiles when its stream closes. Closing a direct entry,
 * or closing a temp stream while none is open, drains the queue by copying each file in as its own
 * entry.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TarOutputStream
   extends FilterArchiveOutputStream
   implements EntryStore
{

   /**
    * Keyed by entry name, so a later entry with the same name replaces the earlier one in getEntry
    * and getEntries.
    */
   private final Map entriesByName = new HashMap();
   /**
    * True only between a direct entry's header and the close of its stream; queued files must wait
    * while it is set, because the archive holds one open entry at a time.
    */
   public boolean writing;
   /**
    * Maps each closed but unwritten FileItem to the temp file holding its bytes; HashMap iteration
    * means queued entries reach the archive in no set order.
    */
   private final Map pendingFiles = new HashMap();
   private EntryAttributes entryFactory;
   
   public TarOutputStream(OutputStream out)
   {
      super(out);
   }
   
   public final Enumeration getEntries()
   {
      return Collections.enumeration(entriesByName.values());
   }
   
   public final ArchiveEntry getEntry(String name)
   {
      return (FileItem) entriesByName.get(name);
   }
   
   public final OutputStream openOutput(ArchiveEntry entry,
                                        ArchiveEntry originalEntry) throws IOException
   {
      FileItem newfi = (FileItem) entry;
      FileItem origfi;
      if (originalEntry instanceof FileItem)
         origfi = (FileItem) originalEntry;
      else origfi = null;
      // Copies the original's size into the new entry before its header may be written directly.
      if (origfi != null)
         newfi.size = origfi.size;
      synchronized (this) {
         return createEntryStream(newfi, origfi);
      }
   }
   
   // izveido ieraksta datu izvadi
   public final OutputStream createEntryStream(final FileItem fileItem,
                                               ArchiveEntry originalEntry) throws IOException
   {
      // ja oriģinālais ieraksts ir FileItem un mēs pašlaik nerakstām citu
      // ierakstu, tad datus var rakstīt tieši tar arhīvā
      if (originalEntry instanceof FileItem && !writing)
      {
         // mēs mainām rakstīt stāvokli
         {
            assert !writing;
            // sākam rakstīt tar galveni
            putNextEntry((EntryHeader) fileItem);
            // From here until this stream closes, temp streams that close only queue their files.
            writing = true;
            entriesByName.put(fileItem.getName(), fileItem);
         }

         // Wraps the archive stream itself, so bytes land in the open entry; every write is
         // forwarded as is, instead of FilterOutputStream's default byte-by-byte array writes.
         return new FilterOutputStream(this)
         {
            public final void write(int i) throws IOException
            {
               out.write(i);
            }
            public final void write(byte[] data) throws IOException
            {
               out.write(data);
            }
            public final void write(byte[] data, int off, int len) throws IOException
            {
               out.write(data, off, len);
            }
            public final void close() throws IOException
            {
               assert out == TarOutputStream.this;
               synchronized (TarOutputStream.this)
               {
                  // Cleared before closeEntry and the flush, because writeEntryFromFile asserts
                  // that no direct entry is open.
                  writing = false;
                  closeEntry();
                  flushPendingFiles();
               }
            }
         };
      }
      else
      {
         // citādi dati vispirms tiek rakstīti pagaidu failā
         File temp = File.createTempFile("tar", null);
         // The entry is registered by name in the initializer below, as soon as the stream exists
         // and before any data is written.
         return new FileOutputStream(temp)
         {
            public final void close() throws IOException
            {
               super.close();
               synchronized (TarOutputStream.this)
               {
                  // Queued only after super.close has flushed the file, so its length is final
                  // when writeEntryFromFile reads it.
                  pendingFiles.put(item, tempFile);
                  // If a direct entry is open, its own close drains the queue later.
                  if (!writing)
                     flushPendingFiles();
               }
            }
            private final FileItem item;
            private final File tempFile;
            {
               item = fileItem;
               tempFile = temp;
               entriesByName.put(fileItem.getName(), fileItem);
            }
         };
      }
   }

   /**
    * Writes each queued file as an entry and then drops it from the queue. A missing file or an
    * invalid entry is chained into one ArchiveException2 and the loop goes on, while any other
    * IOException stops it at once and leaves the rest queued. For example, if the first of three
    * files is missing, the other two are still written and the missing-file error is thrown at the
    * end.
    */
   private synchronized void flushPendingFiles() throws IOException
   {
      ArchiveException2 accumulatingException = null;
      for (Iterator tfiles = pendingFiles.entrySet().iterator(); tfiles.hasNext(); )
      {
         Map.Entry entry = (Map.Entry) tfiles.next();
         FileItem fi = (FileItem) entry.getKey();
         File file = (File) entry.getValue();
         try
         {
            writeEntryFromFile(fi, file);
         }
         catch (final FileNotFoundException e)
         {
            accumulatingException = new ArchiveException2(accumulatingException, e);
         }
         catch (InvalidEntryException e)
         {
            accumulatingException = new ArchiveException2(accumulatingException, e);
         }
         catch (IOException e)
         {
            throw new ArchiveException2(accumulatingException, e);
         }
         tfiles.remove();
      }
      if (accumulatingException != null)
         throw accumulatingException.unwrap();
      assert pendingFiles.isEmpty();
   }
   
   /**
    * Sets the entry size from the file length before writing the header, then copies the file in;
    * closeEntry runs even if copying fails, and the input is always closed.
    */
   private synchronized void writeEntryFromFile(final FileItem fi, final File file) throws IOException
   {
      assert !writing;
      boolean succeeded = false;
      try
      {
         InputStream in = new FileInputStream(file);
         try
         {
            fi.size = file.length();
            putNextEntry((EntryHeader) fi);
            try
            {
               StreamUtils.copyStream(in, this);
            }
            finally
            {
               closeEntry();
            }
         }
         finally
         {
            in.close();
         }
         succeeded = true;
      }
      finally
      {
         // On failure the temp file is removed here before the exception propagates, and on
         // success the block below removes it; if delete fails, the file is marked for deletion at
         // exit.
         if (!succeeded)
         {
            if (!file.delete())
               file.deleteOnExit();
         }
      }
      // izdzēš pagaidu failu
      {
         if (!file.delete())
            file.deleteOnExit();
      }
   }

   /**
    * Writes a header-only entry with no data and records it under its name, replacing any earlier
    * entry of that name in lookups.
    */
   public final synchronized void deleteEntry(ArchiveEntry entry) throws IOException
   {
      putNextEntry((EntryHeader) (FileItem) entry);
      entriesByName.put(entry.getName(), entry);
      closeEntry();
   }

   /**
    * Temp files still queued when the archive closes are deleted rather than written, even if the
    * superclass close throws.
    */
   public void close() throws IOException
   {
      try {
         super.close();
      }
      finally {
         discardPendingFiles();
      }
   }

   private void discardPendingFiles() throws IOException
   {
      for (Iterator tfiles = pendingFiles.entrySet().iterator(); tfiles.hasNext(); )
      {
         Map.Entry entry = (Map.Entry) tfiles.next();
         File file = (File) entry.getValue();
         if (!file.delete())
            file.deleteOnExit();
         tfiles.remove();
      }
      assert pendingFiles.isEmpty();
   }

   public final EntryAttributes getInfo()
   {
      return entryFactory;
   }
   
   public final void setInfo(EntryAttributes factory)
   {
      this.entryFactory = factory;
   }
}
