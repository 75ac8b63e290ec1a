/*
 * Scans one side of a sync, local or remote, and sorts the files it finds into included, excluded
 * and other vectors. Each file gets a name made of the prefix plus its own name, with basePath
 * added for each subdirectory level. Only names that match an include pattern are kept; exclude
 * patterns and the FileFilter2 array then pick their vector. The include and exclude patterns are
 * split into literal name sets and wildcard globs on the first lookup, so setIncludes and
 * setExcludes must come before scanning. Remote listing retries through borrowed FTP sessions and
 * reports each wait to the SyncSession, whose abort ends the scan.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public final class SyncScanner
{
	public BrowserTab session = null;
	public String basePath = null;
	public TextPaneLogger progressListener = null;	
	private FileEntry3 baseEntry = null;
	private WildcardMatcher matcher = null;
    /**
     * Stays true only while every file that passed the include test also landed in
     * includedEntries; classifyInto clears it otherwise.
     */
    public boolean allMatched = true;
    public final SyncSession syncSession;

    /**
     * The field initializers have already run, and the assignments below repeat them before the
     * arguments are stored. The matcher is built from basePath0, and resetState creates the result
     * vectors, so a new scanner starts with empty results.
     */
    public SyncScanner(final SyncSession syncSession0,
                       final BrowserTab session0,
                       final String basePath0,
                       final TextPaneLogger taskStatus)
	{
        syncSession=syncSession0;
        session = null;
        basePath = null;
        progressListener = null;
        baseEntry = null;
        matcher = null;
        allMatched = true;
        new HashMap();
        seenNames = new HashSet();
        includeNames = new HashSet();
        excludeNames = new HashSet();
        patternsPrepared = false;
        filters = null;
        session = session0;
        basePath = basePath0;
        progressListener = taskStatus;
        matcher = WildcardMatcher.create(basePath0);
        this.resetState();
    }
	
	/**
	 * Null clears the include patterns; otherwise each entry is normalized to this side's
	 * separator. A change made after the first lookup is not seen, because prepareGlobs splits the
	 * arrays only once.
	 */
	public final synchronized void setIncludes(String[] includes)
	{
		if (includes == null)
		{
			includePatternsArr = null;
			return;
		}
		includePatternsArr = new String[includes.length];
		for (int i = 0; i < includes.length; ++i)
		{
			includePatternsArr[i] = normalizePattern(includes[i]);
		}
	}
	
	public final synchronized void setExcludes(String[] excludes)
	{
		if (excludes == null)
		{
			excludePatternsArr = null;
			return;
		}
		excludePatternsArr = new String[excludes.length];
		for (int i = 0; i < excludes.length; ++i)
		{
			excludePatternsArr[i] = normalizePattern(excludes[i]);
		}
	}
	
	private String normalizePattern(String filter)
	{
		String str = filter.replace('/', basePath.charAt(0)).replace('\\', basePath.charAt(0));
		if (str.endsWith(basePath)) str = str + "**";
		return str;
	}
	
	private boolean matchPattern(String filter, String str, boolean caseSensitive)
	{
		return matcher.matches(filter, str, caseSensitive);
	}
	
	/**
	 * A null filter array lets everything through. Otherwise every filter's accept() must return
	 * true, and the first false ends the check. The path and entry arguments are not handed to the
	 * filters.
	 */
	private boolean passesFilters(String path, FileEntry3 entry)
	{
        if (filters != null) {
            for (int i = 0; i < filters.length; i++) {
              if (!filters[i].accept()) return false;
            }
        }
		return true;
    }

	private Set seenNames = new HashSet();
	private Set includeNames = new HashSet();
	private Set excludeNames = new HashSet();
	public String[] includePatternsArr;
	public String[] excludePatternsArr;
	private boolean patternsPrepared = false;
	public Vector includedEntries;
	public Vector excludedEntries;
	public Vector otherEntries;
	public FileFilter2[] filters = null;
	
	/**
	 * Replaces the three result vectors and clears seenNames; the constructor calls it so results
	 * start empty.
	 */
	private synchronized void resetState()
	{
		includedEntries = new Vector();
        Vector vRecords=new Vector();
        excludedEntries = new Vector();
        otherEntries = new Vector();
        Vector vDirs_o=new Vector();
        Vector vFiles_o=new Vector();
        Vector vRecords_o=new Vector();
        Vector vOthers=new Vector();
        allMatched = true;
		seenNames.clear();
	}
	
	/**
	 * Runs once. After the first call patternsPrepared stays set, so the literal sets and glob
	 * arrays reflect only the patterns present before the first isIncluded or isExcluded call.
	 */
	private synchronized void prepareGlobs()
	{
		if (patternsPrepared) return;
		includeGlobs = splitPatterns(includeNames, includePatternsArr);
		excludeGlobs = splitPatterns(excludeNames, excludePatternsArr);
		patternsPrepared = true;
    }

	/**
	 * Patterns without wildcards go into the given set, upper-cased when matching is not
	 * case-sensitive, and only the wildcard patterns come back as an array. A null array yields an
	 * empty one. When no literal was found, every pattern is a wildcard and the input array is
	 * returned as is. Example: {a.txt, *.log} puts a.txt in the set and returns {*.log}.
	 */
	private String[] splitPatterns(Set literalFilters, String[] filters)
	{
		if (filters == null) return new String[0];
		ArrayList wildcardFilters = new ArrayList(filters.length);
		for (int i = 0; i < filters.length; ++i)
		{
			if (!WildcardMatcher.hasWildcards(filters[i]))
			{
				literalFilters.add(syncSession.caseSensitive ? filters[i] : filters[i].toUpperCase());
			}
			else
			{
				wildcardFilters.add(filters[i]);
			}
		}
		if (literalFilters.size() == 0) return filters;
		return (String[])(String[])wildcardFilters.toArray(new String[wildcardFilters.size()]);
	}

	private String[] includeGlobs;
	private String[] excludeGlobs;
	
	/**
	 * The literal set is checked first and then each glob. Case handling must mirror
	 * splitPatterns, which upper-cases literals when caseSensitive is false.
	 */
	private boolean isIncluded(String str)
	{
		prepareGlobs();
		if (syncSession.caseSensitive) {
			if (includeNames.contains(str)) return true;
		} else {
			if (includeNames.contains(str.toUpperCase())) return true;
		}
		// With no include patterns, both the set and the glob array are empty, so every name is
		// rejected.
		for (int i = 0; i < includeGlobs.length; ++i)
		{
			if (matchPattern(includeGlobs[i], str, syncSession.caseSensitive)) return true;
		}
		return false;
	}
	
	private boolean isExcluded(String str)
	{
		prepareGlobs();
		if (syncSession.caseSensitive) {
			if (excludeNames.contains(str)) return true;
		} else {
			if (excludeNames.contains(str.toUpperCase())) return true;
		}
		for (int i = 0; i < excludeGlobs.length; ++i)
		{
			if (matchPattern(excludeGlobs[i], str, syncSession.caseSensitive)) return true;
		}
		return false;
	}
	
	/**
	 * Lists dir and drops symlinks unless the session follows them. It recurses into
	 * subdirectories only when searchFiles is false and includeSubdirs is set, and classifies each
	 * file whose prefixed name passes isIncluded; directories themselves are never classified. A
	 * UserCanceledException from fileStarted is caught here and ends this call without error,
	 * leaving the vectors as filled so far.
	 */
	public final void scanDirectory(FileEntry3 dir, String prefix, boolean searchFiles) throws SyncException
	{
		if (dir == null) throw new SyncException("dir must not be null.");
		try
		{
			FileEntry3[] entries = null;
			if (dir.remote)
			{
				FileEntry remoteDir=(FileEntry)dir;
				int counter = 0;
				String msg = "";
				// msg starts non-null, so the loop runs at least once when the status interval is
				// positive. Each pass clears msg and sets it again only on failure, so the loop
				// ends after the first success or after getStatusInterval attempts.
				while (msg != null && counter++ < ((SiteProfile)remoteDir.getSite()).getStatusInterval())
				{
					msg = null;
					syncSession.fileStarted(dir);
					FtpSession session = FtpSession.borrowSession(remoteDir, this.session);
					if (session != null)
					{
						MessageSink logSink = null;
						try
						{
						if (this.progressListener != null)
						{
							// The progress, command and optional log listeners are attached for
							// this attempt only. The finally block detaches them and releases the
							// borrowed session whatever happened.
							session.addListener((MessageSink)progressListener);
							session.addListener(session.command);
							if (this.session != null && this.session.isLogging()) session.addListener(logSink = (MessageSink)AppContext.getInstance().createItemPanel(this.session));
						}
						remoteDir.session = session;
						// A failed directory change discards the session and sets msg, which skips
						// the listing below and leads to a wait and another attempt.
						if (!remoteDir.changeDirectory(remoteDir.getDisplayPath()))
						{
							msg = "Failed to change to directory " + remoteDir.getDisplayPath();
							FtpSession.garbageSession(session, false);
						}
						syncSession.fileStarted(dir);
						if (msg == null && (entries = remoteDir.listFiles(true, true)) == null)
						{
							msg = "Failed to retrieve the content of directory " + remoteDir.getDisplayPath();
							FtpSession.garbageSession(session, false);
						}
						if (msg != null) session.listeners.error(msg);
						}
						finally
						{
						if (this.progressListener != null)
						{
							session.removeListener(progressListener);
							session.removeListener(session.command);
							if (logSink != null) session.removeListener(logSink);
						}
						session.setOwnerPanel(null);
						session.unlock();
						}
					}
					else
					{
						msg = "Failed to get a session. Wait and retry in " + GlobalOptions.getInstance().getRetryDelay() + " seconds...";
						if (progressListener != null) {
							progressListener.debug(msg);
                        }
						if (this.session != null && this.session.isLogging()) AppContext.getInstance().createItemPanel(this.session).debug(msg);
					}
					if (msg != null)
					{
						try
						{
							int seconds = 0;
							// Waits getPollInterval seconds one second at a time and calls
							// fileStarted each second, so an abort request ends the wait within
							// about a second; an interrupt cuts the wait short.
							while (seconds < ((SiteProfile)remoteDir.getSite()).getPollInterval())
							{
								syncSession.fileStarted(dir);
								synchronized (this)
								{
									this.wait(1000);
									++seconds;
								}
							}
						}
						catch (InterruptedException intXcp)
						{
						}
					}
				}
			}
			else
			{
				if (!dir.isDirectory()) throw new SyncException(dir + " is not a directory!");
				entries = dir.listFiles();
			}
			// Entries are null here when every remote attempt failed or a local listing failed.
			if (entries == null) throw new SyncException("IO error scanning directory '"+ dir.getPath() + "'");
			if (!SyncSession.isFollowSymlinks(syncSession))
			{
				Vector<FileEntry3> entryVector = new Vector<FileEntry3>();
				for (int i = 0; i < entries.length; ++i)
				{
					if (!entries[i].isSymlink()) entryVector.addElement(entries[i]);
				}
				entries = (FileEntry3[])entryVector.toArray(new FileEntry3[entryVector.size()]);
			}
			for (int i = 0; i < entries.length; ++i)
			{
				// With prefix / and basePath /, the file b.txt inside subdirectory a is named
				// /a/b.txt, because the recursion passes /a plus / as the new prefix.
				String name = prefix + entries[i].getName();
				FileEntry3 node;
				if ((node = entries[i]).isDirectory())
				{
					syncSession.fileStarted(node);
					if (!searchFiles && syncSession.includeSubdirs)
					{
						this.scanDirectory(node, name + basePath, searchFiles);
					}
				}
				else if (isIncluded(name))
				{
					classifyEntry(name, node);
				}
			}
		}
		catch (UserCanceledException xcp1)
		{
			return;
		}
	}
	
	private void classifyEntry(String name, FileEntry3 entry)
	{
     	classifyInto(name, entry, includedEntries, excludedEntries, otherEntries);
	}
	
	/**
	 * Exclusion wins over the filters: an excluded entry goes to excluded. Otherwise, passing all
	 * filters puts the entry in included and failing one puts it in others. Only the included case
	 * keeps allMatched true.
	 */
	private void classifyInto(String name, FileEntry3 entry, Vector included, Vector excluded, Vector others)
	{
        boolean matched = false;
        if (isExcluded(name)) {
            excluded.add(entry);
        } else if (passesFilters(name, entry)) {
            matched = true;
            included.add(entry);
        }else {
            others.add(entry);
        }
        allMatched &= matched;
	}
}
