/*
 * Wraps a byte array as Content. writeTo writes the whole array on every call, so the content can
 * be written again. getContentLength is the array length, and the content type may be null.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encloses a bytearray for adaptation to streamed content.
 */
public final class ByteContent implements Content
{
    private byte[] content;
    private String contentType;
    
    public ByteContent(byte[] content)
    {
        // With this constructor the content type is null.
        this(content, null);
    }
    
    public ByteContent(byte[] content, String contentType)
    {
        // Rejected here so that writeTo and getContentLength never meet a null array.
        if (content == null)
        {
            throw new IllegalArgumentException("The content cannot be null");
        }
        
        this.content = content;
        this.contentType = contentType;
    }
    
    /**
     * {@inheritDoc} 
     */
    public final boolean isRepeatable()
    {
        // True because the same array is held and written in full on every writeTo call.
        return true;
    }
    
    /**
     * {@inheritDoc} 
     */
    public final String getContentType()
    {
        return contentType;
    }
    
    /**
     * {@inheritDoc} 
     */
    public final void writeTo(OutputStream out) throws IOException
    {
        out.write(content);
    }
    
    /**
     * {@inheritDoc} 
     */
    public final long getContentLength()
    {
        return content.length;
    }
}
