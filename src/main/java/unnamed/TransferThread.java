/*
 * Runs one worker of a transfer pool. While transferring, run() scans the shared QueueTableModel
 * from the top, locks an item this thread may take, connects FtpSession objects and hands the item
 * to a handler chosen by operation type: download, upload, FXP, rename, local copy, sync, delete,
 * command or permissions. Handlers end in finishItem, which records errors, detaches the sessions
 * and unlocks the item; directory items are replaced in the queue by their children. Other threads
 * steer the status machine through resumeTransfer, pause and transferAbort, which notify run's
 * one-second waits. Bundled mode binds two RemoteTab panels whose listings are refreshed.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.filechooser.FileSystemView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public class TransferThread extends Thread
{
	/**
	 * Read by isBundling together with the global option. setBundled(false) clears it, so a thread
	 * that has been unbundled no longer binds panels on its own when it starts transferring again.
	 */
	public boolean toBundle = false; // whether this thread could transfer to a bundle
	public QueueTableModel queue = null; // items in the queue needs execution
	public WorkerPool manager = null; // the manager
	/**
	 * Changed only through setStatus, which the run loop, resumeTransfer, pause and transferAbort
	 * all call. Starting at STATUS_OFFLINE means run() only waits until it is interrupted or until
	 * resumeTransfer moves the thread to STATUS_RESTARTING.
	 */
	public int status = STATUS_OFFLINE; // status of the thread
	/**
	 * -1 marks the local thread, which runs only local copies, and -2 the assist thread, which
	 * runs only special items. The value is also compared with a site's sortOrder when a
	 * single-connection site is shared, and toString shows it 1-based.
	 */
	public short threadId = 0; // unique ID within the pool
	/**
	 * Remembered so that setCurrentFile can close the open ArchiveFile when work moves from a
	 * target inside an archive to one outside it.
	 */
	public FileEntry3 currentFile = null;
	/**
	 * Counted down by one per STATUS_RESTARTING iteration of run(), and each of those iterations
	 * waits up to one second, so the value acts roughly as seconds. A retry delay of 30 gives
	 * about 30 waits before the thread goes back to transferring.
	 */
	public long idleCountdown = 0; // when to retry

	public FtpSession sourceSession = null; // primary session of the current item
	public FtpSession targetSession = null; // second session, for FXP targets
	public StreamCopier streamCopier = null; // copier for local transfers
    /**
     * Set only by lockItem and cleared by finishItem or transferAbort. Handlers and the catch
     * blocks of run() rely on it to know which item they must release.
     */
    public TransferTask currentItem = null; // item locked by this thread
    /**
     * finishItem stores the released item here when it ended with no error, or when it was marked
     * failed. After a full pass, run() uses the target site of this item to refresh the browser
     * panels and then clears the field.
     */
    public TransferTask failedItem = null; // last finished item

    /**
     * uploadItem and fxpItem keep the parent listing in sortedTargets for as long as consecutive
     * items share this parent, so a folder is listed once per run of siblings. Going idle clears
     * it.
     */
    public FileEntry3 lastDirectory = null; // last directory under operation (target side)
    /**
     * The download, FXP, delete, rename and permission handlers set this after listing a
     * directory, so following files of the same parent skip relisting. Going idle clears it.
     */
    public FileEntry3 lastListed = null; // last listed remote directory (source side)
    /**
     * Holds only non-directory entries and stays sorted by nameComparator, because uploadItem and
     * fxpItem binary-search it for a name clash and insert each new target at the position the
     * search ends on.
     */
    public ArrayList sortedTargets = null; // files of the target directory, sorted by name
    public ArrayList sourceListing = null; // listing at source side, for panel refresh
    public ArrayList targetListing = null; // listing at target side, for panel refresh
    /**
     * Must be the comparator used both for sorting sortedTargets and for the binary searches over
     * it. With a different order the searches would miss files that already exist.
     */
    public Comparator nameComparator = new ColumnComparator(0, true);
    
    /**
     * Attached to sourceSession by connectSource and detached again by disconnectSource, so
     * session messages reach the pane only while this thread holds the session.
     */
    public TextPaneLogger sourceLog = null;
    public TextPaneLogger targetLog = null;
    /**
     * Captured from the bound panels when the thread enters STATUS_TRANSFERRING in bundled mode.
     * setStatus(STATUS_IDLE) hands both to bundleDirectories, which relists those folders once the
     * work is done.
     */
    private FileEntry lastSourceDir = null;
    private FileEntry lastTargetDir = null;

    /**
     * Counts the one-second waits spent in STATUS_IDLE. Reset to zero each time setStatus enters
     * idle.
     */
    public long idleTicks = 0;
    
    // thread status
    public static final int STATUS_PAUSED = 1;
    public static final int STATUS_IDLE = 2;
    public static final int STATUS_TRANSFERRING = 3;
    public static final int STATUS_RESTARTING = 4;    
    /**
     * Besides these five values, setStatus and statusName accept 6 as a signal that the current
     * transfer finished. setStatus never stores 6; it only plays the configured sound.
     */
    public static final int STATUS_OFFLINE = 5;    
    
    // panel lock mode
    public boolean bundled = false;
    
    // panels bound in bundled mode
    public RemoteTab sourcePanel = null;
    /**
     * Set by bundle() whenever a target panel is given, even when that panel's attach call returns
     * false. Stays null when no ready second remote panel was found.
     */
    public RemoteTab targetPanel = null;
    
	public static Log log = LogFactory.getLog(TransferThread.class);    
    
	/**
	 * creates a new worker thread
	 * @param m the worker pool
	 * @param isHidden whether this thread may transfer to a bundle
	 * @param q queue table model
	 * @param logPane log pane for messages
	 * @param id unique ID within the pool
	 */
	public TransferThread(WorkerPool m, boolean isHidden, QueueTableModel q, JTextPane logPane, short id)
	{
		// The thread name only tells whether the thread may bundle; toString builds the readable
		// label from threadId instead.
		super(isHidden ? "ToBundle Thread" : "Not to Bundle Thread");
		this.toBundle = isHidden;
		this.manager = m;
		this.queue = q;
		// A null queue is reported but construction goes on. run() checks again and returns at
		// once, so such a thread never processes items.
		if (q == null)
		{
		    DebugLog.reportBugException();
		}
		this.threadId = id;
		// Both loggers write to the same pane; source messages use MODE_LEFT and target messages
		// MODE_RIGHT.
		sourceLog = new TextPaneLogger(logPane);
		sourceLog.mode = TextPaneLogger.MODE_LEFT;
		targetLog = new TextPaneLogger(logPane);
		targetLog.mode = TextPaneLogger.MODE_RIGHT;
	}
	
	/**
	 * True only when this thread was created as bundling and the global toBundle option is also
	 * on. setStatus consults it before each switch to transferring, to decide whether to bind the
	 * active panels.
	 */
	public final boolean isBundling()
	{
		if (toBundle && GlobalOptions.getInstance().toBundle)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * set bundled mode, and update the button on the toolbar
	 * @param b
	 */
	public final void setBundled(boolean b)
	{
		// Also refreshes the toolbar titles. Unbundling clears toBundle as well, so isBundling
		// stays false afterwards and later switches to transferring no longer rebind panels.
		this.bundled = b;
		AppContext.getInstance().toolBar.updateTitles(b);
		if (!b)
		{
			this.toBundle = false;
		}
	}
	
	/**
	 * change incoming transfer to bundled mode
	 * @param source source site to bundle
	 * @param target target site to bundle
	 * @return always false
	 */
	public final synchronized boolean bundle(RemoteTab source, RemoteTab target)
	{
		// Synchronized so that two callers cannot bind panels at the same time. A thread that is
		// already bundled keeps its current panels.
		if (this.bundled)
		{
			log.debug("QueueExecutorThread already bundled.");
			return false;
		}
		if (source != null)
		{
			// Only a source panel that accepts attach leads to bundled mode. The target panel is
			// then attached and kept even if its attach result is false, and it may be null.
			if (source.attach(this))
			{
				setBundled(true);
				this.sourcePanel = source;
				if (target != null)
				{
					target.attach(this);
					this.targetPanel = target;
				}
				return false;
			}
			else
			{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * change the bundled mode to unbundled (normal do-schedule mode)
	 */
	public final synchronized void unbundle()
	{
		// Reported as a bug but not returned from, so the cleanup below still runs on an unbundled
		// thread.
		if (!this.bundled)
		{
		    DebugLog.reportBug("Already unbundled");
		}
		// Live sessions get listeners from createItemPanel for both panels before the panel
		// references are dropped, so their messages still have a destination after unbundling.
		if (sourceSession != null)
		{
			sourceSession.addListener(AppContext.getInstance().createItemPanel(sourcePanel));
			sourceSession.addListener(AppContext.getInstance().createItemPanel(targetPanel));
		}
		if (targetSession != null)
		{
			targetSession.addListener(AppContext.getInstance().createItemPanel(sourcePanel));
			targetSession.addListener(AppContext.getInstance().createItemPanel(targetPanel));
		}
		// Each bound panel is unlocked before its reference is cleared. setBundled(false) comes
		// last and also clears toBundle.
		if (this.sourcePanel != null)
		{
			this.sourcePanel.setBundleLocked(false);
			this.sourcePanel = null;
		}
		if (this.targetPanel != null)
		{
			this.targetPanel.setBundleLocked(false);
			this.targetPanel = null;
		}
		setBundled(false);
	}
	
	/**
	 * automatically bundle current active panels
	 */
	public final void bundleActivePanels()
	{
		// Called from setStatus on the way to transferring. A thread that is already bundled keeps
		// its panels.
		if (this.bundled) 
		{
			return;
		}
		// The selected site, or if that is not a RemoteTab the other site, becomes the source; the
		// opposite one of primarySite and secondarySite becomes the target only when it is a
		// RemoteTab and ready. Example: secondary selected and remote, primary remote but not
		// ready, gives source secondary and target null.
		ErrorReporter active = AppContext.getInstance().selectedSite;
		RemoteTab source = null;
		RemoteTab target = null;
		if (active instanceof RemoteTab)
		{
			if (active == AppContext.getInstance().primarySite)
			{
				source = (RemoteTab)active;
				active = AppContext.getInstance().secondarySite;
				if (active instanceof RemoteTab && active.isReady())
				{
					target = (RemoteTab)active;
				}
			}
			else if (active == AppContext.getInstance().secondarySite)
			{
				source = (RemoteTab)active;
				active = AppContext.getInstance().primarySite;
				if (active instanceof RemoteTab && active.isReady())
				{
					target = (RemoteTab)active;
				}
			}
			else
			{
				// A RemoteTab that is neither the primary nor the secondary site cannot be paired,
				// so nothing is bound.
				log.error("Cannot find the active panel's remote panel");
				return;
			}
		}
		else
		{
			// When the selected site is not remote the other site is tried instead; if that one is
			// not remote either, the thread stays unbundled.
			active = AppContext.getInstance().getOtherSite();
			if (!(active instanceof RemoteTab))
			{
				return;
			}
			if (active == AppContext.getInstance().primarySite)
			{
				source = (RemoteTab)active;
				active = AppContext.getInstance().secondarySite;
				if (active instanceof RemoteTab && active.isReady())
				{
					target = (RemoteTab)active;
				}
			}
			else if (active == AppContext.getInstance().secondarySite)
			{
				source = (RemoteTab)active;
				active = AppContext.getInstance().primarySite;
				if (active instanceof RemoteTab && active.isReady())
				{
					target = (RemoteTab)active;
				}
			}
			else
			{
				log.error("Cannot find the active panel's remote panel");
				return;
			}
		}				
		// bundle() may receive a null target and then binds only the source panel.
		bundle(source, target);
	}
	
	/**
	 * Replaces the contents of the given list with the array entries, sorted by nameComparator.
	 * The list object itself stays the same, so every holder of the reference sees the new order.
	 */
	public final void fillSorted(List sorted, FileEntry3[] flist)
	{
		sorted.clear();
        for (int i = 0; i < flist.length; i++)
        {
            sorted.add(flist[i]);
        }
        Collections.sort(sorted, nameComparator);
	}
	
	public final void setCurrentFile(FileEntry3 newFile)
	{
		// The archive is closed only when work leaves it: the old file was inside an archive and
		// the new one is null or outside. Moving from one archived file to another keeps the
		// archive open.
		if (currentFile != null && currentFile.inArchive)
		{
			if (newFile == null || !newFile.inArchive)
			{
				try
				{
					ArchiveFile.close();
				}
				catch (CacheException e)
				{
					// A close failure is shown in an item panel and logged, and currentFile is
					// replaced anyway.
					AppContext.getInstance().createItemPanel((ErrorReporter) null).error(e.getMessage());
					log.error(e.getMessage());
				}
			}
		}
		currentFile = newFile;
	}
	
	/**
	 * refresh the cached listings of the bundled directories
	 */
	public final void bundleDirectories(FileEntry source, FileEntry target)
	{
		// Only bundled threads refresh. Both sides go through connectSource and sourceSession one
		// after the other, each connected, listed and disconnected before the next, so
		// targetSession is never touched here.
		if (!this.bundled)
		{
			return;
		}
		if (source != null)
		{
			connectSource(source, sourcePanel);
			if (this.sourceSession != null)
			{
				source.session = this.sourceSession;
				source.changeDirectory(source.getAbsolutePath());
				try
	            {
					FileEntry3[] flist = source.listFiles(true, false);
					if (flist != null)
					{
						// The new listing is copied into sourceListing or sortedTargets only when
						// this directory is the one that cached list belongs to, so a handler
						// working in that folder next sees the fresh names.
						if (this.lastListed != null && source.equals(this.lastListed))
						{
							fillSorted(this.sourceListing, flist);
						}
						if (this.lastDirectory != null && source.equals(this.lastDirectory))
						{
				            fillSorted(this.sortedTargets, flist);
						}
					}
				}
				catch (Exception e)
	            {
					log.error(e);
	            }
				source.listFiles(true, false);
				// The entry is unbound from the session before disconnectSource unlocks it, so the
				// directory object does not go on using a released session.
				source.session = null;
				disconnectSource();
			}
		}
		if (target != null)
		{
			connectSource(target, targetPanel);
			if (this.sourceSession != null)
			{
				target.session = this.sourceSession;
				target.changeDirectory(target.getAbsolutePath());
				try
	            {
					FileEntry3[] flist = target.listFiles(true, false);
					if (flist != null)
					{
						if (this.lastListed != null && target.equals(this.lastListed))
						{
							fillSorted(this.sourceListing, flist);
						}
						if (this.lastDirectory != null && target.equals(this.lastDirectory))
						{
				            fillSorted(this.sortedTargets, flist);
						}
					}
				}
				catch (Exception e)
	            {
					log.error(e);
	            }
				target.listFiles(true, false);
				target.session = null;
				disconnectSource();
			}
		}
	}
	
	/**
	 * main run() implementation
	 */
	@Override
	public void run()
	{
		// A thread built with a null queue stops here instead of failing inside the loop.
		if (this.queue == null)
		{
		    DebugLog.reportBugException();
			return;
		}
		// The loop runs while AppContext.confirmOnExit is true, and each iteration handles one
		// status. The idle, offline and restarting branches wait up to a second through
		// waitAWhile; the paused branch changes the status at once.
		while (AppContext.getInstance().confirmOnExit)
		{
			if (this.status == STATUS_RESTARTING) // waiting for a retry
			{
				// Restart countdown: each iteration takes one off and waits, and at zero the
				// countdown is reloaded with the retry delay and transferring resumes. Example: a
				// countdown of 3 gives two waits (3 to 2, 2 to 1) and the switch on the third
				// iteration. notify only ends a wait early, while an interrupt switches at once.
				idleCountdown --;
				if (idleCountdown <= 0)
				{
					idleCountdown = GlobalOptions.getInstance().getRetryDelay();
					setStatus(STATUS_TRANSFERRING);
				}
				else
				{
					try
					{
						waitAWhile();
					}
					catch (InterruptedException e)
					{
						log.debug("Thread interupted, current status: " + this.status);
						idleCountdown = GlobalOptions.getInstance().getRetryDelay();
						setStatus(STATUS_TRANSFERRING);
					}						
				}
			}
			else if (this.status == STATUS_IDLE)
			{
				// Idle only waits. It ends when another thread changes the status, for example
				// through resumeTransfer, or on an interrupt, which switches straight to
				// transferring.
				idleTicks ++;
				// spin lock
				try
				{
					waitAWhile();
				}
				catch (InterruptedException e)
				{
					log.debug("Thread Interupted, current status: " + this.status);
					setStatus(STATUS_TRANSFERRING);
				}
			}
			else if (this.status == STATUS_OFFLINE) // offline wait for interrupt
			{
				// Offline waits until interrupted. The interrupt sets the countdown to 0 and the
				// status to restarting; because setStatus does not reload the countdown when
				// leaving offline, the next iteration decrements it to -1 and transfers at once.
				try
				{
					waitAWhile();
				}
				catch (InterruptedException e)
				{
					log.debug("Thread Interupted, current status: " + this.status);
					idleCountdown = 0;
					setStatus(STATUS_RESTARTING);
				}	
			}
			else if (this.status == STATUS_PAUSED) // pause mode
			{
				// Paused is left at once for idle. The idle branch of setStatus accepts paused,
				// resets idleTicks, refreshes bundled folders and drops the cached listings; the
				// thread then waits in idle.
				setStatus(STATUS_IDLE);
				continue;
			}
			else if (this.status == STATUS_TRANSFERRING) // regular transfer mode
			{
				// A pass walks the queue by index and ends after the first item that really runs,
				// so the next pass starts again from the first item and also sees the items the
				// handlers inserted.
				boolean needRetry = false; // some items are scheduled for later
				int i = 0;
				queueLoop:
				for (i = 0; i < this.queue.items.size(); i++)
				{
					// Cleared for each index because lockItem reports a bug when an item is still
					// set.
					this.currentItem = null;
					// Checked between items so that pause() takes effect before the next item is
					// locked.
					if (this.status == STATUS_PAUSED)
					{
						break; //return to the outside loop
					}
					TransferTask item;
					// the other threads remove finished items meanwhile: size and item read together
					synchronized (this.queue.items)
					{
						// The size check and the get run under the list's lock, so an item removed
						// by another thread cannot make get() fail; a list that shrank meanwhile
						// ends the pass.
						if (i >= this.queue.items.size())
						{
							break;
						}
						item = (TransferTask) this.queue.items.get(i);
					}
					// the local thread (-1) runs local copies only, other threads never do
					if (item.getOperationType() != 2 && this.threadId == -1)
					{
						// A scheduled item that this thread may not run still counts as pending,
						// so needRetry keeps the pass from being treated as the end of the queue.
						if (item.secureOptions != null)
						{
							needRetry = true;
						}
					}
					else if (item.getOperationType() == 2 && this.threadId != -1)
					{
						if (item.secureOptions != null)
						{
							needRetry = true;
						}
					}
					// the assist thread (-2) runs special items only
					else if ((this.threadId != -2 || item.isSpecialType()) && (!item.isSpecialType() || this.threadId == -2)
							&& lockItem(item))
					{
						// overwriteMode 2 (skip) is applied where a name clash is found
						if (item.status == 4)
						{
							finishItem(null, null, false);
							continue;
						}
						// One timestamp serves the schedule test, the poll interval checks and the
						// item's start time.
						long now = System.currentTimeMillis();
						if (item.secureOptions != null)
						{
							// Scheduled items need the licensed edition. Without it the item is
							// failed with the message, and the message is also shown in an item
							// panel.
							if (!AppContext.getInstance().licensed)
							{
								String errorMessage = StringUtil.tran("Schedule function is available in DalriNex Pro only.");
								finishItem(errorMessage, null, false);
								TextPaneLogger logger = AppContext.getInstance().createItemPanel((ErrorReporter) null);
								if (logger != null)
								{
									logger.error(errorMessage);
								}
								continue;
							}
							// An occurrence that lies in the future is released untouched, and
							// needRetry keeps the thread coming back to it.
							if (item.secureOptions.timestamp > now)
							{
								needRetry = true;
								finishItem(null, null, false);
								continue;
							}
							// A reusable schedule queues its next occurrence before this one runs.
							// The new item copies the endpoints and the option string and gets
							// fresh SessionParams.
							if (item.secureOptions.reuse)
							{
								// create the next occurrence of the scheduled item
								TransferTask newItem = TransferTask.create((short) 2,
										item.source, item.target, 0L, 
										item.toOptionString());
								newItem.sourceEntry = item.sourceEntry;
								newItem.targetEntry = item.targetEntry;
								
								SessionParams options = new SessionParams();
								newItem.secureOptions = options;
								Calendar cal = new GregorianCalendar();
								cal.setTime(new Date(item.secureOptions.timestamp));
								// indexType 0 to 4 selects hours, days, weeks, months or years as
								// the step unit; any other value steps by days.
								int field = Calendar.DATE;
								switch (item.secureOptions.indexType)
								{
									case 0:
										field = Calendar.HOUR;
										break;
									case 1:
										field = Calendar.DATE;
										break;
									case 2:
										field = Calendar.WEEK_OF_YEAR;
										break;
									case 3:
										field = Calendar.MONTH;
										break;
									case 4:
										field = Calendar.YEAR;
										break;
									default:
										break;
								}
								// The step is added until the time is no longer in the past.
								// Example: due at 09:00 yesterday, daily with sessionIndex 1, now
								// 10:00 today: 09:00 today is still past, so the next occurrence
								// is 09:00 tomorrow.
								while (cal.getTimeInMillis() < now)
								{
									cal.add(field, item.secureOptions.sessionIndex);
								}
								options.timestamp = cal.getTimeInMillis();
								options.reuse = item.secureOptions.reuse;
								options.sessionIndex = item.secureOptions.sessionIndex;
								options.indexType = item.secureOptions.indexType;
								// Appended at the end of the queue, and needRetry keeps the pass
								// from counting as finished while it waits.
								this.queue.appendItems(new TransferTask[]{newItem});
								needRetry = true;
							}
							// Clearing the schedule lets this occurrence run now and keeps later
							// passes from rescheduling it again.
							item.secureOptions = null;
						}
						short type = item.getOperationType();
						// Status 1 marks the running item. The catch blocks below and
						// transferAbort downgrade only items in this status to 2.
						item.status = 1;
						try
						{
							switch (type)
							{
								case 0: // download
								{
									// Download: the source site must exist and have an id other
									// than "-1". Otherwise the item is released with an error and
									// the retry flag.
									SiteProfile siteInfo = (SiteProfile) item.source.getSite();
									if (siteInfo != null && !siteInfo.getSiteId().equals("-1"))
									{
										// A single-connection site used within its poll interval,
										// whose sortOrder names another thread of this pool, is
										// deferred with status 2. Example: poll interval 5 s, last
										// use 3000 ms ago, sortOrder 0, this is thread 1 of 2:
										// 3000 is less than 5000, so the item waits.
										if ((now - siteInfo.lastUsed) < siteInfo.getPollInterval()*1000L && 
												siteInfo.getMaxConnections() == 1 && siteInfo.sortOrder >= 0 && 
												siteInfo.sortOrder < this.manager.getThreadCount() &&
												siteInfo.sortOrder != this.threadId)
										{
											item.status = 2;
											finishItem(null, null, false);
											break;
										}
										// After getStatusInterval attempts the item gets status 4
										// and is no longer run.
										if (item.attempts >= siteInfo.getStatusInterval())
										{
											item.status = 4;
											finishItem(null, null, true);
											break;
										}
										// In bundled mode the session is looked up with the bound
										// panel as reporter, otherwise with none.
										if (this.bundled)
										{										
											item.sourceEntry = this.sourcePanel;
										}
										else
										{
											item.sourceEntry = null;
										}
										connectSource((FileEntry) item.source, item.sourceEntry);
										// No session could be had: the item goes back to status 2
										// and a later pass tries again.
										if (this.sourceSession == null)
										{
											item.status = 2;
											finishItem(null, null, false);
											this.queue.updateSpeed();
											break;
										}
										this.queue.refreshQueue();
										item.startTime = now;
										downloadItem(item);
										// downloadItem has already released the item. setStatus(6)
										// never changes the status; it only plays the finish sound
										// when that is enabled.
										setStatus(6);
										// Leaving the for loop with i below the queue size skips
										// the end-of-queue handling, so the outer loop starts a
										// new pass at once.
										break queueLoop; // break the for loop and wait for a while
									}
									finishItem("Source site is not found", null, true);
									break;
								}
								case 1: // upload
								{
									// Upload repeats the download checks on the target site. Its
									// connection is held in sourceSession, and uploadItem works on
									// that field.
									SiteProfile siteInfo = (SiteProfile) item.target.getSite();
									if (siteInfo != null && !siteInfo.getSiteId().equals("-1"))
									{
										if ((now - siteInfo.lastUsed) < siteInfo.getPollInterval()*1000L && 
												siteInfo.getMaxConnections() == 1 && siteInfo.sortOrder >= 0 && 
												siteInfo.sortOrder < this.manager.getThreadCount() &&
												siteInfo.sortOrder != this.threadId)
										{
											item.status = 2;
											finishItem(null, null, false);
											break;
										}
										if (item.attempts >= siteInfo.getStatusInterval())
										{
											item.status = 4;
											finishItem(null, null, false);
											break;
										}
										if (this.bundled)
										{										
											item.targetEntry = this.sourcePanel;
										}
										else
										{
											item.targetEntry = null;
										}
										connectSource((FileEntry) item.target, item.targetEntry);
										if (this.sourceSession == null)
										{
											item.status = 2;
											finishItem(null, null, false);
											this.queue.updateSpeed();
											break;
										}
										this.queue.refreshQueue();
										item.startTime = now;
										uploadItem(item);
										setStatus(6);
										break queueLoop; // break the for loop and wait for a while
									}
									finishItem("Target site is not found", null, false);
									break;
								}
								// Local copies need no site checks and no sessions;
								// transferLocalItem does the whole job, including releasing the
								// item.
								case 2: // local copy
	                                this.queue.refreshQueue();
	                                item.startTime = now;
	                                transferLocalItem(item);
	                                setStatus(6);
	                                this.queue.updateSpeed();
	                                break queueLoop; // break the for loop and wait for a while
								// Remote to remote checks both sites in the same way as a download
								// before connecting two sessions.
								case 3: // remote to remote
								{
									boolean sameSite = false;
									SiteProfile siteInfo = (SiteProfile) item.source.getSite();
									if (siteInfo != null && !siteInfo.getSiteId().equals("-1"))
									{
										if ((now - siteInfo.lastUsed) < siteInfo.getPollInterval()*1000L && 
												siteInfo.getMaxConnections() == 1 && siteInfo.sortOrder >= 0 && 
												siteInfo.sortOrder < this.manager.getThreadCount() &&
												siteInfo.sortOrder != this.threadId)
										{
											item.status = 2;
											finishItem(null, null, false);
											break;
										}
										if (item.attempts >= siteInfo.getStatusInterval())
										{
											item.status = 4;
											finishItem(null, null, false);
											break;
										}
										SiteProfile targetSite = (SiteProfile) item.target.getSite();
										if (targetSite != null && !targetSite.getSiteId().equals("-1"))
										{
											if ((now - targetSite.lastUsed) < targetSite.getPollInterval()*1000L && 
													targetSite.getMaxConnections() == 1 && targetSite.sortOrder >= 0 && 
													targetSite.sortOrder < this.manager.getThreadCount() &&
													targetSite.sortOrder != this.threadId)
											{
												item.status = 2;
												finishItem(null, null, false);
												break;
											}
											if (item.attempts >= targetSite.getStatusInterval())
											{
												item.status = 4;
												finishItem(null, null, false);
												break;
											}
											
											if (this.bundled)
											{
												item.sourceEntry = this.sourcePanel;
												item.targetEntry = this.targetPanel;
											}
											else
											{
												item.sourceEntry = null;
												item.targetEntry = null;
											}
											connectSource((FileEntry) item.source, item.sourceEntry);
											// a move within the same site is a rename
											if (item.transferType == 8 && item.source.getSite().equals(item.target.getSite()))
											{
												sameSite = true;
											}
											else
											{
												// Only a transfer between different sites opens the
												// second session; a same-site move runs on
												// sourceSession alone.
												connectTarget((FileEntry) item.target, item.targetEntry);
											}
											if (this.sourceSession == null)
											{
												item.status = 2;
												finishItem(null, null, false);
												this.queue.updateSpeed();
												break;
											}
											// A missing target session only matters when a second
											// site is really used.
											if (this.targetSession == null && !sameSite)
											{
												item.status = 2;
												finishItem(null, null, false);
												this.queue.updateSpeed();
												break;
											}
											this.queue.refreshQueue();
											item.startTime = now;
											if (sameSite)
											{
												renameItem(item);
											}
											else
											{
												fxpItem(item);
											}
											setStatus(6);
											this.queue.updateSpeed();
											break queueLoop; // break the for loop and wait for a while
										}
										finishItem(null, "Target site is not found", false);
										break;
									}
									finishItem("Source site is not found", null, true);
									break;
								}
								// Sync checks only the poll interval on its remote sides, without
								// the single-connection condition, and opens no session here;
								// syncItem runs both sides itself.
								case 4: // synchronize
								{
									FileEntry3 source = item.source;
									if (source != null && !source.getSite().getSiteId().equals("-1"))
									{
										if (source.remote)
										{
											SiteProfile siteInfo = (SiteProfile) item.source.getSite();
											if ((now - siteInfo.lastUsed) < siteInfo.getPollInterval()*1000L && 
													siteInfo.sortOrder >= 0 && siteInfo.sortOrder < this.manager.getThreadCount() &&
													siteInfo.sortOrder != this.threadId)
											{
												item.status = 2;
												finishItem(null, null, false);
												break;
											}
										}
										FileEntry3 target = item.target;
										if (target != null && !target.getSite().getSiteId().equals("-1"))
										{
											if (target.remote)
											{
												SiteProfile siteInfo = (SiteProfile) item.target.getSite();
												if ((now - siteInfo.lastUsed) < siteInfo.getPollInterval()*1000L && 
														siteInfo.sortOrder >= 0 && siteInfo.sortOrder < this.manager.getThreadCount() &&
														siteInfo.sortOrder != this.threadId)
												{
													item.status = 2;
													finishItem(null, null, false);
													break;
												}
											}
											this.queue.refreshQueue();
											item.startTime = now;
											syncItem(item);
											setStatus(6);
											break queueLoop;
										}
										finishItem("Source site is not found", null, true);
										break;
									}
									finishItem("Source site is not found", null, true);
									break;
								}
								case 5: // delete
								case 9: // send command
								{
									// Delete and raw command share these checks. Remote sources
									// use the site's attempt limit and a session, local ones the
									// global retry count.
									FileEntry3 source = item.source;
									if (source != null && !source.getSite().getSiteId().equals("-1"))
									{
										if (source.remote)
										{
											SiteProfile siteInfo = (SiteProfile) item.source.getSite();
											if (item.attempts >= siteInfo.getStatusInterval())
											{
												item.status = 4;
												finishItem(null, null, false);
												this.queue.refreshQueue();
												break;
											}
											if ((now - siteInfo.lastUsed) < siteInfo.getPollInterval()*1000L && 
													siteInfo.sortOrder >= 0 && siteInfo.sortOrder < this.manager.getThreadCount() &&
													siteInfo.sortOrder != this.threadId)
											{
												item.status = 2;
												finishItem(null, null, false);
												break;
											}
											// Uses the reporter stored on the item rather than the
											// bound panel.
											connectSource((FileEntry) item.source, item.sourceEntry);
											if (this.sourceSession == null)
											{
												item.status = 2;
												finishItem(null, null, false);
												break;
											}
										}
										else if (item.attempts >= GlobalOptions.getInstance().getQueueItemRetryCount())
										{
											item.status = 4;
											finishItem(null, null, false);
											this.queue.refreshQueue();
											break;
										}
										this.queue.refreshQueue();
										item.startTime = now;
										if (type == 5)
										{
											deleteItem(item);
										}
										else if (type == 9)
										{
											executeCommand(item);
										}
										setStatus(6); 
										break queueLoop; // break the for loop and wait for a while
									}
									finishItem("Source site is not found", null, false);
									break;
								}
								case 6: // permissions
								{
									// Type 6 items must be ExtendedTransferTask instances for this cast.
									ExtendedTransferTask instruction = (ExtendedTransferTask) item;
									FileEntry3 source = item.source;
									if (source != null && !source.getSite().getSiteId().equals("-1"))
									{
										if (source.remote)
										{
											SiteProfile siteInfo = (SiteProfile) item.source.getSite();
											if (item.attempts >= siteInfo.getStatusInterval())
											{
												item.status = 4;
												finishItem(null, null, false);
												this.queue.refreshQueue();
												break;
											}
											if ((now - siteInfo.lastUsed) < siteInfo.getPollInterval()*1000L && 
													siteInfo.sortOrder >= 0 && siteInfo.sortOrder < this.manager.getThreadCount() &&
													siteInfo.sortOrder != this.threadId)
											{
												item.status = 2;
												finishItem(null, null, false);
												break;
											}
											connectSource((FileEntry) item.source, item.sourceEntry);
											if (this.sourceSession == null)
											{
												item.status = 2;
												finishItem(null, null, false);
												break;
											}
										}
										// Priority 3 copies permissions from the source to a
										// remote target, so it needs a second, connected session
										// on the target site.
										if (instruction.priority == 3)
										{
											if (!item.target.remote)
											{
												finishItem("Target site is a local site", null, false);
												break;
											}
											SiteProfile targetSite = (SiteProfile) item.target.getSite();
											if (targetSite == null || targetSite.getSiteId().equals("-1"))
											{
												finishItem("Target site is not found", null, false);
												break;
											}
											if ((now - targetSite.lastUsed) < targetSite.getPollInterval()*1000L && 
													targetSite.getMaxConnections() == 1 && targetSite.sortOrder >= 0 && 
													targetSite.sortOrder < this.manager.getThreadCount() &&
													targetSite.sortOrder != this.threadId)
											{
												item.status = 2;
												finishItem(null, null, false);
												break;
											}
											if (item.attempts >= targetSite.getStatusInterval())
											{
												item.status = 4;
												finishItem(null, null, false);
												break;
											}
											connectTarget((FileEntry) item.target, item.targetEntry);
											if (this.targetSession == null)
											{
												item.status = 2;
												finishItem(null, null, false);
												break;
											}
										}
										// changePermissions releases the item itself, and the pass
										// ends here as it does after the other handlers.
										changePermissions(item);
										break queueLoop; // break the for loop and wait for a while
									}
									finishItem("Source site is not found", null, false);
									break;
								}
								default:
									log.error("Unknown job transfer direction.");
									// released and marked failed, or no thread could take it again
									finishItem("Unknown job transfer direction.", null, false);
									break queueLoop;
							}
						}
						catch (IOException ioe)
						{
							// Network and FTP failures end this pass after a one-second wait, and
							// the next outer iteration starts over from the first item.
							if (currentItem != null)
							{
								// A running item returns to status 2 and is released with the
								// retry flag. When the handler already released it, currentItem is
								// null and only the wait remains.
								if (currentItem.status == 1)
								{
									currentItem.status = 2;
								}
								finishItem(ioe.getMessage(), null, true);
							}
							try 
							{
								waitAWhile();
							} 
							catch (InterruptedException e2) 
							{
								log.debug("wait interrupted");
								System.out.println("wait interrupted.");
							}
							break;
						}
						catch (FtpException fe)
						{
							log.debug("Thread " + this.threadId + " caught FTPException at run()");
							log.debug(fe);
							if (currentItem != null)
							{
								if (currentItem.status == 1)
								{
									currentItem.status = 2;
								}
								finishItem(fe.getMessage(), null, true);
							}
							// UserCanceledException is an FtpException, so a user cancel ends up
							// here and pauses the thread after the item is released.
							if (fe instanceof UserCanceledException)
							{
								setStatus(STATUS_PAUSED);
							}
							try 
							{
								waitAWhile();
							} 
							catch (InterruptedException e2) 
							{
								log.debug("wait interrupted");
								System.out.println("wait interrupted.");
							}
							break;
						}
						catch (NullPointerException npe)
						{
							// Released without retry, so a message marks the item failed. An
							// exception without a message gives finishItem no error at all, and
							// the item is then released without that mark.
							log.error(npe);
							if (currentItem != null)
							{
								finishItem(npe.getMessage(), null, false);
							}
							try 
							{
								waitAWhile();
							} 
							catch (InterruptedException e2) 
							{
								log.debug("wait interrupted");
								System.out.println("wait interrupted.");
							}
							break;
						}
						catch (Exception e)
						{
							// Any other exception is logged, and the pass ends after a one-second
							// wait.
							log.error(e);
							e.printStackTrace();
							try 
							{
								waitAWhile();
							} 
							catch (InterruptedException e2) 
							{
								log.debug("wait interrupted");
								System.out.println("wait interrupted.");
							}
							break;
						}
					}					
				}
                // Runs when the pass reached the end of the queue with nothing scheduled for
                // later.
                if (!needRetry && i >= this.queue.items.size())
				{
                	// An empty queue counts as finished; a single item with a status other than 4
                	// keeps the workers running.
                	boolean finished = true; // finished all copies
                    // a copy: the queue may be cleared meanwhile (Remove All), which killed the thread
                    Object[] items = this.queue.items.toArray();
                    for (int k = 0; k < items.length; k++)
                    {                            	
                        TransferTask item = (TransferTask) items[k];
                        if (item.status != 4)
                        {
                            finished = false;
                        }
                    }

                    if (this.failedItem != null)
                    {
                        boolean finishedThisFolder = false;
	                    // Normally i is at or past the end here, so the else branch marks the
	                    // folder finished. The first branch only applies when items were appended
	                    // after the pass ended, and then it compares their target sites.
	                    if (i < this.queue.items.size())
	                    {
	                        TransferTask item = (TransferTask) this.queue.items.get(i);
	                        if (this.failedItem.target != null)
	                        {
	                            if (item.target == null)
	                            {
	                                finishedThisFolder = true;
	                            }
	                            else
	                            {
	                                FtpSite ownerItem = this.failedItem.target.getSite();
	                                FtpSite ownerThis = item.target.getSite();
	                                // Set when both items point at the same site object, or at
	                                // sites with different ids; equal ids on unequal objects leave
	                                // the folder unfinished.
	                                if (ownerItem != null)
	                                {
	                                    if (ownerItem.equals(ownerThis))
	                                    {
	                                        finishedThisFolder = true;
	                                    }
	                                    else if (!ownerItem.getSiteId().equals(ownerThis.getSiteId()))
	                                    {
	                                        finishedThisFolder = true;
	                                    }
	                                }
	                            }
	                        }
	                    }
	                    else if (i >= this.queue.items.size() - 1)
	                    {
	                    	// finished current folder
	                        finishedThisFolder = true;
	                    }
	                    FileEntry3 lastTarget;
	                    FtpSite siteItem;
	                    // Panels are refreshed only for a finished folder whose last item had a
	                    // target that belongs to a site.
	                    if (finishedThisFolder && (lastTarget = this.failedItem.target) != null
	                    		&& (siteItem = lastTarget.getSite()) != null)
	                    {
                            // refresh the panels that show the same site
                            BrowserTab remotePanel = (BrowserTab) AppContext.getInstance().primarySite;
                            FileEntry3 remote;
                            if (remotePanel != null && (remote = remotePanel.getCurrentDirectory()) != null
                            		&& siteItem.equals(remote.getSite()))
                            {
                                // A remote directory is refreshed only after a locked session for
                                // the last target has been unlocked; a local directory is
                                // refreshed directly.
                                if (remote instanceof FileEntry)
                                {
                                    FtpSession session = FtpSession.getSession((FileEntry) lastTarget, (ErrorReporter) null);
                                    if (session != null && session.locked)
                                    {
                                        session.unlock();
                                        remotePanel.refreshListing();
                                    }
                                }
                                else
                                {
                                    remotePanel.refreshListing();
                                }
                            }
                            BrowserTab otherPanel = (BrowserTab) AppContext.getInstance().secondarySite;
                            FileEntry3 otherRemote;
                            if (otherPanel != null && (otherRemote = otherPanel.getCurrentDirectory()) != null
                            		&& siteItem.equals(otherRemote.getSite()))
                            {
                                if (otherRemote instanceof FileEntry)
                                {
                                    FtpSession session = FtpSession.getSession((FileEntry) lastTarget, (ErrorReporter) null);
                                    if (session != null && session.locked)
                                    {
                                        session.unlock();
                                        otherPanel.refreshListing();
                                    }
                                }
                                else
                                {
                                    otherPanel.refreshListing();
                                }
                            }
                        }
	                    // Cleared so that the same item does not trigger another refresh after the
	                    // next pass.
	                    this.failedItem = null;
                    }
                    // Finishing pauses this thread and stops the worker pool; the scheduler, when
                    // set, is told the queue is done.
                    // Checked again under the pool's lock: items queued and started since the pass
                    // ended keep the workers running.
                    synchronized (this.manager)
                    {
                        synchronized (this.queue)
                        {
                            // Rechecked under both locks, because other threads may have added or
                            // started items since the copy above was taken.
                            for (int k = 0; finished && k < this.queue.items.size(); k++)
                            {
                                finished = ((TransferTask) this.queue.items.get(k)).status == 4;
                            }
                        }
                        if (finished)
                        {
                            setStatus(STATUS_PAUSED);
                            this.manager.stopWorkers(false);
                        }
                    }
                    if (finished)
                    {
                        // The scheduler is told outside the locks, and only when one is set.
                        if (AppContext.getInstance().scheduler != null)
                        {
	                        AppContext.getInstance().scheduler.queueFinished();
                        }
                    }
                } // reached end of the queue
				// A pass that reached the end without finishing the queue waits out the retry
				// delay in restarting before scanning again; setStatus loads the countdown because
				// the thread is still transferring.
				if (this.status == STATUS_TRANSFERRING && i >= this.queue.items.size())
				{
				    this.queue.refreshQueue();
					setStatus(STATUS_RESTARTING);
				}
			} // end running status
		}
	}
	
	/**
	 * lock this item for running
	 * @return true if locked successfully
	 */
	public final synchronized boolean lockItem(TransferTask item)
	{
		// Synchronized with finishItem and transferAbort, so the current item cannot be swapped
		// while another thread is releasing it.
		if (this.currentItem != null)
		{
		    DebugLog.reportBug("currentItem is not null!");
		}
		// tryLock(true) decides ownership across threads. On success the item records this
		// thread's id, which finishItem and transferAbort later reset to -32768.
		if (item != null && item.tryLock(true))
		{
			log.debug("Thread " + this.threadId + " Lock success: " + item.source.getName());
			this.currentItem = item;
			this.currentItem.threadId = this.threadId;
			return true;
		}
		else
		{
			log.debug("Thread " + this.threadId + " Lock Failed: " + item.source.getName());
			return false;
		}
	}	
	
	/**
	 * finish this item and release lock
	 */
	public final synchronized void finishItem(String sourceError, String targetError, boolean needRetry)
	{
		// Outcome rules: no error at all sets failedItem; needRetry calls touchChannels and leaves
		// the status alone; a source error without retry sets status 4 and failedItem. Example:
		// (msg, null, false) fails the item, (msg, null, true) keeps it for a retry, (null, msg,
		// false) only releases it.
		if (this.currentItem != null)
		{
		    this.failedItem = null;
		    if (sourceError == null && targetError == null)
		    {
		        // transfer successful
		        this.failedItem = this.currentItem;
		    }
		    if (needRetry)
		    {
		    	this.currentItem.touchChannels(this.threadId);
		    }
		    else if (sourceError != null)
		    {
		        // mark the item as failed
		        this.failedItem = this.currentItem;
		        this.currentItem.status = 4;
		        this.queue.refreshQueue();
		    }
            // Errors go to the session's listeners and record which thread saw them; the retry
            // delay is announced in the same log.
            if (sourceError != null && this.sourceSession != null)
            {
                this.sourceSession.listeners.error(sourceError);
                this.currentItem.errorThreadId = this.currentItem.threadId;
                if (needRetry)
                {
                    this.sourceSession.listeners.debug("Reconnect in " + 
                        GlobalOptions.getInstance().getRetryDelay() + " seconds at attempt #" + 
                            this.currentItem.attempts);
                }
            }
            if (this.sourceSession != null)
            {
                // The session command's fields are copied onto the item for display before the
                // sessions are detached below.
                this.currentItem.localPath = this.sourceSession.command.userName;
                this.currentItem.remotePath = this.sourceSession.command.remotePath;
                this.currentItem.displayName = this.sourceSession.command.label;
            }
            if (targetError != null && this.targetSession != null)
            {
                this.targetSession.listeners.error(targetError);
                this.currentItem.errorThreadId = this.currentItem.threadId;
                if (needRetry)
                {
                    this.targetSession.listeners.debug("Reconnect in " + 
                        GlobalOptions.getInstance().getRetryDelay() + " seconds at attempt #" + 
                            this.currentItem.attempts);
                }
            }
            // Without a target session these three fields are blanked, so no text from an earlier
            // target is shown.
            if (this.targetSession != null)
            {
                this.currentItem.sourceLabel = this.targetSession.command.userName;
                this.currentItem.errorMessage = this.targetSession.command.remotePath;
                this.currentItem.targetLabel = this.targetSession.command.label;
            }
            else
            {
            	this.currentItem.sourceLabel = "";
            	this.currentItem.errorMessage = "";
            	this.currentItem.targetLabel = "";
            }
            // display source error for local mode
            if (sourceError != null && this.sourceSession == null && this.targetSession == null)
            {
               this.currentItem.displayName = sourceError;
            }
		    // Download, upload and delete use only the source session; every other type may also
		    // hold a target session, so both are detached.
		    switch (this.currentItem.getOperationType())
		    {
		        case 0:
		        case 1:
		        case 5:
		            disconnectSource();
		            break;
		        default:
		            disconnectSource();
		            disconnectTarget();
		            break;
		    }
			// The owner id is reset before unlock, and currentItem is cleared last, so lockItem's
			// check passes for the next item.
			this.currentItem.threadId = -32768; // no owner thread
			this.currentItem.unlock();
			this.currentItem = null;
			return;
		}
		// Reached when the item was already released, for example by transferAbort or by an
		// earlier finishItem call in the same handler; the call only logs.
		log.error("Current item is null.");
	}
	
	public final void waitAWhile() throws InterruptedException
	{
		synchronized (this)
		{
			// Waits on this thread's monitor for up to one second; resumeTransfer, pause and
			// transferAbort notify the same monitor to end the wait early. wait releases the
			// monitor, so the synchronized setStatus can run in the meantime.
			this.wait(1000L);			
		}
	}
	
	@Override
	public String toString()
	{
		String ret = "";
		if (this.threadId == -1)
		{
			ret += "Local Thread";
		}
		else if (this.threadId == -2)
		{
			ret += "Assist Thread";
		}
		else
		{
			// Pool threads are shown 1-based: threadId 0 becomes "Thread 1".
			ret += "Thread " + (this.threadId + 1);
		}
		ret += ": ";		
		ret += "Status=" + statusName(status) + "; ";
		ret += "Item=";
		TransferTask item = this.currentItem;
		if (item == null)
		{
			ret += "null";
		}
		else
		{
			if (item.source != null)
			{
				ret += item.source.getName();
			}
			else
			{
				ret += "null";
			}
		}
		ret += ";";
		return ret;
	}

	/**
	 * resume transferring
	 */
	public final void resumeTransfer()
	{
		// Idle and restarting go straight to transferring, dropping whatever countdown is left;
		// offline goes to restarting first, because setStatus refuses a switch from offline to
		// transferring.
		if (this.status == STATUS_IDLE || this.status == STATUS_OFFLINE || this.status == STATUS_RESTARTING)
		{
			if (this.status == STATUS_IDLE || this.status == STATUS_RESTARTING)
			{
				setStatus(STATUS_TRANSFERRING);
			}
			else if (this.status == STATUS_OFFLINE)
			{
				setStatus(STATUS_RESTARTING);
			}
			// notify must hold the monitor. It ends run's current one-second wait, so the new
			// status is seen at once.
			synchronized (this)
			{
				notify();
			}
		}
		else if (this.status == STATUS_PAUSED)
		{
			setStatus(STATUS_TRANSFERRING);
			synchronized (this)
			{
				notify();
			}
		}
		else
		{
			// Already transferring: the thread is only woken.
			log.warn("The transfer has already started.");
			synchronized (this)
			{
				notify();
			}
		}
	}
	
	public final synchronized void disconnectSource()
	{
		if (this.sourceSession == null)
		{
			return;
		}
		// Removes the listeners connectSource added and unlocks the session if it is locked. This
		// method does not dispose of the session; transferAbort and the handlers call
		// garbageSession for that.
		this.sourceSession.removeListener(this.sourceLog);
		this.sourceSession.removeListener(this.sourceSession.command);
		this.sourceSession.removeListener((MessageSink) null);
		if (this.sourceSession.locked)
		{
			this.sourceSession.unlock();
		}
		this.sourceSession = null;
	}
	
	public final synchronized void disconnectTarget()
	{
		if (this.targetSession == null)
		{
			return;
		}
		this.targetSession.removeListener(this.targetLog);
		this.targetSession.removeListener(this.targetSession.command);
		this.targetSession.removeListener((MessageSink) null);
		if (this.targetSession.locked)
		{
			this.targetSession.unlock();
		}
		this.targetSession = null;
	}
	
	public final synchronized boolean connectSource(FileEntry file, ErrorReporter entry)
	{
		// The previous sourceSession reference is overwritten without being detached, so callers
		// release the old one first, as finishItem does. getSession may return null; run() checks
		// the field, not the return value.
		this.sourceSession = FtpSession.getSession(file, entry);
		if (this.sourceSession != null)
		{
			this.sourceSession.addListener((MessageSink) this.sourceLog);
			this.sourceSession.addListener(this.sourceSession.command);
			return true;
		}
		return false;
	}
	
	public final synchronized boolean connectTarget(FileEntry file, ErrorReporter entry)
	{
		this.targetSession = FtpSession.getSession(file, entry);
		if (this.targetSession != null)
		{
			this.targetSession.addListener((MessageSink) this.targetLog);
			this.targetSession.addListener(this.targetSession.command);
			return true;
		}
		return false;
	}
	
	public final void pause()
	{
		// Ignored when idle, paused or offline. From restarting, setStatus pauses and zeroes the
		// countdown; from transferring it pauses the pool as well.
		if (this.status != STATUS_IDLE && this.status != STATUS_PAUSED && this.status != STATUS_OFFLINE)
		{
			setStatus(STATUS_PAUSED);
			synchronized (this)
			{
				notify();
			}
			return;
		}
		log.warn("The thread has already paused or stopped, should not pause again.");
	}
	
	/**
	 * abort the running transfer
	 * @param pauseAfter pause the thread after aborting
	 * @param closeSessions dispose the sessions of the aborted item
	 */
	public final void transferAbort(boolean pauseAfter, boolean closeSessions)
	{
		if (this.status != STATUS_IDLE && this.status != STATUS_OFFLINE)
		{
			// Cancelling the copier before taking the lock lets a running local copy loop stop
			// reading while this method waits for the monitor.
			if (this.streamCopier != null)
			{
				this.streamCopier.cancel();
			}
			synchronized (this)
			{
				// Only a running item (status 1) gets abort commands: a sync session is flagged
				// aborted, and FTP transfers get cancelTransfer once bytes have moved
				// (lastPosition > 0) for download, upload or FXP.
				if (this.currentItem != null && this.currentItem.status == 1)
				{
					SyncSession options;
					if (this.currentItem.isSync() && (options = ((SyncEntry) this.currentItem).session) != null)
					{
						options.setAborted(true);
					}
					if (this.sourceSession != null && this.sourceSession.connected)
					{
						log.debug("Issues the abort command in transferAbort.");
						short type = this.currentItem.getOperationType();
						if (this.currentItem.lastPosition > 0L && (type == 0 || type == 1 || type == 3))
						{
							this.sourceSession.client.cancelTransfer();
						}
					}
					if (this.targetSession != null && this.targetSession.connected)
					{
						log.debug("Issues the abort command in transferAbort.");
						short type = this.currentItem.getOperationType();
						if (this.currentItem.lastPosition > 0L && (type == 0 || type == 1 || type == 3))
						{
							this.targetSession.client.cancelTransfer();
						}
					}
				}
				// With closeSessions the sessions are handed to garbageSession; otherwise only the
				// references are dropped.
				if (this.sourceSession != null)
				{
					if (closeSessions)
					{
						FtpSession.garbageSession(this.sourceSession, true);
					}
					this.sourceSession = null;
				}
				if (this.targetSession != null)
				{
					if (closeSessions)
					{
						FtpSession.garbageSession(this.targetSession, true);
					}
					this.targetSession = null;
				}
				// The item goes back to status 2 if it was running and is unlocked. If the worker
				// is still inside a handler, its own later finishItem call finds currentItem null
				// and only logs.
				if (this.currentItem != null)
				{
					if (this.currentItem.status == 1)
					{
						this.currentItem.status = 2;
					}
					this.currentItem.threadId = -32768;
					this.currentItem.unlock();
					this.currentItem = null;
					this.queue.refreshQueue();
				}
			}
			// Without pauseAfter the thread returns to transferring and is woken so it picks the
			// next item.
			if (pauseAfter)
			{
				pause();
				return;
			}
			setStatus(STATUS_TRANSFERRING);
			synchronized (this)
			{
				notify();
			}
			return;
		}
		log.warn("The thread is already in idle or offline, need not abort");
	}

	// uploading
	public final void uploadItem(TransferTask item) throws IOException, UserCanceledException
	{
		// Upload runs on sourceSession, which run() connected to the target site. A session
		// without a client is connected with ensureConnected and marked not busy; one with a
		// client but no connection reconnects.
		if (this.sourceSession.client == null)
		{
			this.sourceSession.ensureConnected();
			this.sourceSession.busy = false;
		}
		else if (!this.sourceSession.connected)
		{
			this.sourceSession.connect();	
		}
        // The session's getStatus value is compared with connectTimeout in milliseconds, and
        // setMode applies that value when they differ. Example: connectTimeout 30 gives 30000. A
        // failure releases the item for a retry.
        if (this.sourceSession.getStatus() != GlobalOptions.getInstance().connectTimeout * 1000)
		{
            try
			{
                this.sourceSession.setMode(GlobalOptions.getInstance().connectTimeout * 1000);
			}
            catch (IOException ioe)
			{
            	finishItem(ioe.getMessage(), null, true);
				return;
			}
            catch (FtpException fe)
			{
            	finishItem(fe.getMessage(), null, true);
				return;
			}
		}
		WebDavSession client = this.sourceSession.client;
		FileEntry3 source = item.source;
		FileEntry target = (FileEntry) item.target;
		SiteProfile targetSite = (SiteProfile) target.getSite();
		String errMsg = null;
		boolean needRetry = false;
		// Everything below needs a connected client; otherwise the fallback at the end releases
		// the item for retry and hands the session to garbageSession.
		if (client != null && this.sourceSession.connected)
		{
			target.session = this.sourceSession;
			// A directory is not uploaded itself: the remote folder is created if it is missing,
			// and its children become new items in its place.
			if (source.isDirectory())
			{
				if (!target.exists())
				{
					target.makeDirectory((ResourceRef) null);
				}
				else
				{
					// An existing target that is not a directory fails the item; type 0 (unknown
					// type) is retried instead, since a later listing may resolve it.
					if (!target.isDirectory() && target.getType() != 0)
					{
						finishItem("Target already exists and it is not a directory!", null, false);
						return;
					}
					if (target.getType() == 0)
					{
						finishItem("Target file type is unknown.", null, true);
						return;
					}
				}
				FileEntry3[] flist = source.listFiles();
				ErrorReporter sourceEntry = item.sourceEntry;
				ErrorReporter targetEntry = item.targetEntry;
				ArrayList children = new ArrayList(flist.length);
				for (int i = 0; i < flist.length; i++)
				{
					// formatFileName may rename each child for the target, or return null to leave
					// it out.
					String renamed = AppUtils.formatFileName(flist[i].getName(), flist[i], item.target);
					if (renamed == null)
					{
						continue; // skip this file
					}
	                TransferTask newItem = new TransferTask();
	                newItem.source = flist[i];
	                newItem.sourceEntry = sourceEntry;
	                newItem.target = FileEntry.resolve((FileEntry) item.target, renamed);
	                newItem.targetEntry = targetEntry;
	                newItem.overwriteMode = item.overwriteMode;
	                children.add(newItem);
				}
				// The directory item is swapped for its children and released without error, so
				// the queue carries on with the files.
				this.queue.replaceItemWith(item, children.toArray());
				finishItem(null, null, false);
				return;
			}
			
			FileEntry parent = (FileEntry) target.getParentFile();
			if (parent == null)
			{
				finishItem("parent file is null!", null, false);
				return;
			}
			// The parent listing is refreshed only when the parent differs from the last one. The
			// cached lists of the new and the previous folder are dropped first so panels do not
			// show old names.
			if (this.lastDirectory == null || !this.lastDirectory.equals(parent))
			{
                FileListCache.getInstance().removeCached(parent);
                if (this.lastDirectory != null)
                {
                	FileListCache.getInstance().removeCached(this.lastDirectory);
                }
				parent.session = this.sourceSession;
                // If changing into the folder fails, it is created. Either way the item goes back
                // to status 2 for the next pass; after a failed creation it also carries an error
                // and the retry flag.
                if (!parent.changeDirectory(parent.getAbsolutePath()))
                {
                    // try to create it
                    if (!parent.makeDirectory((ResourceRef) null))
                    {
                    	item.status = 2;
                        finishItem("Cannot create the parent directory", null, true);
                        return;
                    }
                    item.status = 2;
                    finishItem(null, null, false);
                    return;
                }
                this.lastDirectory = parent;
                // sortedTargets gets only files for the name search, while targetListing keeps
                // every entry for the bound panel.
                FileEntry3[] flist = parent.listFiles(true, true);
                if (flist == null)
                {
                	finishItem("Failed to retrieve the target directory", null, true);
                	return;
                }
                FileListCache.getInstance().removeCached(parent);
                this.sortedTargets = new ArrayList();
                if (this.bundled)
                {
                    this.targetListing = new ArrayList();
                }
                synchronized (flist)
                {
                    for (int i = 0; i < flist.length; i++)
                    {
                        FileEntry f = (FileEntry) flist[i];
                        if (!f.isDirectory())
                        {
                            this.sortedTargets.add(f);
                        }
                        if (this.bundled)
                        {
                            this.targetListing.add(f);
                        }
                    }
                }
                log.debug("Sort the listed dir for comparison.");
                Collections.sort(this.sortedTargets, this.nameComparator);
			}
			try
			{
				boolean append = false;
				FileEntry existing = null;
				if (this.sortedTargets != null)
				{
				    // The target gets type 1 and the item's start time before the search, because
				    // it may be inserted into sortedTargets as if it were a listed entry.
				    target.setType((short) 1);
				    target.setLastModified(new Date(item.startTime));
				    // binary search for an existing file of the same name
				    int left = 0;
				    // Binary search by nameComparator. Example: names [a, c, e], target d: mid 1
				    // (c) gives left 2, mid 2 (e) gives right 1, the loop ends and d is inserted
				    // at 2. A compare result of 0 finds an existing file.
				    int right = this.sortedTargets.size() - 1;
				    while (left <= right)
				    {
				        int mid = (left + right) / 2;
				        if (this.nameComparator.compare(target, this.sortedTargets.get(mid)) > 0)
				        {
				            left = mid + 1;
				            continue;
				        }
				        if (this.nameComparator.compare(target, this.sortedTargets.get(mid)) >= 0)
				        {
				            existing = (FileEntry) this.sortedTargets.get(mid);
				            break;
				        }
				        right = mid - 1;
				    }
			        if (existing == null)
			        {
			            // Inserting keeps the list sorted, so a later item with the same name in
			            // this folder sees this file as existing.
			            this.sortedTargets.add(left, target);
			        }
				}
				// Only an existing file with bytes triggers the overwrite rules; an empty one is
				// simply uploaded over.
				if (existing != null && existing.getSize() > 0L)
				{
					// reset target
					target = existing;
					// The listed entry replaces the target so size comparisons use the real remote
					// size, and item.target follows so the dialog and the later steps see it too.
					existing.session = this.sourceSession;
					item.target = target;
					SiteProfile existingSite = (SiteProfile) existing.getSite();
					// Mode 5 acts as overwrite, and mode 0 asks the site's computeValue with the
					// size comparison; when that still yields 0 the user is asked.
					int act = item.overwriteMode;
					if (act == 5)
					{
						act = 1;
					}
					if (act == 0)
					{
						act = existingSite.computeValue(AppContext.compareSizes(source.getSize(), target.getSize()), 1);
					}
					
					boolean preferAppend = false;
					// For these transfer modes a resume is turned into an overwrite, and the
					// dialog is told to prefer append.
					if (targetSite.getTransferMode() == 3 || 
							targetSite.getTransferMode() == 1 && FileAssociations.isAscii(source.getDisplayPath()))
					{
						preferAppend = true;
						if (act == 3)
						{
							act = 1;
						}
					}
					if (act == 0) // ask the user
					{
						// Before asking, an optional sound plays and an optional external process
						// is started with the source file.
						if (GlobalOptions.getInstance().soundEnable && !GlobalOptions.getInstance().soundTriggers[0][2].trim().equals(""))
						{
							AppUtils.playSound(GlobalOptions.getInstance().soundTriggers[0][2]);
						}
						String event;
						if (GlobalOptions.getInstance().triggerEnable
								&& !(event = GlobalOptions.getInstance().soundTriggers[1][2].trim()).equals(""))
						{
							AppUtils.runProcess(event, GlobalOptions.getInstance().soundTriggers[2][2].trim(), null,
									new FileEntry3[] {source});
						}
						OverwriteDialog od = new OverwriteDialog(item, preferAppend);
						od.setVisible(true);
						// Result 2 cancels: the item returns to status 2, the thread pauses and
						// the scheduler is told.
						if (od.result == 2)
						{
							item.status = 2;
							setStatus(STATUS_PAUSED);
							finishItem(null, null, false);
							AppContext.getInstance().scheduler.overwriteCanceled();
							return;
						}
						act = od.choice;
						// Choice -1 defers to the site rule again; a 0 from it is reported as a
						// bug.
						if (act == -1) // check value again
						{
							act = existingSite.computeValue(AppContext.compareSizes(source.getSize(), target.getSize()), 1);
							if (act == 0)
							{
							    DebugLog.reportBugException();
							}
						}
					}
					// Resume appends using the remote size as base offset. If the client is not
					// resuming yet, enableResume is tried; on failure resume is cleared and the
					// offset set back to 0 while append stays set.
					if (act == 3) // resume
					{
						if (targetSite.getTransferMode() != 3 && 
							(targetSite.getTransferMode() != 1 || !FileAssociations.isAscii(source.getDisplayPath())))
						{
							append = true;
						    item.baseOffset = target.getSize();
						    if (!client.isResuming())
						    {
						    	try
								{
						    		client.enableResume();
						    		item.baseOffset = target.getSize();
								}
						    	catch (FtpException e)
								{
						    		if (this.sourceSession.listeners != null)
						    		{
						    			this.sourceSession.listeners.debug(e.getMessage());
						    		}
									client.clearResume();
									item.baseOffset = 0L;
								}
						    }
						}
						else
						{
							act = 1;
						}
					}
					// Overwrite clears append and resume, so the file is written from the start.
					if (act == 1) // overwrite
					{
						append = false;
					    client.clearResume();
						item.baseOffset = 0L;
					}
					if (act == 4) // rename
					{
						// Rename asks for a name: a non-blank one replaces the item with one that
						// points at the new file. Empty or cancelled input pauses the thread with
						// the item at status 2, waiting for the user.
						String input = JOptionPane.showInputDialog("New File Name:");
						if (input != null && !input.trim().equals(""))
						{
							FileEntry newTarget = FileEntry.resolve((FileEntry) target.getParentFile(), input);
							// reconstruct the new current item and start again
							TransferTask remapping = new TransferTask();
							remapping.source = item.source;
							remapping.sourceEntry = item.sourceEntry;
							remapping.target = newTarget;
							remapping.targetEntry = item.targetEntry;
							this.queue.replaceItemWith(item, new TransferTask[]{remapping});
							finishItem(null, null, false);
							return;
						}
						// wait for user input
						item.status = 2;
						setStatus(STATUS_PAUSED);
						AppContext.getInstance().scheduler.renameCanceled();
						finishItem(null, null, false);
						return;
					}
					if (act == 2) // skip
					{
						// Skip takes the item out of the queue before releasing it.
						this.queue.removeItem(item);
						finishItem(null, null, false);
						return;
					}
				}
				// Progress callbacks go to ItemProgress, which feeds the queue's byte counter and
				// its speed display.
				this.sourceSession.setTransferState(new ItemProgress(item), QueueTableModel.bufferSize);
				// With useCompression the session changes to the parent first and uploads by bare
				// name; currentDir is updated only after a successful change, which avoids a
				// needless change next time. Otherwise the absolute path is sent.
				if (targetSite.useCompression)
				{
					FileEntry parentFile = (FileEntry) target.getParentFile();
					String currentDir = this.sourceSession.currentDir;
					if (parentFile == null)
					{
			            if (!currentDir.equals(targetSite.getStartPath()))
		            	{
			            	if (this.sourceSession.changeDirectory(targetSite.getStartPath())) this.sourceSession.currentDir = targetSite.getStartPath();
		            	}
					}
					else if (!parentFile.equals(FileEntry.forSite((SiteProfile) parentFile.getSite(), currentDir)))
					{
						if (this.sourceSession.changeDirectory(parentFile.getAbsolutePath())) this.sourceSession.currentDir = parentFile.getAbsolutePath();
					}
					this.sourceSession.upload(source, target.getName(), append);
				}
				else
				{
					this.sourceSession.upload(source, target.getAbsolutePath(), append);
				}
	            // The target size becomes the number of bytes sent, then finalizeItem closes the
	            // stream and handles permissions.
	            target.setSize(item.transferredBytes);
	            finalizeItem(item, this.sourceSession, null);
	            // A new file is added to the bound panel's listing, and the panel is reloaded with
	            // a copy of it.
	            if (existing == null && this.bundled && this.targetListing != null && item.targetEntry != null)
	            {
	                this.targetListing.add(target); // safe add to the tail of listing
	                FileEntry3[] copy = new FileEntry3[this.targetListing.size()];
	                this.targetListing.toArray(copy);
	                ((RemoteTab) item.targetEntry).fileModel.setFiles(copy, 
	                	(FileEntry) this.lastDirectory, false, false);
	            }
	            // Removal rule: when not paused the item is removed; when paused it is removed
	            // only if every byte arrived, else it stays with status 2. Example: a 10 MB file
	            // paused at 4 MB stays queued.
	            if (this.status != STATUS_PAUSED)
	            {
	            	this.queue.removeItem(item);
	            }
	            else if (item.getSize() == item.transferredBytes) // fully transferred
	            {
	            	this.queue.removeItem(item);
	            }
	            else
	            {
	                item.status = 2;
	            }
			}
			catch (UserCanceledException uce)
			{
				// A user cancel pauses the thread; finally still releases the item with no error.
				setStatus(STATUS_PAUSED);
				return;
			}
			catch (FtpException fe)
			{
				// FTP and socket errors are kept for finally, which releases the item with retry
				// and hands the session to garbageSession; they are not rethrown.
				if (item.status == 1)
				{
					item.status = 2;
				}
				needRetry = true;
				errMsg = fe.getMessage();
				setStatus(STATUS_RESTARTING);
	            target.setSize(item.transferredBytes); // update the size for the good of sync
				return;
			}
			catch (SocketException e)
			{
				if (item.status == 1)
				{
					item.status = 2;
				}
				needRetry = true;
				errMsg = e.getMessage();
	            target.setSize(item.transferredBytes);
				setStatus(STATUS_RESTARTING);
				return;
			}
			catch (IOException e)
			{
				if (item.status == 1)
				{
					item.status = 2;
				}
				needRetry = true;
				errMsg = e.getMessage() + " (Please make sure you have the read/write permission, and the network has good connection)";
				setStatus(STATUS_RESTARTING);
	            target.setSize(item.transferredBytes); // update the size for the good of sync
				// A plain IOException is rethrown after finally has released the item, so run()'s
				// handler finds currentItem null, waits a second and ends the pass.
				throw e; // rethrow it again
			}
			finally
			{
				// Once bytes have moved, mode 5 becomes 0, so a retry goes through computeValue or
				// the dialog instead of overwriting again.
				if (item.overwriteMode == 5 && item.lastPosition > 0L)
	            {
					item.overwriteMode = 0;
	            }
				// The session is saved first because finishItem clears sourceSession while
				// disconnecting.
				FtpSession session = this.sourceSession;
				finishItem(errMsg, null, needRetry);
				if (needRetry)
				{
					FtpSession.garbageSession(session, false);
				}
				if (this.status == STATUS_PAUSED)
				{
				    this.queue.refreshQueue();
				}
				else
				{
				    this.queue.updateSpeed();
				}
			}
			return;
		}
		// Reached when no connected client exists: the item is released for a retry and the
		// session handed to garbageSession.
		errMsg = "FTP client is not connected!";
		item.status = 2;
		item.touchChannels(this.threadId);
		setStatus(STATUS_RESTARTING);
		FtpSession session = this.sourceSession;
    	finishItem(errMsg, null, true);
    	FtpSession.garbageSession(session, false);
	}	
	
	// synchronize the source and target of the item
	public final void syncItem(TransferTask item)
	{
		// Without a license the item is failed with status 4, and a message appears in an item
		// panel.
		if (!AppContext.getInstance().licensed)
		{
            item.status = 4;
            AppContext.getInstance().createItemPanel((ErrorReporter) null).error(ResourceBundle.
            		     getBundle("resources/bundle/strings").getString("This_function_is_available_in_DalriNex_Pro_only"));
        	finishItem("Synchronize is available only in DalriNex Pro.", null, false);
			return;
		}
		// Only a SyncEntry that carries a SyncSession can run. The session is pointed at the
		// item's two roots, set case-insensitive and without revision limits, and its patterns
		// pass through the setters again; runSync then runs once per side with that side's panel
		// and log.
		if (item.isSync() && ((SyncEntry) item).session != null)
		{
			String errorMessage = null;
			try
			{
				SyncSession options = ((SyncEntry) item).session;
				options.sourceRoot = item.source;
				options.targetRoot = item.target;
				options.reporter = null;
				options.limitRevisions = false;
				options.caseSensitive = false;
				options.setIncludePatterns(options.getIncludePatterns());
				options.setExcludePatterns(options.getExcludePatterns());
				options.runSync(true, this.sourcePanel, this.sourceLog, item);
				options.runSync(false, this.targetPanel, this.targetLog, item);
				// The actions now stand after the item; left in the queue it would scan and add
				// them again on every pass.
				this.queue.removeItem(item);
				// A failed scan keeps the item queued with status 2: finishItem is called with
				// needRetry, so no status 4 is set.
				item.status = 2;
			}
			catch (SyncException se)
			{
				errorMessage = se.getMessage();
				item.status = 2;
			}
			finally
			{
				// Released with the retry flag in every case, so the status set above decides what
				// happens to the item next.
				finishItem(errorMessage, null, true);
                if (this.status == STATUS_PAUSED)
                {
                    this.queue.refreshQueue();
                }
                else
                {
                    this.queue.updateSpeed();
                }						
			}
			return;
		}
		// An item without sync information fails.
		finishItem("Sychronization information is not correct.", null, false);
	}
	
	// send a raw command to the server
	public final void executeCommand(TransferTask item) throws UserCanceledException, FtpException
	{
		FileEntry3 source = item.source;
		// Only a remote source gets its session checked and connected; the command is still sent
		// through sourceSession for local sources.
		if (source.remote)
		{
			if (this.sourceSession == null)
			{
				log.error("Session is null!");
				return;
			}
			if (this.sourceSession.client == null)
			{
				this.sourceSession.ensureConnected();
				this.sourceSession.busy = false;
			}
			else if (!this.sourceSession.connected)
			{
				this.sourceSession.connect();	
			}
	        if (this.sourceSession.getStatus() != GlobalOptions.getInstance().connectTimeout * 1000)
			{
	            try
				{
	                this.sourceSession.setMode(GlobalOptions.getInstance().connectTimeout * 1000);
				}
	            catch (IOException ioe)
				{
					finishItem(ioe.getMessage(), null, true);
					return;
				}
			}
			if (this.sourceSession.client == null || !this.sourceSession.connected)
			{
				String errMsg = "FTP client is not connected!";
				item.status = 2;
				item.touchChannels(this.threadId);
				setStatus(STATUS_RESTARTING);
				FtpSession session = this.sourceSession;
            	finishItem(errMsg, null, true);
            	FtpSession.garbageSession(session, false);
				return;				
			}
		}
		String errMsg = null;
		try
		{
		    // A non-empty command is sent and the item removed. An empty one reports an error but,
		    // because the retry flag is set, stays queued and is not marked failed.
		    String command = ((SendCommandTask) item).command;
		    if (command != null && !command.equals(""))
		    {
		    	this.sourceSession.sendCommand(command);
		    	this.queue.removeItem(item);
		    }
		    else
		    {
		    	errMsg = "Command is empty";
		    }
		}
		catch (IOException e)
		{
			if (item.status == 1)
			{
				item.status = 2;
			}
			errMsg = e.getMessage();
			// Errors downgrade a running item and switch to restarting; finally still releases it.
			setStatus(STATUS_RESTARTING);
			return;
		}
		catch (FtpException fe)
		{
			if (item.status == 1)
			{
				item.status = 2;
			}
			errMsg = fe.getMessage();
			setStatus(STATUS_RESTARTING);
			return;
		}
		finally
		{
			finishItem(errMsg, null, true);
			if (this.status == STATUS_PAUSED)
			{
			    this.queue.refreshQueue();
			}
			else
			{
			    this.queue.updateSpeed();
			}
		}		
	}
	
	/**
	 * after an upload or a remote transfer, queue a permission task for the target
	 * if its permissions could not be set
	 */
	public final void finalizeItem(TransferTask item, FtpSession sourceSession, FtpSession targetSession)
	{
		// The item's stream is closed for every type; permission work follows only for uploads and
		// FXP.
		item.closeStream();
		short type = item.getOperationType();
		if (type != 1 && type != 3)
		{
			return;
		}
		FtpSession otherSession = null;
		FtpSession session;
		// Uploads hold the target site in sourceSession. FXP has a separate targetSession, with
		// sourceSession as the other side when permissions are copied.
		if (type == 3)
		{
			session = targetSession;
			otherSession = sourceSession;
		}
		else
		{
			session = sourceSession;
		}
		FileEntry target = (FileEntry) item.target;
		SiteProfile siteInfo = (SiteProfile) target.getSite();
		// Permission mode 2 inherits the parent's permissions unless the site protocol is 6 or 7.
		// When that fails, a repair ExtendedTransferTask is inserted after the item with priority
		// 2, which changePermissions handles as inherit.
		if (siteInfo.getPermissionMode() == 2 && siteInfo.protocol != 6 && siteInfo.protocol != 7)
		{
			try
			{
				boolean success = session.inheritPermission(target);
				if (!success)
				{
					ExtendedTransferTask instruction = new ExtendedTransferTask(); // a repair task
					instruction.source = target;
					instruction.sourceEntry = item.targetEntry;
					instruction.priority = (short) siteInfo.permissionMode;
					// The repair task gets status 4 when inheritance returned false; after an
					// exception it keeps its initial status.
					instruction.status = 4;
					this.queue.insertItemsAfter(item, new Object[]{instruction});
				}
			}
			catch (Exception e)
			{
				ExtendedTransferTask instruction = new ExtendedTransferTask(); // a repair task
				instruction.source = target;
				instruction.sourceEntry = item.targetEntry;
				instruction.priority = (short) siteInfo.permissionMode;
				this.queue.insertItemsAfter(item, new Object[]{instruction});
			}
		}
		// Mode 3 on an FXP copies the source file's permissions. The repair task keeps both
		// endpoints because changePermissions needs a target for priority 3.
		if (siteInfo.getPermissionMode() == 3 && type == 3 && siteInfo.protocol != 6 && siteInfo.protocol != 7)
		{
			try
			{
				boolean success = session.copyPermission(target, otherSession, item.source);
				if (!success)
				{
					ExtendedTransferTask instruction = new ExtendedTransferTask(); // a repair task
					instruction.source = item.source;
					instruction.sourceEntry = item.sourceEntry;
					instruction.target = item.target;
					instruction.targetEntry = item.targetEntry;
					instruction.priority = (short) siteInfo.permissionMode;
					instruction.status = 4;
					this.queue.insertItemsAfter(item, new Object[]{instruction});
				}
				return;
			}
			catch (Exception e)
			{
				ExtendedTransferTask instruction = new ExtendedTransferTask(); // a repair task
				instruction.source = item.source;
				instruction.sourceEntry = item.sourceEntry;
				instruction.target = item.target;
				instruction.targetEntry = item.targetEntry;
				instruction.priority = (short) siteInfo.permissionMode;
				this.queue.insertItemsAfter(item, new Object[]{instruction});
				return;
			}
		}
	}		

	/**
	 * Progress listener handed to sessions and StreamCopier; it receives absolute byte positions,
	 * not deltas.
	 */
	private class ItemProgress implements LockScope // progress listener of a transfer item
	{
        public TransferTask item = null;

        public ItemProgress(TransferTask item)
        {
            this.item = item;
        }

        public final void onProgress(long position)
        {
            long current = System.currentTimeMillis();
            // The delta since lastPosition is added before the item's position methods run.
            // Example: lastPosition 256 KB and position 512 KB adds 256 KB. throttle then gets the
            // current time and the speed display is refreshed.
            TransferThread.this.queue.addTransferred(position - this.item.lastPosition);
            this.item.setStartOffset(position);
            this.item.updatePosition(position);
            this.item.throttle(current);
            TransferThread.this.queue.updateSpeed();
        }
    }	
	
	/**
	 * Copies a local stream with a cancel flag. One instance is reused by transferLocalItem and
	 * cancelled by transferAbort.
	 */
	private class StreamCopier
	{
		private int bufferSize = 64 * 1024;
	    public boolean resume = false;    
	    public LockScope progress = null;
	    /**
	     * Progress is reported after more than 256 KB since the last report; with 64 KB reads that
	     * is every fifth read (320 KB), since four reads give exactly 256 KB.
	     */
	    private long progressStep = 256 * 1024;    
	    private boolean cancelled = false;
	    
	    public final void cancel()
	    {
	        cancelled = true;
	        log.warn("Transfer canceled");
	    }	        
	                    
	    public final void copy(OutputStream output, InputStream input, long length) 
	        throws IOException
	    {    
	        BufferedOutputStream bufOut = new BufferedOutputStream(output);
	        BufferedInputStream bufIn = null;
	        long totalLength = 0;
	        long stepped = 0;
	        IOException ex = null;
	        
	        // Each copy starts uncancelled, so only a cancel issued during this copy stops it.
	        this.cancelled = false; // clear the cancellation flag  
	        
	        try
	        {
	            bufIn = new BufferedInputStream(new DataInputStream(input));    
	            byte[] buffer = new byte[this.bufferSize];            
	            
	            if (this.resume)
	            {
	                // With resume, the first length bytes of input are skipped so the output
	                // continues where the existing file ends.
	                bufIn.skip(length);
	            }
	            
	            int count = 0;
	            // The cancel flag is tested after each read, so a cancel stops the loop before the
	            // chunk just read is written.
	            while ((count = bufIn.read(buffer, 0, this.bufferSize)) >= 0 && 
	                !this.cancelled)
	            {
	                bufOut.write(buffer, 0, count);
	                totalLength += count;
	                stepped += count;
	                if (this.progress != null && stepped > this.progressStep)
	                {
	                    this.progress.onProgress(totalLength);
	                    stepped = 0;
	                }
	            }
	        }
	        catch (IOException e)
	        {
	            // rethrown after the streams are closed
	            ex = e;
	            return;
	        }
	        finally
	        {
	            // resume is reset after every copy, so the next copy starts from the beginning
	            // unless the flag is set again.
	            this.resume = false;            
	            try
	            {
	                // Closing the buffered output flushes it and closes the caller's stream as
	                // well; close errors are ignored so the original exception can still be
	                // rethrown.
	                bufOut.close();
	            }
	            catch (IOException e)
	            {
	                // ignore
	            }
	            if (bufIn != null)
	            {
	                try
	                {
	                    bufIn.close();
	                }
	                catch (IOException e)
	                {
	                    // ignore
	                }
	            }
	            if (ex != null)
	            {
	                throw ex;
	            }
	            else
	            {
	                // report the final progress
	                if (this.progress != null)
	                {
	                    // A final report with the full count lets the item reach its total even
	                    // when the last step was under 256 KB.
	                    this.progress.onProgress(totalLength);
	                }
	                log.debug("Transferred " + totalLength + " bytes from remote host");
	            }
	        }
	    }
	} // internal class StreamCopier        	
	
	// change permissions of the item
	public final void changePermissions(TransferTask item) throws UserCanceledException, FtpException
	{
		// The item must be an ExtendedTransferTask, and its priority picks the action: 5 sets the
		// given permissions, 2 inherits from the parent, 3 copies from the source to the target.
		ExtendedTransferTask instruction = (ExtendedTransferTask) item;
		FileEntry3 source = item.source;
		FileEntry3 target = item.target;
		// Same connection checks for the source session as in the other handlers.
		if (source.remote)
		{
			if (this.sourceSession == null)
			{
				log.error("Session is null!");
				return;
			}
			if (this.sourceSession.client == null)
			{
				this.sourceSession.ensureConnected();
				this.sourceSession.busy = false;
			}
			else if (!this.sourceSession.connected)
			{
				this.sourceSession.connect();	
			}
	        if (this.sourceSession.getStatus() != GlobalOptions.getInstance().connectTimeout * 1000)
			{
	            try
				{
	                this.sourceSession.setMode(GlobalOptions.getInstance().connectTimeout * 1000);
				}
	            catch (IOException ioe)
				{
					finishItem(ioe.getMessage(), null, true);
					return;
				}
			}
			if (this.sourceSession.client == null || !this.sourceSession.connected)
			{
				String errMsg = "FTP client is not connected!";
				item.status = 2;
				item.touchChannels(this.threadId);
				setStatus(STATUS_RESTARTING);
				FtpSession session = this.sourceSession;
            	finishItem(errMsg, null, true);
            	FtpSession.garbageSession(session, false);
				return;				
			}
		}
		// Priority 3 with a remote target also prepares targetSession; errors here are reported as
		// source errors.
		if (instruction.priority == 3)
		{
			if (target == null)
			{
			    log.error("Target file is null!");
				return;
			}
			if (target.remote)
			{
				if (this.targetSession == null)
				{
					log.error("fxpSession is null!");
					return;
				}
				if (this.targetSession.client == null)
				{
					this.targetSession.ensureConnected();
					this.targetSession.busy = false;
				}
				else if (!this.targetSession.connected)
				{
					this.targetSession.connect();	
				}
		        if (this.targetSession.getStatus() != GlobalOptions.getInstance().connectTimeout * 1000)
				{
		            try
					{
		                this.targetSession.setMode(GlobalOptions.getInstance().connectTimeout * 1000);
					}
		            catch (IOException ioe)
					{
						finishItem(ioe.getMessage(), null, true);
						return;
					}
				}
				if (this.targetSession.client == null || !this.targetSession.connected)
				{
					String errMsg = "FTP FXP client is not connected!";
					item.status = 2;
					item.touchChannels(this.threadId);
					setStatus(STATUS_RESTARTING);
					FtpSession session = this.targetSession;
	            	finishItem(errMsg, null, true);
	            	FtpSession.garbageSession(session, false);
					return;				
				}
			}
		}
		
		String errMsg = null;
		try
		{
		    // A local source throws an FtpException that the catch below turns into a retry, not a
		    // failure.
		    if (!source.remote)
		    {
		        throw new FtpException("Operation not supported");
		    }
		    if (instruction.priority == 5) // set the given permissions
		    {
		        TableDataSource perm = instruction.transport;
		        if (perm == null)
		        {
		            finishItem("Permission is null", null, false);
		            return;
		        }
		        this.sourceSession.setPermissions((FileEntry) source, perm);
		    }
		    else if (instruction.priority == 2) // inherit from parent
		    {
	            if (!this.sourceSession.inheritPermission((FileEntry) source))
	            {
	                finishItem("Failed to inherit permission from parent", null, false);
	                return;
	            }
		    }
		    else
		    {
		    	if (instruction.priority != 3)
		    	{
	                finishItem("Unsupported permission inheritance type", null, false);
	                return;
		    	}
		        if (this.targetSession == null)
				{
					finishItem("Target file's FXP session is null", null, false);
					return;
				}
		        if (!this.targetSession.copyPermission((FileEntry) item.target, this.sourceSession, source))
		        {
	                finishItem("Failed to inherit permission from parent", null, false);
	                return;
		        }
		    }
		    // With recordEnabled a directory's children are queued with the same settings and
		    // transferType 7 in place of the directory, after its own permissions were applied
		    // above.
		    if (instruction.recordEnabled && source.isDirectory())
		    {
                ((FileEntry) source).session = this.sourceSession;
                if (!((FileEntry) source).changeDirectory(source.getAbsolutePath()))
                {
                    finishItem("Failed to change to the remote directory!", null, true);
                    return;
                }
                FileEntry3[] listing = source.listFiles(true, true);
                if (listing == null)
                {
                    finishItem("Failed to retrieve the remote directory", null, true);
                    return;
                }
                this.lastListed = source;
                Comparator comparator = null;
                // Bundled threads sort the way the bound panel's file model does, so the queue
                // order matches what the user sees.
                if (this.bundled) // refreshed by a bundled tab (action-mode)
                {
                    comparator = ((RemoteTab) item.sourceEntry).fileModel.comparator;
                }
                else if (!this.bundled)
                {
                    comparator = this.nameComparator;
                }
                synchronized (listing)
                {
                    Arrays.sort(listing, comparator);
                }
                ArrayList children = new ArrayList(listing.length);
                synchronized (listing)
                {
                    ErrorReporter sourceEntry = item.sourceEntry;
                    for (int i = 0; i < listing.length; i++)
                    {
                        ExtendedTransferTask t = new ExtendedTransferTask();
                        t.source = listing[i];
                        t.sourceEntry = sourceEntry;
                        t.target = item.target == null ? null : FileEntry.resolve((FileEntry) item.target, listing[i].getName());
                        t.targetEntry = item.targetEntry;
                        t.transferType = 7;
                        t.transport = instruction.transport;
                        t.priority = instruction.priority;
                        t.recordEnabled = instruction.recordEnabled;
                        t.overwriteMode = instruction.overwriteMode;
                        children.add(t);
                    }
                }
                TransferTask[] additions = new TransferTask[children.size()];
                children.toArray(additions);
                this.queue.replaceItemWith(item, additions);
		    }
		    else
		    {
		    	// Without recursion the item is simply removed.
		    	this.queue.removeItem(item);
		    }
		}
		catch (IOException e)
		{
			if (item.status == 1)
			{
				item.status = 2;
			}
			errMsg = e.getMessage();
			// Errors leave the item for a retry; finally releases it in every case.
			setStatus(STATUS_RESTARTING);
			return;
		}
		catch (FtpException fe)
		{
			if (item.status == 1)
			{
				item.status = 2;
			}
			errMsg = fe.getMessage();
			setStatus(STATUS_RESTARTING);
			return;
		}
		finally
		{
			finishItem(errMsg, null, true);
			if (this.status == STATUS_PAUSED)
			{
			    this.queue.refreshQueue();
			}
			else
			{
			    this.queue.updateSpeed();
			}
		}
	}	
	
	// delete the item
	public final void deleteItem(TransferTask item) throws UserCanceledException, FtpException
	{
		FileEntry3 source = item.source;
		// Remote sources are checked and reconnected before deleting; local ones go straight to
		// FileEntry3.delete.
		if (source.remote)
		{
			if (this.sourceSession == null)
			{
				log.error("Session is null!");
				return;
			}
			if (this.sourceSession.client == null)
			{
				this.sourceSession.ensureConnected();
				this.sourceSession.busy = false;
			}
			else if (!this.sourceSession.connected)
			{
				this.sourceSession.connect();	
			}
	        if (this.sourceSession.getStatus() != GlobalOptions.getInstance().connectTimeout * 1000)
			{
	            try
				{
	                this.sourceSession.setMode(GlobalOptions.getInstance().connectTimeout * 1000);
				}
	            catch (IOException ioe)
				{
					finishItem(ioe.getMessage(), null, true);
					return;
				}
			}
			if (this.sourceSession.client == null || !this.sourceSession.connected)
			{
				String errMsg = "FTP client is not connected!";
				item.status = 2;
				item.touchChannels(this.threadId);
				setStatus(STATUS_RESTARTING);
				FtpSession session = this.sourceSession;
            	finishItem(errMsg, null, true);
            	FtpSession.garbageSession(session, false);
				return;				
			}
		}
		
		String errMsg = null;
		try
		{
		    if (source.remote)
		    {
		        // Any FtpException from the direct delete, the S3 one included, leads to deleting
		        // the contents first.
		        if (source.isDirectory())
		        {
		            FileEntry ri = (FileEntry) source;
                    ri.session = this.sourceSession;	
                    try
                    {
                        if (((SiteProfile) source.getSite()).isS3())
                        {
                            // for S3 buckets, we do not test whether the folder
                            // is empty and do recursive delete
                            throw new FtpException("S3 site should delete the files directly");
                        }
                        // try to delete the directory directly, throws if it is not empty
                        this.sourceSession.deleteFile(ri);
                    }
                    catch (FtpException fe)
                    {
                        // the directory cannot be deleted directly,
                        // now seek for subtree listing
                        item.status = 2;
                        if (!ri.changeDirectory(source.getAbsolutePath()))
                        {
                            finishItem("Failed to change to the remote directory!", null, true);
                            return;
                        }
                        FileEntry3[] listing = source.listFiles(true, true);
                        if (listing == null)
                        {
                            finishItem("Failed to retrieve the remote directory", null, true);
                            return;
                        }
                        this.lastListed = source;
                        Comparator comparator = null;
                        if (this.bundled) // refreshed by a bundled tab (action-mode)
                        {
                            comparator = ((RemoteTab) item.sourceEntry).fileModel.comparator;
                        }
                        else if (!this.bundled)
                        {
                            comparator = this.nameComparator;
                        }
                        synchronized (listing)
                        {
                            Arrays.sort(listing, comparator);
                        }
                        ArrayList children = new ArrayList(listing.length);
                        synchronized (listing)
                        {
                            ErrorReporter sourceEntry = item.sourceEntry;
                            for (int i = 0; i < listing.length; i++)
                            {
                                TransferTask t = new TransferTask();
                                t.source = listing[i];
                                t.sourceEntry = sourceEntry;
                                t.transferType = 2;
                                t.overwriteMode = item.overwriteMode;
                                children.add(t);
                            }
                        }
                        // A directory that lists empty but refused the direct delete is deleted
                        // once more and the item removed.
                        if (children.size() == 0)
                        {
                        	// delete the empty directory directly
                            this.sourceSession.deleteFile(ri);
                            this.queue.removeItem(item);
                            return;
                        }
                        // files are deleted in one group, each directory in its own group
                        List deletions = new ArrayList(children.size());
                        for (int i = 0; i < children.size(); i++)
                        {                            	
                        	TransferTask create = (TransferTask) children.get(i);
                            if (create.source.isFile())
                            {
                                deletions.add(create);
                            }
                            else
                            {
							    // Each subdirectory becomes a task of its own, and the parent item
							    // depends on it through its taskId; a task is created for the item
							    // when it has none.
							    TransferTask separator = this.queue.createTask(children.subList(i, i + 1), null);
                                if (item.taskId == null)
                                {
                                    ArrayList hi = new ArrayList();
                                    hi.add(item);
                                    this.queue.createTask(hi, separator.taskId);
                                }
                                else
                                {
                                    this.queue.addDependency(item.taskId, separator.taskId);
                                }
                            }
                        }
                        if (deletions.size() > 0)
                        {
                            // All plain files go into one task, which the parent item also depends
                            // on.
                            TransferTask separator = this.queue.createTask(deletions, null);
                            if (item.taskId == null)
                            {
                                ArrayList hi = new ArrayList();
                                hi.add(item);
                                this.queue.createTask(hi, separator.taskId);
                            }
                            else
                            {
                                this.queue.addDependency(item.taskId, separator.taskId);
                            }
                        }
                        // the directory itself is deleted after its children
                        children.add(item);
                        // The children take the directory's place in listing order, followed by
                        // the directory item itself.
                        this.queue.replaceItemWith(item, children.toArray());
                        return;
                    }
		        }
		        else
		        {
	                this.sourceSession.deleteFile((FileEntry) source);
		        }
		    }
		    else
		    {
		        source.delete();
		    }
		    // Reached after a direct directory delete, a file delete or a local delete.
		    this.queue.removeItem(item);
		} 
		catch (IOException e)
		{
			if (item.status == 1)
			{
				item.status = 2;
			}
			errMsg = e.getMessage();
			setStatus(STATUS_RESTARTING);
			return;
		}
		catch (FtpException fe)
		{
			if (item.status == 1)
			{
				item.status = 2;
			}
			errMsg = fe.getMessage();
			setStatus(STATUS_RESTARTING);
			return;
		}
		finally
		{
			finishItem(errMsg, null, true);
			if (this.status == STATUS_PAUSED)
			{
			    this.queue.refreshQueue();
			}
			else
			{
			    this.queue.updateSpeed();
			}
		}		
	}	
	
	// download the item
	public final void downloadItem(TransferTask item) throws UserCanceledException, FtpException
	{
		if (this.sourceSession == null)
		{
			log.error("Session is null!");
			return;
		}	
		// Connection preparation matches uploadItem: connect, then apply connectTimeout in
		// milliseconds through setMode; an error releases the item for a retry.
		if (this.sourceSession.client == null)
		{
			this.sourceSession.ensureConnected();
			this.sourceSession.busy = false;
		}
		else if (!this.sourceSession.connected)
		{
			this.sourceSession.connect();	
		}
        if (this.sourceSession.getStatus() != GlobalOptions.getInstance().connectTimeout * 1000)
		{
            try
			{
                this.sourceSession.setMode(GlobalOptions.getInstance().connectTimeout * 1000);
			}
            catch (IOException ioe)
			{
            	finishItem(ioe.getMessage(), null, true);
				return;
			}
		}
		WebDavSession client = this.sourceSession.client;
		FileEntry ri = (FileEntry) item.source;
		FileEntry3 target = item.target;
		SiteProfile siteInfo = (SiteProfile) ri.getSite();
		String errMsg = null;
		boolean needRetry = false;

		if (client != null && this.sourceSession.connected)
		{
            boolean appendBookmarks = false;
			ri.session = this.sourceSession;

			// A symlink is not downloaded itself. When the site shows hidden entries, the link
			// target from getTrimmedPath is resolved against the parent and becomes the item's
			// source, and the item is released without error so the next pass downloads the real
			// file. Otherwise the item fails.
			if (ri.isSymlink()) // symlinks, continue to find its real target
			{
				if (((SiteProfile) ri.getSite()).showHidden)
				{
					FileEntry parent = (FileEntry) ri.getParentFile();
					if (parent == null)
					{
						errMsg = "Link file's parent is null";
					}
					else if (ri.getTrimmedPath() == null)
					{
						errMsg = "Link file's name is null";
					}
					else
					{
						FileEntry fixed = FileEntry.resolve(parent, ri.getTrimmedPath());
						if (fixed != null)
						{
							item.source = fixed;
						}
						else
						{
							errMsg = "Failed to parse the link file";
						}
					}
				}
				else
				{
					errMsg = "Failed to parse the link file";                
				}
			    finishItem(errMsg, null, false);
				return;
			}

			// A directory becomes a local folder, created if missing, and its remote children
			// become new items in its place.
			if (ri.isDirectory())
			{
				if (!target.exists())
				{
					target.makeDirectory((ResourceRef) null);
				}
				else if (!target.isDirectory())
				{
				    finishItem("Target already exists and it is not a directory!", null, false);
					return;
				}
                if (!ri.changeDirectory(ri.getAbsolutePath()))
                {
                    finishItem("Failed to change to the remote directory!", null, false);
                    return;
                }
                FileEntry3[] listing = ri.listFiles(true, true);
                if (listing == null)
                {
                    finishItem("Failed to retrieve the remote directory", null, true);
                    return;
                }
                this.lastListed = ri;
                Comparator comparator = null;
                if (this.bundled) // refreshed by a bundled tab (action-mode)
                {
                    comparator = ((RemoteTab) item.sourceEntry).fileModel.comparator;
                }
                else if (!this.bundled)
                {
                    comparator = this.nameComparator;
                }
                synchronized (listing)
                {
                    Arrays.sort(listing, comparator);
                }
                ArrayList children = new ArrayList(listing.length);
                synchronized (listing)
                {
                    ErrorReporter sourceEntry = item.sourceEntry;
                    ErrorReporter targetEntry = item.targetEntry;
                    for (int i = 0; i < listing.length; i++)
                    {
                        String renamed = AppUtils.formatFileName(listing[i].getName(), listing[i], item.target);
                        if (renamed == null)
                        {
                            continue; // skip this file name
                        }
                        // A child whose resolved path does not lie under the target folder, for
                        // example a name that leads out through "..", is logged and left out.
                        FileEntry3 child = FileEntry3.resolve(item.target, renamed);
                        if (child == null || !isWithinFolder(item.target, child))
                        {
                            log.warn("Skipped remote entry outside the target folder: " + listing[i].getName());
                            continue; // skip this file name
                        }
                        TransferTask newItem = new TransferTask();
                        newItem.source = listing[i];
                        newItem.sourceEntry = sourceEntry;
                        newItem.target = child;
                        newItem.targetEntry = targetEntry;
                        newItem.overwriteMode = item.overwriteMode;
                        children.add(newItem);
                    }
                }
                this.queue.replaceItemWith(item, children.toArray());
				finishItem(null, null, false);
				return;
			}
			// not directory, list its siblings if possible
			FileEntry3[] list = null;
			// For a file whose parent is not the last listed folder, a bundled thread shows the
			// parent's listing in the panel, taken from FileListCache when cached and listed
			// freshly otherwise.
			if (this.lastListed == null || !this.lastListed.equals(ri.getParentFile()))
			{
				FileEntry parent = (FileEntry) ri.getParentFile();
				if (parent == null)
				{
					finishItem("Parent file is null!", null, false);
					return;					
				}
				parent.session = this.sourceSession;
				if (this.bundled && item.sourceEntry != null && parent.changeDirectory(parent.getAbsolutePath()))
				{
                    this.lastListed = parent;
                    FileEntry3[] cached = FileListCache.getInstance().getCachedFiles(parent);
                    if (cached != null)
                    {
                    	list = cached;
                        if (this.sourceSession.listeners != null)
                        {
                            this.sourceSession.listeners.info("---> LIST (cached)");
                        }
                        ((RemoteTab) item.sourceEntry).fileModel.setFiles(cached, parent, false, false);
                    }
                    else if ((list = parent.listFiles(true, true)) != null)
                    {
                        ((RemoteTab) item.sourceEntry).fileModel.setFiles(list, parent, false, false);
                    }
				}
			}
            // Type 0 means the listing did not say whether this is a file. The parent listing is
            // searched by name, and a match replaces the source and is released so the next pass
            // downloads it; no match fails the item.
            if (ri.getType() == 0)
            {
				// try to find the listing		
            	FileEntry parent = (FileEntry) ri.getParentFile();
            	if (parent == null)
            	{
					finishItem("Parent file is null!", null, false);
					return;	
            	}
            	parent.session = this.sourceSession;
            	if (list == null)
            	{
            		list = parent.listFiles(true, true);
            	}
            	if (list != null)
            	{
                    for (int i = 0; i < list.length; i++)
                    {
                        FileEntry f = (FileEntry) list[i];
                        if (f.getName().equals(ri.getName()))
                        {
                            // reset the source to true file and restart the action
                            item.source = f;
                            finishItem(null, null, false);
                            return;
                        }
                    }
            	}
                finishItem("Unknown source type. It should be either directory or file", null, false);                    
                this.queue.refreshQueue();
                return;
            }
				
			// A bookmark download into the bookmarks file is imported into a category afterwards
			// and is never appended.
			if (item.transferType == 5 &&
				((CategoryParams) item).category != null &&
				target.equals(BookmarkSyncDialog.getBookmarks()))
			{
				appendBookmarks = true;
			}
	
			// An existing local file goes through the same action choice as an upload, with the
			// site rule called with argument 0.
			if (target.exists())
			{                                
				boolean preferAppend = false;
				if (!appendBookmarks && (siteInfo.getTransferMode() == 3
						|| siteInfo.getTransferMode() == 1 && FileAssociations.isAscii(ri.getDisplayPath())))
				{
					preferAppend = true;
				}    		
				SiteProfile sourceSite = (SiteProfile) ri.getSite();
	            int act = item.overwriteMode;
				if (act == 5)
				{
					act = 1;
				}
				if (act == 0)
				{
					act = sourceSite.computeValue(AppContext.compareSizes(ri.getSize(), target.getSize()), 0);
				}
				if (act == 0) // ask the user
				{
					if (GlobalOptions.getInstance().soundEnable && !GlobalOptions.getInstance().soundTriggers[0][2].trim().equals(""))
					{
						AppUtils.playSound(GlobalOptions.getInstance().soundTriggers[0][2]);
					}
					String event;
					if (GlobalOptions.getInstance().triggerEnable
							&& !(event = GlobalOptions.getInstance().soundTriggers[1][2].trim()).equals(""))
					{
						AppUtils.runProcess(event, GlobalOptions.getInstance().soundTriggers[2][2].trim(), null,
								new FileEntry3[] {target});
					}
					OverwriteDialog ui = new OverwriteDialog(item, preferAppend);
					ui.setVisible(true);
					if (ui.result == 2)
					{
						item.status = 2;
						setStatus(STATUS_PAUSED);
						finishItem(null, null, false);
						AppContext.getInstance().scheduler.overwriteCanceled();
						return;
					}
					act = ui.choice;
					if (act == -1) // check value again
					{
						act = sourceSite.computeValue(AppContext.compareSizes(ri.getSize(), target.getSize()), 0);
						if (act == 0)
						{
						    DebugLog.reportBugException();
						}
					}
				}
				// Resume uses the local size as base offset only outside secure mode and after
				// checkConnection succeeds; a failed check restarts at 0, and secure mode leaves
				// the offset unchanged.
				if (act == 3) // resume
				{
					if (siteInfo.getTransferMode() != 3 && 
						(siteInfo.getTransferMode() != 1 || !FileAssociations.isAscii(ri.getDisplayPath())))
					{
						if (!this.sourceSession.isSecureMode())
						{
							if (this.sourceSession.checkConnection())
							{
								item.baseOffset = target.getSize();
							}
							else
							{
								item.baseOffset = 0L;
							}
						}
					}
					else
					{
						act = 1;
					}
				}
                if (act == 1) // overwrite
                {
                    client.clearResume();
                    item.baseOffset = 0L;
                }
				if (act == 4) // rename
				{
					String input = JOptionPane.showInputDialog("New File Name:");
					if (input != null && !input.trim().equals(""))
					{
						FileEntry3 newTarget = FileEntry3.resolve(target.getParentFile(), input);
						// reconstruct the new current item and start again
						TransferTask remapping = new TransferTask();
						remapping.source = item.source;
						remapping.sourceEntry = item.sourceEntry;
						remapping.target = newTarget;
						remapping.targetEntry = item.targetEntry;
						this.queue.replaceItemWith(item, new TransferTask[]{remapping});
						finishItem(null, null, false);
						return;
					}
					// wait for user input
					item.status = 2;
					setStatus(STATUS_PAUSED);
					AppContext.getInstance().scheduler.renameCanceled();
					finishItem(null, null, false);
					return;
				}
				// Skip still checks the existing file against the listed checksums; a mismatch
				// deletes it and releases the item for a retry, so it is downloaded again.
				if (act == 2) // skip
				{
					try
					{
						verifyChecksum(target);
					}
					catch (IOException e)
					{
						// remove the file in case of failure					
						target.delete();
						finishItem(e.getMessage(), null, true);
		                this.queue.updateSpeed();
						return;
					}
					this.queue.removeItem(item);
					finishItem(null, null, false);
					return;
				}
			}

			try
			{
				this.sourceSession.setTransferState(new ItemProgress(item), QueueTableModel.bufferSize);
				// Same folder handling as in uploadItem: with useCompression, change to the parent
				// and download by bare name.
				if (siteInfo.useCompression)
				{
					FileEntry parentFile = (FileEntry) ri.getParentFile();
					String currentDir = this.sourceSession.currentDir;
					if (parentFile == null)
					{
			            if (!currentDir.equals(siteInfo.getStartPath()))
		            	{
			            	if (this.sourceSession.changeDirectory(siteInfo.getStartPath())) this.sourceSession.currentDir = siteInfo.getStartPath();
		            	}
					}
					else if (!parentFile.equals(FileEntry.forSite((SiteProfile) parentFile.getSite(), currentDir)))
					{
						if (this.sourceSession.changeDirectory(parentFile.getAbsolutePath())) this.sourceSession.currentDir = parentFile.getAbsolutePath();
					}
					this.sourceSession.download(target.getAbsolutePath(), ri.getName());
				}
				else
				{
					this.sourceSession.download(target.getAbsolutePath(), ri.getAbsolutePath());					
				}
				// The downloaded bookmarks are imported into the item's category, or into the site
				// category when none is stored; without either the item fails.
				if (appendBookmarks)
				{
					Category currentCategory = (Category) AppContext.getInstance().bookmarkTable.get(((CategoryParams) item).category);
					if (currentCategory == null && (currentCategory = BookmarkManager.getInstance().getSiteCategory()) == null)
					{
						finishItem("Failed to retrieve the bookmarks", null, false);
						return;
					}
					BookmarkTransferDialog.importBookmarks(
						BookmarkTransferDialog.dalriNexType[0],
						BookmarkSyncDialog.getBookmarks().getDisplayPath(), currentCategory, "UTF-8");
				}
				// A checksum mismatch deletes the fresh file and releases the item for a retry.
				try
				{
					verifyChecksum(target);
				}
				catch (IOException e)
				{
					// remove the file in case of failure					
					target.delete();
					finishItem(e.getMessage(), null, true);
	                this.queue.updateSpeed();
					return;
				}				
				finalizeItem(item, this.sourceSession, null);					
				String event;
				// An optional external process runs with the downloaded file after success.
				if (GlobalOptions.getInstance().triggerEnable
						&& !(event = GlobalOptions.getInstance().soundTriggers[1][3].trim()).equals(""))
				{
					AppUtils.runProcess(event, GlobalOptions.getInstance().soundTriggers[2][3].trim(), null,
							new FileEntry3[] {target});
				}
                if (this.status != STATUS_PAUSED)
                {
                	this.queue.removeItem(item);
                }
                else if (item.getSize() == item.transferredBytes) // fully transferred
                {
                	this.queue.removeItem(item);
                }
                else
                {
            	    item.status = 2;
                }
				
				// Handlers are searched from the last registered to the first, and the first one
				// that accepts the file runs synchronously.
				if (item.transferType == 3) // open with a matching handler
				{
					FileEntry3 downloaded = item.target;
					List handlers = HandlerRegistry.getInstance().handlers;
					HandlerEntry handler = null;
					int i;
					for (i = handlers.size() - 1; i >= 0
							&& !(handler = (HandlerEntry) handlers.get(i)).handler.accepts(downloaded); i--)
					{
					}
					if (i >= 0 && handler != null)
					{							
						new SyncRunner(handler, downloaded, null).run();
					}
				}
				else if (item.transferType == 4) // quick look of the file
				{
					FileEntry3 downloaded = item.target;
					// Without a quick look association the file is opened in the selected panel.
					Association response = QuickLookRegistry.find(downloaded);
					if (response == null)
					{
						((BrowserTab) AppContext.getInstance().selectedSite).openItem(downloaded);
					}
					else
					{
						AppContext.getInstance();
						BrowserTab.quickLook(response, downloaded);
					}
				}
			}
			catch (UserCanceledException uce)
			{
				setStatus(STATUS_PAUSED);
				return;
			}
			catch (FtpException fe)
			{
				if (item.status == 1)
				{
					item.status = 2;
				}
		        needRetry = true;
				errMsg = fe.getMessage();
				setStatus(STATUS_RESTARTING);
	            // FTP errors are rethrown after finally has released the item, so run() only waits
	            // a second.
	            throw fe;
			}
			catch (FileNotFoundException e)
			{
			    // something was wrong on the local side
			    this.sourceSession.quit();
			    // A missing local file quits the session and fails the item with status 4; no
			    // retry is set. This catch and the SocketException one must come before
			    // IOException, of which both are subclasses.
			    item.status = 4;
			    errMsg = "Target file is not found on the disk: " + e.getMessage();
				return;
			}
			catch (SocketException e)
			{
				needRetry = true;
				errMsg = e.getMessage();
				item.status = 2;
				setStatus(STATUS_RESTARTING);
				return;
			}
			catch (IOException e)
			{
	            // A local I/O error while connected: if the target folder exists the error is kept
	            // for the retry; if not, the folder is created and the item retried without a
	            // message. A disconnected session retries with the plain message.
	            needRetry = true;
                if (this.sourceSession.connected)
                {
                    FileEntry3 t = target.getParentFile();
                    if (t != null)
                    {
                        if (t.exists())
                        {
                            if (item.status == 1)
                            {
                                item.status = 2;
                            }
                            errMsg = e.getMessage() + 
                                " (Please make sure you have enough disk space, read/write permission, and the network has good connection)";
                            setStatus(STATUS_RESTARTING);
                            return;
                        }
                        t.makeDirectory((ResourceRef) null);
                    }
                    return;
                }
                if (item.status == 1)
                {
                    item.status = 2;
                }
                errMsg = e.getMessage();
                setStatus(STATUS_RESTARTING);
                return;
			}
			finally
			{
                if (item.overwriteMode == 5 && item.lastPosition > 0L)
                {
                	item.overwriteMode = 0;
                }
				FtpSession session = this.sourceSession;
				finishItem(errMsg, null, needRetry);
				if (needRetry)
				{
					FtpSession.garbageSession(session, false);
				}
                if (this.status == STATUS_PAUSED)
                {
                    this.queue.refreshQueue();
                }
                else
                {
                    this.queue.updateSpeed();
                }
			}
			return;
		}
		errMsg = "FTP client is not connected!";
		item.status = 2;
		item.touchChannels(this.threadId);
		setStatus(STATUS_RESTARTING);
    	FtpSession session = this.sourceSession;
		finishItem(errMsg, null, true);
    	FtpSession.garbageSession(session, false);
	}	

	// rename (move) the item within the same site
	public final void renameItem(TransferTask item) throws FtpException, IOException, UserCanceledException
	{
		FileEntry3 source = item.source;
		// Same-site moves need a remote source; a local one throws before any session work starts.
		if (!source.remote)
		{
		    throw new FtpException("Unsupported operation.");
		}
		if (this.sourceSession == null)
		{
			log.error("Session is null!");
			return;
		}
		if (this.sourceSession.client == null)
		{
			this.sourceSession.ensureConnected();
			this.sourceSession.busy = false;
		}
		else if (!this.sourceSession.connected)
		{
			this.sourceSession.connect();	
		}
        if (this.sourceSession.getStatus() != GlobalOptions.getInstance().connectTimeout * 1000)
		{
            try
			{
                this.sourceSession.setMode(GlobalOptions.getInstance().connectTimeout * 1000);
			}
            catch (IOException ioe)
			{
            	finishItem(ioe.getMessage(), null, true);
				return;
			}
		}
		if (this.sourceSession.client == null || !this.sourceSession.connected)
		{
			String errMsg = "FTP client is not connected!";
			item.status = 2;
			item.touchChannels(this.threadId);
			setStatus(STATUS_RESTARTING);
			FtpSession session = this.sourceSession;
        	finishItem(errMsg, null, true);
        	FtpSession.garbageSession(session, false);
			return;				
		}
		
		String errMsg = null;
		try
		{
            // The rename uses display paths on the source session.
            this.sourceSession.rename(item.source.getDisplayPath(), item.target.getDisplayPath());
            // On S3 the listed contents of the renamed folder are queued as moves with the same
            // transferType, in place of the item; on other sites the rename alone completes the
            // move.
            if (((SiteProfile) item.source.getSite()).isS3())
            {
                // for S3 bucket, after renaming, we still need to list files inside and rename
                // distributively
	            if (!((FileEntry) source).changeDirectory(source.getAbsolutePath()))
	            {
	                finishItem("Failed to change to the remote directory!", null, true);
	                return;
	            }
	            FileEntry3[] listing = source.listFiles(true, true);
	            if (listing == null)
	            {
	                finishItem("Failed to retrieve the remote directory", null, true);
	                return;
	            }
                this.lastListed = source;
	            Comparator comparator = null;
	            if (this.bundled) // refreshed by a bundled tab (action-mode)
	            {
	                comparator = ((RemoteTab) item.sourceEntry).fileModel.comparator;
	            }
	            else if (!this.bundled)
	            {
	                comparator = this.nameComparator;
	            }
	            synchronized (listing)
	            {
	                Arrays.sort(listing, comparator);
	            }
                ArrayList children = new ArrayList(listing.length);
                synchronized (listing)
                {
	                ErrorReporter sourceEntry = item.sourceEntry;
	                ErrorReporter targetEntry = item.targetEntry;
	                for (int i = 0; i < listing.length; i++)
	                {
	                	String name = listing[i].getName();
	                	TransferTask t = new TransferTask();
	                	t.source = listing[i];
	                	t.sourceEntry = sourceEntry;
	                	t.target = FileEntry.resolve((FileEntry) item.target, name);
	                	t.targetEntry = targetEntry;
	                	t.overwriteMode = item.overwriteMode;
	                	t.transferType = item.transferType;
	                	children.add(t);
	                }
                }
                this.queue.replaceItemWith(item, children.toArray());
            }
            else
            {
                this.queue.removeItem(item);
            }
		}
		catch (IOException e2)
		{
			if (item.status == 1)
			{
				item.status = 2;
			}
			errMsg = e2.getMessage();
			setStatus(STATUS_RESTARTING);
			return;
		}
		catch (FtpException fe)
		{
			if (item.status == 1)
			{
				item.status = 2;
			}
			errMsg = fe.getMessage();
			setStatus(STATUS_RESTARTING);
			return;
		}
		finally
		{
			finishItem(errMsg, null, true);
			if (this.status == STATUS_PAUSED)
			{
			    this.queue.refreshQueue();
			}
			else
			{
			    this.queue.updateSpeed();
			}
		}						
	}
	
	// FXP transfer between two remote sites
	public final void fxpItem(TransferTask item) throws IOException, UserCanceledException
	{
		// FXP needs the licensed edition; without it the item is failed with status 4.
		if (!AppContext.getInstance().licensed)
		{
            item.status = 4;
            AppContext.getInstance().createItemPanel((ErrorReporter) null).error(ResourceBundle.
            		     getBundle("resources/bundle/strings").getString("This_function_is_available_in_DalriNex_Pro_only"));
        	finishItem("FXP is available in DalriNex Pro only.", null, false);
			return;
		}
		// Both sessions are connected, then setMode(0) is applied wherever getStatus differs;
		// failures are reported on the side where they happened.
		if (this.sourceSession.client == null)
		{
			this.sourceSession.ensureConnected();
			this.sourceSession.busy = false;
		}
		else if (!this.sourceSession.connected)
		{
			this.sourceSession.connect();	
		}
		
		if (this.targetSession.client == null)
		{
			this.targetSession.ensureConnected();
			this.targetSession.busy = false;
		}
		else if (!this.targetSession.connected)
		{
			this.targetSession.connect();	
		}
		
        if (this.sourceSession.getStatus() != 0)
		{
	        try
			{
	            this.sourceSession.setMode(0);
			}
	        catch (IOException ioe)
			{
	        	finishItem(ioe.getMessage(), null, true);
				return;
			}
	        catch (FtpException fe)
			{
	        	finishItem(fe.getMessage(), null, true);
				return;
			}
		}
        if (this.targetSession.getStatus() != 0)
		{
	        try
			{
	            this.targetSession.setMode(0);
			}
	        catch (IOException ioe)
			{
	        	finishItem(null, ioe.getMessage(), true);
				return;
			}
	        catch (FtpException fe)
			{
	        	finishItem(null, fe.getMessage(), true);
				return;
			}
		}

		WebDavSession client = this.sourceSession.client;
		WebDavSession fxpClient = this.targetSession.client;
		FileEntry ri = (FileEntry) item.source;
		FileEntry target = (FileEntry) item.target;
		SiteProfile siteInfo = (SiteProfile) ri.getSite();
		SiteProfile fxpSite = (SiteProfile) target.getSite();
		String errMsg = null;
		boolean needRetry = false;

		if (client != null && this.sourceSession.connected)
		{
			// A missing target client is a target error: the target session goes to garbageSession
			// and the item is retried.
			if (fxpClient == null || !this.targetSession.connected)
			{
				errMsg = "Target FTP client is not connected!";
				item.status = 2;
				setStatus(STATUS_RESTARTING);
				FtpSession session = this.targetSession;
            	finishItem(null, errMsg, true);
            	FtpSession.garbageSession(session, false);
            	return;
			}
			if (ri.isSymlink()) // symlinks, continue to find its real target
			{
				if (((SiteProfile) ri.getSite()).showHidden)
				{
					FileEntry parent = (FileEntry) ri.getParentFile();
					if (parent == null)
					{
						errMsg = "Link file's parent is null";
					}
					else if (ri.getTrimmedPath() == null)
					{
						errMsg = "Link file's name is null";
					}
					else
					{
						FileEntry fixed = FileEntry.resolve(parent, ri.getTrimmedPath());
						if (fixed != null)
						{
							item.source = fixed;
						}
						else
						{
							errMsg = "Failed to parse the link file";
						}
					}
				}
				else
				{
					errMsg = "Failed to parse the link file";                
				}
			    finishItem(errMsg, null, false);
				return;
			}

			ri.session = this.sourceSession;
			target.session = this.targetSession;
			// A source directory becomes a target directory, created with a ResourceRef to the
			// source only under permission mode 3, and its children are queued in its place.
			if (ri.isDirectory())
			{
				if (!target.exists())
				{
					ResourceRef options = null;
					if (fxpSite.getPermissionMode() == 3)
					{
						options = new ResourceRef(this.sourceSession, ri);
					}
					target.makeDirectory(options);
				}
				else
				{
					if (!target.isDirectory() && target.getType() != 0)
					{
					    finishItem(null, "Target already exists and it is not a directory!", false);
						return;
					}
					if (target.getType() == 0)
					{
						finishItem(null, "Target file type is unknown", true);
						return;
					}
				}
                if (!ri.changeDirectory(ri.getAbsolutePath()))
                {
                    finishItem("Failed to change to the source directory!", null, false);
                    return;
                }
                FileEntry3[] listing = ri.listFiles(true, true);
                if (listing == null)
                {
                    finishItem("Failed to retrieve the source directory", null, true);
                    return;
                }
                this.lastListed = ri;
                Comparator comparator = null;
                if (this.bundled) // refreshed by a bundled tab (action-mode)
                {
                    comparator = ((RemoteTab) item.sourceEntry).fileModel.comparator;
                }
                else if (!this.bundled)
                {
                    comparator = this.nameComparator;
                }
                synchronized (listing)
                {
                    Arrays.sort(listing, comparator);
                }
                ArrayList children = new ArrayList(listing.length);
                synchronized (listing)
                {
                    ErrorReporter sourceEntry = item.sourceEntry;
                    ErrorReporter targetEntry = item.targetEntry;
                    for (int i = 0; i < listing.length; i++)
                    {
                        String renamed = AppUtils.formatFileName(listing[i].getName(), listing[i], item.target);
                        if (renamed == null)
                        {
                            continue; // skip this file name
                        }
                        TransferTask newItem = new TransferTask();
                        newItem.source = listing[i];
                        newItem.sourceEntry = sourceEntry;
                        newItem.target = FileEntry.resolve((FileEntry) item.target, renamed);
                        newItem.targetEntry = targetEntry;
                        newItem.overwriteMode = item.overwriteMode;
                        children.add(newItem);
                    }
                }
                this.queue.replaceItemWith(item, children.toArray());
				finishItem(null, null, false);
				return;
			}
			// not directory, list its siblings if possible
			FileEntry3[] list = null;
			// Same sibling listing for a bound panel as in downloadItem.
			if (this.lastListed == null || !this.lastListed.equals(ri.getParentFile()))
			{
				FileEntry parent = (FileEntry) ri.getParentFile();
				if (parent == null)
				{
					finishItem("Parent file is null!", null, false);
					return;					
				}
				parent.session = this.sourceSession;
				if (this.bundled && item.sourceEntry != null && parent.changeDirectory(parent.getAbsolutePath()))
				{
                    this.lastListed = parent;
                    FileEntry3[] cached = FileListCache.getInstance().getCachedFiles(parent);
                    if (cached != null)
                    {
                        if (this.sourceSession.listeners != null)
                        {
                            this.sourceSession.listeners.info("---> LIST (cached)");
                        }
                        ((RemoteTab) item.sourceEntry).fileModel.setFiles(cached, parent, false, false);
                    }
                    else if ((list = parent.listFiles(true, true)) != null)
                    {
                        ((RemoteTab) item.sourceEntry).fileModel.setFiles(list, parent, false, false);
                    }
				}
			}
            if (ri.getType() == 0)
            {
				// try to find the listing		
            	FileEntry parent = (FileEntry) ri.getParentFile();
            	if (parent == null)
            	{
					finishItem("Parent file is null!", null, false);
					return;	
            	}
            	parent.session = this.sourceSession;
            	if (list == null)
            	{
            		list = parent.listFiles(true, true);
            	}
            	if (list != null)
            	{
                    for (int i = 0; i < list.length; i++)
                    {
                        FileEntry f = (FileEntry) list[i];
                        if (f.getName().equals(ri.getName()))
                        {
                            // reset the source to true file and restart the action
                            item.source = f;
                            finishItem(null, null, false);
                            return;
                        }
                    }
            	}
                finishItem("Unknown source type. It should be either directory or file", null, false);                    
                this.queue.refreshQueue();
                return;
            }
			FileEntry parent = (FileEntry) target.getParentFile();
			if (parent == null)
			{
				finishItem(null, "Parent file is null!", false);
				return;
			}
			// Target parent handling as in uploadItem, but on targetSession; errMsg stays null
			// unless creating the folder failed, so a successful creation retries without a
			// message.
			if (this.lastDirectory == null || !this.lastDirectory.equals(parent))
			{
                FileListCache.getInstance().removeCached(parent);
                if (this.lastDirectory != null)
                {
                	FileListCache.getInstance().removeCached(this.lastDirectory);
                }
				parent.session = this.targetSession;
                if (!parent.changeDirectory(parent.getAbsolutePath()))
                {
                    // try to create it
                    if (!parent.makeDirectory((ResourceRef) null))
                    {
                    	errMsg = "Failed to create the parent file.";
                    }
                	item.status = 2;
                    finishItem(null, errMsg, true);
                    return;
                }
                this.lastDirectory = parent;
                FileEntry3[] flist = parent.listFiles(true, true);
                if (flist == null)
                {
                	finishItem("Failed to retrieve the target directory", null, true);
                	return;
                }
                FileListCache.getInstance().removeCached(parent);
                this.sortedTargets = new ArrayList();
                if (this.bundled)
                {
                    this.targetListing = new ArrayList();
                }
                synchronized (flist)
                {
                    for (int i = 0; i < flist.length; i++)
                    {
                        FileEntry f = (FileEntry) flist[i];
                        if (!f.isDirectory())
                        {
                            this.sortedTargets.add(f);
                        }
                        if (this.bundled)
                        {
                            this.targetListing.add(f);
                        }
                    }
                }
                log.debug("Sort the listed dir for comparison.");
                Collections.sort(this.sortedTargets, this.nameComparator);
			}
			try
			{
				boolean append = false;
				FileEntry existing = null;
			    if (this.sortedTargets != null)
			    {
				    target.setType((short) 1);
				    target.setLastModified(new Date(item.startTime));
				    // binary search for an existing file of the same name
				    int left = 0;
				    int right = this.sortedTargets.size() - 1;
				    while (left <= right)
				    {
				        int mid = (left + right) / 2;
				        if (this.nameComparator.compare(target, this.sortedTargets.get(mid)) > 0)
				        {
				            left = mid + 1;
				            continue;
				        }
				        if (this.nameComparator.compare(target, this.sortedTargets.get(mid)) >= 0)
				        {
				            existing = (FileEntry) this.sortedTargets.get(mid);
				            break;
				        }
				        right = mid - 1;
				    }
			        if (existing == null)
			        {
			            this.sortedTargets.add(left, target);
			        }
			    }
				if (existing != null && existing.getSize() > 0L)
				{
					target = existing;
					existing.session = this.targetSession;
					item.target = target;
					SiteProfile existingSite = (SiteProfile) existing.getSite();
					int act = item.overwriteMode;
					if (act == 5)
					{
						act = 1;
					}
					if (act == 0)
					{
						act = existingSite.computeValue(AppContext.compareSizes(ri.getSize(), target.getSize()), 3);
					}
					boolean preferAppend = false;
					if (fxpSite.getTransferMode() == 3 || 
						fxpSite.getTransferMode() == 1 && FileAssociations.isAscii(ri.getDisplayPath()))
					{
						preferAppend = true;
						if (act == 3)
						{
							act = 1;
						}
					}
					if (act == 0) // ask the user
					{
						if (GlobalOptions.getInstance().soundEnable && !GlobalOptions.getInstance().soundTriggers[0][2].trim().equals(""))
						{
							AppUtils.playSound(GlobalOptions.getInstance().soundTriggers[0][2]);
						}
						OverwriteDialog od = new OverwriteDialog(item, preferAppend);
						od.setVisible(true);
						if (od.result == 2)
						{
							item.status = 2;
							setStatus(STATUS_PAUSED);
							finishItem(null, null, false);
							AppContext.getInstance().scheduler.overwriteCanceled();
							return;
						}
						act = od.choice;
						if (act == -1) // check value again
						{
							act = existingSite.computeValue(AppContext.compareSizes(ri.getSize(), target.getSize()), 3);
							if (act == 0)
							{
							    DebugLog.reportBugException();
							}
						}
					}
					// Resume reads the target's real size. Example: target 600 KB, 200 KB
					// transferred: base offset 200 KB and start offset 400 KB; if resume then has
					// to be enabled and that succeeds, the base offset becomes 600 KB.
					if (act == 3) // resume
					{
						if (fxpSite.getTransferMode() != 3 && 
							(fxpSite.getTransferMode() != 1 || !FileAssociations.isAscii(ri.getDisplayPath())))
						{
							append = true;
						    long originalSize;
						    try
						    {
						    	originalSize = this.targetSession.getFileSize(target.getDisplayPath());
						    }
						    catch (FtpException fe)
						    {
						    	finishItem(null, fe.getMessage(), true);
						    	return;
						    }
                            target.setSize(originalSize);
						    item.baseOffset = item.transferredBytes;
						    item.setStartOffset(target.getSize() - item.transferredBytes);
						    if (!fxpClient.isResuming())
						    {
						    	try
								{
						    		fxpClient.enableResume();
						    		item.baseOffset = target.getSize();
								}
						    	catch (FtpException e)
								{
						    		if (this.targetSession.listeners != null)
						    		{
						    			this.targetSession.listeners.debug(e.getMessage());
						    		}
									fxpClient.clearResume();
									item.baseOffset = 0L;
								}
						    }						     
							this.queue.updateSpeed();
						}
						else
						{
							act = 1;
						}
					}
					if (act == 1) // overwrite
					{
						append = false;
					    client.clearResume();
						item.baseOffset = 0L;
					}
					if (act == 4) // rename
					{
						String input = JOptionPane.showInputDialog("New File Name:");
						if (input != null && !input.trim().equals(""))
						{
							FileEntry newTarget = FileEntry.resolve((FileEntry) target.getParentFile(), input);
							// reconstruct the new current item and start again
							TransferTask remapping = new TransferTask();
							remapping.source = item.source;
							remapping.sourceEntry = item.sourceEntry;
							remapping.target = newTarget;
							remapping.targetEntry = item.targetEntry;
							this.queue.replaceItemWith(item, new TransferTask[]{remapping});
							finishItem(null, null, false);
							return;
						}
						// wait for user input
						item.status = 2;
						setStatus(STATUS_PAUSED);
						AppContext.getInstance().scheduler.renameCanceled();
						finishItem(null, null, false);
						return;
					}
					if (act == 2) // skip
					{
						this.queue.removeItem(item);
						finishItem(null, null, false);
						return;
					}
				}
				// Each side on its own changes to the parent and uses a bare name when its site
				// uses compression.
				String srcPath = ri.getAbsolutePath();
				String destPath = target.getAbsolutePath();
				if (siteInfo.useCompression)
				{
					FileEntry parentFile = (FileEntry) ri.getParentFile();
					String currentDir = this.sourceSession.currentDir;
					if (parentFile == null)
					{
			            if (!currentDir.equals(siteInfo.getStartPath()))
		            	{
			            	if (this.sourceSession.changeDirectory(siteInfo.getStartPath())) this.sourceSession.currentDir = siteInfo.getStartPath();
		            	}
					}
					else if (!parentFile.equals(FileEntry.forSite((SiteProfile) parentFile.getSite(), currentDir)))
					{
						if (this.sourceSession.changeDirectory(parentFile.getAbsolutePath())) this.sourceSession.currentDir = parentFile.getAbsolutePath();
					}
					srcPath = ri.getName();
				}
				if (fxpSite.useCompression)
				{
					FileEntry parentFile = (FileEntry) target.getParentFile();
					String currentDir = this.targetSession.currentDir;
					if (parentFile == null)
					{
			            if (!currentDir.equals(fxpSite.getStartPath()))
		            	{
			            	if (this.targetSession.changeDirectory(fxpSite.getStartPath())) this.targetSession.currentDir = fxpSite.getStartPath();
		            	}
					}
					else if (!parentFile.equals(FileEntry.forSite((SiteProfile) parentFile.getSite(), currentDir)))
					{
						if (this.targetSession.changeDirectory(parentFile.getAbsolutePath())) this.targetSession.currentDir = parentFile.getAbsolutePath();
					}
					destPath = target.getName();
				}
				// The server-to-server transfer gives no byte progress, so the target size and the
				// queue counter are set from the source size afterwards.
				this.sourceSession.transfer(srcPath, 
					this.targetSession, destPath, append, target.getSize());
                target.setSize(ri.getSize());
                System.currentTimeMillis();
                this.queue.addTransferred(ri.getSize());
				finalizeItem(item, this.sourceSession, this.targetSession);					
	            if (existing == null && this.bundled && this.targetListing != null && item.targetEntry != null)
                {
	                this.targetListing.add(target); // safe add to the tail of listing
	                FileEntry3[] copy = new FileEntry3[this.targetListing.size()];
	                this.targetListing.toArray(copy);
	                ((RemoteTab) item.targetEntry).fileModel.setFiles(copy, 
	                	(FileEntry) this.lastDirectory, false, false);
                }
	            if (this.status != STATUS_PAUSED)
	            {
	            	this.queue.removeItem(item);
	            }
	            else
	            {
            		this.queue.removeItem(item);
	            }
			}
			catch (UserCanceledException uce)
			{
				setStatus(STATUS_PAUSED);
				return;
			}
			catch (FtpException fe)
			{
				if (item.status == 1)
				{
					item.status = 2;
				}
				needRetry = true;
				errMsg = fe.getMessage();
				setStatus(STATUS_RESTARTING);
	            target.setSize(item.transferredBytes); // update the size for the good of sync
				return;
			}
			catch (SocketException e)
			{
				if (item.status == 1)
				{
					item.status = 2;
				}
				needRetry = true;
				errMsg = e.getMessage();
				setStatus(STATUS_RESTARTING);
	            target.setSize(item.transferredBytes);
				return;
			}
			catch (IOException e)
			{
				if (item.status == 1)
				{
					item.status = 2;
				}
				needRetry = true;
				errMsg = e.getMessage() + " (Please make sure you have good network connection)";
				setStatus(STATUS_RESTARTING);
	            target.setSize(item.transferredBytes); // update the size for the good of sync
				throw e; // rethrow it again
			}
			finally
			{
                if (item.overwriteMode == 5 && item.lastPosition > 0L)
                {
                	item.overwriteMode = 0;
                }
				// Sessions are saved before finishItem detaches them; on retry both are handed to
				// garbageSession.
				FtpSession session1 = this.sourceSession;
				FtpSession session2 = this.targetSession;
				finishItem(errMsg, null, needRetry);
				if (this.status == STATUS_PAUSED)
				{
				    this.queue.refreshQueue();
				}
				else
				{
				    this.queue.updateSpeed();
				}					
				if (needRetry)
				{
					if (session1 != null)
					{
						FtpSession.garbageSession(session1, true);
						this.sourceSession = null;
					}
					if (session2 != null)
					{
						FtpSession.garbageSession(session2, true);
						this.targetSession = null;
					}
				}
			}
			return;
		}
		errMsg = "Source FTP client is not connected!";
		item.status = 2;
		setStatus(STATUS_RESTARTING);
		FtpSession session = this.sourceSession;
    	finishItem(errMsg, null, true);
    	FtpSession.garbageSession(session, false);
	}	
	
	// local copy, also into archives
	public final void transferLocalItem(TransferTask iItem) 
	{
		// The copier is created once and reused, so transferAbort can cancel the copy in progress.
		if (this.streamCopier == null)
		{
		    this.streamCopier = new StreamCopier();
		}
		FileEntry3 source = iItem.source;
		FileEntry3 target = iItem.target;	
		String errMsg = null;
		// Switching the current file closes the archive when the target leaves it.
		setCurrentFile(target);
		if (source.isDirectory())
		{
			if (!target.exists())
			{
				target.makeDirectories();
			}
			else if (!target.isDirectory())
			{
				// An existing target that is not a directory gets status 4 and the message as
				// display name, then the item is released.
				iItem.status = 4;
				String tipMsg = "Target already exists and it is not a directory!";
                iItem.displayName = tipMsg;
                AppContext.getInstance().createItemPanel((ErrorReporter) null).error(tipMsg);
                finishItem(null, null, false);
				return;
			}
			FileEntry3[] flist = null;
			if (!source.inArchive)
			{
			    // Plain folders are listed through the file chooser's FileSystemView, with file
			    // hiding on unless hidden local files are shown; archive folders list themselves.
			    FileSystemView view = AppContext.getInstance().getFileChooser().getFileSystemView();
			    File[] localFiles = view.getFiles(source.toFile(), 
                      !GlobalOptions.getInstance().showLocalHiddenFiles);
			    flist = new FileEntry3[localFiles.length];
			    for (int j = 0; j < localFiles.length; j++)
                {
			    	flist[j] = FileEntry3.fromFile(localFiles[j]);
                }
			}
			else
			{
				flist = source.listFiles();
			}
			ErrorReporter sourceEntry = iItem.sourceEntry;
			ErrorReporter targetEntry = iItem.targetEntry;
			ArrayList children = new ArrayList(flist.length);
			for (int i = 0; i < flist.length; i++)
			{
				String renamed = AppUtils.formatFileName(flist[i].getName(), flist[i], iItem.target);
				if (renamed == null)
				{
					continue; // skip this file
				}
                TransferTask newItem = new TransferTask();
                newItem.source = flist[i];
                newItem.sourceEntry = sourceEntry;
                FileEntry3 child;
                // Targets inside an archive are resolved as LocalFileNode children, all others as
                // plain entries.
                if (target.inArchive)
                {
                	child = LocalFileNode.resolve((LocalFileNode) target, renamed, false);
                }
                else
                {
                	child = FileEntry3.resolve(iItem.target, renamed);
                }
                newItem.target = child;
                newItem.targetEntry = targetEntry;
                newItem.overwriteMode = iItem.overwriteMode;
                children.add(newItem);
			}
            this.queue.replaceItemWith(iItem, children.toArray());
			finishItem(null, null, false);
			return;
		}
		// A new file only needs its parent folders; an existing one goes through the action
		// choice, with the system rule called with argument 2.
		if (!target.exists())
		{
			FileEntry3 localParent = target.getParentFile();
			if (localParent != null && !localParent.exists())
			{
				localParent.makeDirectories();
			}
		}
		else
		{
			int act = iItem.overwriteMode;
			if (act == 5)
			{
				act = 1;
			}
			if (act == 0)
			{
				act = SystemInfo.getInstance().computeValue(
						AppContext.compareSizes(source.getSize(), target.getSize()), 2);
			}
			if (act == 0) // ask the user
			{
				if (GlobalOptions.getInstance().soundEnable && !GlobalOptions.getInstance().soundTriggers[0][2].trim().equals(""))
				{
					AppUtils.playSound(GlobalOptions.getInstance().soundTriggers[0][2]);
				}
				String event;
				if (GlobalOptions.getInstance().triggerEnable
						&& !(event = GlobalOptions.getInstance().soundTriggers[1][2].trim()).equals(""))
				{
					AppUtils.runProcess(event, GlobalOptions.getInstance().soundTriggers[2][2].trim(), null,
							new FileEntry3[] {target});
				}
				OverwriteDialog ui = new OverwriteDialog(iItem, false);
				ui.setVisible(true);
				if (ui.result == 2)
				{
					iItem.status = 2;
					setStatus(STATUS_PAUSED);
					finishItem(null, null, false);
					return;
				}
				act = ui.choice;
				if (act == -1) // check value again
				{
					act = SystemInfo.getInstance().computeValue(
							AppContext.compareSizes(source.getSize(), target.getSize()), 2);
					if (act == 0)
					{
					    DebugLog.reportBugException();
					}
				}
			}
            if (act == 3) // resume
            {
            	// Files inside an archive cannot be resumed, so the item fails.
            	if (target.inArchive)
            	{
                    String tipMsg = "Archived items cannot resume";
                    AppContext.getInstance().createItemPanel((ErrorReporter) null).error(tipMsg);
                    finishItem(tipMsg, null, false);
                    return;
            	}
                if (!this.streamCopier.resume)
                {
                    this.streamCopier.resume = true;
                    iItem.baseOffset = target.getSize();
                }
            }
			if (act == 1) // overwrite
			{
                this.streamCopier.resume = false;
				iItem.baseOffset = 0L;
			}
			if (act == 4) // rename
			{
				String input = JOptionPane.showInputDialog("New File Name:");
				if (input != null && !input.trim().equals(""))
				{
					FileEntry3 newTarget = null;
					if (!target.inArchive)
					{
						newTarget = FileEntry3.resolve(target.getParentFile(), input);
					}
					else
					{
						newTarget = FileEntry3.resolve(target.getParentFile(), input);
					}
					// reconstruct the new current item and start again
					TransferTask remapping = new TransferTask();
					remapping.source = iItem.source;
					remapping.sourceEntry = iItem.sourceEntry;
					remapping.target = newTarget;
					remapping.targetEntry = iItem.targetEntry;
					this.queue.replaceItemWith(iItem, new TransferTask[]{remapping});
					finishItem(null, null, false);
					return;
				}
				// wait for user input
				iItem.status = 2;
				setStatus(STATUS_PAUSED);
				AppContext.getInstance().scheduler.renameCanceled();
				finishItem(null, null, false);
				return;
			}
			if (act == 2) // skip
			{
                this.queue.removeItem(iItem);
				finishItem(null, null, false);
				return;
			}
		}
		// Archive targets are copied whole with ArchiveFile.copyFile; a failure is shown and, with
		// no retry passed, marks the item failed.
		if (target.inArchive)
		{
			File from = null;
			if (source.inArchive)
			{
				from = ((LocalFileNode) source).file;
			}
			else
			{
				from = source.toFile();
			}
			ArchiveFile to = ((LocalFileNode) target).file;
			try
			{
				ArchiveFile.copyFile(from, to);
				this.queue.removeItem(iItem);
			}
			catch (IOException ioe)
			{
				errMsg = ioe.getMessage();
				AppContext.getInstance().createItemPanel((ErrorReporter) null).error(ioe.getMessage());
				return;
			}
			finally
			{							
				finishItem(errMsg, null, false);				
			}
			return;
		}
        // The copier reports through ItemProgress, so local copies update the same counters as
        // network transfers.
        this.streamCopier.progress = new ItemProgress(iItem);
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = source.openInput();
            out = target.openAppendOutput(false);
            this.streamCopier.resume = false;
            this.streamCopier.copy(out, in, target.getSize());
			// Same removal rule as for uploads: the item stays queued only when paused before the
			// last byte.
			if (this.status != STATUS_PAUSED)
			{
			    this.queue.removeItem(iItem);
			}
			else if (iItem.getSize() == iItem.transferredBytes) // fully transferred
			{
        		this.queue.removeItem(iItem);
        	}
		}
		catch (IOException e)
		{
			// A failed copy is shown and, with no retry flag, finishItem marks the item failed.
			errMsg = e.getMessage();
			AppContext.getInstance().createItemPanel((ErrorReporter) null).error(e.getMessage());
			return;
		}
		finally
		{
            if (iItem.overwriteMode == 5 && iItem.lastPosition > 0L)
            {
            	iItem.overwriteMode = 0;
            }
            finishItem(errMsg, null, false);
			// copy() already closed both streams; these closes cover an exception before copying
			// began, such as an output that could not be opened after the input was.
			try
			{
				if (out != null)
                {
					out.close();
                }
			}
			catch (IOException e)
			{
			    log.warn("Caught exception closing output stream", e);
			}
			try
			{
				if (in != null)
                {
					in.close();
                }
			}
			catch (IOException e)
			{
			    log.warn("Caught exception closing output stream", e);
			}
		}
	}
	
	/**
	 * quick way for status
	 * @param s
	 * @return
	 */
	public static String statusName(int s)
	{
		String ret;
		// Maps status codes to fixed names; 6, the finished signal, has a name of its own, and
		// unknown codes give an empty string.
		switch (s)
		{
			case STATUS_PAUSED:
				ret = "PAUSED";
				break;
			case STATUS_IDLE:
				ret = "IDLE";
				break;
			case STATUS_TRANSFERRING:
				ret = "TRANSFERRING";
				break;
			case STATUS_RESTARTING: // connecting to the server
				ret = "TO_CONNECT";
				break;
			case STATUS_OFFLINE:
				ret = "OFFLINE";
				break;
			case 6:
				ret = "Current_Transfer_Finished";
				break;
			default:
				ret = "";
				break;
		}
		return ret;
	}
	
	/**
	 * set the new status
	 * @param newStatus new status, 6 when the current transfer has finished
	 */
	public final synchronized void setStatus(int newStatus)
	{
		// 6 is only an event: it plays the optional finish sound and never changes the status.
		if (newStatus == 6)
		{
			if (GlobalOptions.getInstance().soundEnable && !GlobalOptions.getInstance().soundTriggers[0][3].trim().equals(""))
			{
				AppUtils.playSound(GlobalOptions.getInstance().soundTriggers[0][3]);
			}
			if (this.status == STATUS_TRANSFERRING)
			{
				return;
			}
			else if (this.status == STATUS_PAUSED)
			{
				return;
			}
		}
		else
		{
			if (newStatus == STATUS_PAUSED) // pause the transfer thread
			{
				// The local thread drops its current file on pause, which closes any open archive.
				if (this.threadId == -1)
				{
					setCurrentFile(null);
				}
				// From transferring or paused the pool is paused too; from restarting the
				// countdown is zeroed; from idle or offline the request is ignored with a warning.
				if (this.status == STATUS_TRANSFERRING || this.status == STATUS_PAUSED)
				{
					this.status = STATUS_PAUSED;
					this.manager.setStatus(STATUS_PAUSED);
					return;
				}
				else if (this.status == STATUS_RESTARTING)
				{
					this.status = STATUS_PAUSED;
					this.idleCountdown = 0;
					return;
				}
				else
				{
					log.warn("Try to pause from wrong status: " + this.status);
					return;
				}	
			}
			else if (newStatus == STATUS_IDLE) // idle mode
			{
				// Going idle refreshes the bundled folders captured at the start, then drops every
				// cached listing so the next run lists again.
				if (this.status == STATUS_TRANSFERRING || this.status == STATUS_PAUSED ||
						this.status == STATUS_OFFLINE)
				{
					this.idleTicks = 0;
					this.status = STATUS_IDLE;
					this.manager.setStatus(STATUS_PAUSED);
					if (this.bundled)
					{
						bundleDirectories(this.lastSourceDir, this.lastTargetDir);
					}
					this.lastDirectory = null;
				    this.lastListed = null;
				    this.sourceListing = null;
				    this.sortedTargets = null;
					return;
				}
				else
				{
					log.warn("Try to idle from wrong status: " + this.status);
					return;
				}
			}
			else if (newStatus == STATUS_TRANSFERRING) // transfer mode
			{
				// Transferring is reached from paused, idle or restarting, not from offline. A
				// bundling thread binds the active panels first and remembers their folders for
				// the later refresh.
				if (this.status == STATUS_PAUSED || this.status == STATUS_IDLE ||
						this.status == STATUS_RESTARTING)
				{
					if (isBundling() && !this.bundled)
					{
						bundleActivePanels();
						AppContext.getInstance().toolBar.updateTitles(this.bundled);
					}
					if (this.bundled)
					{
					    if (this.sourcePanel != null && 
					    		this.sourcePanel.currentDirectory != null)
					    {
					    	this.lastSourceDir = (FileEntry) this.sourcePanel.currentDirectory;
					    }
					    if (this.targetPanel != null &&
					    		this.targetPanel.currentDirectory != null)
					    {
					    	this.lastTargetDir = (FileEntry) this.targetPanel.currentDirectory;
					    }
					}
					this.status = STATUS_TRANSFERRING;
					return;
				}
				else
				{
					log.warn("Try to transfer from wrong status: " + this.status);
					return;
				}
			}
			else if (newStatus == STATUS_OFFLINE) // offline mode
			{
				// Offline is accepted from any status.
				this.status = STATUS_OFFLINE;
				return;
			}
			else if (newStatus == STATUS_RESTARTING) // restart connection
			{
				if (this.threadId == -1)
				{
					setCurrentFile(null);
				}
				// Restarting reloads the countdown with the retry delay, except when leaving
				// offline. From paused or idle it is refused, so a handler that calls it after the
				// user paused keeps the pause.
				if (this.status == STATUS_OFFLINE || this.status == STATUS_TRANSFERRING
						|| this.status == STATUS_RESTARTING)
				{
					if (this.status == STATUS_TRANSFERRING || this.status == STATUS_RESTARTING)
					{
						this.idleCountdown = GlobalOptions.getInstance().getRetryDelay();
					}
					this.status = STATUS_RESTARTING;
					return;
				}
				else
				{
					log.warn("Try to transfer from wrong status: " + this.status);
					return;
				}
			}
			else
			{
				log.error("Unknown new status.");
			}
		}
	}		
	
	// whether the local child path lies below the given folder
	private static boolean isWithinFolder(FileEntry3 folder, FileEntry3 child)
	{
		try
		{
			// Canonical paths resolve ".." and links, and the separator is appended so a sibling
			// such as /d/dl2 does not pass as inside /d/dl. Example: /d/dl with ../x gives /d/x,
			// which is rejected. An I/O error also rejects the child.
			String base = new File(folder.getAbsolutePath()).getCanonicalPath();
			String path = new File(child.getAbsolutePath()).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	// compare the file against the checksum listed in the sfv files of its folder
	private void verifyChecksum(FileEntry3 file) throws IOException, UserCanceledException
	{
		FileEntry3 folder;
		// Runs only when checksum checks are on and the file has a parent folder. The folder's sfv
		// files are loaded, and a file without a listed checksum passes.
		if (GlobalOptions.getInstance().verifyChecksum && (folder = file.getParentFile()) != null)
		{
			FileListCache.getInstance().loadSfvFiles(folder);
			String checksum = FileListCache.getInstance().lookup(file);
			if (checksum != null)
			{
				this.sourceSession.listeners.debug("Verify checksum for " + file.getName());
				// A CRC32 in the "hexup" format is compared ignoring case. A mismatch throws an
				// IOException, which the download code turns into deleting the file and a retry.
				Checksum impl = new Crc32Checksum();
				impl.setFormat("hexup");
				impl.calculate(file, true);
				if (!checksum.equalsIgnoreCase(impl.getDigestString()))
				{
					String msg = "Checksum error for " + file.getName();
					throw new IOException(msg);
				}
				this.sourceSession.listeners.debug("Checksum OK: " + file.getName());
			}
		}
	}
}
