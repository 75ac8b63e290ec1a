/*
 * Shows a modal dialog that asks how to settle one of two kinds of conflict: an incoming transfer
 * that clashes with an existing file, or metadata keys that occur in both a source map and a
 * target map. Each constructor builds the widgets with initComponents and then fills the labels
 * and enables buttons with showFileConflict or showMetadataConflicts. A button click goes to
 * handleAction. It either records a one-off `choice` (1 overwrite, 2 skip, 3 resume, 4 rename) or
 * stores a standing rule on the site, then disposes. A background thread calls applyDecision every
 * second, so a rule already on the site can close the dialog unprompted. Because the dialog is
 * modal, the caller's setVisible(true) blocks until dispose, after which the caller reads the
 * public `result` and `choice`.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * Dialog offering the options for resolving file and metadata conflicts.
 */
public class OverwriteDialog
    extends JDialog
{
    private static Log log = LogFactory.getLog(OverwriteDialog.class);

    /**
     * Null in metadata mode. Every method branches on this to tell file-conflict mode from
     * metadata mode.
     */
    private TransferTask conflictItem = null;
    /**
     * Set from the task's source in file mode, or from the given entry in metadata mode. Its size,
     * date and site feed the labels and the rule lookups.
     */
    public FileEntry3  existingFile = null;
    public FileEntry3  newFile      = null;

    /**
     * Stays CANCEL_OPTION when the user presses Cancel or closes the window (DISPOSE_ON_CLOSE). It
     * becomes OK_OPTION only through handleAction or applyDecision.
     */
    public int          result = JOptionPane.CANCEL_OPTION; // Cancel
    /**
     * Keeps -1 when an "All" button is used, because those buttons store a rule on the site
     * instead of setting a one-off choice.
     */
    public int          choice = -1; // Nothing
    /**
     * When true, both resume buttons are disabled and the condition label gets an ASCII note.
     */
    private boolean      asciiType = false;

    /**
     * Keys that occur in both metadata maps, in the iteration order of the source map's key set.
     * Filled only by showMetadataConflicts.
     */
    public List conflictKeys = new ArrayList();

    /**
     * Position in conflictKeys of the key shown at the moment. The "next" label advances it and
     * wraps around.
     */
    public int  conflictIndex = 0;

    public Map targetMetadata = null;
    public Map sourceMetadata = null;


    public OverwriteDialog(TransferTask item, boolean ascii)
    {
        super(AppContext.getInstance().mainFrame, StringUtil.tran("Site Overwrite Rules"), true);
        conflictItem = item;
        asciiType    = ascii;

        // With no task, the constructor returns before any component is built and before the
        // polling thread starts, so the dialog stays empty.
        if(null == conflictItem)
        {
            log.error("The input item is null!");
            return;
        }

        // The task's source is treated as the existing file and its target as the new one.
        // applyDecision compares sizes in this same order, so its lookup matches the rules that
        // handleAction stores.
        this.existingFile = item.source;
        this.newFile      = item.target;

        // An exception here, for example a missing resource bundle key, is only printed. The
        // dialog is still sized, centred and polled, with whatever components were built before
        // the failure.
        try
        {
            initComponents();
            showFileConflict();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // This fixed size replaces the size that pack() gave in initComponents.
        this.setSize(650, 300);
        AppUtils.centerDialogOn(AppContext.getInstance().mainFrame, this);

        // The polling thread first waits one second and then, while the dialog is visible, calls
        // applyDecision once per second. If the caller has not shown the dialog by the end of that
        // first wait, the loop never runs. Once the dialog is disposed, isVisible turns false and
        // the thread ends.
        Thread applyThread = new Thread(new Runnable(){
            public void run()
            {
                // wait() may be called only while holding the object's monitor, so the thread
                // locks the same string literal that it waits on. InterruptedException ends the
                // polling quietly.
                synchronized("")
                {
                    try
                    {
                        "".wait(1000);

                        while (isVisible())
                        {
                            applyDecision();
                            "".wait(1000);
                        }
                    }
                    catch(InterruptedException ignored){}
                }
            }
        });
        applyThread.start();
    }

    /**
     * Metadata-mode constructor: `target` holds the destination's existing metadata and `local`
     * holds the incoming metadata. conflictItem stays null.
     */
    public OverwriteDialog(FileEntry3 existingF, Map target, Map local)
    {
        super(AppContext.getInstance().mainFrame, StringUtil.tran("Site Overwrite Rules"), true);
        this.existingFile   = existingF;

        this.targetMetadata = target;
        this.sourceMetadata = local;

        // If any argument is missing, the dialog is disposed before it is built. It returns with
        // result CANCEL_OPTION and choice -1.
        if( this.existingFile==null || this.targetMetadata==null || this.sourceMetadata==null )
        {
            dispose();
            return;
        }

        try
        {
            initComponents();
            showMetadataConflicts();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        this.setSize(650, 300);
        AppUtils.centerDialogOn(AppContext.getInstance().mainFrame, this);

        // Same one-second polling as the file-mode constructor. Here applyDecision checks the
        // site's metadata rule.
        Thread applyThread = new Thread(new Runnable(){
            public void run()
            {
                synchronized("")
                {
                    try
                    {
                        "".wait(1000);

                        while (isVisible())
                        {
                            applyDecision();
                            "".wait(1000);
                        }
                    }
                    catch(InterruptedException ignored){}
                }
            }
        });
        applyThread.start();
    }

    /**
     * Builds a GridBagLayout panel. Rows 0 to 6 hold the description labels (the size caption sits
     * left of the condition label in row 1, and Configure sits at column 3 of row 6). Row 7 holds
     * the single-action buttons and row 8 the matching "All" buttons. The placeholder texts set
     * here are replaced by showFileConflict or showMetadataConflicts.
     */
    private void initComponents()
    {
        mainPanel = new JPanel();
        topLabel = new JLabel();
        jLabelCondition = new JLabel();
        questionLabel = new JLabel();
        targetFileLabel = new JLabel();
        connectionLabel = new JLabel();
        nextConflictLabel = new JLabel();
        overwriteButton = new JButton();
        overwriteAllButton = new JButton();
        resumeButton = new JButton();
        resumeAllButton = new JButton();
        skipButton = new JButton();
        skipAllButton = new JButton();
        renameButton = new JButton();
        cancelButton = new JButton();
        existingSizeLabel = new JLabel();
        configureButton = new JButton();
        directionLabel = new JLabel();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        mainPanel.setLayout(new GridBagLayout());

        topLabel.setText("topLabel");
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 6, 3, 6);
        mainPanel.add(topLabel, gridBagConstraints);

        jLabelCondition.setText("jLabelCondition");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 6, 3, 6);
        mainPanel.add(jLabelCondition, gridBagConstraints);

        questionLabel.setText("questionLabel");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 6, 3, 6);
        mainPanel.add(questionLabel, gridBagConstraints);

        targetFileLabel.setText("targetFileLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 6, 3, 6);
        mainPanel.add(targetFileLabel, gridBagConstraints);

        connectionLabel.setText("connectionLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 6, 3, 6);
        mainPanel.add(connectionLabel, gridBagConstraints);

        nextConflictLabel.setText("sourFileLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 6, 3, 6);
        mainPanel.add(nextConflictLabel, gridBagConstraints);

        // ResourceBundle.getString throws MissingResourceException for an absent key, which would
        // stop the build part-way. The constructor's catch then prints it.
        ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");

        overwriteButton.setText(bundle.getString("Overwrite"));
        overwriteButton.setMinimumSize(new Dimension(100, 23));
        overwriteButton.setPreferredSize(new Dimension(140, 23));
        // Every action button shares handleAction, which tells them apart by comparing the event
        // source with each button field. Only Configure has its own handler.
        overwriteButton.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(java.awt.event.ActionEvent evt) {
                                              handleAction(evt);
                                          }
                                      });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        mainPanel.add(overwriteButton, gridBagConstraints);

        overwriteAllButton.setText(bundle.getString("Overwrite_All"));
        overwriteAllButton.setMinimumSize(new Dimension(100, 23));
        overwriteAllButton.setPreferredSize(new Dimension(140, 23));
        overwriteAllButton.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(java.awt.event.ActionEvent evt) {
                                              handleAction(evt);
                                          }
                                      });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        mainPanel.add(overwriteAllButton, gridBagConstraints);

        resumeButton.setText(bundle.getString("Resume"));
        resumeButton.setMinimumSize(new Dimension(100, 23));
        resumeButton.setPreferredSize(new Dimension(140, 23));
        resumeButton.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(java.awt.event.ActionEvent evt) {
                                              handleAction(evt);
                                          }
                                      });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        mainPanel.add(resumeButton, gridBagConstraints);

        resumeAllButton.setText(bundle.getString("Resume_All"));
        resumeAllButton.setMinimumSize(new Dimension(100, 23));
        resumeAllButton.setPreferredSize(new Dimension(140, 23));
        resumeAllButton.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(java.awt.event.ActionEvent evt) {
                                              handleAction(evt);
                                          }
                                      });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        mainPanel.add(resumeAllButton, gridBagConstraints);

        skipButton.setText(bundle.getString("Skip"));
        skipButton.setMinimumSize(new Dimension(100, 23));
        skipButton.setPreferredSize(new Dimension(140, 23));
        skipButton.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(java.awt.event.ActionEvent evt) {
                                              handleAction(evt);
                                          }
                                      });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new Insets(6, 6, 6, 6);
        mainPanel.add(skipButton, gridBagConstraints);

        skipAllButton.setText(bundle.getString("Skip_All"));
        skipAllButton.setMinimumSize(new Dimension(100, 23));
        skipAllButton.setPreferredSize(new Dimension(140, 23));
        skipAllButton.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(java.awt.event.ActionEvent evt) {
                                              handleAction(evt);
                                          }
                                      });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        mainPanel.add(skipAllButton, gridBagConstraints);

        renameButton.setText(bundle.getString("Rename"));
        renameButton.setMinimumSize(new Dimension(100, 23));
        renameButton.setPreferredSize(new Dimension(140, 23));
        renameButton.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(java.awt.event.ActionEvent evt) {
                                              handleAction(evt);
                                          }
                                      });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        mainPanel.add(renameButton, gridBagConstraints);

        // Cancel also goes through handleAction, which disposes without setting result, so result
        // stays CANCEL_OPTION.
        cancelButton.setText(bundle.getString("cancel"));
        cancelButton.setMinimumSize(new Dimension(100, 23));
        cancelButton.setPreferredSize(new Dimension(140, 23));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
                                          public void actionPerformed(java.awt.event.ActionEvent evt) {
                                              handleAction(evt);
                                          }
                                      });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 6, 6);
        mainPanel.add(cancelButton, gridBagConstraints);

        existingSizeLabel.setText(bundle.getString("Existing_files_size_is"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 6, 3, 6);
        mainPanel.add(existingSizeLabel, gridBagConstraints);

        // Lets the user edit the site's standing rules without leaving this dialog. See
        // openConfigure.
        configureButton.setText(bundle.getString("Configure"));
        configureButton.setMinimumSize(new Dimension(100, 23));
        configureButton.setPreferredSize(new Dimension(140, 23));
        configureButton.addActionListener(new java.awt.event.ActionListener() {
                                               public void actionPerformed(java.awt.event.ActionEvent evt) {
                                                   openConfigure();
                                               }
                                          });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.insets = new Insets(3, 6, 3, 6);
        mainPanel.add(configureButton, gridBagConstraints);

        directionLabel.setIcon(AppContext.dirRightSecondIcon);
        directionLabel.setText("DirectionalLabel");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 6, 0, 0);
        mainPanel.add(directionLabel, gridBagConstraints);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }

    /**
     * Edits the overwrite rules of the site that applies to the conflict. In metadata mode that
     * site comes from getHandler(8); in file mode it comes from the task's operation type, except
     * for type 2, which leaves `site` null. Any change is saved through BookmarkManager.
     * applyDecision then runs at once, so a new rule can close this dialog without waiting for the
     * next poll.
     */
    private void openConfigure()
    {
        SiteProfile site = null;

        if(conflictItem==null)
            site = (SiteProfile)getHandler(8);
        else if(conflictItem.getOperationType()!=2)
            site = (SiteProfile)getHandler(conflictItem.getOperationType());

        SiteOverwriteDialog dlg = new SiteOverwriteDialog(AppContext.getInstance().mainFrame, true, site);
        AppUtils.centerDialogOn(AppContext.getInstance().mainFrame, dlg);
        dlg.setVisible(true);


        if(dlg.changed)
            BookmarkManager.getInstance().save(false);

        applyDecision();
    }

    /**
     * Turns a button press into the outcome. Single-action buttons set `choice`. "All" buttons
     * store a standing rule on the site and leave `choice` untouched. Cancel disposes at once and
     * keeps result CANCEL_OPTION. Every other button falls through to set result OK_OPTION and
     * dispose.
     */
    private void handleAction(java.awt.event.ActionEvent evt)
    {
        JButton   source = (JButton)evt.getSource();

        if(conflictItem==null)
        {
            if (source == overwriteButton )
            {
                choice = 1;
            }

            else if (source == skipButton )
            {
                choice = 2;
            }

                // handle SiteLevel All option
            else if (source == overwriteAllButton)
            {
                // In metadata mode an "All" button sets the site's overwriteMode directly (1
                // overwrite, 2 skip). No size relation or operation type is involved.
                FtpSite site = getHandler(8);

                site.overwriteMode = 1;
            }
            else if (source == skipAllButton)
            {
                FtpSite site = getHandler(8);

                site.overwriteMode = 2;
            }

            else if (source == cancelButton)
            {
                dispose();
                return;
            }
        }
        else
        {
            // The size relation is computed in the same source-then-target order that
            // applyDecision uses, so the permission stored here is the one that later lookups
            // read.
            short  operationType = conflictItem.getOperationType();
            int  relative = AppContext.compareSizes(conflictItem.source.getSize(),
                                              conflictItem.target.getSize());

            if (source == overwriteButton )
            {
                choice = 1;
            }

            else if (source == resumeButton )
            {
                choice = 3;
            }

            else if (source == skipButton )
            {
                choice = 2;
            }

            else if (source == renameButton)
            {
                choice = 4;
            }

                // handle SiteLevel All option
            else if (source == overwriteAllButton)
            {
                // setPermission stores the action code for this size relation and operation type.
                // For example, after Skip All on a "same size" conflict, applyDecision for later
                // conflicts of the same kind gets 2 back from computeValue and closes without
                // asking.
                FtpSite site = getHandler(operationType);

                site.setPermission(relative, operationType, 1);
            }
            else if (source == resumeAllButton)
            {
                FtpSite site = getHandler(operationType);

                site.setPermission(relative, operationType, 3);
            }
            else if (source == skipAllButton)
            {
                FtpSite site = getHandler(operationType);

                site.setPermission(relative, operationType, 2);
            }

            else if (source == cancelButton)
            {
                dispose();
                return;
            }
        }

        // normal finish
        result = JOptionPane.OK_OPTION;
        dispose();
    }

    /**
     * Asks the applicable site whether a standing rule already settles this conflict. Metadata
     * mode uses getMetadataRule of the getHandler(8) site. File mode uses computeValue with the
     * size relation and operation type. A result of 0 means no rule, and the dialog stays open.
     * Any other value becomes `choice`, sets result OK_OPTION and disposes. This method is called
     * from the polling thread and after openConfigure.
     */
    public void applyDecision()
    {
        int  action = -1;

        // task does not exist
        if(conflictItem==null)
        {
            action = getHandler(8).getMetadataRule();
        }
        else
        {
            short  operationType = conflictItem.getOperationType();
            int  relative = AppContext.compareSizes(existingFile.getSize(), newFile.getSize());

            action = getHandler(operationType).computeValue(relative, operationType);
        }

        if(action != 0)
        {
            choice = action;
            result = JOptionPane.OK_OPTION;
            dispose();
        }
    }

    /**
     * Chooses whose rules govern an operation type. Type 0 uses the existing file's site and types
     * 1 and 3 use the new file's site, both through a cast to FileEntry. Type 2 uses the
     * SystemInfo singleton, and type 8 uses the existing file's site without a cast. Any other
     * type returns null.
     */
    public FtpSite getHandler(int  operationType)
    {
        FtpSite site = null;

        // picks the site whose overwrite rules apply to the operation type
        if(operationType == 0)
        {
            site = ((FileEntry)existingFile).getSite();
        }
        else if( operationType == 1 ||
                 operationType == 3 )
        {
            site = ((FileEntry)newFile).getSite();
        }
        else if(operationType == 2)
        {
            site = SystemInfo.getInstance();
        }
        else if(operationType == 8)
        {
            site = existingFile.getSite();
        }


        return site;
    }

    /**
     * Collects the keys found in both maps and shows the first one with both of its values. If
     * there is more than one key, it makes the bottom label a link that steps through them. Only
     * overwrite and skip, single or All, are enabled, because resume and rename do not apply to
     * metadata.
     */
    public void showMetadataConflicts()
    {
        for ( Object key : sourceMetadata.keySet() )
        {
            if ( targetMetadata.containsKey(key) )
                conflictKeys.add( key );
        }

        // With no shared key there is nothing to ask. The dialog is disposed and the labels keep
        // their placeholder texts.
        if ( conflictKeys.size() == 0 )
        {
            dispose();
            return;
        }

        topLabel.setText( StringUtil.tran("Duplicated Metadata key is found in the file named \"" + existingFile.getName() + "\"") );

        String  localSize = AppUtils.formatByteSize(existingFile.getSize())
                             + ", " + StringUtil.tran("Modified") + ": "
                             + (existingFile.getLastModified()== null?""
                                :GlobalOptions.getInstance().getDateTimeFormat().format(existingFile.getLastModified()));
        jLabelCondition.setText(localSize);

        questionLabel.setText( StringUtil.tran("Would you like to replace the key") );

        conflictIndex = 0;

        Object key    = conflictKeys.get( conflictIndex );
        Object target = targetMetadata.get( key );
        Object local  = sourceMetadata.get( key );

        targetFileLabel.setText( key + " = " + target );
        directionLabel .setText( StringUtil.tran("with the new key?") );
        connectionLabel.setText( key + " = " + local  );

        // The click handler is attached only when there is something to step to. With a single key
        // the label is blanked instead.
        if ( conflictKeys.size() > 1 )
        {
            nextConflictLabel.setText( StringUtil.tran("Show next conflict key ->") );

            nextConflictLabel.addMouseListener(new MouseListener()
                {
                    public void mouseClicked(MouseEvent e)
                    {
                        // Cycles through the keys and wraps back to the start. With 3 keys the
                        // index goes 0, 1, 2, 0. Only the two value labels are refreshed.
                        conflictIndex = (conflictIndex+1) % conflictKeys.size();

                        Object key    = conflictKeys.get( conflictIndex );
                        Object target = targetMetadata.get( key );
                        Object local  = sourceMetadata.get( key );

                        targetFileLabel.setText( key + " = " + target );
                        connectionLabel.setText( key + " = " + local  );
                    }
                    public void mousePressed(MouseEvent e) {}
                    public void mouseReleased(MouseEvent e) {}
                    public void mouseEntered(MouseEvent e){
                        nextConflictLabel.setCursor(AppContext.handCursor);
                    }
                    public void mouseExited(MouseEvent e)
                    {
                        nextConflictLabel.setCursor(AppContext.defaultCursor);
                    }
                });
        }
        else
            nextConflictLabel.setText("");


        overwriteButton.setEnabled( true );
        overwriteAllButton.setEnabled( true );
        resumeButton.setEnabled( false );
        resumeAllButton.setEnabled( false );
        skipButton.setEnabled( true );
        skipAllButton.setEnabled( true );
        renameButton.setEnabled( false );
    }

    /**
     * Describes a file conflict and enables only the actions allowed for it. It reads the size
     * relation and optional ASCII note, the name, size and modified date of both files, and the
     * host of each file's site. Each button pair is enabled by AppContext.isAllowedAccess, which
     * takes the protocol, operation type, size relation and action code.
     */
    public void showFileConflict()
    {
        String  previousStatus = "";

        directionLabel.setText( "" );

        int  relative = AppContext.compareSizes(conflictItem.source.getSize(),
                                          conflictItem.target.getSize());

        // compareSizes returns 0, 1 or 2, shown as Smaller, Same or Larger. Any other value leaves
        // the status empty, so the label reads just ".". For example, relative 2 with asciiType
        // true gives "Larger with ASCII type.", in translated form.
        switch(relative)
        {
            case 0:
                previousStatus += StringUtil.tran("Smaller");
                break;
            case 1:
                previousStatus += StringUtil.tran("Same");
                break;
            case 2:
                previousStatus += StringUtil.tran("Larger");
                break;
        }

        if(asciiType)
        {
            previousStatus += " " + StringUtil.tran("with ASCII type");
        }

        previousStatus += ".";
        jLabelCondition.setText(previousStatus);

        topLabel.setText( StringUtil.tran("The folder already contains a file named") + " \"" + newFile.getName() + "\".");
        questionLabel.setText( StringUtil.tran("Would you like to replace the existing file") + " " + newFile.getSite().getHost() );

        nextConflictLabel.setIcon(AppContext.getInstance().getLocalFileView().fileIconFor(existingFile));
        // A missing modified date is shown as an empty string rather than being formatted.
        nextConflictLabel.setText( StringUtil.tran("Size") + ": " + AppUtils.formatByteSize(existingFile.getSize()) + ", " + StringUtil.tran("Modified") + ": " +
                                   (existingFile.getLastModified()== null?"":GlobalOptions.getInstance().getDateTimeFormat().format(existingFile.getLastModified())) );
        connectionLabel.setText( StringUtil.tran("with this one hosted at") + " " + existingFile.getSite().getHost() + "?" );

        targetFileLabel.setIcon(AppContext.getInstance().getLocalFileView().fileIconFor(newFile));
        targetFileLabel.setText( StringUtil.tran("Size") + ": " + AppUtils.formatByteSize(newFile.getSize()) + ", " + StringUtil.tran("Modified") + ": " +
                                   (newFile.getLastModified()== null?"":GlobalOptions.getInstance().getDateTimeFormat().format(newFile.getLastModified())));

        // The protocol of the relevant remote site: the source's site for type 0 and the target's
        // site for types 1 and 3. Any other type, or any exception such as a site that is not a
        // SiteProfile, falls back to 1.
        int  localmode = 1;
        try
        {
            switch(conflictItem.getOperationType())
            {
                case 0:
                {
                    localmode = ((SiteProfile)conflictItem.source.getSite()).protocol;
                    break;
                 }
                case 1: {
                    localmode = ((SiteProfile)conflictItem.target.getSite()).protocol;
                    break;
                 }
                case 3:
                {
                    localmode = ((SiteProfile)conflictItem.target.getSite()).protocol;
                    break;
                 }
                default: {
                    localmode = 1;
                    break;
                 }
            }
        }
        catch(Exception e)
        {
            localmode = 1;
        }

        // The action codes passed here match the `choice` codes: 1 overwrite, 3 resume, 2 skip, 4
        // rename. Each single button and its "All" partner share one check, and there is no Rename
        // All.
        overwriteButton   .setEnabled(AppContext.isAllowedAccess(localmode,
                                                           conflictItem.getOperationType(), relative, 1));
        overwriteAllButton.setEnabled(AppContext.isAllowedAccess(localmode,
                                                           conflictItem.getOperationType(), relative, 1));
        // Resume also needs the transfer not to be in ASCII mode, whatever isAllowedAccess says.
        resumeButton      .setEnabled(!asciiType && AppContext.isAllowedAccess(localmode,
                                                           conflictItem.getOperationType(), relative, 3));
        resumeAllButton   .setEnabled(!asciiType && AppContext.isAllowedAccess(localmode,
                                                           conflictItem.getOperationType(), relative, 3));
        skipButton        .setEnabled( AppContext.isAllowedAccess(localmode,
                                                           conflictItem.getOperationType(), relative, 2));
        skipAllButton     .setEnabled( AppContext.isAllowedAccess(localmode,
                                                           conflictItem.getOperationType(), relative, 2));
        renameButton      .setEnabled( AppContext.isAllowedAccess(localmode,
                                                           conflictItem.getOperationType(), relative, 4));
    }

    /**
     * Created only in initComponents, so the show methods must not run before it.
     */
    private JLabel connectionLabel;
    private JButton cancelButton;
    private JButton configureButton;
    private JButton overwriteButton;
    private JButton overwriteAllButton;
    private JButton renameButton;
    private JButton resumeButton;
    private JButton resumeAllButton;
    private JButton skipButton;
    private JButton skipAllButton;
    private JLabel jLabelCondition;
    private JLabel existingSizeLabel;
    private JLabel directionLabel;
    private JPanel mainPanel;
    private JLabel questionLabel;
    private JLabel nextConflictLabel;
    private JLabel targetFileLabel;
    private JLabel topLabel;
}
