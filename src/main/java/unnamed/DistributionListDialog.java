/*
 * Shows a modal table of distributions fetched through a borrowed FtpSession, and lets the user
 * filter it by delivery method, status and a text query, create or edit entries in a
 * DistributionDialog, and delete the selected one. The constructor builds the widgets, then
 * loadDistributions installs the cell renderer, presets the query and starts a worker thread;
 * Refresh runs the same fetch through reloadDistributions. Each fetch lists download and then
 * streaming distributions off the event thread, hands the combined list to the shared
 * EntryTableModel through invokeLater, and stores the bucket names that the create and edit
 * dialogs receive. The filter widgets only copy their current value into the model and ask it to
 * apply its filters again.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import resources.bundle.StringUtil;

/**
 * The DistributionListDialog displays the available distributions and provides
 * capabilities to create, modify, remove distributions and dynamically filter
 * the distribution display.
 */

public final class DistributionListDialog extends JDialog {
    
    /**
     * The account entry whose path supplies the default bucket name; with distributionStore it is
     * passed to FtpSession.borrowSession on every fetch and delete.
     */
    private FileEntry session;
    private BrowserTab distributionStore = null;
    /**
     * Bucket names stored by the worker thread after each fetch and passed to DistributionDialog;
     * it stays null until the first fetch has reached getBucketNames.
     */
    private String[] originBuckets = null;
    /**
     * Shared by the table and the worker threads; the workers post every change to its entries to
     * the event thread.
     */
    public EntryTableModel model = null;
    
    /** The table column names */
    public static final String[] columnNames = {
            StringUtil.tran("Delivery Method"),
            StringUtil.tran("Domain Name"),
            StringUtil.tran("Comments"),
            StringUtil.tran("Original Bucket"),
            StringUtil.tran("Status"),
            StringUtil.tran("Enabled"),
            StringUtil.tran("Last Modified") };
    
    /** The delivery filter options */
    public static final String[] deliveryMethodOptions = {
            StringUtil.tran("Any Delivery Method"),
            StringUtil.tran("Streaming"),
            StringUtil.tran("Download") };
    
    /** The distribution filter options */
    public static final String[] statusOptions = {
            StringUtil.tran("Any Status"),
            StringUtil.tran("Enabled"),
            StringUtil.tran("Disabled") };
    
    /** The table column widths */
    public static final int[] columnWidths = { 90, 160, 120, 150, 50, 30, 70 };
    
    private  JButton closeButton;
    private  JButton deleteButton;
    private  JButton editButton;
    private  JButton newButton;
    private  JButton refreshButton;
    /**
     * The selected index of statusFilter goes to the model's directoryFilter and that of
     * deliveryFilter to visibilityFilter; in both option lists index 0 is the "Any" entry.
     */
    private  JComboBox statusFilter;
    private  JComboBox deliveryFilter;
    private  JLabel queryLabel;
    private  JPanel buttonPanel;
    private  JPanel distributionDialog;
    private  JPanel filterPanel;
    
    private  JScrollPane tableScroll;
    private  JTable distributionTable;
    private  JTextField queryField;


    /** Creates new form Distribution Dialog */
    public DistributionListDialog(JFrame parent, FileEntry session, BrowserTab distributionStore) {
        // The third argument makes the dialog modal, so a caller's setVisible(true) blocks until
        // the dialog is disposed.
        super(parent, StringUtil.tran("List Distributions"), true);
        this.session = session;
        this.distributionStore = distributionStore;
        this.model = new EntryTableModel();
        // initComponents has to run first: loadDistributions uses the table, scroll pane, query
        // field and delivery combo it creates, and needs the model already set on the table.
        initComponents();
        // The fetch thread starts here, in the constructor, before any caller shows the dialog.
        loadDistributions();
        // Runs after the pack call in initComponents, so the fixed 850 by 400 size replaces the
        // packed size.
        setSize(850, 400);
    }
    
    /**
     * Runs once, from the constructor: it installs the renderer, column widths, colours and
     * tooltip listener, presets the query, and then starts the same background fetch as
     * reloadDistributions.
     */
    private void loadDistributions() {
   	 // Every cell value is a whole CloudFrontDistribution, and the column index picks which field to show.
   	 // The cases follow the order of columnNames, so a new column needs a case here and a width in
   	 // columnWidths.
   	 DefaultTableCellRenderer tcr = new DefaultTableCellRenderer() {
		    // One renderer instance serves every cell; for text columns it returns itself with new
		    // text, while the Enabled column gets a fresh centered JCheckBox ticked from
		    // entry.enabled.
		    public Component getTableCellRendererComponent(
		    		JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				JComponent component = this;
				CloudFrontDistribution entry = null;
				// A null cell skips the switch, so only the colours and font below are applied to
				// the label.
				if(value!=null) {
				    entry = (CloudFrontDistribution) value;
					switch(column) {
					case 0:
						this.setText(entry.isStreaming()?
								StringUtil.tran("Streaming"):
								StringUtil.tran("Download"));
						break;
			    	case 1:
			    		this.setText(entry.domainName);
			    		break;
			    	case 2:
			    		this.setText(entry.comment==null?"":entry.comment);
			    		break;
			    	case 3:
			    		this.setText(entry.originBucket==null?"":entry.originBucket);
			    		break;
			    	case 4:
			    		this.setText(entry.status);
			    		break;
			    	case 5:
			    		JCheckBox cb = new JCheckBox();
			    		cb.setSelected(entry.enabled);
			    		component = cb;
			    		cb.setHorizontalAlignment(SwingConstants.CENTER);
			    		break;
			    	case 6:
			    		// The date pattern comes from GlobalOptions, so this column follows the
			    		// shared date and time format.
			    		this.setText(
			    				GlobalOptions.getInstance().
			    					getDateTimeFormat().format(entry.lastModified));
			    		break;
			    	}
				}
		    	// The colours go on whichever component was chosen, so the checkbox cell follows
		    	// the selection colours like the text cells.
		    	if (isSelected) {
		    		component.setForeground(table.getSelectionForeground());
		    		component.setBackground(table.getSelectionBackground());
		    	} else {
		    		component.setForeground(table.getForeground());
		    		component.setBackground(table.getBackground());
		    	}
		    	component.setFont(table.getFont());
				return component;
		    }
    	 
    	 };
    	 
	     // The renderer is registered by column class, so every column whose class the model
	     // reports gets tcr; columnWidths is indexed by the same i, so a model with more than 7
	     // columns would throw ArrayIndexOutOfBoundsException here.
	     for (int i = 0; i < model.getColumnCount(); i++) {	     	
	    	// set the renderer and the preferred width of each column
	         distributionTable.setDefaultRenderer(model.getColumnClass(i), tcr);
	         TableColumn col = distributionTable.getColumnModel().getColumn(i);
	         col.setPreferredWidth(columnWidths[i]);
	     }
	     
	     // Both the viewport and the table get the configured background, so the empty area below
	     // the last row matches the rows.
	     tableScroll.getViewport().setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
		 distributionTable.setBackground(GlobalOptions.getInstance().getTableBackgroundColor());
		// display a tooltip on mouseover		
		distributionTable.addMouseMotionListener(
				new MouseMotionAdapter() {
					// On each mouse move the tooltip becomes the String.valueOf text of the cell
					// under the pointer, located with rowAtPoint and columnAtPoint.
					public void mouseMoved(MouseEvent e) {
						Point p = e.getPoint();
						int row = getTable(DistributionListDialog.this).rowAtPoint(p);
						int col = getTable(DistributionListDialog.this).columnAtPoint(p);
						getTable(DistributionListDialog.this).setToolTipText(String.valueOf(getTable(DistributionListDialog.this).getValueAt(row,col)));
					}
				});		
		// preset the query with the session's bucket name
        String name = S3FileProtocol.getBucketName(session.getPath()); // the default session filter by bucket name
        // When the bucket name equals the session separator the query stays empty; otherwise the
        // bucket name becomes the initial text filter, which the fetch later copies into the
        // model.
        if (!session.getSeparator().equals(name)) {
        	queryField.setText(name);
        }
        	
		// start the retrieval of the distributions
	    new Thread() {
	    	
			// The network calls run on this thread so the event thread keeps painting the dialog
			// and its progress window.
			public void run() {
				
				ProgressDialog progressDialog = 
					new ProgressDialog(DistributionListDialog.this, StringUtil.tran("List Distributions"), 
										StringUtil.tran("Retrieve"));
				progressDialog.setDetailsVisible(false, true);	
				AppUtils.centerDialog(progressDialog);
				progressDialog.setVisible(true);
				
				FtpSession ftpSession =
					FtpSession.borrowSession(getAccount(DistributionListDialog.this), getDistributionStore(DistributionListDialog.this));
				// With no session the thread ends without fetching and without touching the model.
				if (ftpSession != null) {
					
					try {
					
						final List entries = new ArrayList();
						// The delivery combo is read here on the worker thread, while the status
						// combo and query text are read later inside invokeLater, just before the
						// model is refilled.
						final int visibilityFilter = getDeliveryFilter(DistributionListDialog.this).getSelectedIndex();
                		// list the download distributions
						CloudFrontDistribution[] downloadEntries = ftpSession.listDistributions(false,null);
						
						// Download entries are added first and streaming entries after them; for
						// example 3 downloads and 2 streams become list positions 0 to 2 and 3 to
						// 4.
						for(int i=0; i<downloadEntries.length; i++) {
							entries.add(downloadEntries[i]);
						}
			    	    // list the streaming distributions
	                	CloudFrontDistribution[] streamingEntries = ftpSession.listDistributions(true, null);					                	               	
	                	for(int i=0; i<streamingEntries.length; i++) {
	                		entries.add(streamingEntries[i]);
	                	}
						
						// setup the model, on the event thread that paints and filters the table
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
						// The old entries are cleared and all three filter fields refreshed from
						// the widgets before the new list is added.
						getModel(DistributionListDialog.this).clearEntries();
						getModel(DistributionListDialog.this).visibilityFilter = visibilityFilter;						
						getModel(DistributionListDialog.this).directoryFilter = getStatusFilter(DistributionListDialog.this).getSelectedIndex();
						getModel(DistributionListDialog.this).nameFilter = getQueryField(DistributionListDialog.this).getText().trim();
						
	                	getModel(DistributionListDialog.this).addEntries(entries);
							}
						});
	                	
	               		// retrieve all available buckets
	               		setOriginBuckets(DistributionListDialog.this, ftpSession.getBucketNames(true));
			    	
						// On success finish is followed by cancel; the catch blocks instead add
						// the error text and make the details visible, leaving the message in
						// front of the user.
						progressDialog.finish();
	                	progressDialog.cancel();	 
					} catch (IOException e) {
		                // IOException and FtpException are handled alike: the translated "Error"
		                // prefix and the exception message go into the progress details.
		                progressDialog.addMessage(StringUtil.tran("Error")+": "+e.getMessage());
		                progressDialog.finish();
		                progressDialog.setDetailsVisible(true, true);
					} catch (FtpException e) {
		                progressDialog.addMessage(StringUtil.tran("Error")+": "+e.getMessage());
		                progressDialog.finish();
		                progressDialog.setDetailsVisible(true, true);
					} finally {
						// The finally block hands the borrowed session back on every path,
						// including a failure in either listing or in getBucketNames.
						ftpSession.setOwnerPanel(null);					
						ftpSession.unlock();
					}
					
				}				
			}
		}.start();
    }
    
    /**
     * Builds the widgets and wires each listener to a static handler that receives this dialog; no
     * data is loaded here.
     */
    private void initComponents() {
        // Label and button texts come from this bundle, while the dialog title, column names and
        // filter options are translated with StringUtil.tran.
        ResourceBundle bundle = java.util.ResourceBundle.getBundle("resources/bundle/strings");        
        ButtonGroup viewButtonGroup = new ButtonGroup();
        
        distributionDialog = new JPanel();
        tableScroll = new JScrollPane();
        distributionTable = new JTable();
        filterPanel = new JPanel();
        queryLabel = new JLabel();
        deliveryFilter = new JComboBox();
        statusFilter = new JComboBox();
        queryField = new JTextField();
        buttonPanel = new JPanel();
        newButton = new JButton();
        deleteButton = new JButton();
        editButton = new JButton();
        refreshButton = new JButton();
        closeButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        distributionDialog.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        distributionDialog.setLayout(new BorderLayout());

        // The model is attached here so that loadDistributions can read its column count and the
        // table's column model.
        distributionTable.setModel(model);
        // Single selection makes getSelectedRow the one row that Delete and Edit act on.
        distributionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableScroll.setViewportView(distributionTable);

        distributionDialog.add(tableScroll, BorderLayout.CENTER);

        queryLabel.setText(bundle.getString("Query"));
        filterPanel.add(queryLabel);

        deliveryFilter.setModel(new DefaultComboBoxModel(DistributionListDialog.deliveryMethodOptions));
        deliveryFilter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	DistributionListDialog.deliveryChanged(DistributionListDialog.this, evt);
            }
        });

        filterPanel.add(deliveryFilter);

        statusFilter.setModel(new DefaultComboBoxModel(DistributionListDialog.statusOptions));
        statusFilter.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	DistributionListDialog.statusChanged(DistributionListDialog.this, evt);
            }
        });

        filterPanel.add(statusFilter);

        queryField.setPreferredSize(new Dimension(90, 22));
        // Filtering happens on key release, when the field text already includes the typed
        // character.
        queryField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
            	DistributionListDialog.queryKeyPressed(DistributionListDialog.this, evt);
            }
        });

        filterPanel.add(queryField);

        distributionDialog.add(filterPanel, BorderLayout.NORTH);

        getContentPane().add(distributionDialog, BorderLayout.CENTER);

        newButton.setText(bundle.getString("New"));
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	DistributionListDialog.onNewClicked(DistributionListDialog.this, evt);
            }
        });

        buttonPanel.add(newButton);
        deleteButton.setText(bundle.getString("Delete"));
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	DistributionListDialog.onDeleteClicked(DistributionListDialog.this, evt);
            }
        });

        buttonPanel.add(deleteButton);

        editButton.setText(bundle.getString("Edit"));
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	DistributionListDialog.onEditClicked(DistributionListDialog.this, evt);
            }
        });

        buttonPanel.add(editButton);

        refreshButton.setText(bundle.getString("Refresh"));
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	DistributionListDialog.onRefreshClicked(DistributionListDialog.this, evt);
            }
        });

        buttonPanel.add(refreshButton);

        closeButton.setText(bundle.getString("Close"));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	DistributionListDialog.onCloseClicked(DistributionListDialog.this, evt);
            }
        });
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // pack sizes the dialog to its components; the constructor then replaces that size.
        pack();
    }
    
    /**
     * Repeats the fetch of loadDistributions without reinstalling the renderer or presetting the
     * query, so the query the user typed is kept and applied to the new list.
     */
    private void reloadDistributions() {
	    new Thread() {
	    	
			public void run() {
				
				ProgressDialog progressDialog = 
					new ProgressDialog(DistributionListDialog.this, StringUtil.tran("List Distributions"), 
										StringUtil.tran("Retrieve"));
				progressDialog.setDetailsVisible(false, true);	
				AppUtils.centerDialog(progressDialog);
				progressDialog.setVisible(true);
				
				FtpSession ftpSession =
					FtpSession.borrowSession(getAccount(DistributionListDialog.this), getDistributionStore(DistributionListDialog.this));
				if (ftpSession != null) {
											
					try {
				
						// Same order as the first load: download distributions first, then
						// streaming.
						final List entries = new ArrayList();
						final int visibilityFilter = getDeliveryFilter(DistributionListDialog.this).getSelectedIndex();
                		// list the download distributions
						CloudFrontDistribution[] downloadEntries = ftpSession.listDistributions(false,null);							
						for(int i=0; i<downloadEntries.length; i++) {
							entries.add(downloadEntries[i]);
						}
				    	// list the streaming distributions
                    	CloudFrontDistribution[] streamingEntries = ftpSession.listDistributions(true, null);					                	               	
                    	for(int i=0; i<streamingEntries.length; i++) {
                    		entries.add(streamingEntries[i]);
                    	}
						
						// setup the model, on the event thread
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
						// Runs on the event thread, replacing the old entries with the fresh list
						// under the filter values shown at that moment.
						getModel(DistributionListDialog.this).clearEntries();
						getModel(DistributionListDialog.this).visibilityFilter = visibilityFilter;
						getModel(DistributionListDialog.this).directoryFilter = getStatusFilter(DistributionListDialog.this).getSelectedIndex();
						getModel(DistributionListDialog.this).nameFilter = getQueryField(DistributionListDialog.this).getText().trim();						
						getModel(DistributionListDialog.this).addEntries(entries);
							}
						});
                    	
                		// retrieve all available buckets
                		setOriginBuckets(DistributionListDialog.this, ftpSession.getBucketNames(true));							
			    	
						// As in the first load, success calls finish then cancel, and failures
						// leave the message and details visible.
						progressDialog.finish();
	                	progressDialog.cancel();	 
					} catch (IOException e) {
		                progressDialog.addMessage(StringUtil.tran("Error")+": "+e.getMessage());
		                progressDialog.finish();
		                progressDialog.setDetailsVisible(true, true);
					} catch (FtpException e) {
		                progressDialog.addMessage(StringUtil.tran("Error")+": "+e.getMessage());
		                progressDialog.finish();
		                progressDialog.setDetailsVisible(true, true);
					} finally {
						// The session is handed back here whether the listing succeeded or threw.
						ftpSession.setOwnerPanel(null);					
						ftpSession.unlock();
					}
					
				}				
			}
		}.start();
    }
    
    /**
     * closes the dialog
     */
    private void close() {       
    	// With DISPOSE_ON_CLOSE set, both the Close button and the window close box end in
    	// dispose.
    	this.dispose();
    }
    
    /**
     * Passes mode 1, no entry, and the session's bucket name as the last argument, together with
     * originBuckets from the last fetch, which is null before any fetch has stored it.
     */
    private void showNewDistributionDialog() {
    	// default to the session's bucket name
        String bucketName = S3FileProtocol.getBucketName(session.getPath());
    	DistributionDialog dialog = new DistributionDialog(this, 1, null, session, 
    												distributionStore, originBuckets, bucketName);
    	AppUtils.centerDialog(dialog);
    	dialog.setVisible(true);    	
    }
    
    /** delete the selected distribution, if any */
    private void deleteSelected() {
    	// getSelectedRow returns -1 when nothing is selected, and the method then does nothing.
    	int row = distributionTable.getSelectedRow();
    	if(row >= 0) {
        	// Column 1 is read; the cast relies on the cell value being the whole
        	// CloudFrontDistribution, as the renderer also assumes.
        	final CloudFrontDistribution valueAt = 
        		(CloudFrontDistribution) distributionTable.getValueAt(row, 1);
		    // The final local is copied into the thread's distribution field by the instance
		    // initializer, so run and the invokeLater callback use the same object.
		    new Thread() {
		    	public CloudFrontDistribution distribution = null;
		    	{
		    		distribution = valueAt;
		    	}
				public void run() {
					
					ProgressDialog progressDialog = 
						new ProgressDialog(DistributionListDialog.this, StringUtil.tran("Delete Distribution"), 
											StringUtil.tran("Delete"));
					progressDialog.setDetailsVisible(false, true);	
					AppUtils.centerDialog(progressDialog);
					progressDialog.setVisible(true);
					
					FtpSession ftpSession =
						FtpSession.borrowSession(getAccount(DistributionListDialog.this), getDistributionStore(DistributionListDialog.this));
					if (ftpSession != null) {											
						// The distribution is disabled through the borrowed session and only then
						// removed from the model; an exception skips the removal.
						try {
							// disable the distribution
							ftpSession.disableDistribution(distribution);
							
							// remove it from the model, on the event thread
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// Runs on the event thread, so the model change never happens
									// on the worker thread.
									model.removeEntry(distribution);
								}
							});
							// Reached only after disableDistribution succeeds and the removal is
							// queued. On failure the entry stays in the table.
							progressDialog.finish();
		                	progressDialog.cancel();	 
						} catch (IOException e) {
			                progressDialog.addMessage(StringUtil.tran("Error")+": "+e.getMessage());
			                progressDialog.finish();
			                progressDialog.setDetailsVisible(true, true);
						} catch (FtpException e) {
			                progressDialog.addMessage(StringUtil.tran("Error")+": "+e.getMessage());
			                progressDialog.finish();
			                progressDialog.setDetailsVisible(true, true);
						} finally {
							// The borrowed session is handed back on every path, as in the fetch
							// threads.
							ftpSession.setOwnerPanel(null);					
							ftpSession.unlock();
						}						
					}				
				}
			}.start();				
    	}    	
    }
    
    /** edit the selected distribution, if any */
    private void editSelected() {
    	// Like deleteSelected, nothing happens without a selected row, and the distribution is
    	// read from column 1.
    	int row = distributionTable.getSelectedRow();
    	if(row >= 0) {
            S3FileProtocol.getBucketName(session.getPath());        	
        	CloudFrontDistribution entry = 
        		(CloudFrontDistribution) distributionTable.getValueAt(row, 1);
        	// An entry without an origin bucket is not edited; the user is told to refresh and no
        	// dialog opens.
        	if(entry.originBucket == null) {
        		JOptionPane.showMessageDialog(this, StringUtil.tran("Please refresh the list first"),
        				StringUtil.tran("Refresh"), JOptionPane.INFORMATION_MESSAGE);
        		return;
        	}
	    	// Edit uses mode 2 and passes the entry itself, with its id as the last argument in
	    	// place of the bucket name used when creating.
	    	DistributionDialog dialog = new DistributionDialog(this, 2, entry, session, 
	    												distributionStore, originBuckets, entry.getId());
	    	AppUtils.centerDialog(dialog);
	    	dialog.setVisible(true);    	
    	}    	
    }
    
    /** applies the deliveryFilter to the view */
    private void applyDeliveryFilter() {
    	// Stores the combo's index, where 0 means any delivery method, and asks the model to
    	// filter again with all three stored filters.
    	model.visibilityFilter = deliveryFilter.getSelectedIndex();
    	model.applyFilters();
    }
    
    /** applies the statusFilter to the view */
    private void applyStatusFilter() {
    	// Same as applyDeliveryFilter but for the status index, which the model keeps in
    	// directoryFilter.
    	model.directoryFilter = statusFilter.getSelectedIndex();
    	model.applyFilters();    	
    }
    
    /** applies the query to the view */
    private void applyQuery() {
    	// Called on every key release, and the query is trimmed before filtering.
    	model.nameFilter = queryField.getText().trim();
    	// An empty trimmed query is still stored, and the model filters again with it.
    	model.applyFilters();
    }

	/**
	 * These static accessors and handlers let the anonymous listeners and worker threads reach a
	 * given dialog's private fields and methods; each one only reads a field or delegates.
	 */
	public static JTable getTable(DistributionListDialog dialog) {
		return dialog.distributionTable;
	}

	public static void deliveryChanged(DistributionListDialog dialog, ActionEvent event) {
		dialog.applyDeliveryFilter();
	}

	public static void statusChanged(DistributionListDialog dialog, ActionEvent event) {
		dialog.applyStatusFilter();
	}

	/**
	 * Called from the key listener on every key release, despite its name.
	 */
	public static void queryKeyPressed(DistributionListDialog dialog, KeyEvent event) {
		dialog.applyQuery();
	}

	public static void onNewClicked(DistributionListDialog dialog, ActionEvent event) {
		dialog.showNewDistributionDialog();
	}

	public static void onDeleteClicked(DistributionListDialog dialog, ActionEvent event) {
		dialog.deleteSelected();
	}

	public static void onEditClicked(DistributionListDialog dialog, ActionEvent event) {
		dialog.editSelected();
	}

	/**
	 * Each click starts a new fetch thread.
	 */
	public static void onRefreshClicked(DistributionListDialog dialog, ActionEvent event) {
		dialog.reloadDistributions();
	}

	public static void onCloseClicked(DistributionListDialog dialog, ActionEvent event) {
		dialog.close();
	}

	/**
	 * Returns the session entry, which borrowSession receives as the account.
	 */
	public static FileEntry getAccount(DistributionListDialog dialog) {
		return dialog.session;
	}

	public static BrowserTab getDistributionStore(DistributionListDialog dialog) {
		return dialog.distributionStore;
	}

	public static JComboBox getDeliveryFilter(DistributionListDialog dialog) {
		return dialog.deliveryFilter;
	}

	public static EntryTableModel getModel(DistributionListDialog dialog) {
		return dialog.model;
	}

	public static JComboBox getStatusFilter(DistributionListDialog dialog) {
		return dialog.statusFilter;
	}

	public static JTextField getQueryField(DistributionListDialog dialog) {
		return dialog.queryField;
	}

	/**
	 * Called from a worker thread; assigns the bucket array and returns that same array.
	 */
	public static String[] setOriginBuckets(DistributionListDialog dialog, String[] buckets) {
		return (dialog.originBuckets = buckets);
	}
}
