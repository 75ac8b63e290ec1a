/*
 * Holds the options of a folder sync, drives the scan of each side and pairs the results. Each
 * runSync call scans one side with a fresh SyncScanner and marks that side done. Once both sides
 * are marked and no abort is pending, buildMergedList sorts both included-entry lists, walks them
 * together by path relative to each root, and loads SyncPair rows into a SyncListModel. With no
 * reporter but a task, it also queues the transfer tasks it builds after that task. The scanners
 * see the abort flag through fileStarted, and the options round-trip through toConfigString and
 * loadConfig.
 */
package unnamed;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public final class SyncSession implements SearchListener
{   
    /**
     * Runs once when the class loads; the Log it returns is not kept.
     */
    static
    {
        LogFactory.getLog(SearchOptions.class);
    }

	public SyncDialog reporter = null;
	public boolean includeSubdirs = false;
	public boolean archiveMode = false;
	public boolean deleteUnmatched = false;
	public boolean ignoreDate = true;
	public boolean copyNewFiles = true;
	public boolean copyChangedFiles = true;
	public boolean deleteExtra = true;
	public boolean syncAttributes = true;
	public boolean limitRevisions = false;
	public int retentionCount = 1;
	public int retentionUnit = 0;
	public FileEntry3 sourceRoot = null;
	public FileEntry3 targetRoot = null;
	/**
	 * Read by the scanners: when false, literal patterns and names are compared upper-cased and
	 * globs are matched with case sensitivity off.
	 */
	public boolean caseSensitive = true;
	public boolean followSymlinks = false;
	public boolean sourceScanned = false;
	public boolean targetScanned = false;
	
	public static final Collator collator = Collator.getInstance();
	/**
	 * Each path's own separator is replaced by this control character before collation, so a side
	 * using / and a side using \ compare on the same terms.
	 */
	public static final String separator = String.valueOf((char)1);

	/**
	 * Null entries sort after all others. Non-null entries compare by full path, with separators
	 * unified, using the default-locale Collator.
	 */
	public static final Comparator entryComparator = new Comparator()
		{
			public final int compare(Object o1, Object o2)
			{
				if (o1 == null)
				{
					if (o2 == null) return 0;
					return 1;
				}
				if (o2 == null) return -1;
				FileEntry3 entry1 = (FileEntry3)o1;
				FileEntry3 entry2 = (FileEntry3)o2;
				String fileName1 = AppUtils.replaceAllText(entry1.getPath(), entry1.getSeparator(), separator);
				String fileName2 = AppUtils.replaceAllText(entry2.getPath(), entry2.getSeparator(), separator);
				return collator.compare(fileName1, fileName2);
			}
		};

	/**
	 * Copies the options, the pattern array references and the roots into a new instance. The
	 * scanners, merged entries, scanned flags and stopped keep the values the constructor and
	 * field initializers give them, so the copy starts with abortRequested true.
	 */
	@Override
	public final Object clone()
	{
		final SyncSession other = new SyncSession();
		other.reporter = reporter;
		other.includeSubdirs = includeSubdirs;
		other.archiveMode = archiveMode;
		other.deleteUnmatched = deleteUnmatched;
		other.ignoreDate = ignoreDate;
		other.followSymlinks = followSymlinks;
		other.excludePatterns = excludePatterns;
		other.includePatterns = includePatterns;
		other.copyNewFiles = copyNewFiles;
		other.copyChangedFiles = copyChangedFiles;
		other.deleteExtra = deleteExtra;
		other.syncAttributes = syncAttributes;
		other.limitRevisions = limitRevisions;
		other.retentionCount = retentionCount;
		other.retentionUnit = retentionUnit;
		other.sourceRoot = sourceRoot;
		other.targetRoot = targetRoot;
		other.caseSensitive = caseSensitive;
		return other;
	}

	public boolean abortRequested;
	public boolean stopped;
	
	/**
	 * Only the abort flag is set here; a running scan sees it at its next fileStarted call.
	 */
	public final void setAborted(boolean abort)
	{
		if (abort != abortRequested) abortRequested = abort;
	}
	
	/**
	 * Shows the translated Stopped status only when stopping and only if a reporter exists;
	 * clearing the flag leaves the status alone.
	 */
	public final void setStopped(boolean stop)
	{
		stopped = stop;
		if (stopped && reporter != null) {
            reporter.setStatus(StringUtil.tran("Stopped"));
        }
    }

	/**
	 * The scanners call this for each directory and during retry waits. While abortRequested is
	 * set it throws UserCanceledException, which scanDirectory catches. Otherwise it reports the
	 * path being read.
	 */
	public final void fileStarted(FileEntry3 entry) throws UserCanceledException
	{
		if (abortRequested) {
			if (reporter != null) reporter.setStatus("User canceled");
			throw new UserCanceledException(StringUtil.tran("Sync operation aborted"));
		}
		
		if (entry != null && reporter != null) {
			reporter.setStatus("Reading " + entry.getPath());
		}
	}

	public final void fileSkipped(FileEntry3 entry)
	{
        throw new UnsupportedOperationException("Not supported yet.");
    }
	
	/**
	 * Filled by buildMergedList; null until both sides have been scanned in a session.
	 */
	public List mergedEntries = null;

	private String[] includePatterns;

	private String[] excludePatterns;

	public SyncScanner sourceSide;

	public SyncScanner targetSide;

	public final void setIncludePatterns(String filter)
	{
		includePatterns = parsePatterns(filter);
	}

	public final String getIncludePatterns()
	{
		return joinPatterns(includePatterns);
	}

	public final void setExcludePatterns(String filter)
	{
		excludePatterns = parsePatterns(filter);
	}

	public final String getExcludePatterns()
	{
		return joinPatterns(excludePatterns);
	}

    /**
     * Splits on commas, trims each part and drops empty parts. For example, "*.txt, ,docs/" gives
     * {*.txt, docs/}, and a null or blank string gives an empty array.
     */
    private static String[] parsePatterns(final String filter)
    {
        if (filter == null || filter.trim().equals("")) return new String[0];

        final StringTokenizer st = new StringTokenizer(filter, ",");
        final Vector v = new Vector();
        while (st.hasMoreTokens()) {
            final String filter2 = st.nextToken().trim();
            if (!filter2.equals("")) v.add(filter2);
        }
        final String[] strFilters = new String[v.size()];
        v.toArray(strFilters);
        return strFilters;
    }

    /**
     * Reverses parsePatterns: {*.txt, docs/} joins to *.txt,docs/, and null or empty gives the
     * empty string.
     */
    private static String joinPatterns(final String[] patterns)
    {
        String str = "";
        if (patterns != null)
            for (int i = 0; i < patterns.length; i++) {
            str += patterns[i];
            if (i != patterns.length - 1) str += ",";
        }
        return str;
    }

	/**
	 * Each call scans one side, the source when sourceSide is true and the target otherwise. It
	 * clears the abort and stopped flags first, because a new session starts with abortRequested
	 * true. The second side to finish triggers the merge through finishSide.
	 */
	public final void runSync(boolean sourceSide,
							  BrowserTab owner,
							  TextPaneLogger logger,
							  TransferTask task) throws SyncException
	{
		setAborted(false);
		setStopped(false);
		try
		{
			if (!sourceSide)
			{
				targetSide = new SyncScanner(this, owner, targetRoot.getSeparator(), logger);
				targetSide.setIncludes(includePatterns);
				targetSide.setExcludes(excludePatterns);
				// The root's separator is both the scanner's basePath and the starting prefix, so
				// names come out rooted, like /a/b.txt.
				targetSide.scanDirectory(targetRoot, targetRoot.getSeparator(), false);
				finishSide(sourceSide, task);
				// The target root is refreshed only for an interactive run, meaning no task and a
				// chained owner tab.
				if ((task == null) && (owner != null) && owner.chained) ((RemoteTab)owner).refreshEntry((FileEntry)targetRoot);
			}
			else
			{
				this.sourceSide = new SyncScanner(this, owner, sourceRoot.getSeparator(), logger);
				this.sourceSide.setIncludes(includePatterns);
				this.sourceSide.setExcludes(excludePatterns);
				this.sourceSide.scanDirectory(sourceRoot, sourceRoot.getSeparator(), false);
				finishSide(sourceSide, task);
				if (task != null || owner == null || !owner.chained) return;
				((RemoteTab)owner).refreshEntry((FileEntry)sourceRoot);
			}
		}
		catch (SyncException xcp)
		{
			// Logged for the user, then rethrown so the caller still sees the failure.
			if (logger != null) logger.error(xcp.getMessage());
			throw xcp;
		}
	}

	/**
	 * Marks the side just scanned. The merge runs only when both flags are set and no abort is
	 * pending, so the first side alone never builds the list.
	 */
	private void finishSide(boolean sourceSide, TransferTask task)
	{
		if (sourceSide) sourceScanned = true;
		else targetScanned = true;
		if (sourceScanned && targetScanned && !abortRequested) buildMergedList(task);
	}

	/**
	 * Two-pointer merge over both sorted lists. Each source entry either pairs with the target
	 * entry at the same relative path or stands alone, and targets passed over along the way
	 * become target-only pairs. The result then drives the list model and, without a reporter, the
	 * queued transfer tasks.
	 */
	private void buildMergedList(TransferTask task)
	{
		mergedEntries = new ArrayList();
		final int sourceRootLength = sourceRoot.getPath().length();
		final int targetRootLength = targetRoot.getPath().length();
		
		// The first argument is always a source entry and the second a target entry, so each
		// side's root path length is cut off first. With source root /home/a (7 chars) and target
		// root /srv/b (6 chars), /home/a/x.txt and /srv/b/x.txt both reduce to /x.txt and compare
		// equal.
		Comparator comparator = new Comparator()
		{
			public int sourceLength = 0;
			public int targetLength = 0;
			
			{
				sourceLength = sourceRootLength;
				targetLength = targetRootLength;
			}
			
			public final int compare(Object o1, Object o2)
			{
				if (o1 == null)
				{
					if (o2 == null) return 0;
					return 1;
				}
				if (o2 == null) return -1;
				FileEntry3 entry1 = (FileEntry3)o1;
				FileEntry3 entry2 = (FileEntry3)o2;
				String fileName1 = entry1.getPath();
				String fileName2 = entry2.getPath();
				if (sourceLength > 0) fileName1 = fileName1.substring(sourceLength);
				if (targetLength > 0) fileName2 = fileName2.substring(targetLength);
				fileName1 = AppUtils.replaceAllText(fileName1, entry1.getSeparator(), separator);
				fileName2 = AppUtils.replaceAllText(fileName2, entry2.getSeparator(), separator);
				return collator.compare(fileName1, fileName2);
			}
		};
		
		int cmp = 0;
		List sourceEntries = sourceSide.includedEntries;
		List targetEntries = targetSide.includedEntries;
		// Both lists are put in path order here; the merge walk below assumes that order.
		Collections.sort(sourceEntries, entryComparator);
		Collections.sort(targetEntries, entryComparator);

        // Each side's sorted display paths are written to standard output.
        for (int i=0;i<sourceEntries.size();i++) {
            FileEntry3 entry=(FileEntry3)sourceEntries.get(i);
            System.out.println(entry.getDisplayPath());
        }
        for (int i=0;i<targetEntries.size();i++) {
            FileEntry3 entry=(FileEntry3)targetEntries.get(i);
            System.out.println(entry.getDisplayPath());
        }

        // walk both sorted lists and pair entries with the same relative path
        int targetIndex = 0;
		// Stops early when an abort is requested; the already built pairs are still handed to the
		// model.
		for (int sourceIndex = 0; !abortRequested && sourceIndex < sourceEntries.size(); ++sourceIndex)
		{
			if (targetIndex < targetEntries.size())
			{
				FileEntry3 sourceEntry = (FileEntry3)sourceEntries.get(sourceIndex);
				FileEntry3 targetEntry = null;
				if (targetIndex < targetEntries.size()) targetEntry = (FileEntry3)targetEntries.get(targetIndex);
				// Advances the target while it sorts before the current source entry, adding each
				// such target as a pair with no source. When the targets run out, targetEntry
				// becomes null and cmp keeps its last positive value.
				for (; !abortRequested && (cmp = comparator.compare(sourceEntry, targetEntry)) > 0; targetEntry = (FileEntry3)targetEntries.get(targetIndex))
				{
					mergedEntries.add(new SyncPair(null, (FileEntry3)targetEntry, this));
					++targetIndex;
					if (targetIndex >= targetEntries.size())
					{
						targetEntry = null;
						break;
					}
				}
				// Same relative path. Two files or two directories form one pair; a file facing a
				// directory of the same name gives one source-only and one target-only pair.
				if (cmp == 0)
				{
					if (sourceEntry.isDirectory() && targetEntry.isDirectory())
					{
						mergedEntries.add(new SyncPair(sourceEntry, targetEntry, this));
					}
					else if (!sourceEntry.isDirectory() && !targetEntry.isDirectory())
					{
						mergedEntries.add(new SyncPair(sourceEntry, targetEntry, this));
					}
					else
					{
						mergedEntries.add(new SyncPair(sourceEntry, null, this));
						mergedEntries.add(new SyncPair(null, targetEntry, this));
					}
					++targetIndex;
				}
				else if (cmp < 0 || targetEntry == null)
				{
					// Reached when the source sorts first, or when the inner loop used up the
					// targets and left targetEntry null.
					mergedEntries.add(new SyncPair(sourceEntry, null, this));
				}
			}
			else
			{
				FileEntry3 sourceEntry = (FileEntry3)sourceEntries.get(sourceIndex);
				mergedEntries.add(new SyncPair(sourceEntry, null, this));
			}
		}
		// Targets after the last matched position have no source counterpart and are added as
		// target-only pairs.
		if (targetIndex < targetEntries.size())
		{
			for (int i = targetIndex; i < targetEntries.size(); ++i)
			{
				FileEntry3 targetEntry = (FileEntry3)targetEntries.get(i);
				int pairIndex = 0;
				mergedEntries.add(new SyncPair(null, (FileEntry3)targetEntry, this));
			}
		}
		
        // An interactive run reuses the reporter's list model; otherwise a fresh model is made
        // just for building actions.
        SyncListModel model=null;
		if (reporter != null)
		{
            model=reporter.items;

			// The reporter's four selection states overwrite these option flags before they reach
			// setFilters.
			copyNewFiles = reporter.isLessSelected();
			copyChangedFiles = reporter.isGreaterSelected();
			deleteExtra = reporter.isEqualSelected();
			syncAttributes = reporter.isNotEqualSelected();
		}
		else
		{
			model = new SyncListModel();
		}
		
		model.setRoots(sourceRootLength, targetRootLength, sourceRoot, targetRoot);
		model.setPairs(mergedEntries);
		model.session = this;
		// The cutoff is now minus retentionCount units, where unit 0 is days, 1 hours and 2
		// minutes; any other value keeps days. For example, count 3 with unit 1 gives three hours
		// ago.
		Calendar retentionDate = null;
		if (limitRevisions)
		{
			retentionDate = new GregorianCalendar();
			retentionDate.setTimeInMillis(System.currentTimeMillis());
			
			int calType = Calendar.DATE;
            switch (retentionUnit) {
			    case 0: calType = Calendar.DATE;break;
			    case 1: calType = Calendar.HOUR;break;
			    case 2: calType = Calendar.MINUTE;break;
            }
			retentionDate.add(calType, -1 * retentionCount);
		}
		// setFilters takes each option inverted, plus the retention cutoff in milliseconds, or 0
		// when revisions are not limited.
		model.setFilters(!copyNewFiles,
						 !copyChangedFiles,
						 !deleteExtra,
						 !syncAttributes,
						 (retentionDate == null) ? 0 : retentionDate.getTimeInMillis());
		
        // leftCount and rightCount are read after setFilters, so the message sets the raw list
        // sizes against the filtered counts.
        String msg="Sync souce files number: "+sourceEntries.size()+"(unfiltered) -> "+model.leftCount+"(filtered); "
                + "Sync target files number: "+targetEntries.size()+"(unfiltered) -> "+model.rightCount+"(filtered).";
        if (sourceSide.progressListener != null) {
            sourceSide.progressListener.debug(msg);
        } else {
            AppContext.getInstance().createItemPanel((ErrorReporter)null).debug(msg);
        }

        // Only for a non-interactive run with a task: the built transfer tasks go into the
        // scheduler queue right after that task. Setting the abort flag afterwards makes later
        // fileStarted calls throw until runSync clears it.
        if (reporter == null && task != null)
		{
			if (!abortRequested)
			{
                TransferTask[] trans=model.buildActions(this);
                AppContext.getInstance().scheduler.queue.insertItemsAfter(task,trans);
                setAborted(true);
			}
		}
	}

    public static boolean isSupported()
	{
		return true;
	}

    /**
     * A new session starts with abortRequested true, so fileStarted throws until runSync clears it
     * through setAborted(false). The Comparator built here is not stored.
     */
    public SyncSession()
    {
        new Comparator()
		{
			public int sourceLength = 0;
			public int targetLength = 0;
			
			{
				sourceLength = 0;
				targetLength = 0;
			}
			
			public final int compare(Object o1, Object o2)
			{
				if (o1 == null)
				{
					if (o2 == null) return 0;
					return 1;
				}
				if (o2 == null) return -1;
				FileEntry3 entry1 = (FileEntry3)o1;
				FileEntry3 entry2 = (FileEntry3)o2;
				String fileName1 = entry1.getPath();
				String fileName2 = entry2.getPath();
				if (sourceLength > 0) fileName1 = fileName1.substring(sourceLength);
				if (targetLength > 0) fileName2 = fileName2.substring(targetLength);
				fileName1 = AppUtils.replaceAllText(fileName1, entry1.getSeparator(), separator);
				fileName2 = AppUtils.replaceAllText(fileName2, entry2.getSeparator(), separator);
				return collator.compare(fileName1, fileName2);
			}
		};
        mergedEntries = null;
        abortRequested = true;
        stopped = false;
        includePatterns = null;
        excludePatterns = null;
        sourceSide = null;
        targetSide = null;
    }

    /**
     * Writes only the options that are set, as comma-separated key=value pairs. A false flag is
     * omitted, so loading falls back to whatever the field already holds. The exceptions are ics
     * and id, which are always written, and fsl, which is reset to false when absent.
     */
    public final String toConfigString()
    {
        String params = "";
        String value = getIncludePatterns();
        if (!value.equals("")) {
            // The joined pattern list goes through NumberParser.encodeValue; loadConfig reads it
            // back with parseString and splits it again.
            final String encoded = NumberParser.encodeValue(value);
            params += "im=" + encoded;
        }
        value = getExcludePatterns();
        if (!value.equals("")) {
            final String encoded = NumberParser.encodeValue(value);
            if (params.length() > 0) params += ",";
            params += "em=" + encoded;
        }
        if (includeSubdirs) {
            if (params.length() > 0) params += ",";
            params += "isd=" + "T";
        }
        if (followSymlinks) {
            if (params.length() > 0) params += ",";
            params += "fsl=" + (followSymlinks ? "T" : "F");
        }
        // ics is always written, like id below, so a session with only default options gives
        // ics=T,id=T.
        if (params.length() > 0) params += ",";
        params += "ics=" + (caseSensitive ? "T" : "F");
        if (archiveMode) {
            if (params.length() > 0) params += ",";
            params += "am=" + (archiveMode ? "T" : "F");
        }
        if (deleteUnmatched) {
            if (params.length() > 0) params += ",";
            params += "du=" + (deleteUnmatched ? "T" : "F");
        }
        if (params.length() > 0) params += ",";
        params += "id=" + (ignoreDate ? "T" : "F");
        // lic and lit are written only together with ifl; for example, three hours gives
        // ifl=T,lic=3,lit=1.
        if (limitRevisions) {
            if (params.length() > 0) params += ",";
            params += "ifl=" + "T";
            params += ",";
            params += "lic=" + retentionCount;
            params += ",";
            params += "lit=" + retentionUnit;
        }
        return params;
    }

    /**
     * Reads the keys that toConfigString writes. A missing key leaves its field unchanged, except
     * fsl, which falls back to false. Patterns go through the setters, so parsePatterns splits
     * them again.
     */
    public final void loadConfig(final Hashtable params)
    {
        if (params.containsKey("isd")) includeSubdirs = NumberParser
                .parseBoolean((String) params.get("isd"), false);
        if (params.containsKey("fsl")) {
            followSymlinks = NumberParser.parseBoolean((String) params
                    .get("fsl"), false);
        } else {
            followSymlinks = false;
        }
        if (params.containsKey("ics")) caseSensitive = NumberParser
                .parseBoolean((String) params.get("ics"), false);
        if (params.containsKey("am")) archiveMode = NumberParser
                .parseBoolean((String) params.get("am"), false);
        if (params.containsKey("du")) deleteUnmatched = NumberParser
                .parseBoolean((String) params.get("du"), false);
        if (params.containsKey("id")) ignoreDate = NumberParser
                .parseBoolean((String) params.get("id"), false);
        if (params.containsKey("im")) setIncludePatterns(NumberParser
                .parseString((String) params.get("im"), ""));
        if (params.containsKey("em")) setExcludePatterns(NumberParser
                .parseString((String) params.get("em"), ""));
        if (params.containsKey("ifl")) limitRevisions = NumberParser
                .parseBoolean((String) params.get("ifl"), false);
        if (params.containsKey("lic")) retentionCount = NumberParser
                .parseInt((String) params.get("lic"), 1);
        if (params.containsKey("lit")) retentionUnit = NumberParser
                .parseInt((String) params.get("lit"), 0);
    }

    /**
     * Static accessor used by SyncScanner; a null session throws NullPointerException on the field
     * access.
     */
    public static boolean isFollowSymlinks(final SyncSession syncSession)
    {
        return syncSession.followSymlinks;
    }
}
