/*
 * Loads, holds and saves per-extension program associations, several extension lists, two regex
 * pattern lists and a host list, all kept in one properties file under AppPaths.getConfigDir().
 * getInstance creates the single instance lazily: createInstance resolves the file, then
 * loadProperties parses sorted keys into the associations table, the static pattern and host
 * lists, and ExtensionSet.FIRST, THIRD and FOURTH. saveProperties rebuilds a fresh Properties from
 * that same state, using the key prefixes the loader reads. The static lists and pattern caches
 * are shared by every instance, and query methods such as isAscii and matchesSfpPattern read them
 * directly.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileAssociations
{
	private static Log log = LogFactory.getLog(FileAssociations.class);

	/**
	 * Resolved once by getPropertyFile and then reused, so every later load and save goes to the
	 * same file.
	 */
	public static FileEntry3 propertyFile = null;
	/**
	 * Replaced on each createInstance call; getInstance builds it only while it is null.
	 */
	public static FileAssociations instance = null;
	/**
	 * Wrapped as synchronized here and in loadProperties, but setSfpList stores whatever list the
	 * caller passes.
	 */
	private static List sfpPatterns = Collections.synchronizedList(new ArrayList());
	private static List sdpPatterns = Collections.synchronizedList(new ArrayList());
	private static List allowedHosts = Collections.synchronizedList(new ArrayList());
	/**
	 * Compiled patterns keyed by their source string; entries are never removed, so strings
	 * dropped from the lists stay cached.
	 */
	private static Hashtable sfpPatternCache = new Hashtable();
	private static Hashtable sdpPatternCache = new Hashtable();

	public Properties properties = new Properties();

	// hashtable with extension as key to lists of fileinfo objects
	public Hashtable associations = new Hashtable();

    /**
     * Returns the live Vector stored for the extension, so callers' edits reach the next save. A
     * missing extension such as "zip" gets a new Vector holding one type-2 Association. An
     * existing list of types [0, 1] gets a type-2 entry appended, giving size 3.
     */
    public final Vector associationsFor(String fileType) {
        Vector v = (Vector)associations.get(fileType);

        if (v == null)
        {
            v = new Vector();
            v.add(new Association(null, null, null, 2));
            associations.put(fileType, v);
        }

        // The scan stops at the first type-2 entry, so at most one is appended per call.
        boolean none = false;
        for(Iterator i = v.iterator(); i.hasNext();) {
            Association info = (Association)i.next();
            if (info.type == 2)
            {
                none = true;
                break;
            }
        }

        if (!none)
        {
            v.add(new Association(null, null, null, 2));
        }

        return v; // return the current inserted list.
    }

	/** Check to see if the given file needs to be skipped */
	public static boolean isSkipped(String ext)
	{
        // The sets hold extensions stripped of a leading "*" and ".", so callers pass bare forms
        // such as "txt".
        return ExtensionSet.THIRD.containsExtension(ext);
	}

	/** Check to see if the given file needs to be transfered in ascii mode */
	public static boolean isAscii(String ext)
	{
        return ExtensionSet.FIRST.containsExtension(ext);
	}

	/** Check to see if the given file name matches one of the sfp patterns */
	public static boolean matchesSfpPattern(String path)
	{
		boolean needToSwitch = false;

		// Null and empty patterns are skipped, and each pattern is compiled once and cached.
		// UNICODE_CASE alone does not turn on case-insensitive matching, and matches() needs the
		// whole path to fit: ".*\\.bak" matches "dir/a.bak" but not "a.bak.old".
		for (int i = 0; i < sfpPatterns.size(); i++)
		{
			String test = (String)sfpPatterns.get(i);
			if (test != null && !test.equals(""))
			{
				Pattern p = (Pattern)sfpPatternCache.get(test);
				if (p == null)
				{
					p = Pattern.compile(test, Pattern.UNICODE_CASE);
					sfpPatternCache.put(test, p);
				}
				Matcher m = p.matcher(path);
				if (m.matches())
				{
					needToSwitch = true;
					break;
				}
			}
		}
		return needToSwitch;
	}

	/** Check to see if the given file name matches one of the sdp patterns */
	public static boolean matchesSdpPattern(String path)
	{
		boolean needToSwitch = false;

		// Same logic as matchesSfpPattern but with its own cache, so a string in both lists is
		// compiled twice.
		for (int i = 0; i < sdpPatterns.size(); i++)
		{
			String test = (String)sdpPatterns.get(i);
			if (test != null && !test.equals(""))
			{
				Pattern p = (Pattern)sdpPatternCache.get(test);
				if (p == null)
				{
					p = Pattern.compile(test, Pattern.UNICODE_CASE);
					sdpPatternCache.put(test, p);
				}
				Matcher m = p.matcher(path);
				if (m.matches())
				{
					needToSwitch = true;
					break;
				}
			}
		}
		return needToSwitch;
	}

	public static void setSkipList(List list)
	{
		// Replaces THIRD with a fresh set, dropping old entries. Each entry loses one leading "*",
		// then one leading ".": "*.txt" becomes "txt", ".nfo" becomes "nfo", and "**.x" becomes
		// "*.x". Null entries are ignored.
		ExtensionSet.THIRD = ExtensionSet.create();
		for (int i = 0; i < list.size(); i++)
		{
			String ext = (String)list.get(i);
			if (ext != null)
			{
				if (ext.startsWith("*"))
					ext = ext.substring(1);
				if (ext.startsWith("."))
					ext = ext.substring(1);
                ExtensionSet.THIRD.add(ext);
			}
		}
	}

	public static List getSkipList()
	{
        return ExtensionSet.THIRD.getValues();
	}

	public static List getSfpList()
	{
		return sfpPatterns;
	}

	public static void setSfpList(List list)
	{
		// Stores the reference as given; the compiled cache is not cleared.
		sfpPatterns = list;
	}

	public static List getAllowedHosts()
	{
		return allowedHosts;
	}

	public static void setAllowedHosts(List list)
	{
		allowedHosts = list;
	}

	public static List getSdpList()
	{
		return sdpPatterns;
	}

	public static void setSdpList(List list)
	{
		sdpPatterns = list;
	}

	public static List getPriorityList()
	{
        return ExtensionSet.FOURTH.getValues();
	}

	public static void setPriorityList(List list)
	{
        // Same normalization as setSkipList, applied to a fresh FOURTH.
        ExtensionSet.FOURTH = ExtensionSet.create();
        for (int i = 0; i < list.size(); i++)
        {
            String ext = (String)list.get(i);
            if (ext != null)
            {
                if (ext.startsWith("*"))
                    ext = ext.substring(1);
                if (ext.startsWith("."))
                    ext = ext.substring(1);
                ExtensionSet.FOURTH.add(ext);
            }
        }
	}

	public static void setAsciiList(List list)
	{
        // Same normalization as setSkipList, applied to a fresh FIRST.
        ExtensionSet.FIRST = ExtensionSet.create();
        for (int i = 0; i < list.size(); i++)
        {
            String ext = (String)list.get(i);
            if (ext != null)
            {
                if (ext.startsWith("*"))
                    ext = ext.substring(1);
                if (ext.startsWith("."))
                    ext = ext.substring(1);
                ExtensionSet.FIRST.add(ext);
            }
        }
	}

	public static List getAsciiList()
	{
        return ExtensionSet.FIRST.getValues();
	}

	private static FileEntry3 getPropertyFile()
	{
		if (propertyFile == null)
			propertyFile = FileEntry3.fromFile(new File(AppPaths.getConfigDir(), "assoc.prop"));
		return propertyFile;
	}

	public static FileAssociations createInstance()
	{
		getPropertyFile();
		instance = new FileAssociations();
		// Loading rewrites the shared static lists, so creating a new instance reloads them for
		// all callers.
		instance.loadProperties();
		return instance;
	}

	public static FileAssociations getInstance()
	{
		if (instance == null)
		{
			return createInstance();
		}
		else
		{
			return instance;
		}
	}

	public final void loadProperties()
	{
		try
		{
            FileEntry3 propertyFile = getPropertyFile();
			properties.load(propertyFile.openInput());
            new LogConfig(properties);
		}
		catch (Exception ex)
		{
			log.error("Error loading DalriNex file association and filters file\n" + ex.getMessage());
			addDefaultAscii();
			saveProperties();
			return;
		}

		ArrayList ascii = new ArrayList();
		ArrayList skipList = new ArrayList();
		ArrayList priorityList = new ArrayList();
		// Reset before parsing so a reload does not pile up entries; holders of the old list
		// objects no longer see updates.
		sfpPatterns = Collections.synchronizedList(new ArrayList());
		sdpPatterns = Collections.synchronizedList(new ArrayList());
		allowedHosts = Collections.synchronizedList(new ArrayList());

		String[] keys = new String[properties.keySet().size()];

		int k = 0;
		for (Iterator i = properties.keySet().iterator(); i.hasNext();)
		{
			String key = (String)i.next();
			keys[k++] = key;
		}

		// Sorting groups all keys of one extension, and within it each command id, into one
		// contiguous run; order is lexicographic.
		Arrays.sort(keys);

		Vector ext = new Vector();
		// Starts as "n", which no "ext." key begins with. It then tracks the current command
		// prefix so that the remaining keys of that command are skipped after its first key read
		// all four values.
		String prevKey = "n";
		String extKey;
		for (int i = 0; i < keys.length; i++)
		{
			String key = keys[i];
			if (key.startsWith("ext."))
			{
				// For "ext.txt.01.path", extKey is "txt.01.path", endPos is 3, actualExt is "txt"
				// and parseKey is "ext.txt.".
				extKey = key.substring("ext.".length());
				int endPos = extKey.indexOf(".");
				if (endPos >= 0)
				{
					String actualExt = extKey.substring(0, endPos);
					String parseKey = "ext." + actualExt + ".";

					// Replaces any Vector already held for this extension, including ones added by
					// associationsFor.
					associations.put(actualExt, new Vector());

					// Consumes every key with this extension's prefix. On the first foreign key,
					// i-- lets the outer loop's i++ revisit it. Running off the end leaves i at
					// keys.length, which ends the outer loop too.
					for (; i < keys.length; i++) //loop through keys
					{
						if (!keys[i].startsWith(parseKey))
						{
							i--;
							break;
						}
						else if (!keys[i].startsWith(prevKey))
						{   //parse through properties with key value like ext.xxx.xx.xx
							// For "ext.txt.01.path", the dot after "01" gives commandId "01" and
							// prevKey "ext.txt.01.".
							endPos = keys[i].indexOf(".", parseKey.length());
							if (endPos >= 0)
							{
								String commandId = keys[i].substring(parseKey.length(), endPos);
								prevKey = parseKey + commandId + ".";
								String name = properties.getProperty(prevKey + "name");
								String path = properties.getProperty(prevKey + "path");
								String param = properties.getProperty(prevKey + "param");
								String execString = properties.getProperty(prevKey + "exec");
								// "T" maps to 1 and "F" to 0; any other text goes to
								// NumberParser.parseInt with 0 as its second argument. A missing
								// exec key leaves 0.
								int isExec = 0;
								if (execString != null)
								{
									if (execString.equals("T"))
										isExec = 1;
									else if (execString.equals("F"))
										isExec = 0;
									else
										isExec = NumberParser.parseInt(execString, 0);
								}
								// An entry is kept only if its type is nonzero or its path is
								// non-empty, so a type-0 command without a path is dropped.
								if ((isExec != 0) || ((path != null) && !path.equals("")))
								{
									Association fi = new Association(name, path, param, isExec);
									((Vector)associations.get(actualExt)).add(fi);
								}
							}
						}
					}
				}
				else
				{
					// A key such as "ext.txt" with no second dot is logged and ignored.
					log.error("file association file error");
				}
			}
			else
			{  //parse through ascii skip and more
				// Only the prefix matters, and order follows the sorted keys, so "ascii.10" comes
				// before "ascii.2". Keys with unknown prefixes are ignored.
				String text = null;
				if (key.startsWith("skip."))
				{
					if ((text = properties.getProperty(key)) != null)
						skipList.add(text);
				}
				else if (key.startsWith("ascii."))
				{
					if ((text = properties.getProperty(key)) != null)
						ascii.add(text);
				}
				else if (key.startsWith("sfp."))  //sfp patterns
				{
					if ((text = properties.getProperty(key)) != null)
						sfpPatterns.add(text);
				}
				else if (key.startsWith("sdp."))  //sdp patterns
				{
					if ((text = properties.getProperty(key)) != null)
						sdpPatterns.add(text);
				}
				else if (key.startsWith("priority."))   //parse for priority files
				{
					if ((text = properties.getProperty(key)) != null)
						priorityList.add(text);
				}
				else if (key.startsWith("host.allowed."))   //parse for allowed hosts
				{
					if ((text = properties.getProperty(key)) != null)
						allowedHosts.add(text);
				}
			}
		}

		//initialize ascii extensions if they don't exist
		if (ascii.size() == 0)
		{
			// Defaults are added to whatever FIRST already holds rather than to a fresh set.
			addDefaultAscii();
		}
		else
		{
			setAsciiList(ascii);
		}

		//initialize priority extensions if they don't exist
		if (priorityList.size() == 0)
		{
			// Adds "sfv" to the existing FOURTH without resetting it.
			addDefaultPriority();
		}
		else
		{
			setPriorityList(priorityList);
		}

		// Always applied, so a file with no "skip." keys empties THIRD.
		setSkipList(skipList);

		log.debug("association loaded.");
	}

	private static void addDefaultPriority()
	{
        ExtensionSet.FOURTH.add("sfv");
	}

	private static void addDefaultAscii()
	{
        ExtensionSet.FIRST.add("asp");
        ExtensionSet.FIRST.add("bat");
        ExtensionSet.FIRST.add("c");
        ExtensionSet.FIRST.add("cfm");
        ExtensionSet.FIRST.add("cgi");
        ExtensionSet.FIRST.add("cpp");
        ExtensionSet.FIRST.add("css");
        ExtensionSet.FIRST.add("dhtml");
        ExtensionSet.FIRST.add("diz");
        ExtensionSet.FIRST.add("h");
        ExtensionSet.FIRST.add("htm");
        ExtensionSet.FIRST.add("html");
        ExtensionSet.FIRST.add("ini");
        ExtensionSet.FIRST.add("mak");
        ExtensionSet.FIRST.add("nfo");
        ExtensionSet.FIRST.add("pas");
        ExtensionSet.FIRST.add("php");
        ExtensionSet.FIRST.add("php3");
        ExtensionSet.FIRST.add("pl");
        ExtensionSet.FIRST.add("py");
        ExtensionSet.FIRST.add("rb");
        ExtensionSet.FIRST.add("rhtml");
        ExtensionSet.FIRST.add("sfv");
        ExtensionSet.FIRST.add("shtm");
        ExtensionSet.FIRST.add("shtml");
        ExtensionSet.FIRST.add("tcl");
        ExtensionSet.FIRST.add("txt");
        ExtensionSet.FIRST.add("xml");
        ExtensionSet.FIRST.add("xhtml");
        ExtensionSet.FIRST.add("yml");
	}

	public final void saveProperties()
	{
		// A fresh Properties ensures removed associations and list entries are not written back.
		properties = new Properties();
		// write extensions
		for (Iterator i = associations.keySet().iterator(); i.hasNext();)
		{
			String extKey = (String)i.next();
			Vector ext = (Vector)associations.get(extKey);
			for (int j = 0; j < ext.size(); j++)
			{
				Association fi = (Association)ext.get(j);
				try
				{
					if (fi.name != null)
					{
						// The Vector index, padded against the list size, becomes the command id.
						// The exec value is always written, so a type-2 entry with no name or path
						// still round-trips: its type is nonzero, so the loader keeps it.
						properties.put("ext." + extKey + "." + AppUtils.formatPaddedNumber(j, ext.size()) + ".name", fi.name);
					}
					if (fi.path != null)
					{
						properties.put("ext." + extKey + "." + AppUtils.formatPaddedNumber(j, ext.size()) + ".path", fi.path);
					}
					if (fi.parameters != null)
					{
						properties.put("ext." + extKey + "." + AppUtils.formatPaddedNumber(j, ext.size()) + ".param", fi.parameters);
					}
					properties.put("ext." + extKey + "." + AppUtils.formatPaddedNumber(j, ext.size()) + ".exec", String.valueOf(fi.type));
				}
				catch (Exception ex)
				{
					// A failure on one entry is printed and the loop continues with the rest.
					ex.printStackTrace();
				}
			}
		}
		// write ascii skip and more
		List ascii = getAsciiList();
		for (int i = 0; i < ascii.size(); i++)
		{
			// Indexes are not padded, so once a list reaches 11 entries, reloading reorders them
			// ("ascii.10" sorts before "ascii.2").
			properties.put("ascii." + String.valueOf(i), (String)ascii.get(i));
		}
		List skip = getSkipList();
		for (int i = 0; i < skip.size(); i++)
		{
			properties.put("skip." + String.valueOf(i), (String)skip.get(i));
		}
		List sfp = getSfpList();    //sfp patterns
		for (int i = 0; i < sfp.size(); i++)
		{
			properties.put("sfp." + String.valueOf(i), (String)sfp.get(i));
		}
		List sdp = getSdpList();    //sdp patterns
		for (int i = 0; i < sdp.size(); i++)
		{
			properties.put("sdp." + String.valueOf(i), (String)sdp.get(i));
		}
		List priority = getPriorityList();  //priority files
		for (int i = 0; i < priority.size(); i++)
		{
			properties.put("priority." + String.valueOf(i), (String)priority.get(i));
		}
		List hosts = getAllowedHosts();  //allowed hosts
		for (int i = 0; i < hosts.size(); i++)
		{
			properties.put("host.allowed." + String.valueOf(i), (String)hosts.get(i));
		}

		// write the properties to the file
		try
		{
			// Errors are only logged, so callers cannot tell whether the save succeeded.
			properties.store(getPropertyFile().openOutput(), "associations, skip list, and ascii list file.");
			log.debug("association saved.");
		}
		catch (FileNotFoundException e)
		{
			log.error(e);
		}
		catch (IOException e)
		{
			log.error(e);
		}
	}
}
