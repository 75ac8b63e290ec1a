package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
* Panel for entering and running a command on the active panel
*/
public class CommandPanel extends JPanel {
	
	static {
		LogFactory.getLog(CommandPanel.class);
	}
	public static FileEntry3 prompt = null;
	
	private JPanel inputPanel;
	private JComboBox commandBox;
	private JButton runButton;
	private JLabel promptLabel;
	
	public boolean submitToAllTabs = false;

	public NamedAction clearHistoryAction = new NamedAction(
		StringUtil.tran("Clear All History"),
		null, null, null, "clear_all_command_history") {
		public final void actionPerformed(ActionEvent e) {
			clearHistory();
		}
	};

	public NamedAction submitToAllTabsAction = new NamedAction(
		StringUtil.tran("Submit to all Tabs"),
		null, null, null, "submit_to_all_tabs") {
		public final void actionPerformed(ActionEvent e) {
			// While features are disabled, the option can still be switched off but not on.
			if(AppContext.getInstance().licensed == false && submitToAllTabs == false) {
				AppContext.getInstance().showLicenseDialog();
			}
			else
				submitToAllTabs=!submitToAllTabs;
		}
	};
	public JCheckBoxMenuItem submitToAllTabsItem=new JCheckBoxMenuItem(submitToAllTabsAction);
	
	public CommandPanel() {
		buildLayout();
		initListeners();
	}
	
	public final void updatePrompt(ErrorReporter displayPanel) {
		// Only the active panel updates the prompt, so events from background tabs cannot
		// overwrite it. The cast below assumes the active panel is a BrowserTab.
		if(displayPanel==null || AppContext.getInstance().selectedSite!=displayPanel)
			return;
		
		String host="";
		FileEntry3 workFile = null;
		if((workFile = ((BrowserTab) displayPanel).getCurrentDirectory()) != null)
			host = AppUtils.fitText(workFile.getName(), 20, true);
		else
			host = AppUtils.fitText("", 20, true);
		
		String displayText = "";
		if(displayPanel.isLocal())
			displayText += host + " >";
		else
			displayText += host + " >";
		
		promptLabel.setText(displayText);

		if(displayPanel.isRemote()) {
			runButton.setIcon(AppContext.remoteRunIcon);
			runButton.setToolTipText("Submit command to remote site");
		}
		else {
			runButton.setIcon(AppContext.runIcon);
			runButton.setToolTipText("Run the command");
		}		
	}
	
	public final void initListeners() {
		promptLabel.setFont(GlobalOptions.getInstance().getTablesFont());
		commandBox.setFont(GlobalOptions.getInstance().getTablesFont());
		
		commandBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
			public final void keyPressed(final KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					runFromAction(CommandPanel.this, null);
				}
			}
		});
		EditorMouseListener mouseListener = new EditorMouseListener(this,
			(JTextComponent) commandBox.getEditor()
			.getEditorComponent());
		commandBox.getEditor().getEditorComponent().addMouseListener(mouseListener);

		// Flatbutton
		AppUtils.flattenButton(runButton);

		updatePrompt(AppContext.getInstance().selectedSite);
	}

	private void buildLayout() {
		new ButtonGroup();
		inputPanel = new JPanel();
		commandBox = new JComboBox<Object>();
		runButton = new JButton();
		promptLabel = new JLabel();
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		inputPanel.setLayout(new BorderLayout());
		commandBox.setEditable(true);
		commandBox.setPreferredSize(new Dimension(150, 24));
		inputPanel.add(commandBox, BorderLayout.CENTER);
		runButton.setIcon(AppContext.runIcon);
		runButton.setFocusable(false);
		runButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent event) {
				runFromAction(CommandPanel.this, event);
			}
		});
		inputPanel.add(runButton, BorderLayout.EAST);
		promptLabel.setText(" [L] > ");
		inputPanel.add(promptLabel, BorderLayout.WEST);
		add(inputPanel, BorderLayout.CENTER);
	}
	
	private void executeCommand() {
		ErrorReporter displayPanel=null;
		
		if((displayPanel=AppContext.getInstance().selectedSite)==null)
			return; //No suitable target to execute the command on
		
		String commandCommand = "";
		String commandArgs = "";
		File workDir = null;
		
		String selString = commandBox.getEditor().getItem().toString().trim();
		
		if(selString.equals(""))
			return;
				
		//Split the command name from its arguments
		String tmp = selString;
		// The text splits at the first space. With a leading space the index would be 0, but
		// selString is trimmed, so the whole string becomes the command only when there is no
		// space at all.
		int spaceIdx = tmp.indexOf(" ");
        if (spaceIdx > 0) {
            commandCommand = tmp.substring(0, spaceIdx);
            commandArgs = tmp.substring(spaceIdx + 1);
        }
        else
            commandCommand = tmp;		
		
		if(displayPanel instanceof RemoteTab) {
			//This command is a remote site command
			Vector commandList = new Vector();
			commandList.add(selString);
			//Runs in its own thread; it may prompt the user and wait for busy tabs
			Thread thread = new Thread() {
				public Vector commands = null;
				public Thread setCommands(Vector commands) {
					this.commands = commands;
					return this;
				}
			
				public final void run() {
					ErrorReporter displayPanel=null;

					if((displayPanel=AppContext.getInstance().selectedSite)==null)
						return; //No suitable target to execute the command on
					
					if(displayPanel instanceof RemoteTab) {
						RemoteTab activeRemoteTab = (RemoteTab) displayPanel;
						if(AppContext.getInstance().licensed == false) {
							AppContext.getInstance().showLicenseDialog();
							return;
						}
						
						boolean b=false;
						for(Iterator it = commands.iterator(); it.hasNext(); ) {
							String command = (String)it.next();
							
							// Each %d[...] or %f directive is replaced one at a time, leftmost
							// first, and both positions are searched again after every
							// replacement. After a %f replacement the search resumes past the
							// inserted text, after a %d[...] replacement at the reply, so a
							// directive in the reply is expanded in a later pass.
							int cmdIdx0 = command.indexOf("%d[");//Input prompt directive
							int cmdIdx1 = command.indexOf("%f");    //File selector directive
							
							while(Math.max(cmdIdx0, cmdIdx1)>=0) {
								// When both directives are present, %f is handled only if it comes
								// first. The cmdIdx0>=cmdIdx1 test gives it the turn when it
								// starts before %d[.
								if(cmdIdx1>=0 && (cmdIdx0<0 || cmdIdx0>=cmdIdx1)) {
									//Substitute the %f directive with the selected remote file, or ask for a name
									int cmdIdx1_end = cmdIdx1+"%f".length();
									FileEntry selectedFile=null;

									int si_idx=-1;
									if((si_idx=activeRemoteTab.fileTable.getSelectedRow())>=0)
										selectedFile=(FileEntry)activeRemoteTab.fileTable.getValueAt(si_idx, 0);

									String sString = null;
									if(selectedFile!=null)
										sString=selectedFile.getPath();
									else {
										String prompt = StringUtil.tran("Name")+" %f";
										sString = JOptionPane.showInputDialog(AppContext.getInstance().mainFrame, prompt, command, JOptionPane.QUESTION_MESSAGE);
									}

									if(sString!=null) {
										// The selected path, or the typed name, replaces exactly
										// the two characters of "%f". For example, "get %f" with
										// "/pub/a.txt" becomes "get /pub/a.txt".
										command = command.substring(0, cmdIdx1)+sString+command.substring(cmdIdx1_end);
										cmdIdx0 = command.indexOf("%d[", cmdIdx1+sString.length());
										cmdIdx1 = command.indexOf("%f", cmdIdx1+sString.length());
										continue;
									}
									else {
										// The flag carries the cancel out of the inner while loop.
										// The command is then neither added to history nor sent,
										// and the remaining commands in the batch are dropped too.
										b=true; //flag, "break;"
										break;
									}
								}
								else {
									//Substitute the %d[...] directive with text entered by the user
									int cmdIdx0_end = command.indexOf("]", cmdIdx0);
									// The prompt shown to the user is the text between "%d[" and
									// the next "]". For "%d[Port]" the prompt is "Port", and the
									// whole span through "]" is replaced by the reply.
									String prompt = command.substring(cmdIdx0+"%d[".length(), cmdIdx0_end);
									String cmdReplace = JOptionPane.showInputDialog(AppContext.getInstance().mainFrame, prompt, command, JOptionPane.QUESTION_MESSAGE);

									if(cmdReplace!=null) {
										command = command.substring(0, cmdIdx0)+cmdReplace+command.substring(1+cmdIdx0_end);
										cmdIdx1 = command.indexOf("%f", cmdIdx0);
										cmdIdx0 = command.indexOf("%d[", cmdIdx0);
										continue;
									}
									else {
										b=true; //flag, "break;"
										break;
									}
								}
							}
							
							if(b)
								return; //the user cancelled an input, abort
							
							//Add the substituted command to the history
							if(commandBox.getItemCount()==0 || !commandBox.getItemAt(commandBox.getItemCount()-1).toString().equals(command))
								commandBox.addItem(command);
							commandBox.setSelectedItem(command);
							
							//Collect the tabs to submit the command to
							Vector activeTabs=new Vector();
							if(submitToAllTabs) {
								//Tabs of the first tab pane
								if(AppContext.getInstance().mainPanel.primaryTabs.getTabCount()<=1) {
									ErrorReporter tab;
									if((tab=AppContext.getInstance().primarySite) instanceof RemoteTab)
										activeTabs.add(tab);
								} else {
									Component[] components=AppContext.getInstance().mainPanel.primaryTabs.getComponents();
									for(int i=0;i<components.length;i++) {
										Component tab=components[i];
										if(tab instanceof RemoteTab)
											activeTabs.add(tab);
									}
								}

								//Tabs of the second tab pane
								if(AppContext.getInstance().mainPanel.secondaryTabs.getTabCount()<=1) {
									ErrorReporter tab;
									if((tab=AppContext.getInstance().secondarySite) instanceof RemoteTab)
										activeTabs.add(tab);
								} else {
									Component[] components=AppContext.getInstance().mainPanel.secondaryTabs.getComponents();
									for(int i=0;i<components.length;i++) {
										Component tab=components[i];
										if(tab instanceof RemoteTab)
											activeTabs.add(tab);
									}
								}
							}
							else 
								activeTabs.add(activeRemoteTab);
							
							// Execute this command string on all collected tabs
							// but only if the connection is currently live
							// Some of these tabs may be in a busy state, so they are retried until idle
							
							while(activeTabs.size()>0) {
								// Tabs are removed while the loop walks the list, so i2 is stepped
								// back each time to avoid skipping the next entry. A disconnected
								// tab is dropped without running the command. A busy tab, one with
								// a currentTask, stays in the list for the next pass.
								for(int i2=0; i2<activeTabs.size(); i2++) {
									RemoteTab tab;
									if(!(tab=(RemoteTab)activeTabs.get(i2)).isConnected() || tab.connection==null)
										activeTabs.remove(i2--);
									else if(!tab.fileModel.isSessionLocked()) {
										//let this session take on the new command
										tab.fileModel.sendRawCommand(command, false);
										activeTabs.remove(i2--);
									}
								}

								try {
									// This wait only paces the polling at about 100 ms per pass,
									// and nothing notifies on commands. The loop ends only once
									// every collected tab has run the command or has dropped its
									// connection.
									synchronized(commands) {
										commands.wait(100);
									}
								}
								catch(InterruptedException ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}.setCommands(commandList);
			thread.start();
			return;
		}
		else if(displayPanel instanceof DirectorySearchHost) {
			//This command is a local site command
			FileEntry3 sourceEntry=null;
			if((sourceEntry=((DirectorySearchHost)displayPanel).currentDirectory)!=null)
				workDir=sourceEntry.toFile();
			
			// On Windows, a bare "cmd" or "cmd.exe" gets "/C start" as its arguments.
			if(SystemLauncher.isWindows() && (commandCommand.equals("cmd") || commandCommand.equals("cmd.exe")) && commandArgs.trim().equals(""))
                commandArgs = "/C start";
			
			//make sure to add this history item to the model
			if(commandBox.getItemCount()==0 || !commandBox.getItemAt(commandBox.getItemCount()-1).toString().equals(selString))
				commandBox.addItem(selString);
			commandBox.setSelectedItem(selString);
				
			// "cd" is handled by the panel itself, with the target resolved against the current
			// directory. If it cannot be resolved, nothing happens and no error is shown. Every
			// other command is run as a process in workDir.
			if(commandCommand.equals("cd")) {
				//Try resolve target as relative to the current directory
				DirectorySearchHost frontmostTab=(DirectorySearchHost)displayPanel;
				FileEntry3 destDirectory=FileEntry3.resolve(frontmostTab.currentDirectory, commandArgs);
				if(destDirectory!=null) {
					frontmostTab.changeDirectory(destDirectory);
				}
			}
			else {
				AppUtils.runProcess(commandCommand, commandArgs, workDir, null);
			}
		}
	}
	
	/**
	* Returns the command menu configuration, creating it from the bundled default when it does not exist yet
	*/
	private static FileEntry3 loadConfig() {
		// The result is cached in the static prompt field after the first call. If the file is
		// missing, it is created and filled byte by byte from the bundled resources/ftpcmd.xml. IO
		// errors are ignored, so the returned file may be empty.
		if(prompt==null) {
			prompt=FileEntry3.fromFile(new File(AppPaths.getConfigDir(), "ftpcmd.xml"));
			
			if(prompt==null)
				return null;
			
			if(!prompt.exists()) {
				InputStream iStream=null;
				OutputStream oStream=null;
				try {
					// The copy happens only if this call created the file, which keeps an existing
					// configuration from being overwritten.
					if(prompt.createFile()) {
						oStream=prompt.openOutput();
						if((iStream=prompt.getClass().getClassLoader()
							.getResourceAsStream("resources/ftpcmd.xml"))!=null && oStream!=null) {
							int b=0;
							while((b=iStream.read())!=-1)
								oStream.write(b);
						}
					}
				}
				catch(IOException ioe) {
				}
				finally {
					try {
						if(iStream!=null) iStream.close();
					}
					catch(IOException ioe2) {
					}

					try {
						if(oStream!=null) oStream.close();
					}
					catch(IOException ioe2) {
					}
				}
			}
		}
		return prompt;
	}
	
	public Vector menuItems = new Vector();
	/**
	* Builds the command menu items from the configuration, once
	*/
	public final void populateMenus() {
		// Menus are built once. If the config yields no items, menuItems stays empty and every
		// later call parses the file again.
		if(menuItems.size()>0)
			return;

		try {
			XmlReader reader = new XmlReader(AppContext.getInstance().getClass()
						.getName());
			reader.longFormat=false;
			reader.camelCase=true;
			// If loadConfig returns null, this throws, and the exception is caught below. In that
			// case the menus are left empty.
			XmlDocument doc = reader.parse(loadConfig().openInput());
			XmlNode root = doc.getRoot();
			List nodes = root.getChildren();
			
			for(Iterator i=nodes.iterator();i.hasNext();) {
				XmlNode node=(XmlNode)i.next();
				if("GROUP".equals(node.name)) {
					JMenu jm=new JMenu(node.getAttribute("NAME"));
					jm.setIcon(AppContext.groupIcon);
					menuItems.add(jm);
					buildMenu(jm, node);
				}
				else if("CMD".equals(node.name)) {
					XmlNode script=node.getChild("SCRIPT");
					if(script!=null) {
						List settings=script.getChildren();
						Vector commands=new Vector();
						for(Iterator i2=settings.iterator(); i2.hasNext(); ) {
							Object o=null;
							XmlNode child=null;
							String s=null;
							// Only non-empty text children of SCRIPT become commands. A CMD whose
							// SCRIPT has none gets no menu item.
							if((o=i2.next()) instanceof XmlNode && ((s=(child=(XmlNode)o).getText())!=null) && !s.equals(""))
								commands.add(s);
						}
						
						if(commands.size()>0) {
							// The commands are joined with newlines to form the item's third
							// constructor argument. For example, ["a","b"] gives "a\nb".
							String s="";
							for(Iterator i2=commands.iterator(); i2.hasNext(); ) {
								String s2=(String)i2.next();
								s+=s2;
								if(i2.hasNext())
									s+="\n";
							}
							NamedAction o = new NamedAction(
								node.getAttribute("NAME"), null, s, null,
								"ftp_command") {
								public Vector commands = new Vector();
								public NamedAction setData(Vector commands) {
									this.commands = commands;
									return this;
								}
								public final void actionPerformed(ActionEvent e) {
									runCommandBatch(commands);
								}
							}.setData(commands);
							JMenuItem jm2=new JMenuItem(o);
							menuItems.add(jm2);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recursive form of populateMenus for nested GROUP nodes. It uses the same CMD handling but
	 * adds items to the given menu instead of to menuItems.
	 */
	public final void buildMenu(JMenu menu, XmlNode toplevel) {
		List nodes=toplevel.getChildren();
		for(Iterator i=nodes.iterator();i.hasNext();) {
			XmlNode node=(XmlNode)i.next();
			if("GROUP".equals(node.name)) {
				JMenu jm=new JMenu(node.getAttribute("NAME"));
				jm.setIcon(AppContext.groupIcon);
				menu.add(jm);
				buildMenu(jm, node);
			}
			else if("CMD".equals(node.name)) {
				XmlNode script=node.getChild("SCRIPT");
				if(script!=null) {
					List settings=script.getChildren();
					Vector commands=new Vector();
					for(Iterator i2=settings.iterator(); i2.hasNext(); ) {
						Object o=null;
						XmlNode child=null;
						String s=null;
						if((o=i2.next()) instanceof XmlNode && ((s=(child=(XmlNode)o).getText())!=null) && !s.equals(""))
							commands.add(s);
					}
					
					if(commands.size()>0) {
						String s="";
						for(Iterator i2=commands.iterator(); i2.hasNext(); ) {
							String s2=(String)i2.next();
							s+=s2;
							if(i2.hasNext())
								s+="\n";
						}
						NamedAction o = new NamedAction(node.getAttribute("NAME"), null, s, null,
							"ftp_command") {
							public Vector commands = new Vector();
							public NamedAction setData(Vector commands) {
								this.commands = commands;
								return this;
							}
							public final void actionPerformed(ActionEvent event) {
								runCommandBatch(commands);
							}
						}.setData(commands);
						menu.add(new JMenuItem(o));
					}
				}
			}
		}
	}
	
	//Runs in its own thread; it may prompt the user and wait for busy tabs
	public final void runCommandBatch(Vector commands2) {
		Thread thread = new Thread() {
			public Vector commands = null;
			public Thread setCommands(Vector commands) {
				this.commands = commands;
				return this;
			}
			
			public final void run() {
				ErrorReporter displayPanel=null;

				if((displayPanel=AppContext.getInstance().selectedSite)==null)
					return; //No suitable target to execute the command on
		
				if(displayPanel instanceof RemoteTab) {
					RemoteTab activeRemoteTab = (RemoteTab) displayPanel;
					if(AppContext.getInstance().licensed == false) {
						AppContext.getInstance().showLicenseDialog();
						return;
					}
						
					boolean b=false;
					for(Iterator it = commands.iterator(); it.hasNext(); ) {
						String command = (String)it.next();

						int cmdIdx0 = command.indexOf("%d[");//Input prompt directive
						int cmdIdx1 = command.indexOf("%f");    //File selector directive

						while(Math.max(cmdIdx0, cmdIdx1)>=0) {
							if(cmdIdx1>=0 && (cmdIdx0<0 || cmdIdx0>=cmdIdx1)) {
								//Substitute the %f directive with the selected remote file, or ask for a name
								int cmdIdx1_end = cmdIdx1+"%f".length();
								FileEntry selectedFile=null;

								int si_idx=-1;
								if((si_idx=activeRemoteTab.fileTable.getSelectedRow())>=0)
									selectedFile=(FileEntry)activeRemoteTab.fileTable.getValueAt(si_idx, 0);

								String sString = null;
								if(selectedFile!=null)
									sString=selectedFile.getPath();
								else {
									String prompt = StringUtil.tran("Name")+" %f";
									sString = JOptionPane.showInputDialog(AppContext.getInstance().mainFrame, prompt, command, JOptionPane.QUESTION_MESSAGE);
								}

								if(sString!=null) {
									command = command.substring(0, cmdIdx1)+sString+command.substring(cmdIdx1_end);
									cmdIdx0 = command.indexOf("%d[", cmdIdx1+sString.length());
									cmdIdx1 = command.indexOf("%f", cmdIdx1+sString.length());
									continue;
								}
								else {
									b=true; //flag, "break;"
									break;
								}
							}
							else {
								//Substitute the %d[...] directive with text entered by the user
								int cmdIdx0_end = command.indexOf("]", cmdIdx0);
								String prompt = command.substring(cmdIdx0+"%d[".length(), cmdIdx0_end);
								String cmdReplace = JOptionPane.showInputDialog(AppContext.getInstance().mainFrame, prompt, command, JOptionPane.QUESTION_MESSAGE);

								if(cmdReplace!=null) {
									command = command.substring(0, cmdIdx0)+cmdReplace+command.substring(1+cmdIdx0_end);
									cmdIdx1 = command.indexOf("%f", cmdIdx0);
									cmdIdx0 = command.indexOf("%d[", cmdIdx0);
									continue;
								}
								else {
									b=true; //flag, "break;"
									break;
								}
							}
						}

						if(b)
							return; //the user cancelled an input, abort

						//Add the substituted command to the history
						if(commandBox.getItemCount()==0 || !commandBox.getItemAt(commandBox.getItemCount()-1).toString().equals(command))
							commandBox.addItem(command);
						commandBox.setSelectedItem(command);

						//Collect the tabs to submit the command to
						Vector activeTabs=new Vector();
						if(submitToAllTabs) {
							//Tabs of the first tab pane
							if(AppContext.getInstance().mainPanel.primaryTabs.getTabCount()<=1) {
								ErrorReporter tab;
								if((tab=AppContext.getInstance().primarySite) instanceof RemoteTab)
									activeTabs.add(tab);
							} else {
								Component[] components=AppContext.getInstance().mainPanel.primaryTabs.getComponents();
								for(int i=0;i<components.length;i++) {
									Component tab=components[i];
									if(tab instanceof RemoteTab)
										activeTabs.add(tab);
								}
							}

							//Tabs of the second tab pane
							if(AppContext.getInstance().mainPanel.secondaryTabs.getTabCount()<=1) {
								ErrorReporter tab;
								if((tab=AppContext.getInstance().secondarySite) instanceof RemoteTab)
									activeTabs.add(tab);
							} else {
								Component[] components=AppContext.getInstance().mainPanel.secondaryTabs.getComponents();
								for(int i=0;i<components.length;i++) {
									Component tab=components[i];
									if(tab instanceof RemoteTab)
										activeTabs.add(tab);
								}
							}
						}
						else 
							activeTabs.add(activeRemoteTab);

						// Execute this command string on all collected tabs AND if the connection is currently live
						// Some of these tabs may be in a busy state, so they are retried until idle

						while(activeTabs.size()>0) {
							for(int i2=0; i2<activeTabs.size(); i2++) {
								RemoteTab tab;
								if(!(tab=(RemoteTab)activeTabs.get(i2)).isConnected() || tab.connection==null)
									activeTabs.remove(i2--);
								else if(!tab.fileModel.isSessionLocked()) {
									//let this session take on the new command
									tab.fileModel.sendRawCommand(command, false);
									activeTabs.remove(i2--);
								}
							}

							try {
								synchronized(commands) {
									commands.wait(100);
								}
							}
							catch(InterruptedException ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}.setCommands(commands2);
		thread.start();
	}
	
	public final void clearHistory() {
		commandBox.removeAllItems();
		// After the items are removed, the editor text is cleared as well.
		commandBox.setSelectedItem("");
	}
	
	public static JComboBox getCommandBox(CommandPanel instance) {
		return instance.commandBox;
	}
	
	/**
	* This is an event handler
	*/
	public static void runFromAction(CommandPanel instance, final ActionEvent event) {
		instance.executeCommand();
	}
}
