package unnamed;

/**
  * A MIME header made of a name and a value.
  *
  * @see NameValuePair
  */

public final class MimeHeader extends NameValuePair {
	 
	/**
	 * Extra flag kept with the header; it does not affect toLine.
	 */
	public boolean secure = false;

    /**
    * Creates a header without name and value.
    */
    public MimeHeader() {

        this(null, null);
     }

    /**
    * Creates a header from name and value.
    *
    * @param name  <code>String</code>
    * @param value <code>String</code>
    */
     public MimeHeader(String name, String value) {
       super(name, value);
    }
    
    /**
    * Creates a header from name and value with the given secure flag.
    *
    * @param setName  <code>String</code>
    * @param setValue <code>String</code>
    * @param secure   <code>boolean</code>
    */
	 public MimeHeader(String setName, String setValue, boolean secure) {
	 	super(setName, setValue);
	 	this.secure = secure;
	 }

    /**
     * Get mime header as a "name: value" line ending in CRLF
    *
    * @return String
    */
    public final String toLine() {
       // Null name or value prints as empty, e.g. name "Host" with null value gives "Host: \r\n".
       return  ( null == name ? "" : name ) + ": " +
                ( null == value ? "" : value ) + "\r\n";
    }

    /**
     * Format mime header for printing
    *
    * @return String
    */
    @Override
    public final String toString() {
       return  toLine();
    }

    /**
     * Parses the header value into its parts.
   *
   * @return HeaderValue[]
   */
    public final HeaderValue[] parseValues() {
        return HeaderValue.parse(value);
    }

}
