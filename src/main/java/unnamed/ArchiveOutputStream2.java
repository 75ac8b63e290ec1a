/*
 * Opens an output stream for a File that may name an entry inside an archive, and forwards writes
 * to it. openFile sends archive entries to openEntry, which opens them on the archive's file
 * system under that file system's lock; every other file gets a plain FileOutputStream. openEntry
 * retries on the parent file system when the entry is missing, and falls back to the real path
 * when the parent is missing. It turns archive errors into FileNotFoundException, so both
 * constructors report failures the way FileOutputStream does.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ArchiveOutputStream2
  extends FilterOutputStream
{
  private static OutputStream openFile(File file, boolean append)
    throws FileNotFoundException
  {
    if ((file instanceof ArchiveFile))
    {
      ArchiveFile archiveFile = (ArchiveFile)file;
      // A locked archive file is refused when it is a directory, or when it exists but is not a
      // regular file.
      if ((archiveFile.isLocked()) && ((archiveFile.isDirectory()) || ((archiveFile.exists()) && (!archiveFile.isFile())))) {
        throw new FileNotFoundException(file.getPath() + " (cannot overwrite possibly inaccessible archive file)");
      }
      // A null entry name means the File is not inside an archive, so control falls through to a
      // plain FileOutputStream.
      String entryName = archiveFile.entryName;
      if (entryName != null) {
        return openEntry(archiveFile.archive.fileSystem, entryName, archiveFile, append);
      }
    }
    return new FileOutputStream(file, append);
  }
  
  private static OutputStream openEntry(ArchiveFileSystem fileSystem, String entryName, ArchiveFile archiveFile, boolean append)
    throws FileNotFoundException
  {
    try
    {
      OutputStream output;
      // Holding the file system's lock keeps the existence check, the read of old content and the
      // opening of the new output together, so other threads cannot change the entry between these
      // steps.
      synchronized (fileSystem)
      {
        // 追加模式下先复制已有条目的内容
        InputStream input = (append && fileSystem.exists(entryName)) ? fileSystem.openInput(entryName) : null;
        try
        {
          // In append mode the old bytes are copied into the new output before it is returned, so
          // the caller's writes land after them. The finally block closes the input even if
          // copying fails.
          output = fileSystem.openOutput(entryName);
          if (input != null) {
            ArchiveFile.copyStream(input, output);
          }
        }
        finally
        {
          if (input != null) {
            input.close();
          }
        }
      }
      return output;
    }
    catch (ArchiveFile.EntryMissingException ex)
    {
      // Retries one level up, with the entry name resolved for the parent file system. The
      // recursion continues while each level throws EntryMissingException.
      return openEntry(fileSystem.parentFileSystem, fileSystem.resolve(entryName), archiveFile, append);
    }
    catch (ArchiveFile.ParentMissingException ex)
    {
      File backingFile = archiveFile.backingFile;
      File parentFile = backingFile.getParentFile();
      // When the backing file's parent directory exists, the path is opened as an ordinary file
      // instead of an archive entry.
      if (parentFile.isDirectory()) {
        return new FileOutputStream(archiveFile, append);
      }
      throw ex;
    }
    catch (ArchiveAccessException ex)
    {
      assert false;
      throw new WrappedFileNotFoundException(ex);
    }
    catch (ArchiveStateException ex)
    {
      throw new WrappedFileNotFoundException(ex);
    }
    catch (ArchiveEntryException ex)
    {
      throw new WrappedFileNotFoundException(ex);
    }
    catch (FileNotFoundException ex)
    {
      throw ex;
    }
    catch (IOException ex)
    {
      // The original exception is kept as the cause, so the declared FileNotFoundException still
      // carries the real failure.
      throw ((FileNotFoundException)new FileNotFoundException(archiveFile.getPath()).initCause(ex));
    }
  }
  
  public ArchiveOutputStream2(File file)
    throws FileNotFoundException
  {
    super(openFile(file, false));
  }
  
  public ArchiveOutputStream2(File file, boolean append)
    throws FileNotFoundException
  {
    super(openFile(file, append));
  }
  
  /**
   * Passes the whole slice to the wrapped stream in one call, where FilterOutputStream's inherited
   * version would write it byte by byte.
   */
  public void write(byte[] buffer, int offset, int length)
    throws IOException
  {
    this.out.write(buffer, offset, length);
  }
}
