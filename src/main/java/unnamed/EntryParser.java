package unnamed;

import java.text.ParseException;

/**
 * Turns one listing line into a FileEntry2; which line layout is expected depends on state, and
 * state starts at -1, which matches no branch.
 */
public final class EntryParser
  extends AbstractCalendarParser
{

  /**
   * Listing format selector.
   */
  private int state = -1;
  private FileEntryParser resolver;

  /**
   * Creates new EntryParser object.
   */
  public EntryParser()
  {
    super("");
    super.handle((Options)null);
  } // EntryParser

  /**
   * Parses entry.
   * @param line text entry line
   * @return text entry
   */
  public final FileEntry2 parse(String line)
  {
    boolean ok = false;
    FileEntry2 entry = new FileEntry2();

    // A header line names the layout of the lines that follow; it holds no entry itself.
    if (selectLayout(line))
    {
      return null;
    } // if

    // Each state selects one layout; any other value leaves ok false, so parse returns null.
    if (this.state == 0)
    {
      ok = parseStatusLine(entry, line);
    } // if
    else if (this.state == 1)
    {
      // Dated lines are tried first; a line that fails falls back to taking just the first
      // space-separated word as the name.
      if (!(ok = parseDatedLine(entry, line)))
      {
        ok = parseSimpleLine(entry, line);
      } // if
    } // else if
    else if (this.state == 2)
    {
      ok = parseFromResolver(entry, line);
    } // else if
    else if (this.state == 3)
    {
      ok = parseOutputThird(entry, line);
    } // else if
    else if (this.state == 4)
    {
      ok = parseOutputFourth(entry, line);
    } // else if

    // A failed parse returns null rather than a partly filled entry, though rawLine may already be
    // set on the discarded object.
    if (!ok)
    {
      entry = null;
    } // if

    return entry;
  } // parse

  /**
   * Parses a line with a PS/PO type field.
   * @param entry file entry item
   * @param line text line
   * @return true if OK, false otherwise
   */
  private boolean parseStatusLine(FileEntry2 entry, String line)
  {
    if (matchesInput(line))
    {
      entry.rawLine = line;
      String name = group(2);
      String fileType = group(1);

      entry.name = name;
      // Only PS becomes type 0 and PO or PO-E become type 1; any other type field rejects the
      // line.
      if (("PS").equals(fileType))
      {
        entry.type = 0;
      } // if
      else if (("PO").equals(fileType) || ("PO-E").equals(fileType))
      {
        entry.type = 1;
      } // if
      else {
        return false;
      }

      return true;
    } // if

    return false;
  } // parseStatusLine

  private boolean parseDatedLine(FileEntry2 entry, String line)
  {
    if (matchesInput(line))
    {
      entry.rawLine = line;
      final String name = group(1);
      // Date and time are separate fields, joined with one space to fit the default pattern
      // "yyyy/MM/dd HH:mm", e.g. "2001/02/03" + "04:05".
      String datetime = group(2) + " " + group(3);

      entry.name = name;
      entry.type = 0;
      try
      {
        entry.modified = parseCalendar(datetime);
      }
      catch (ParseException ex)
      {
        ex.printStackTrace();

        return false;
      }

      return true;
    } // if

    return false;
  } // parseDatedLine

  private static boolean parseSimpleLine(FileEntry2 entry, String line)
  {
    if (line != null && line.length() > 0)
    {
      entry.rawLine = line;
      // Splitting on single spaces means a leading space yields an empty name.
      String[] fields = line.split(" ");
      String name = fields[0];

      entry.name = name;
      entry.type = 0;

      return true;
    } // if

    return false;
  } // parseSimpleLine

  private boolean parseFromResolver(FileEntry2 entry, String line)
  {
    FileEntry2 resolved = this.resolver.parse(line);

    if (resolved == null)
    {
      return false;
    } // if

    entry.rawLine = resolved.rawLine;
    entry.type = resolved.type;
    entry.linkCount = resolved.linkCount;
    entry.size = resolved.size;
    entry.name = resolved.name;
    entry.owner = resolved.owner;
    entry.group = resolved.group;
    entry.permissionBits = resolved.permissionBits;
    entry.linkTarget = resolved.linkTarget;
    entry.modified = resolved.modified;
    return true;
  } // parseFromResolver

  /**
   * Picks the state and the line pattern from a listing's header: "Volume ... Dsname" (data
   * sets), "Name ... Id" (members), "total" (Unix layout), "JOBNAME JOBID" (jobs); a job line
   * "... Spool Files" has no header and is itself an entry.
   * @param line text line
   * @return true if the line is a header
   */
  private boolean selectLayout(String line)
  {
    String l = line.trim();
    if (l.startsWith("Volume") && l.indexOf("Dsname") > 0)
    {
      this.state = 0;
      compile(".*\\s(\\S+)\\s+(\\S+)\\s*");
      return true;
    } // if
    if (l.startsWith("Name") && l.indexOf("Id") > 0)
    {
      this.state = 1;
      compile("(\\S+)\\s+\\S+\\s+\\S+\\s+(\\S+)\\s+(\\S+)\\s+.*");
      return true;
    } // if
    if (l.startsWith("total"))
    {
      this.state = 2;
      this.resolver = new UnixParser();
      return true;
    } // if
    if (l.startsWith("JOBNAME") && l.indexOf("JOBID") > 0)
    {
      this.state = 4;
      compile("(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+).*");
      return true;
    } // if
    if (this.state != 3 && l.indexOf("Spool Files") > 0)
    {
      this.state = 3;
      compile("(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+.*");
    } // if
    return false;
  } // selectLayout

  private boolean parseOutputThird(FileEntry2 entry, String line)
  {
    // Accepts only lines whose third field is OUTPUT, case ignored; parseOutputFourth checks the
    // fourth field instead.
    if (matchesInput(line) && group(3).equalsIgnoreCase("OUTPUT"))
    {
      entry.rawLine = line;
      entry.name = group(2);
      entry.type = 0;

      return true;
    } // if

    return false;
  } // parseOutputThird

  private boolean parseOutputFourth(FileEntry2 entry, String line)
  {
    if (matchesInput(line) && group(4).equalsIgnoreCase("OUTPUT"))
    {
      entry.rawLine = line;
      entry.name = group(2);
      entry.type = 0;

      return true;
    } // if

    return false;
  } // parseOutputFourth

  @Override
  public final Options getDefaultOptions()
  {
    return new Options("MVS", "yyyy/MM/dd HH:mm", null, null, null, null);
  } // getDefaultOptions

} // End of class EntryParser
