/*
 * Builds archive entries, readers and writers for an encoding named "US-ASCII" by default, with
 * optional icons. createEntry checks the name, then makes a FileItem: it copies a FileItem source,
 * copies only the timestamp from any other source, or starts fresh when there is none. The
 * ByteSource reader overload wraps the source in a StreamAdapter and passes it to the stream
 * overload, which builds a DefaultReader. Writers are always TarOutputStream instances over the
 * given output.
 */
package unnamed;

import java.io.CharConversionException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Icon;

/**
 * Super class that defines the top level string encoding type methods.
 */
public class AsciiEncoding extends EncodedEntry
{
    /**
     * Construct default element.
     */
    public AsciiEncoding()
    {
        // With no arguments the encoding name is "US-ASCII" and both icons are null.
        super("US-ASCII", null, null);
    }

    
    public AsciiEncoding(String encodingName, Icon smallIcon, Icon largeIcon)
    {
        super(encodingName, smallIcon, largeIcon);
    }

    /**
    * {@inheritDoc}
    */
    public final ArchiveEntry createEntry(String name, ArchiveEntry source) throws CharConversionException
    {
        ArchiveEntry archiveEntry = null;
        // Runs before any entry is built, so a name it rejects throws CharConversionException and
        // no entry is created.
        checkEncodable(name);
        if (source != null)
        {
            if (source instanceof FileItem)
            {
                archiveEntry = new FileItem(name, (FileItem)source);
            }
            else
            {
                archiveEntry = new FileItem(name);
                ((FileItem)archiveEntry).setTimestamp(source.getTimeMillis());
            }
        }
        else
        {
            archiveEntry = new FileItem(name);
        }
        return archiveEntry;
    }

    /**
    * {@inheritDoc}
    */
    public final EntryReader createReader(ArchiveFileSystem filesystem, ByteSource file) throws IOException
    {
        InputStream input = new StreamAdapter(file);
        try
        {
            return createReader(filesystem, input);
        }
        finally
        {
            // Runs whether the stream overload returns or throws, so the adapter stream never
            // stays open after this call.
            input.close();
        }
    }
    
    /**
    * {@inheritDoc}
    */
    public EntryReader createReader(ArchiveFileSystem filesystem, InputStream input) throws IOException
    {
        return new DefaultReader(filesystem, input);
    }

    /**
    * {@inheritDoc}
    */
    public EntryStore createWriter(ArchiveFileSystem filesystem, OutputStream output, EntryReader source) throws IOException
    {
        return new TarOutputStream(output);
    }
}
