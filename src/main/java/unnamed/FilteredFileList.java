package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * keeps a record of the child file names of a folder
 */
public class FilteredFileList {


  /**
   * A set of filenames (as Strings) for a parent folder.
   */
  public final Set entries;

  /*
   * A reusable temporary collection of files, thread-local so that
   * FilteredFileList instances need not be single-threaded.
   */
  private static final ThreadLocal listPool = new ThreadLocal() {

    // Each thread gets its own list, created on first use with room for 64 entries before it
    // grows.
    public Object initialValue() {
      return new ArrayList(64);
    }

  };

  /**
   * Instantiate the entries record.
   * 
   * @param archive the archive whose directory is to be remembered
   */
  public FilteredFileList(ArchiveEntry archive) {
    // When the archive does not use a hash set, entries stays null and every list or toArray call
    // on this record throws NullPointerException.
    this.entries = archive.isDirectory() ? new HashSet() : null;
  }

  /**
   * Return a string array representing the stored record of directory filenames.
   * 
   * @return an array of Strings containing all of the filenames in this record
   */
  public final String[] toArray() {
    String[] filenamesArray = new String[entries.size()];
    entries.toArray(filenamesArray);
    return filenamesArray;
  }

  /**
   * Return all string representations of all files in this list which are accepted by both the specified filter and the stored record (intersection).
   * @param filter filter a filter to use on the files in this list
   * @param parents directory of these files
   * @return an array of all files in the stored record which are accepted by both the specified filter and the stored record
   */
  public final String[] listNames(FilenameFilter filter, ArchiveFile parents) {
    // The pooled list must be empty on entry and is cleared in the finally block, so an exception
    // from the filter cannot leave stale names for the next call on this thread.
    final List allChildren = (List) listPool.get(); // collects the accepted child names
    assert allChildren.isEmpty();
    try {
      for (final Iterator iterator = entries.iterator(); iterator.hasNext();) {
        final String child = (String) iterator.next();
        // Unlike the two File-returning methods, a null filter is not tolerated here and throws
        // NullPointerException.
        if (!filter.accept(parents, child)) continue;  // rejected by the filter
        allChildren.add(child);
      }

      /*
       * Take the list of all filenames and convert to a String array.
       */
      String[] allNames = new String[allChildren.size()];
      allChildren.toArray(allNames);
      return allNames;
    }
    finally {
      // Clearing keeps the per-thread list reusable; the returned array is separate, so it is
      // unaffected.
      allChildren.clear();
    }
  }

  /**
   * Return all files in this list which are accepted by both the specified filter and the stored record (intersection) The resolve method as a factory
   * produces the resulting File objects.
   * @param filter a filter to use on the files in this list
   * @param parent directory of these files
   * @param filerresolve resolver for files/folders
   * @return an array of all files in the stored record which are accepted by both the specified filter and the stored record
   */
  public final File[] listFilesWithFactory(FilenameFilter filter, ArchiveFile parent, FileResolver filerresolve) {
    final List allChildren = (List) listPool.get(); // collects the accepted child files
    assert allChildren.isEmpty();
    try {
      for (final Iterator iterator = entries.iterator(); iterator.hasNext();) {
        final String child = (String) iterator.next();
        // A null filter accepts every name, and the resolver runs only for names the filter
        // passes.
        if (filter != null && !filter.accept(parent, child)) continue; // this filename is rejected by the filter
        allChildren.add(filerresolve.resolve(parent, child));
      }
      // Put all into an Array.
      File[] filearray = new File[allChildren.size()];
      allChildren.toArray(filearray);
      return filearray;
    }
    finally {
      allChildren.clear(); // Clear the pool for return
    }
  }

  /**
   * Return all files in this list which are accepted by both the specified filter and the stored record (intersection).
   * @param filter a filter to use on the files in this list
   * @param parent directory of these files
   * @param filerresolve resolver for files/folders
   * @return an array of all files in the stored record which are accepted by both the specified filter and the stored record
   */
  public final File[] listFilesByFileFilter(FileFilter filter, ArchiveFile parent, FileResolver filerresolve) {
    final List allChildren = (List) listPool.get(); // collects the accepted child files
    assert allChildren.isEmpty();
    try{
      for (final Iterator iterator = entries.iterator(); iterator.hasNext();) {
        final String child = (String) iterator.next();

        // Here every name is resolved before filtering, because a FileFilter judges a File rather
        // than a name.
        ArchiveFile newFile = filerresolve.resolve(parent, child);
        if (filter != null && !filter.accept(newFile)) continue;
        allChildren.add(newFile);
      }

      File[] filearray = new File[allChildren.size()];
      allChildren.toArray(filearray);
      return filearray;
    }finally {
      // Clearing runs even when the resolver or filter throws, keeping the assertion at the top
      // true on the next call.
      allChildren.clear();
    }
  }

}
