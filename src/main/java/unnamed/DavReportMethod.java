/*
 * Builds a WebDAV REPORT request whose XML body depends on mode. Mode 0 asks for a version tree
 * with named properties, mode 1 for a version tree with all properties, and mode 2 locates by
 * history, using content as text plus the named properties. A Depth header given to setHeader is
 * parsed into the depth field, and writeRequest adds a default Content-Type and turns depth back
 * into a Depth header.
 */
package unnamed;

import java.io.IOException;

public final class DavReportMethod extends PropertyFactory {
    public String content = "";
    private String cachedBody = null;
    public int mode = 1;
    public StringPairNode[] properties;
    public int depth = Integer.MAX_VALUE;

    @Override
    public final void setHeader(String name, String value) {
        if (name.equalsIgnoreCase("Depth")) {
            // A Depth value other than 0, 1 or infinity (in any case) leaves -1, which matches no
            // case in writeRequest, so no Depth header is set from it.
            int newDepth = -1;
            if (value.equals("0")) {
                newDepth = 0;
            }
            if (value.equals("1")) {
                newDepth = 1;
            } else if (value.equalsIgnoreCase("infinity")) {
                newDepth = Integer.MAX_VALUE;
            }
            setDepth(newDepth);
            return;
        }
        super.setHeader(name, value);
    }

    private void setDepth(int depth_) {
        invalidateBody();
        depth = depth_;
    }

    public final int getDepth() {
        return depth;
    }

    @Override
    public final String getMethodName() {
        return "REPORT";
    }

    @Override
    public final void writeRequest(CommandContext commandContext, ConnectionInfo connection) throws IOException, HttpException {
        // XML is filled in as the content type only when the caller has not set one.
        if (getHeader("Content-Type") == null) {
            super.setHeader("Content-Type", "text/xml; charset=utf-8");
        }
        super.writeRequest(commandContext, connection);
        // Depth goes through super.setHeader because this class's setHeader would parse the value
        // back into the field instead of storing it.
        switch (depth) {
            case 0: {
                super.setHeader("Depth", "0");
                return;
            }
            case 1: {
                super.setHeader("Depth", "1");
                return;
            }
            case Integer.MAX_VALUE: {
                super.setHeader("Depth", "infinity");
            }
        }
    }

    @Override
    public final String getRequestBody() {
        if (cachedBody != null) {
            return cachedBody;
        }
        XmlBuilder rootBuilder;
        (rootBuilder = new XmlBuilder()).appendXmlDeclaration();
        // Modes 0 and 1 open a version-tree element in the DAV: namespace with prefix D, while
        // mode 2 opens locate-by-history further down instead.
        if (mode != 2) {
            rootBuilder.appendElement("D", "DAV:", "version-tree", 0);
        }
        switch (mode) {
            case 0: {
                rootBuilder.appendTag("D", "prop", 0);
                // Modes 0 and 2 read properties, so that array must be set before the body is
                // built for them.
                for (int i = 0; i < properties.length; i++) {
                    String name = properties[i].name;
                    String value = properties[i].value;
                    // A property whose name is DAV: is written as a D-prefixed tag named by its
                    // value. Any other property becomes a ZZ-prefixed element whose namespace is
                    // the name and whose local name is the value.
                    if ("DAV:".equals(name)) {
                        rootBuilder.appendTag("D", value, 2);
                        continue;
                    }
                    rootBuilder.appendElement("ZZ", name, value, 2);
                }
                rootBuilder.appendTag("D", "prop", 1);
                rootBuilder.appendTag("D", "version-tree", 1);
                break;
            }
            case 1: {
                rootBuilder.appendTag("D", "allprop", 2);
                rootBuilder.appendTag("D", "version-tree", 1);
                break;
            }
            case 2: {
                rootBuilder.appendElement("D", "DAV:", "locate-by-history", 0);
                rootBuilder.appendText(this.content);
                rootBuilder.appendTag("D", "prop", 0);
                for (int i = 0; i < properties.length; i++) {
                    String name = properties[i].name;
                    String value = properties[i].value;
                    if ("DAV:".equals(name)) {
                        rootBuilder.appendTag("D", value, 2);
                        continue;
                    }
                    rootBuilder.appendElement("ZZ", name, value, 2);
                }
                rootBuilder.appendTag("D", "prop", 1);
                rootBuilder.appendTag("D", "locate-by-history", 1);
                break;
            }
        }
        return rootBuilder.toString();
    }
}
