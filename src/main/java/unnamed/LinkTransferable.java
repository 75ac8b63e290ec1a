/*
 * Wraps an ItemList of FileEntry3 links so it can be handed to clipboard or drag-and-drop code as
 * the list object itself, a list of Files, newline-joined text or a URI list. The static
 * fromTransferable goes the other way and turns incoming transfer data back into an ItemList. The
 * four support flags start true and are read by getTransferDataFlavors, isDataFlavorSupported and
 * getTransferData alike, so clearing one hides that flavor in all three places.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LinkTransferable implements Transferable
{
	private static Log log = LogFactory.getLog(LinkTransferable.class);

	private ItemList links;
	private boolean localRefSupported = true;
	private boolean fileListSupported = true;
	private boolean stringSupported = true;
	private boolean uriListSupported = true;
	
	/**
	 * When true, the string flavor carries each entry's path instead of its URL.
	 */
	private boolean useAltText = false;
	
	public static DataFlavor uriListFlavor;
	public static DataFlavor localObjectFlavor; //internal
	
	static
	{
		try
		{
			// Within the same JVM this flavor hands over the ItemList reference itself rather than
			// a converted copy.
			localObjectFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + ItemList.class.getName());
			// The URI-list flavor delivers its data as a String.
			uriListFlavor = new DataFlavor("text/uri-list;class=" + String.class.getName());
		}
		catch (ClassNotFoundException x)
		{
			log.error(x);
		}
	}

	public LinkTransferable(ItemList links)
	{
		this.links = links;
	}
	
	/*
	 * Converts a Transferable object containing data relevant to this class into an internal representation.
	 */
	public static ItemList fromTransferable(Transferable data) {
	// Flavors are tried in order: local object, then file list, then plain string; the URI-list
	// flavor is not read here. Null is returned when none match or when any step throws, and the
	// exception is logged.
	try {
		if (data.isDataFlavorSupported(localObjectFlavor)) {
			return (ItemList)data.getTransferData(localObjectFlavor);
		}
		else if (data.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			// Null File elements are skipped, so the result can hold fewer entries than the source
			// list.
			List files = (List)data.getTransferData(DataFlavor.javaFileListFlavor);
			int count = files.size();
			ItemList answer = new ItemList();
			for (int i = 0; i < count; i++) {
			 	File file = (File)files.get(i);
			 	if (file != null) {
			 		FileEntry3 entry = FileEntry3.fromFile(file);
			 		answer.add(entry);
			 	}
			}
			return answer;
		}
		else if (data.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			BufferedReader br = null;
			try {
				// Each line of the text is parsed as one entry; an empty string yields an empty
				// list, because the first readLine already returns null.
				br = new BufferedReader(new StringReader((String) data.getTransferData(DataFlavor.stringFlavor)));
				ItemList list = new ItemList();
				String line;
			    while ((line = br.readLine()) != null) {
		        	FileEntry3 entry = FileEntry3.parse(line);
		        	if (entry != null) {
		        		list.add(entry);
		        	}
		        	else {
		        		// one unparsable line rejects the whole text
		        		list = null;
		        		break;
		        	}
			    }
			    return list;
			 }
			finally { try { if (br != null) br.close(); } catch (IOException x) {} }
		}
	}
	catch(Exception x) {
		log.error(x);
	}
	return null;
	}
	
	public DataFlavor[] getTransferDataFlavors()
	{
		// The order of insertion is the order in which the flavors are advertised to the receiver.
		Vector flavors = new Vector();
		
		if (localRefSupported)
		{
			flavors.add(localObjectFlavor);
		}
		if (fileListSupported)
		{
			flavors.add(DataFlavor.javaFileListFlavor);
		}
		if (stringSupported)
		{
			flavors.add(DataFlavor.stringFlavor);
		}
		if (uriListSupported)
		{
			flavors.add(uriListFlavor);
		}
		DataFlavor[] answer = new DataFlavor[flavors.size()];
		flavors.toArray(answer);
		
		return answer;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		boolean answer;

		if (flavor.equals(localObjectFlavor))
		{
			answer = localRefSupported;
		}
		else if (flavor.equals(DataFlavor.javaFileListFlavor))
		{
			answer = fileListSupported;
		}
		else if (flavor.equals(DataFlavor.stringFlavor))
		{
			answer =  stringSupported;
		}
		else if (flavor.equals(uriListFlavor))
		{
			answer = uriListSupported;
		}
		else
		{
			answer = false;
		}
		
		return answer;
	}

	public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException
	{
		// The entry count is read once and shared by the conversion branches below.
		int count = links.size();

		if (flavor.equals(localObjectFlavor) && localRefSupported)
		{
			return links;
		}
		else if (flavor.equals(DataFlavor.javaFileListFlavor) && fileListSupported)
		{
			// Only entries not marked ignored and whose toFile() returns a File are included.
			Vector answer = new Vector(count);
			FileEntry3 entry;
			File file;
			for (int i = 0; i < count; i++)
			{
				if ((entry = (FileEntry3)links.get(i)) != null)
				{
					if ( ! entry.ignored && (file = entry.toFile()) != null)
					{
						answer.add(file);
					}
				}
			} //loop
			return answer;
		}
		else if (flavor.equals(DataFlavor.stringFlavor) && stringSupported)
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < count; i++)
			{
				FileEntry3 entry = (FileEntry3) links.get(i);
				sb.append(useAltText ? entry.getPath() : entry.getUrl(false, true));
				// A separator goes only between entries, so two links give "a\nb" with no trailing
				// newline.
				if (i != (count-1))
				{
					sb.append('\n');
				}
			}
			return sb.toString();
		}
		else if (flavor.equals(uriListFlavor) && uriListSupported)
		{
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < count; i++)
			{
				String uriStr = null;
				FileEntry3 entry;
				if ((entry = (FileEntry3)links.get(i)) != null)
				{
					// Local entries become a file URI via File.toURI; remote entries use their URL
					// text.
					if (!entry.remote)
					{
						uriStr = entry.toFile().toURI().toString();
					}
					else
					{
						uriStr = entry.getUrl(false, true);
					}
					sb.append(uriStr);
					if (i != (count-1))
					{
						// URI-list lines are separated by CRLF rather than the single newline used
						// for the plain string.
						sb.append("\r\n");
					}
				}
			}
			return sb.toString();
		}		
		
		// Reached for an unknown flavor or for a known one whose support flag is false.
		throw new UnsupportedFlavorException(flavor);
	}

} //class LinkTransferable
