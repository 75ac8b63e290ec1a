package unnamed;

import org.apache.commons.httpclient.HeaderElement;

/**
 * One element of a header value (name, value and parameters); parse hands the parsing on to
 * commons-httpclient's HeaderElement.
 */
public final class HeaderValue extends NameValuePair {
    public final NameValuePair[] parameters;

    public HeaderValue(String name, String value, NameValuePair[] parameters) {
        super(name, value);
        this.parameters = parameters;
    }

    /** The comma-separated elements of a header value; none for null. */
    public static HeaderValue[] parse(String value) {
        // Splitting, quoting and parameter rules are those of HeaderElement.
        HeaderElement[] elements = HeaderElement.parseElements(value);
        HeaderValue[] values = new HeaderValue[elements.length];
        for (int i = 0; i < elements.length; i++) {
            org.apache.commons.httpclient.NameValuePair[] params = elements[i].getParameters();
            NameValuePair[] parameters = new NameValuePair[params.length];
            for (int j = 0; j < params.length; j++) {
                // Parameters are copied into this package's NameValuePair, so callers see no
                // httpclient types.
                parameters[j] = new NameValuePair(params[j].getName(), params[j].getValue());
            }
            values[i] = new HeaderValue(elements[i].getName(), elements[i].getValue(), parameters);
        }
        return values;
    }
}
