/*
 * Each test parses single listing lines with a parser from ParserFactory for a server-type key. A
 * result of null marks a line that is no entry, such as a total or a header. The MVS parser keeps
 * state: its first header line fixes the layout for the lines after it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * Listing lines of each server type through ParserFactory, as UnixListParser builds its parser
 * from the site's server type. FileEntry2 types: 0 file, 1 directory, 2 link.
 */
class ListParserTest {

    /**
     * A new factory and parser on each call keeps lines from sharing parser state.
     */
    private static FileEntry2 parse(String key, String line) {
        return new ParserFactory().createParser(key).parse(line);
    }

    @Test
    void unixLinesGiveTypeSizeNamePermissionsAndLink() {
        FileEntry2 d = parse("UNIX", "drwxr-x---   2 ftp      users        4096 Mar  3 12:30 pub");
        assertEquals(1, d.type);
        assertEquals("pub", d.name);
        assertEquals("ftp", d.owner);
        assertTrue(d.hasPermission(1, 2));
        assertFalse(d.hasPermission(2, 0));
        // A name with a space is kept whole, and a year in the date column sets the year.
        FileEntry2 f = parse("UNIX", "-rw-r--r--   1 joe  staff  1234 Jan 15  2020 notes 2.txt");
        assertEquals(0, f.type);
        assertEquals(1234, f.size);
        assertEquals("notes 2.txt", f.name);
        assertEquals(2020, f.modified.get(Calendar.YEAR));
        FileEntry2 l = parse("UNIX", "lrwxrwxrwx 1 root root 7 Feb  1  2021 bin -> usr/bin");
        assertEquals(2, l.type);
        assertEquals("usr/bin", l.linkTarget);
        // The "total" line of a Unix listing gives no entry.
        assertNull(parse("UNIX", "total 12"));
    }

    @Test
    void windowsKeyReadsNtLinesAndFallsBackToUnix() {
        // The WINDOWS key reads DOS-style lines with a <DIR> column.
        FileEntry2 d = parse("WINDOWS", "03-14-21  10:22AM       <DIR>          My Folder");
        assertEquals(1, d.type);
        assertEquals("My Folder", d.name);
        FileEntry2 f = parse("Windows_NT", "03-14-21  10:22AM                 1024 file.txt");
        assertEquals(0, f.type);
        assertEquals(1024, f.size);
        // A Unix-style line under Windows_NT still parses.
        FileEntry2 u = parse("Windows_NT", "-rw-r--r--   1 joe  staff  99 Jan 15  2020 a.txt");
        assertEquals("a.txt", u.name);
    }

    @Test
    void vmsOs2Os400AndNetwareLines() {
        // The version suffix ;1 is dropped from the name.
        FileEntry2 v = parse("VMS", "1-JUN.LIS;1              9/9           2-JUN-1998 07:32:04  [GROUP,OWNER]    (RWED,RWED,RWED,RE)");
        assertEquals("1-JUN.LIS", v.name);
        assertEquals(0, v.type);
        FileEntry2 o = parse("OS/2", "      0           DIR   02-25-98   19:37  ADDRESS");
        assertEquals(1, o.type);
        assertEquals("ADDRESS", o.name);
        FileEntry2 o2 = parse("OS/2", "  9983   A          12-17-97   16:03  FILE.TXT");
        assertEquals(9983, o2.size);
        FileEntry2 a = parse("OS/400", "PEP              4019 04/03/18 13:46:54 *STMF      build.xml");
        assertEquals(0, a.type);
        assertEquals("build.xml", a.name);
        FileEntry2 n = parse("NETWARE", "d [-RWCEAFMS] Administrator          512 Apr 23 11:31 folder");
        assertEquals(1, n.type);
        assertEquals("folder", n.name);
    }

    @Test
    void mvsListingsTakeTheirLayoutFromTheHeader() {
        // The same parser instance is used so the header line can set its layout.
        FileEntryParser p = new ParserFactory().createParser("MVS");
        assertNull(p.parse("Volume Unit    Referred Ext Used Recfm Lrecl BlkSz Dsorg Dsname"));
        FileEntry2 ps = p.parse("WYOSPT 3420   2003/05/21  1  200  FB      80  8053  PS  USER.DATA.FILE");
        assertEquals("USER.DATA.FILE", ps.name);
        assertEquals(0, ps.type);
        assertEquals(1, p.parse("WYOSPT 3420   2003/05/21  1  200  FB      80  8053  PO  USER.LIB").type);
        // A data set whose Dsorg is neither PS nor PO gives no entry.
        assertNull(p.parse("WYOSPT 3420   2003/05/21  1  200  VB      80  8053  DA  USER.OTHER"));

        // A new parser, because the member header needs its own layout.
        FileEntryParser m = new ParserFactory().createParser("MVS");
        assertNull(m.parse("Name     VV.MM   Created       Changed      Size  Init   Mod   Id"));
        FileEntry2 mem = m.parse("AAJRR01  01.03 2002/09/12 2002/10/11 09:37    11    11     0 KIL001");
        assertEquals("AAJRR01", mem.name);
        assertEquals(2002, mem.modified.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so 9 is October, from the Changed date 2002/10/11.
        assertEquals(9, mem.modified.get(Calendar.MONTH));
        // A line that holds only a member name still gives an entry.
        assertEquals("AAJRR02", m.parse("AAJRR02").name);

        // Without an MVS header, the parser reads Unix lines.
        FileEntryParser u = new ParserFactory().createParser("MVS");
        assertNull(u.parse("total 1"));
        assertEquals("x.txt", u.parse("-rw-r--r--   1 joe  staff  5 Jan 15  2020 x.txt").name);
    }

    @Test
    void unknownServerTypeIsRefused() {
        // An unknown key and a null key are both refused with AppRuntimeException.
        assertThrows(AppRuntimeException.class, () -> new ParserFactory().createParser("NOSUCHOS"));
        assertThrows(AppRuntimeException.class, () -> new ParserFactory().createParser(null));
    }
}
