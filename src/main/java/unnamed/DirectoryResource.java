package unnamed;

/**
 * <p>
 * The Resource is a directory resource URI with the http scheme. The URI is represented as a
 * series of characters.
 * </p>
 */
public class DirectoryResource extends EncodeSet {

	/**
	 * Default scheme is http://
	 */
	public final static char[] HTTP_SCHEME = new char[]{'h','t','t','p'};

	/**
	 * The same array object as HTTP_SCHEME, not a copy, so changing its contents changes both.
	 */
	public final static char[] SCHEME = HTTP_SCHEME;
	
	/**
	 * An empty constructor creates an empty instance
	 */
    public DirectoryResource() {}
    
	/**
	 * Using the given constructor, parsing the given URI to structural components.
	 * 
	 * @param uri - the URI to parse
	 * @exception CodedException if there was an error in parsing or if the scheme is not http
	 * @exception NullPointerException on null input
	 */
	public DirectoryResource(char[] uri) throws CodedException, NullPointerException {
		// new String throws NullPointerException for a null array before any parsing. Afterwards
		// the scheme must be http or absent.
		parse(new String(uri), true);
		validateScheme();
	}

	/**
	 * A convenience constructor without query and fragment.
	 * 
	 * @param userName
	 * @param password
	 * @param host
	 * @param port
	 * @param path
	 * @exception CodedException - if there was a parsing error on the results
	 */
	public DirectoryResource(String userName, String password, String host, int port, String path)
			throws CodedException {
		this(userName, password, host, port, path, null, null);
	}
	
	/**
	 * Constructor accepting userinfo as an already concatenated string.
	 * 
	 * @param userInfo - the concatenated user info component
	 * @param host - the host
	 * @param port - the port
	 * @param path - the path
	 * @param query - the query
	 * @param fragment - the fragment
	 * @exception CodedException - if there was a parsing error on the results
	 */
	public DirectoryResource(
			String userInfo, String host, int port,
			String path, String query, String fragment) throws CodedException {
		
		StringBuffer uri = new StringBuffer();
		
		// The scheme and "//" are written only if some authority part is given, and port -1 means
		// no port. Host h with port 8080 yields h:8080, while port 80 or -1 yields just h.
		if(userInfo != null || host != null || port != -1) {
			this.scheme = HTTP_SCHEME;
			uri.append(SCHEME);
			uri.append("://");
			
			if(userInfo != null) {						
				// userInfo is appended as given, unescaped. The seven-argument constructor escapes
				// it through joinHostPort first.
				uri.append(userInfo);
				uri.append('@');
			}
			
			if(host != null) {
				uri.append(UriEncoder.encode(host, hostSet));
				if(port!=-1&&port!=80) {					
					uri.append(':');
					uri.append(port);
				}
			}
			
		}
		
		if(path != null) {			
			// A path without a leading "/" is rejected only when absolutePath is already set.
			if((this.absolutePath != null) && (!path.startsWith("/"))) {
				// relative paths are not allowed here
				throw new CodedException(1,
					"abs_path requested");	
			}			
			uri.append(UriEncoder.encode(path, pathSet));
		}
		
		if(query != null) {
			uri.append('?');
			uri.append(UriEncoder.encode(query, querySet));
		}
		
		if(fragment != null) {			
			uri.append('#');
			uri.append(UriEncoder.encode(fragment, fragmentSet));
		}

		// The assembled string is parsed again, so every field comes from parse rather than from
		// the arguments.
		parse(uri.toString(), true);
		validateScheme();
	}

	/**
	 * Constructor accepting user name and password and escaping them.
	 * 
	 * @param userName - the user name
	 * @param password - the password
	 * @param host - the host
	 * @param port - the port
	 * @param path - the path
	 * @param query - the query
	 * @param fragment - the fragment
	 * @exception CodedException - if there was a parsing error on the results
	 */
	public DirectoryResource(
			String userName, String password, String host, int port,
			String path, String query, String fragment) throws CodedException {
		this(joinHostPort(userName, password),host,port,path,query,fragment);
	}
	
	// joins the escaped user name and password into a user info string
	public static String joinHostPort(String userName, String password) throws CodedException {
		// A null user name gives no user info at all, even if a password is given. With both
		// present, the result is the escaped user name, ":", then the escaped password.
		if(userName==null)
			return null;		
		StringBuffer sb = new StringBuffer(20);		
		sb.append(UriEncoder.encode(userName, loginSet));		
		if(password==null)
			return sb.toString();		
		sb.append(':');
		sb.append(UriEncoder.encode(password, loginSet));		
		return sb.toString();
	}
	
	/**
	 * Provides the URI scheme.
	 */
	@Override
	public String getScheme() {
		// validateScheme admits only http or null, so any set scheme is reported as http.
		if(this.scheme == null) return null; 
		return new String(HTTP_SCHEME);
	}
	
	/**
	 * Provides the URI port.
	 */
	@Override
	public int getPort() {
		// a trivial convenience
		if(port==-1) return 80;
		// Port -1 is reported as 80 here, but rebuildString and setUserInfo read the raw field,
		// where -1 means no port.
		return port;		
	}
	
	/**
	 * Sets fields for user info. The user info is escaped. The method also changes the underlying
	 * string, the authority string and other corresponding data.
	 * 
	 * @param userName - the user
	 * @param password - the password
	 * @exception CodedException if the user is missing or a value is not valid
	 */
	public final void setUserInfo(char[] userName, char[] password)
	    throws CodedException
	{
		// The user name must be non-empty. The password may be null.
		if(userName == null || userName.length == 0)
			throw new CodedException(1,
				"user required");

		// Both values must already be escaped. They are checked against userinfoSet, not encoded
		// here.
		if(!isValidChars(userName, EncodeSet.userinfoSet) ||
		    password != null && !isValidChars(password, EncodeSet.userinfoSet))
			throw new CodedException(3,
		    	"escaped userinfo not valid");

		String user = new String(userName);
		String pwd = password == null ? null : new String(password);
		String userInfoStr = user + (pwd == null ? "" : ":" + pwd);

		// host must already be set, because new String throws NullPointerException on a null
		// array.
		String hostStr = new String(host);
		String hostPort = port == -1 ? hostStr : hostStr + ":" + port;

		String authStr = userInfoStr + "@" + hostPort;
		
		// userinfo and authority are set before rebuildString, which reads them.
		this.userinfo = userInfoStr.toCharArray();
		this.authority = authStr.toCharArray();
		
		rebuildString();
	}
	
	/**
	 * Escapes the given user name and password with the URI charset and sets them as user info.
	 * 
	 * @param userName - the user name to escape
	 * @param password - the password to escape
	 *
	 * @exception CodedException if there is illegal input
	 * @exception NullPointerException if there is a null input
	 */
	public final void setUserInfoEncoded(String userName, String password)
	    throws CodedException, NullPointerException
	{
		String charEncoding = getCharset();
		setUserInfo(encode(userName, EncodeSet.userinfoSet, charEncoding),
			password == null ? null : encode(password, EncodeSet.userinfoSet, charEncoding));
	}

	/**
	 * Obtains the raw user name from the character field of the object.
	 * 
	 * @return the user name; a null is returned if one is not parsed out
	 */
	public final char[] getRawUserName() {
		// Without ":" the userinfo array itself is returned, not a copy.
		if(userinfo == null || userinfo.length == 0) return null;		
		int p = indexOf(userinfo, ':');
		if(p == -1) return userinfo;
		char[] user = new char[p];
		System.arraycopy(userinfo, 0, user, 0, p);
		return user;
	}

	/**
	 * Obtains the URL decoded user name.
	 * 
	 * @return the URL decoded user name
	 * 
	 * @exception CodedException if there is a decoding error
	 */
	public final String getUserName() throws CodedException {
		char[] user = getRawUserName();
		if(user == null) return null;
		return decode(user, getCharset()); 
	}

	/**
	 * Obtains the raw password from the character field of the object.
	 * 
	 * @return the password; a null is returned if one is not parsed out
	 */
	public final char[] getRawPassword() {
		int p = indexOf(userinfo, ':');
		if(p == -1) return null;
		// For userinfo "u:p", p is 1 and the length is 3 - 1 - 1 = 1. For "u:" the result is an
		// empty array, not null.
		char[] pwd = new char[userinfo.length - p - 1];
		System.arraycopy(userinfo, p + 1, pwd, 0, pwd.length);
		return pwd;
	}

	/**
	 * Obtains the URL decoded password.
	 * 
	 * @return the possibly URL-decoded password
	 * 
	 * @exception CodedException if there is a decoding error
	 */
	public final String getPassword() throws CodedException {
		char[] pwd = getRawPassword();
		if(pwd == null) return null;
		return decode(pwd, getCharset());
	}
	
	/**
	 * Returns the path field of this URI. 
	 * 
	 * @return the path; a null or empty valued path obtains the default path
	 */
	@Override
	public final char[] getRawPath() {
		char[] path = super.getRawPath();
		// A null or empty path is reported as defaultPath.
		if(path == null || path.length == 0) return defaultPath;
		return path;
	}	

	
	public void validateScheme() throws CodedException {
		// A null scheme passes, so relative references are accepted.
		if(!matchesScheme(scheme, HTTP_SCHEME)&&scheme!=null) {
			throw new CodedException(1,
				"wrong class use");
		}
	}
	
    // rewrites the string according to the relevant information of the URI
    @Override
    public final void rebuildString() {
    	
    	StringBuffer uri = new StringBuffer();
    	
        if(scheme != null) {
        	uri.append(scheme); 
        	uri.append(':');
        }
                
        if(hasAuthority) {
            uri.append("//");
            if(authority != null) {  
            	
            	// With userinfo set, only host and port are written, so user info does not appear
            	// in the rebuilt string. Otherwise the authority is copied verbatim.
            	if(userinfo != null) {
                	if(host != null) {
	                	uri.append(host);
	                	if(port != -1) {	            	
	                		uri.append(':');
	                		uri.append(port);
	                	}
                	}
            	} else 	uri.append(authority);
            }
        }
        
    	// An opaque part takes precedence over the path, and an empty path adds nothing.
    	if(opaquePart != null && opaque) {
    		uri.append(opaquePart);    		
    	} else if(path != null && path.length!=0) {
    		uri.append(path);    		
    	}
        
        if(query != null) {
        	uri.append('?');   
        	uri.append(query);
        }
          
    	uriChars = uri.toString().toCharArray();
        // hash is reset together with uriChars so it no longer reflects the old string.
        hash = 0;        
    }    
}
