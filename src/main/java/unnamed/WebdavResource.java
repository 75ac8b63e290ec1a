/*
 * Represents one resource on a WebDAV server: it holds the resource's URL, the session it talks
 * through and the properties parsed from PROPFIND replies, and it sends GET, PUT, DELETE, MOVE,
 * COPY, MKCOL, LOCK, UNLOCK and PROPFIND requests for paths on that server. Each request method
 * calls connect before sending, so the session is kept only while isSameSession still matches
 * host, port and credentials. Requests carry a Transaction header, and requests that change the
 * server also carry an If header, both taken from the session's LockTokenStore; most methods then
 * put the reply's status text in statusMessage. Opening a resource runs a PROPFIND, and
 * processResponses turns the replies into this object's own fields plus child resources kept in
 * resourceCache. File transfers go through a binary copy loop or a line-ending-converting loop,
 * chosen by transferMode, and report progress to a ProgressMonitor.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.webdav.lib.properties.LockDiscoveryProperty;
import org.apache.webdav.lib.properties.ResourceTypeProperty;

/**
 * Mutable, with public fields: processResponses writes these fields on child instances it creates,
 * and lock and PROPFIND calls overwrite them on this one.
 */
public class WebdavResource extends AbstractResource {


	private static Log log = LogFactory.getLog(WebdavResource.class);

	/**
	 * Set to 3 in the static block, and openResourceDepth passes it as the request type to
	 * openResource, so dispatchPropFind runs findBasicProps.
	 */
	public static int defaultDepth;
	/**
	 * Set to 0 and used as the PROPFIND depth, so only the resource itself is queried and not its
	 * members.
	 */
	public static int zeroDepth;
	public DirectoryResource url;
	/**
	 * A value of 1 makes getFile and PutStreamEntity convert line endings; any other value,
	 * including this default of 2, copies the bytes unchanged.
	 */
	public int transferMode = 2;
	/**
	 * Local line ending used by both ASCII copy loops: downloads search for it and uploads write
	 * it.
	 */
	public String lineSeparator;
	/**
	 * One-shot flag: propFindEnumeration and executePropFindProps set it so the next PROPFIND
	 * records its status, and a successful PROPFIND clears it again; when the PROPFIND throws, it
	 * stays set.
	 */
	public boolean reportStatus;
	/**
	 * Filled only by lockResourceQuery, and only when the server answers with a 2xx status.
	 */
	public Enumeration supportedLocks;
	public Enumeration lockOwners;
	/**
	 * Cleared by openResource and set once a PROPFIND reply entry is applied to this resource, or
	 * set on a child that processResponses has just built.
	 */
	public boolean responded;
	/**
	 * Passed on to MOVE and COPY, and copied onto every child that processResponses creates.
	 */
	public boolean overwrite;
	/**
	 * Built by setStatusMessage as the status text, then the code in parentheses, then any extra
	 * text.
	 */
	public String statusMessage;
	public String displayName;
	/**
	 * Keeps its previous value when a getcontentlength value is not a whole number.
	 */
	public long contentLength;
	public ResourceTypeProperty resourceType;
	/**
	 * Milliseconds since the epoch, read from getlastmodified through parseDate; it is left
	 * unchanged when no date format matches.
	 */
	public long lastModified;
	/**
	 * Token from the most recent LOCK reply on this instance.
	 */
	public String lockToken;
	/**
	 * Set to null before each PROPFIND entry is applied, so it is non-null only while the latest
	 * reply held a lockdiscovery property, or after collectLockTokens has fetched one.
	 */
	public LockDiscoveryProperty lockDiscovery;
	public boolean followRedirects;
	/**
	 * Child resources from the last processResponses run; that method clears the table before it
	 * starts, so the table never mixes two listings.
	 */
	public ItemTable resourceCache;

	public static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");

	/**
	 * Tried in this order by parseDate. The list covers HTTP-style date strings and ISO-style UTC
	 * timestamps; the formats are shared by all threads, so each parse locks its format.
	 */
	public static final SimpleDateFormat[] dateFormats = new SimpleDateFormat[] {
			new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US),
			new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US),
			new SimpleDateFormat("EEEEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US),
			new SimpleDateFormat("EEE MMMM d HH:mm:ss yyyy", Locale.US),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.sss'Z'", Locale.US)
	};

	static {
		// All formats use GMT, so the 'Z'-suffixed patterns, which have no zone field of their
		// own, are read as UTC.
		for (int i = 0; i < dateFormats.length; ++i) {
			dateFormats[i].setTimeZone(gmtZone);
		}
		defaultDepth = 3;
		zeroDepth = 0;
	}

	/**
	 * Casts to int, so a progress value above Integer.MAX_VALUE wraps to a negative number; the
	 * session and its transfer monitor must already exist.
	 */
	public final void reportProgress(long progress) {
		this.session.transfers.getMonitor().setProgress( (int) progress);
	}

	/**
	 * Does nothing when there is no session or no method. Otherwise an active transaction token t
	 * from the session store is sent as "Transaction: <t>". The cast requires the session store to
	 * be a LockTokenStore.
	 */
	public final void writeTransaction(HttpMethod sending) {
		if (this.session != null && sending != null) {
			LockTokenStore store = (LockTokenStore) this.session.store;
			String transactionToken;
			if ( (transactionToken = store.activeToken) != null) {
				sending.addRequestHeader("Transaction",
						"<" + transactionToken + ">");
			}
		}
		return;
	}

	/**
	 * Only the token held for the request's own path is sent: the server refuses (412) a token of
	 * another resource. A token t gives "(<t>)".
	 */
	public final void writeIfHeader(HttpMethod sending) throws CodedException {
		if (this.session == null || sending == null) {
			return;
		}
		LockTokenStore store = (LockTokenStore) this.session.store;
		// Drops any If header already present, so a second call on the same method replaces the
		// header instead of adding another one.
		sending.removeIfHeader();
		// The path is decoded because lockResourceWithTimeout stores tokens under the unencoded
		// path it was given.
		String token = store.getToken(UriEncoder.decode(sending.getPath()));
		if (token == null) {
			return;
		}
		sending.addRequestHeader("If",
				"(<" + token + ">)");
	}

	/**
	 * Sets the defaults only; session and url stay unset, so a request needs openResource, or a
	 * session plus a URL, before it can be sent.
	 */
	public WebdavResource() {
		this.responded = false;
		this.overwrite = false;
		this.statusMessage = "";
		this.displayName = "";
		this.lockToken = null;
		this.followRedirects = false;
		// a line feed (0x0A)
		this.lineSeparator = String.valueOf( (char) 10);
		this.resourceCache = new ItemTable();
	}

	/**
	 * Shares the given session; url stays unset until openResource is called.
	 */
	public WebdavResource(SessionContext context) {
		this();
		this.session = context;
	}

	/**
	 * Sends a request at once: openResourceDefault leads to openResource(source, 3, 0), a depth-0
	 * PROPFIND for the basic properties, so any failure of that request is thrown from the
	 * constructor.
	 */
	public WebdavResource(DirectoryResource source,
						  SiteProfile profile,
						  MessageSink messageSink
						  ) throws HttpException, IOException {
		this();
		this.profile = profile;
		this.messageSink = messageSink;
		openResourceDefault(source);
	}

	/**
	 * Asks only for displayname, so the other fields keep their values.
	 */
	public final void findNames(int depth) throws HttpException, IOException {
		Vector properties = new Vector();
		properties.addElement("displayname");
		propFind(depth, properties);
	}

	/**
	 * Requests exactly the properties that applyProperty turns into name, size, type, date and
	 * lock fields.
	 */
	public final void findBasicProps(int depth) throws HttpException, IOException {
		Vector properties = new Vector();
		properties.addElement("displayname");
		properties.addElement("getcontentlength");
		properties.addElement("getcontenttype");
		properties.addElement("resourcetype");
		properties.addElement("getlastmodified");
		properties.addElement("lockdiscovery");
		propFind(depth, properties);
	}

	public final void findAllProps(int depth) throws HttpException, IOException {
		Vector properties = new Vector();
		properties.addElement("creationdate");
		properties.addElement("displayname");
		properties.addElement("getcontentlanguage");
		properties.addElement("getcontentlength");
		properties.addElement("getcontenttype");
		properties.addElement("getetag");
		properties.addElement("getlastmodified");
		properties.addElement("lockdiscovery");
		properties.addElement("resourcetype");
		properties.addElement("source");
		properties.addElement("supportedlock");
		propFind(depth, properties);
	}

	/**
	 * executePropFindProps sets reportStatus first, so the reply status lands in statusMessage
	 * before processResponses applies the entries.
	 */
	public final void propFind(int depth, Vector properties) throws HttpException, IOException {
		processResponses(executePropFindProps(depth, properties));
	}

	/**
	 * Sends a PROPFIND with no property list, through propFindEnumeration.
	 */
	public final void propFindDepth(int depth) throws HttpException, IOException {
		processResponses(propFindEnumeration(depth));
	}

	/**
	 * Each reply entry is matched against this resource's path. A match updates this object; any
	 * other entry becomes a child resource stored in resourceCache. A difference of one trailing
	 * slash still counts as a match: path "/a/b" and href "/a/b/" give a length difference of 1,
	 * so the first 4 characters are compared and the entry is applied to this object.
	 */
	public final void processResponses(Enumeration responses) throws HttpException, IOException {
		this.resourceCache.clear();
		while (responses.hasMoreElements()) {
			this.responded = true;
			NamedEntries entry = (NamedEntries) responses.nextElement();
			boolean self = false;
			String title;
			// An href that does not start with "/" is first reduced by UriEncoder.getPath, so it
			// can be compared with this resource's path.
			if (! (title = entry.getTitle()).startsWith("/")) {
				title = UriEncoder.getPath(title);
			}
			title = unescapeSpecialChars(title);
			String encodedPath;
			String path = this.url.getPath();
			int difference = (encodedPath = UriEncoder.decode(title)).length() - path.
					length();
			int pathLength = 0;
			// Covers the href that lacks the trailing slash that this path has, for example path
			// "/a/" and href "/a", where the difference is -1 and 2 characters are compared.
			if (difference == -1 && encodedPath.endsWith("/") == false) {
				pathLength = encodedPath.length();
				difference = 0;
			}
			else if (difference == 1 && path.endsWith("/") == false) {
				pathLength = path.length();
				difference = 0;
			}
			if (difference == 0 &&
				(pathLength == 0 && path.equals(encodedPath) ||
				 path.regionMatches(0, encodedPath, 0, pathLength))) {
				// A positive entry size is passed to recordStatus, which writes it into
				// statusMessage.
				if (entry.getSize() > 0) {
					recordStatus(entry.getSize());
				}
				this.responded = true;
				self = true;
			}
			WebdavResource environment;
			// Properties for this path go onto this object; every other entry gets a new resource
			// that shares this session, through createChild.
			if (self) {
				environment = this;
			}
			else {
				environment = createChild(this.session);
				environment.debugLevel = this.debugLevel;
			}
			environment.lockDiscovery = null;
			Enumeration members = entry.getEntries();
			while (members.hasMoreElements()) {
				environment.applyProperty( (NamedItem) members.nextElement());
			}
			String displayName;
			// Without a usable displayname, the last segment of the href is used, so "/dir/sub/"
			// gives "sub".
			if ( (displayName = environment.displayName) == null ||
				displayName.trim().equals("")) {
				displayName = decodeName(title);
			}
			if (!self) {
				// The child URL is this resource's escaped URI, followed by one slash and the last
				// href segment with any trailing slash removed; for example, the root ".../dir"
				// and the href "/dir/sub/" give ".../dir/sub".
				String root = this.url.getEscapedUri();
				String prefix = root + (root.endsWith("/") ? "" : "/");
				String name = title;
				if (title.endsWith("/")) {
					name = name.substring(0, name.length() - 1);
				}
				int slash;
				if ( (slash = name.lastIndexOf("/")) >= 0) {
					name = name.substring(slash + 1);
				}
				String childDir = prefix + name;
				// Keeps the parent's URL class, so the child of a FileResource is also a
				// FileResource.
				DirectoryResource childUrl = this.url instanceof FileResource ?
										 (DirectoryResource) new FileResource(childDir.toCharArray()) :
										 new DirectoryResource(childDir.toCharArray());
				childUrl.update(this.url.authority);
				// Request type 1 falls to the default case of dispatchPropFind, so this only sets
				// the URL and checks the session, without a second PROPFIND for each child.
				environment.openResource(childUrl,
										 1, zeroDepth);
				// Needed because openResource has just cleared responded.
				environment.responded = true;
				environment.overwrite = this.overwrite;
			}
			// Set after openResource, because applyProperty has already run on the child.
			environment.displayName = displayName;
			if (!self) {
				this.resourceCache.addEntry(environment);
			}
		}
	}

	/**
	 * Checks whether the open session can serve this URL. The user and password that the store
	 * holds for the session host must equal the URL's own user and password, where two nulls count
	 * as equal. The hosts must also match, ignoring case, and the ports must match after the
	 * protocol fills in a default port.
	 */
	public final synchronized boolean isSameSession() throws CodedException {
		ClientConfiguration destination = this.session.requestInfo;
		Credentials credentials = null;
		String url_auth = null;
		String url_pass = null;
		credentials = this.session.store.getCredentials(null, destination.getHost());
		// The instanceof test also rejects a null result, leaving both credentials null.
		if (credentials instanceof Credentials) {
			url_auth = credentials.userName;
			url_pass = credentials.password;
		}
		String access = this.url.getUserName();
		if (url_auth != null ? url_auth.equals(access) :
			access == null) {
			access = this.url.getPassword();
			if (url_pass != null ? url_pass.equals(access) :
				access == null) {
				if (this.url.getHost().equalsIgnoreCase(destination.getHost()) &&
					( (this.url.getPort() ==
					   destination.getProtocol().resolvePort(destination.getPort())))) {
					return true;
				}
			}
		}
		return false;
	}

	public final void connect() throws IOException {
		connectTo(this.url);
	}

	/**
	 * The first call opens a session; later calls keep it while isSameSession holds and otherwise
	 * disconnect before opening a new one. The method is synchronized so that two threads cannot
	 * replace the session at the same time.
	 */
	public final synchronized void connectTo(DirectoryResource base) throws IOException {
		if (this.session == null) {
			this.session = openSession(base);
			return;
		}
		if (!isSameSession()) {
			disconnect();
			this.session = openSession(base);
		}
		return;
	}

	/**
	 * The URL is stored before connectTo runs, so the session check compares against the new
	 * target. responseType selects the property set in dispatchPropFind, and depth is the PROPFIND
	 * depth.
	 */
	public final void openResource(DirectoryResource base, int responseType, int depth) throws
			HttpException, IOException {
		this.url = base;
		connectTo(this.url);
		this.responded = false;
		dispatchPropFind(responseType, depth);
		return;
	}

	public final void openResourceDepth(DirectoryResource source, int propFindDepth) throws HttpException,
			IOException {
		openResource(source, defaultDepth, propFindDepth);
	}

	public final void openResourceDefault(DirectoryResource source) throws HttpException, IOException {
		openResourceDepth(source, zeroDepth);
	}

	/**
	 * Changes the local URL and reloads basic properties with a depth-0 PROPFIND; no MOVE is sent
	 * to the server.
	 */
	public final void renameTo(String target) throws HttpException, IOException {
		this.url.update(target);
		openResourceDefault(this.url);
	}

	/**
	 * Returns the decoded path, or the escaped form when decoding throws.
	 */
	public final String getResourcePath() {
		try {
			return this.url.getPath();
		}
		catch (CodedException ex) {
			return this.url.getEscapedPath();
		}
	}

	public final String getResourceName() {
		return decodeName(this.url.getEscapedPath());
	}

	/**
	 * A null or malformed value raises NumberFormatException, which is caught, so contentLength
	 * keeps its previous value.
	 */
	public final void setContentLength(String value) {
		try {
			this.contentLength = Long.parseLong(value);
		}
		catch (NumberFormatException ex) {
		}
	}

	/**
	 * False until a resourcetype property has been applied.
	 */
	public final boolean isCollection() {
		if (this.resourceType == null) {
			return false;
		}
		return this.resourceType.isCollection();
	}

	public final void setLastModified(String value) {
		Date date;
		if ( (date = parseDate(value)) != null) {
			this.lastModified = date.getTime();
		}
	}

	public final void setCreationDate(String value) {
		Date date;
		if ( (date = parseDate(value)) != null) {
			long creationDate = date.getTime();
		}
	}

	public final void setHidden(String value) {
		boolean ishidden = value.equals("1") ? true : false;
	}

	public final void setCollection(String value) {
		boolean iscollection = value.equals("1") ? true : false;
	}

	/**
	 * 2 requests only the name, 3 the basic set, 4 the full set and 5 no property list; any other
	 * value, such as the 1 used for children, sends no request.
	 */
	public final void dispatchPropFind(int requestType, int propFindDepth) throws
			HttpException, IOException {
		switch (requestType) {
			case 2:
				findNames(propFindDepth);
				break;
			case 3:
				findBasicProps(propFindDepth);
				break;
			case 4:
				findAllProps(propFindDepth);
				break;
			case 5:
				propFindDepth(propFindDepth);
				break;
			default:
				break;
		}
	}

	public final boolean hasResponded() {
		return this.responded;
	}

	public final void reconnect() throws IOException {
		disconnect();
	}

	/**
	 * Passing null adds no extra text after the code.
	 */
	public final void recordStatus(int statusCode) {
		setStatusMessage(statusCode, (String) null);
	}

	/**
	 * For code 404 and no extra text the result is the status text followed by " (404)". Extra
	 * text follows the closing parenthesis with no separator, as lockResourceWithTimeout does when
	 * it appends the lock token.
	 */
	public final void setStatusMessage(int statusCode, String statusmessage) {
		this.statusMessage = (HttpStatusText.getStatusText(statusCode) +
							  " (" + statusCode + ")" +
							  (statusmessage == null ? "" : statusmessage));
	}



	/**
	 * Runs a depth-1 PROPFIND for the basic properties, which also refreshes this resource's own
	 * fields, and then returns the cached children. A child whose lookup throws is skipped, with a
	 * stack trace printed when debugLevel is above 0.
	 */
	public final Vector getChildren() throws HttpException,
			IOException {
		findBasicProps(1);
		Enumeration keys = this.resourceCache.keys();
		Vector children = new Vector();
		while (keys.hasMoreElements()) {
			try {
				String key = (String) keys.nextElement();
				children.add(this.resourceCache.getEntry(key));
			}
			catch (Exception e) {
				if (this.debugLevel > 0) {
					e.printStackTrace();
				}
			}
		}
		return children;
	}



	/**
	 * Sends a depth-0 PROPFIND for lockdiscovery alone, without checking the status code. Only the
	 * first response entry is read, and the last LockDiscoveryProperty in it is returned; null
	 * means the reply had none.
	 */
	public final LockDiscoveryProperty fetchLockDiscovery(String path) throws HttpException,
			IOException {
		connect();
		LockDiscoveryProperty lookedupLockDiscovery = null;
		Vector properties;
		(properties = new Vector()).addElement("lockdiscovery");
		PropFindMethod find;
		(find = new PropFindMethod(UriEncoder.encodePath(path),
								   0, properties.elements()
		)).setDebug(this.debugLevel);
		find.setFollowRedirects(this.followRedirects);
		writeTransaction(find);
		this.session.executeMethod(find);
		Enumeration davResponses = find.getResponses();
		if (davResponses.hasMoreElements()) {
			NamedEntries response = (NamedEntries) davResponses.nextElement();
			String pathKey = response.getTitle();
			if (this.reportStatus && response.getSize() > 0) {
				recordStatus(response.getSize());
			}
			// Cleared whether or not it was set, so a later PROPFIND does not record its status
			// unless a caller sets the flag again.
			this.reportStatus = false;
			Enumeration entries = find.getResponseProperties(pathKey);
			while (entries.hasMoreElements()) {
				NamedItem property;
				if ( (property = (NamedItem) entries.nextElement()) instanceof
					LockDiscoveryProperty) {
					lookedupLockDiscovery = (LockDiscoveryProperty) property;
				}
			}
		}
		return lookedupLockDiscovery;
	}

	/**
	 * Returns true once a 2xx body has been written to dest. When resume is set, bytes are
	 * appended after the existing length of the file. Any other status returns false.
	 */
	public final boolean getFile(String path, String dest, ProgressMonitor listener, boolean resume) throws
			FtpException, IOException {
		connect();
		File destination = new File(dest);
		// A missing or empty file gives a resume point of 0 and no Range header. The file is
		// created or emptied only once the server has answered with a 2xx status.
		long resumePoint = 0;
		if (resume) {
			resumePoint = destination.length();
		}
		GetMethod get = new GetMethod(UriEncoder.encodePathQuery(path));
		if (resumePoint > 0) {
			get.setRequestHeader("Range", "bytes=" + resumePoint + "-");
		}
		writeTransaction(get);
		int responseCode = this.session.executeMethod(get);
		// This check runs before the status check, so a ranged request that fails without a
		// Content-Range header also ends in this exception.
		MimeHeader contentRange = get.getResponseHeader("Content-Range");
		if (resumePoint > 0 && contentRange == null) {
			throw new FtpException(
					"The remote server does not support resume");
		}
		recordStatus(responseCode);
		if (responseCode >= 200 && responseCode < 300) {
			// A resumed download must come back as 206; any other 2xx code is rejected before
			// the file is touched.
			if (resumePoint > 0 && responseCode != 206) {
				get.releaseConnection();
				throw new FtpException(
						"Remote Servcer does not support resume");
			}
			// The file is opened in append mode only when resuming; otherwise it is emptied here.
			OutputStream resultOutputStream = new FileOutputStream(destination.
					getAbsolutePath(), resume);
			InputStream result = null;
			if (listener != null) {
				listener.begin();
			}
			try {
				NameValuePair header;
				// A gzip-encoded body is decompressed as it is read, so the file receives the
				// decompressed bytes.
				boolean isGzipped = (header = get.getResponseHeader("Content-Encoding")) != null &&
								 "gzip".equalsIgnoreCase(header.value);
				if (isGzipped) {
					result = new GZIPInputStream(get.getResponseBodyAsStream());
				}
				else {
					result = get.getResponseBodyAsStream();
				}
				if (getTransferMode(this) == 1) {
					// Searches for lineSeparator in the incoming data and writes LINE_ENDING_BYTES
					// in its place.
					copyAsciiDownload(result, resultOutputStream, getLineSeparator(this).getBytes(),
							TransferConstants.LINE_ENDING_BYTES, listener);
				}
				else {
					copyBinaryFor(this, result, resultOutputStream, listener);
				}
				if (listener != null) {
					listener.complete();
				}
			}
			catch (FtpException ex) {
				throw ex;
			}
			catch (IOException e) {
				throw e;
			}
			finally {
				// Both streams are closed even when the copy fails; a failure to close is only
				// logged, so it does not hide the copy's own exception.
				try {
					if (result != null) {
						result.close();
					}
				}
				catch (IOException e) {
					log.error("Failed to close input stream in getMethod()",
							  e);
				}
				try {
					resultOutputStream.close();
				}
				catch (IOException e) {
					log.error(
							"Failed to close output stream in getMethod()",
							e);
				}
			}
			return true;
		}
		// For a non-2xx status no body is read and no local file is made.
		get.releaseConnection();
		return false;
	}

	/**
	 * Sends source as a chunked PUT that waits for the server's go-ahead through the Expect
	 * header, and returns true on a 2xx status. The source stream is closed on every path,
	 * including the early resume refusal.
	 */
	public final boolean putFile(InputStream source,
								 String target, ProgressMonitor listener,
								 boolean storeUnique, boolean resume, long resumePoint, long sourceLength) throws
			FtpException, IOException {
		// A PUT replaces the whole resource: a body holding only the tail would replace the remote
		// file with the tail, so a resumed upload is refused before anything is sent.
		if (resume && resumePoint > 0) {
			source.close();
			throw new FtpException("The remote server does not support resume");
		}
		connect();
		PutMethod put;
		(put = new PutMethod(UriEncoder.encodePathQuery(target))).chunked = true;
		put.setUseExpectHeader(true);
		writeIfHeader(put);
		long totalLength = sourceLength;
		// When this branch runs, resumePoint is 0 or less after the check above, so the Range
		// header always starts at that value and ends at sourceLength.
		if (resume) {
			if (totalLength != -1 && resumePoint > 0) {
				totalLength -= resumePoint;
			}
			storeUnique = true;
			put.setRequestHeader("Range",
						   "bytes=" + resumePoint + "-" + sourceLength);
			log.debug("Resuming at resumepoint=" + resumePoint);
		}
		try {
			if (listener != null) {
				source.available();
				listener.begin();
			}
			put.setRequestEntity(new PutStreamEntity(
					source,
					totalLength,
					listener,
					storeUnique,
					resume,
					resumePoint
			));
			writeTransaction(put);
			int responseCode = this.session.executeMethod(put);
			recordStatus(responseCode);
			if (resumePoint > 0) {
				if (responseCode != 206) {
					throw new FtpException(
							"Remote Servcer does not support resume, uploaded file may be corrupted");
				}
				return (responseCode >= 200 && responseCode < 300);
			}
			return (responseCode >= 200 && responseCode < 300);
		}
		catch (HttpException ex) {
			throw new FtpException(ex.getMessage());
		}
		catch (IOException e) {
			throw e;
		}
		finally {
			try {
				if (source != null) {
					source.close();
				}
			}
			catch (IOException e) {
				log.error("Failed to close input stream in put()", e);
			}
		}
	}

	/**
	 * Writes the upload body when the HTTP client sends the request. It first skips resumeOffset
	 * bytes if resume is set, then copies the rest through the mode-selected loop, reporting
	 * progress to listener.
	 */
	final class PutStreamEntity extends StreamEntity implements Content {
		private boolean resume;
		private long resumeOffset = 0;
		private ProgressMonitor listener = null;

		public PutStreamEntity(final InputStream inStream,
							   final long length,
							   final ProgressMonitor pl,
							   final boolean append,
							   final boolean resume,
							   final long resumeOffset) {
			// length is passed unchanged to StreamEntity; putFile passes sourceLength, minus
			// resumePoint when resuming, with -1 left as is.
			super(inStream, length, null);
			this.listener = pl;
			this.resume = resume;
			this.resumeOffset = resumeOffset;
		}

		@Override
		public final void writeTo(final OutputStream outstream) throws
				IOException {
			InputStream inputStream = null;
			if (this.input != null) {
				inputStream = this.input;
			}
			else {
				throw new IllegalStateException(
						"Content must be set before entity is written");
			}
			try {
				if (this.resume && this.resumeOffset > 0) {
					// The return value of skip is not checked, so a stream that skips fewer bytes
					// sends more of the file.
					inputStream.skip(this.resumeOffset);
				}
				if (this.listener != null) {
					inputStream.available();
					this.listener.begin();
				}
				if (getTransferMode(WebdavResource.this) == 1) {
					copyAsciiUploadFor(WebdavResource.this, inputStream, outstream, getLineSeparator(WebdavResource.this).getBytes(), this.listener);
				}
				else {
					copyBinaryFor(WebdavResource.this, inputStream, outstream, this.listener);
				}
			}
			catch (IOException e) {
				throw e;
			}
			catch (FtpException ex) {
				// writeTo may throw only IOException, so an FtpException raised by the copy loop
				// is rethrown as an HttpException.
				throw new HttpException(ex.getMessage());
			}
			if (this.listener != null) {
				listener.complete();
			}
		}

	}

	/**
	 * Copies input to output, replacing each full endOfLineSequence with endOfLineMatch. A match
	 * is tracked in groupBuf across buffer reads, so a sequence split between two reads is still
	 * replaced. With a one-byte sequence of LF, the input "a", LF, "b" becomes "a",
	 * endOfLineMatch, "b". Progress counts the bytes written, not the bytes read.
	 */
	private static void copyAsciiDownload(InputStream input,
										  OutputStream output, byte[] endOfLineSequence,
										  byte[] endOfLineMatch,
										  ProgressMonitor monitor) throws IOException, FtpException {
		log.debug("ENTRY - getASCIIFile");
		long totalLength = 0;
		byte[] buff = new byte[TransferConstants.BUFFER_SIZE];
		byte[] groupBuf = new byte[endOfLineSequence.length];
		int groupBufLen = 0;
		// Holds the converted output of one read, so each read produces a single write; it is
		// reset at the start of each read.
		ByteArrayOutputStream os = new ByteArrayOutputStream(TransferConstants.BUFFER_SIZE * 2);
		int availableBytesRead;
		if (monitor != null) {
			monitor.resetProgress();
		}
		while ( (availableBytesRead = input.read(buff)) > -1) {
			// Cancellation is checked after each read, before that buffer is written.
			if (monitor != null && monitor.isCancelled()) {
				throw new UserCanceledException();
			}
			os.reset();
			if (availableBytesRead > 0) {
				for (int countOnBuff = 0; countOnBuff < availableBytesRead;
					 ++countOnBuff) {
					if (buff[countOnBuff] == endOfLineSequence[groupBufLen]) {
						groupBuf[groupBufLen] = buff[countOnBuff];
						++groupBufLen;
						if (groupBufLen == endOfLineSequence.length) {
							os.write(endOfLineMatch);
							totalLength += endOfLineMatch.length;
							groupBufLen = 0;
						}
					}
					else {
						// On a mismatch, the bytes of the partial match are written as they came,
						// followed by the current byte.
						if (groupBufLen > 0) {
							os.write(groupBuf, 0, groupBufLen);
							totalLength += groupBufLen;
						}
						os.write(buff[countOnBuff]);
						++totalLength;
						groupBufLen = 0;
					}
				}
				byte[] chunk = os.toByteArray();
				output.write(chunk, 0, chunk.length);
				if (monitor != null) {
					monitor.setBytesTransferred(totalLength);
				}
			}
		}
		// A partial match still pending when the stream ends is written unchanged.
		if (groupBufLen > 0) {
			output.write(groupBuf, 0, groupBufLen);
		}
		log.debug("EXIT - getASCIIFile");
	}

	/**
	 * Copies bytes unchanged in reads of BUFFER_SIZE. The progress passed to the monitor is the
	 * running total, and a cancel stops the copy before the buffer just read is written.
	 */
	private static void copyBinary(InputStream input, OutputStream output,
								   ProgressMonitor monitor) throws IOException, HttpException,
			UserCanceledException {
		long totalLength = 0;
		byte[] buff = new byte[TransferConstants.BUFFER_SIZE];
		int availableBytesRead;
		if (monitor != null) {
			monitor.resetProgress();
		}
		while ( (availableBytesRead = input.read(buff)) > -1) {
			if (monitor != null && monitor.isCancelled()) {
				throw new UserCanceledException();
			}
			if (availableBytesRead > 0) {
				output.write(buff, 0, availableBytesRead);
				totalLength += availableBytesRead;
				if (monitor != null) {
					monitor.setBytesTransferred(totalLength);
				}
			}
		}
	}



	/**
	 * Converts line endings for an upload: a lone LF, or a full match of LINE_ENDING_BYTES read
	 * byte by byte, is replaced by endOfLineSequence. With a lineSeparator of LF, "a", LF, "b"
	 * goes out unchanged, while the bytes of LINE_ENDING_BYTES turn into a single LF.
	 */
	private static void copyAsciiUpload(InputStream input,
										OutputStream output, byte[] endOfLineSequence,
										ProgressMonitor monitor) throws IOException, FtpException {
		byte[] endOfLineMatch =
				endOfLineSequence;
		log.debug("ENTRY - putASCIIFile");
		long totalLength = 0;
		byte[] buff = new byte[TransferConstants.BUFFER_SIZE];
		byte[] groupBuf = new byte[TransferConstants.LINE_ENDING_BYTES.length];
		int groupBufLen = 0;
		ByteArrayOutputStream os = new ByteArrayOutputStream(TransferConstants.BUFFER_SIZE * 2);
		int availableBytesRead;
		if (monitor != null) {
			monitor.resetProgress();
		}
		while ( (availableBytesRead = input.read(buff)) > -1) {
			if (monitor != null && monitor.isCancelled()) {
				throw new UserCanceledException();
			}
			os.reset();
			if (availableBytesRead > 0) {
				for (int countOnBuff = 0; countOnBuff < availableBytesRead;
					 ++countOnBuff) {
					// A bare LF is handled first only while no partial match is pending; otherwise
					// it is tested as the next byte of LINE_ENDING_BYTES.
					if (buff[countOnBuff] == 10 && groupBufLen ==
						0) {
						os.write(endOfLineMatch);
						totalLength += endOfLineMatch.length;
					}
					else {
						if (buff[countOnBuff] ==
							TransferConstants.LINE_ENDING_BYTES[groupBufLen]) {
							groupBuf[groupBufLen] = buff[countOnBuff];
							++groupBufLen;
							if (groupBufLen ==
								TransferConstants.LINE_ENDING_BYTES.
								length) {
								os.write(endOfLineMatch);
								totalLength += endOfLineMatch.length;
								groupBufLen = 0;
							}
						}
						else {
							if (groupBufLen > 0) {
								os.write(endOfLineMatch);
								totalLength += endOfLineMatch.length;
							}
							os.write(buff[countOnBuff]);
							++totalLength;
							groupBufLen = 0;
						}
					}
				}
				byte[] chunk = os.toByteArray();
				output.write(chunk, 0, chunk.length);
				if (monitor != null) {
					monitor.setBytesTransferred(totalLength);
				}
			}
		}
		if (groupBufLen > 0) {
			output.write(endOfLineMatch);
		}
		log.debug("EXIT - putASCIIFile");
	}

	/**
	 * The path "*" is sent unencoded, as a query that is not tied to one resource; any other path
	 * is encoded first. On a 2xx reply the supported locks and lock owners are stored in the
	 * fields.
	 */
	public final boolean lockResourceQuery(String path) throws HttpException,
			IOException {
		connect();
		LockQueryMethod queryLock;
		if (path.trim().equals("*")) {
			queryLock = new LockQueryMethod("*");
		}
		else {
			queryLock = new LockQueryMethod(UriEncoder.encodePath(path));
		}
		queryLock.setDebug(this.debugLevel);
		queryLock.setFollowRedirects(this.followRedirects);
		writeTransaction(queryLock);
		int responseCode = this.session.executeMethod(queryLock);
		recordStatus(responseCode);
		if (responseCode >= 200 && responseCode < 300) {
			this.supportedLocks = queryLock.getSupportedLocks();
			this.lockOwners = queryLock.getLockOwners();
			return true;
		}
		return false;
	}

	/**
	 * Sets reportStatus so the status of this PROPFIND is recorded.
	 */
	public final Enumeration propFindEnumeration(int depth) throws HttpException, IOException {
		this.reportStatus = true;
		return executePropFind(this.url.getPath(), depth);
	}

	/**
	 * Only 207 and 200 are accepted. Any other status throws an HttpException that carries the
	 * code, before reportStatus is cleared, so the flag stays set for the next call.
	 */
	public final Enumeration executePropFind(String path,
											 int depth) throws HttpException, IOException {
		connect();
		PropFindMethod find;
		(find = new PropFindMethod(UriEncoder.encodePath(path),
								   depth)).setDebug(this.debugLevel);
		writeTransaction(find);
		int responseCode = this.session.executeMethod(find);
		if (this.reportStatus) {
			recordStatus(responseCode);
		}
		if (responseCode != 207 && responseCode != 200) {
			HttpException error;
			(error = new HttpException()).setStatusCode(responseCode);
			throw error;
		}
		this.reportStatus = false;
		return find.getResponses();
	}

	public final Enumeration executePropFindProps(int depth,
												  Vector properties) throws HttpException, IOException {
		this.reportStatus = true;
		return executePropFindPath(this.url.getPath(), depth,
									   properties);
	}

	/**
	 * Like executePropFind, but it sends the given property list, attaches messageSink and follows
	 * the followRedirects setting.
	 */
	public final Enumeration executePropFindPath(String path,
												 int depth,
												 Vector properties) throws HttpException, IOException {
		connect();
		PropFindMethod find;
		(find = new PropFindMethod(UriEncoder.encodePath(path),
								   depth,
								   properties.elements()
		)).messageSink = this.messageSink;
		find.setDebug(this.debugLevel);
		find.setFollowRedirects(this.followRedirects);
		writeTransaction(find);
		int responseCode = this.session.executeMethod(find);
		if (this.reportStatus) {
			recordStatus(find.statusLine.statusCode);
		}
		if (responseCode != 207 && responseCode != 200) {
			HttpException error;
			(error = new HttpException()).setStatusCode(responseCode);
			throw error;
		}
		this.reportStatus = false;
		return find.getResponses();
	}

	/**
	 * The If header is looked up by the request path, so a lock held on path is presented to the
	 * server.
	 */
	public final boolean deleteResource(String path) throws HttpException, IOException {
		connect();
		DeleteMethod delete;
		(delete = new DeleteMethod(UriEncoder.encodePath(path))).
				setDebug(this.debugLevel);
		delete.setFollowRedirects(this.followRedirects);
		writeIfHeader(delete);
		writeTransaction(delete);
		int responseCode = this.session.executeMethod(delete);
		recordStatus(responseCode);
		if (responseCode >= 200 && responseCode < 300) {
			return true;
		}
		return false;
	}

	/**
	 * Both paths are encoded. writeIfHeader looks up the request's own path, so only a token held
	 * for source is sent; overwrite controls whether an existing destination may be replaced.
	 */
	public final boolean moveResource(String source, String destination) throws
			HttpException, IOException {
		connect();
		String from = UriEncoder.encodePath(source);
		String to = UriEncoder.encodePath(destination);
		MoveCommand move;
		(move = new MoveCommand(from,
								to)).setDebug(this.debugLevel);
		move.setFollowRedirects(this.followRedirects);
		writeIfHeader(move);
		move.setOverwrite(this.overwrite);
		writeTransaction(move);
		int responseCode = this.session.executeMethod(move);
		recordStatus(responseCode);
		if (responseCode >= 200 && responseCode < 300) {
			return true;
		}
		return false;
	}

	/**
	 * Follows the same steps as moveResource, with the If header taken from the source path.
	 */
	public final boolean copyResource(String source, String destination) throws
			HttpException, IOException {
		connect();
		String from = UriEncoder.encodePath(source);
		String to = UriEncoder.encodePath(destination);
		CopyMethod copy;
		(copy = new CopyMethod(from,
							   to)).setDebug(this.debugLevel);
		copy.setFollowRedirects(this.followRedirects);
		writeIfHeader(copy);
		copy.setOverwrite(this.overwrite);
		writeTransaction(copy);
		int statusCode = this.session.executeMethod(copy);
		recordStatus(statusCode);
		if (statusCode >= 200 && statusCode < 300) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only for a 2xx status; any other status is left in statusMessage.
	 */
	public final boolean makeCollection(String path) throws HttpException, IOException {
		connect();
		MkcolMethod mkcol = new MkcolMethod(UriEncoder.encodePath(path));
		writeIfHeader(mkcol);
		writeTransaction(mkcol);
		int responseCode = this.session.executeMethod(mkcol);
		recordStatus(responseCode);
		if (responseCode >= 200 && responseCode < 300) {
			return true;
		}
		return false;
	}

	/**
	 * Passes Integer.MAX_VALUE as the lock timeout.
	 */
	public final boolean lockResource(String path,
									  String owner,
									  int depth,
									  short scope) throws HttpException, IOException {
		return lockResourceWithTimeout(path, owner, depth, scope,
									   Integer.MAX_VALUE);
	}

	/**
	 * A null owner becomes the URL's user name, or the fixed literal when the URL has none. The
	 * returned token is stored under the unencoded path, which is the key form that writeIfHeader
	 * and unlockResource look up. The token is also appended to statusMessage.
	 */
	public final boolean lockResourceWithTimeout(String path,
			String owner,
			int depth,
			short scope,
			int timeout) throws HttpException, IOException {
		connect();
		if (owner == null) {
			owner = this.url.getUserName() != null ?
					this.url.getUserName() : "Slide";
		}
		LockMethod lock;
		(lock = new LockMethod(UriEncoder.encodePath(
				path), owner, scope, depth)).setDebug(this.debugLevel);
		lock.setFollowRedirects(this.followRedirects);
		lock.setTimeout(timeout);
		writeIfHeader(lock);
		writeTransaction(lock);
		int responseCode = this.session.executeMethod(lock);
		String token = lock.getLockToken();
		LockTokenStore store = (LockTokenStore) this.session.
				store;
		// The token is stored before the status is checked.
		if (store != null) {
			store.addToken(path, token);
		}
		this.lockToken = lock.responseToken;
		setStatusMessage(responseCode, token);
		if (responseCode >= 200 && responseCode < 300) {
			return true;
		}
		return false;
	}

	/**
	 * Gathers this owner's tokens from a lockdiscovery query on path. It returns false without
	 * sending UNLOCK when no token is found, and drops the stored token only after a 2xx reply.
	 */
	public final boolean unlockResource(String path, String owner) throws HttpException, IOException {
		connect();
		if (owner == null) {
			owner = this.url.getUserName() != null ?
					this.url.getUserName() : "Slide";
		}
		LockTokenStore store = collectLockTokens(owner,
				path, (LockTokenStore) this.session.store);
		String token;
		if ( (token = store.getToken(path)) == null) {
			return false;
		}
		UnlockRequest unlock;
		(unlock = new UnlockRequest(UriEncoder.encodePath(path))).setDebug(this.debugLevel);
		unlock.setFollowRedirects(this.followRedirects);
		writeIfHeader(unlock);
		writeTransaction(unlock);
		unlock.setLockToken(token);
		int responseCode = this.session.executeMethod(unlock);
		recordStatus(responseCode);
		if (responseCode >= 200 && responseCode < 300) {
			store.removeByKey(path);
			return true;
		}
		return false;
	}

	/**
	 * Any failure of the lookup returns the store unchanged. Otherwise the token of each active
	 * lock whose owner string equals owner exactly is added under path, and the same store object
	 * is returned.
	 */
	public final LockTokenStore collectLockTokens(String owner, String path, LockTokenStore tokens) {
		try {
			this.lockDiscovery = fetchLockDiscovery(path);
		}
		catch (Exception ex) {
			return tokens;
		}
		if (this.lockDiscovery == null) {
			return tokens;
		}
		LockInfo[] infos;
		if ( (infos = this.lockDiscovery.getActiveLocks()) == null) {
			return tokens;
		}
		for (int i = 0; i < infos.length; ++i) {
			String infoOwner;
			if ( (infoOwner = infos[i].owner).equals(owner)) {
				tokens.addToken(path, infos[i].lockToken);
			}
		}
		return tokens;
	}

	/**
	 * Orders resources by host, then port, with collections before other resources, and then by
	 * URI; any exception makes the two compare as equal (0). Hosts that differ only in case count
	 * as equal; other hosts are ordered case-sensitively. For ports 80 and 443 the result is -1.
	 */
	public final int compareResources(WebdavResource other) {
		try {
			DirectoryResource otherResource = other.url;
			String host = this.url.getHost();
			String otherHost = otherResource.getHost();
			if (! (host.equalsIgnoreCase(otherHost))) {
				return host.compareTo(otherHost);
			}
			int port = this.url.getPort();
			int otherPort = otherResource.getPort();
			if (port != otherPort) {
				return port >= otherPort ? 1 : -1;
			}
			boolean collection = isCollection();
			boolean otherIsCollection = other.isCollection();
			if (collection && !otherIsCollection) {
				return -1;
			}
			if (otherIsCollection && !collection) {
				return 1;
			}
			return this.url.getUri().
					compareTo(otherResource.getUri());
		}
		catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * An object that is not a WebdavResource is ordered by comparing the toString results.
	 */
	public final int compareObject(Object other) {
		if (other == null || ! (other instanceof WebdavResource)) {
			return this.toString().compareTo(other.toString());
		}
		return compareResources( (WebdavResource) other);
	}

	/**
	 * Two resources are equal when compareResources returns 0, that is, same host ignoring case,
	 * same port, same collection status and same URI.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null || ! (other instanceof WebdavResource)) {
			return false;
		}
		return compareObject(other) == 0 ? true : false;
	}

	@Override
	public String toString() {
		return this.url.toString();
	}

	/**
	 * The child shares the given session, the connection settings and sharedState; its url stays
	 * unset until openResource.
	 */
	public final WebdavResource createChild(SessionContext context) {
		WebdavResource environment;
		(environment = new WebdavResource(context)).configure(this.connectionSettings,
				this.connectionOptions);
		environment.sharedState = this.sharedState;
		return environment;
	}

	/**
	 * Dispatches on the property name, and names not listed here are ignored. The resourcetype and
	 * lockdiscovery branches cast the property, so the parser must supply ResourceTypeProperty and
	 * LockDiscoveryProperty objects for those names.
	 */
	public final void applyProperty(NamedItem property) {
		if (property.getName().equals("displayname")) {
			this.displayName = property.getValue();
		}
		else if (property.getName().equals("getcontentlength")) {
			setContentLength(property.getValue());
		}
		else if (property.getName().equals("resourcetype")) {
			this.resourceType = (ResourceTypeProperty) property;
		}
		else if (property.getName().equals("getcontenttype")) {
			String contentType = property.getValue();
		}
		else if (property.getName().equals("getlastmodified")) {
			setLastModified(property.getValue());
		}
		else if (property.getName().equals("creationdate")) {
			setCreationDate(property.getValue());
		}
		else if (property.getName().equals("getetag")) {
			String etag = property.getValue();
		}
		else if (property.getName().equals("ishidden")) {
			setHidden(property.getValue());
		}
		else if (property.getName().equals("iscollection")) {
			setCollection(property.getValue());
		}
		else if (property.getName().equals("supportedlock")) {
			String supportedLock = property.getValue();
		}
		else if (property.getName().equals("lockdiscovery")) {
			lockDiscovery = (LockDiscoveryProperty) property;
			// The owner of the first active lock is the one an unlock of this resource passes.
			LockInfo[] locks = lockDiscovery.getActiveLocks();
			description = (locks.length > 0) ? locks[0].owner : null;
		}
	}

	/**
	 * Tries each format in order and returns the first successful parse, or null when every format
	 * throws ParseException.
	 */
	public static Date parseDate(String source) {
		Date copy = null;
		for (int i = 0; copy == null && i < dateFormats.length; ++i) {
			try {
				// SimpleDateFormat keeps parsing state inside the instance, so each shared
				// instance is locked while it parses.
				synchronized (dateFormats[i]) {
					copy = dateFormats[i].parse(source);
				}
			}
			catch (ParseException ignored) {
			}
		}
		return copy;
	}

	/**
	 * Removes one trailing slash, takes the last segment with UriEncoder.getName, and returns it
	 * decoded; when decoding throws, the undecoded segment is returned.
	 */
	private static String decodeName(String source) {
		String nameFromName = UriEncoder.getName(source.endsWith("/") ?
				source.substring(0, source.length() - 1) : source);
		try {
			nameFromName = UriEncoder.decode(nameFromName);
		}
		catch (CodedException ex) {
		}
		return nameFromName;
	}

	// Turns escapes of characters that need no escaping in a path back into the characters.
	private static String unescapeSpecialChars(String input) {
		char[] array = input.toCharArray();
		StringBuffer buff = new StringBuffer(array.length);
		for (int i = 0; i < array.length; ++i) {
			// An escape is decoded only when two characters follow the '%': in a five-character
			// string, a '%' at index 3 fails the test 3 < 3 and is copied as it is.
			if (array[i] == 37 && i < array.length - 2) {
				switch (array[i + 1]) {
					case 50:
						switch (array[i + 2]) {
							case 49:
								buff.append('!');
								i += 2;
								continue;
							case 55:
								buff.append('\'');
								i += 2;
								continue;
							case 56:
								buff.append('(');
								i += 2;
								continue;
							case 57:
								buff.append(')');
								i += 2;
								continue;
							case 65:
							case 97:
								buff.append('*');
								i += 2;
								continue;
							case 68:
							case 100:
								buff.append('-');
								i += 2;
								continue;
							case 69:
							case 101:
								buff.append('.');
								i += 2;
								continue;
						}
						// A second character that no case matches leaves both switches, so the '%'
						// is copied and the next two characters are handled on the following
						// passes.
						break;
					case 53:
						switch (array[i + 2]) {
							case 70:
							case 102:
								buff.append('_');
								i += 2;
								continue;
						}
						break;
					case 55:
						switch (array[i + 2]) {
							case 69:
							case 101:
								buff.append('~');
								i += 2;
								continue;
						}
						break;
				}
			}
			buff.append(array[i]);
		}
		return buff.toString();
	}

	/**
	 * Static accessor used by PutStreamEntity through WebdavResource.this.
	 */
	public static int getTransferMode(WebdavResource resource) {
		return resource.transferMode;
	}

	public static String getLineSeparator(WebdavResource resource) {
		return resource.lineSeparator;
	}

	public static void copyAsciiUploadFor(WebdavResource resource, InputStream inStream, OutputStream outStream, byte[] bytes, ProgressMonitor monitor) throws
			IOException, FtpException {
		copyAsciiUpload(inStream, outStream, bytes, monitor);
	}

	/**
	 * The resource argument is not used; the copy goes straight to copyBinary.
	 */
	public static void copyBinaryFor(WebdavResource resource, InputStream inStream, OutputStream outStream, ProgressMonitor monitor) throws
			IOException, HttpException, UserCanceledException {
		copyBinary(inStream, outStream, monitor);
	}

}
