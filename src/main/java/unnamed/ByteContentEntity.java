/*
 * Sends a request body taken from a file, a URL or a byte array. addContentHeaders should run
 * before writeTo. When chunking is allowed and no Content-Length header exists, it sets
 * Content-Length from getContentLength, or Transfer-Encoding chunked when that length is -1.
 * writeTo chunks the body only when that header is still missing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public abstract class ByteContentEntity extends EntityRequestBase {

    private byte[] content = null;
    private File contentFile = null;
    private URL contentUrl = null;

    public ByteContentEntity() { }

    public ByteContentEntity(final String contentType) {
        super(contentType);
    }

    public final void setContent(final byte[] b) {
        resetContent();
        content = b;
    }

    public final void setContentText(final String s) {
        resetContent();
        this.setContent(TextEncoding.getBytes(s, getCharset()));
    }

    @Override
    public boolean writeTo(final RequestState request, final ConnectionInfo response)
            throws IOException, HttpException {

        OutputStream o = response.getOutputStream();
        if (isChunkingAllowed()) {
            if (null == getHeader("Content-Length")) {
                // Need to do chunked encoding
                o = new ChunkingOutputStream(o);
            }
        }

        InputStream in = null;
        // An existing file wins over a URL, which wins over the byte array; a file that does not
        // exist falls through to the others.
        if (contentFile != null && contentFile.exists()) {
            in = new FileInputStream(contentFile);
        }
        else if (contentUrl != null) {
            in = contentUrl.openConnection().getInputStream();
        }
        else {
            if (content != null) {
                in = new ByteArrayInputStream(content);
            }
            else {
                // With no source, nothing is written and the call still returns true.
                return true;
            }
        }

        final byte[] block = new byte[4096];
        int len;
        try {
            while ((len = in.read(block)) != -1) {
                o.write(block, 0, len);
            }
        }
        finally {
            // The input is closed even when a read or write throws.
            in.close();
        }

        if (o instanceof ChunkingOutputStream) {
            ((ChunkingOutputStream) o).finish();
        }

        o.flush();

        return true;
    }

    @Override
    public void addContentHeaders(final RequestState request,
                                        final ConnectionInfo response)
            throws IOException, HttpException {
        super.addContentHeaders(request, response);

        if (isChunkingAllowed()) {
            if (null == getHeader("Content-Length"))  {
                // Need to try and set a content length
                int count;
                // For example, a URL source gives -1 and so chunked encoding, while no content
                // gives 0 and a Content-Length of 0.
                if ((count = getContentLength()) >= 0) {
                    /* need to set the content length */
                    setHeader("Content-Length", String.valueOf(count));
                }
                else {
                    /* send content with chunk-encoding */
                    setHeader("Transfer-Encoding", "chunked");
                }
            }
        }
    }

    /**
     * Checks the byte array length first, then the length of an existing file cast to int, then -1
     * for a URL whose size is unknown, else 0.
     */
    public int getContentLength() {
        int ret = 0;

        if (null != content) {
            ret = content.length;
        }
        else {
            if (null != contentFile && contentFile.exists()) {
                ret = (int) contentFile.length();
            }
            else {
                if (contentUrl != null) {
                    ret = -1;
                }
            }
        }

        return ret;
    }

    /**
     * Counts a file as content even if it does not exist, unlike writeTo and getContentLength.
     */
    public final boolean hasContent() {
        return content != null || contentFile != null || contentUrl != null;
    }
}
