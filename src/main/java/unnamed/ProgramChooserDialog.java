package unnamed;

import java.awt.Component;
import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import resources.bundle.StringUtil;

/**
 * The program chooser dialog is used for defining program associations for a
 * file extension. This class handles the main user interface.
 */
public final class ProgramChooserDialog extends JDialog
{

	/**
	 * The file extension the associations are defined for.
	 */
	public String programName = "";

	/**
	 * The programs currently set as associations for the current file
	 * extension.
	 */
	public Vector<Association> programs = null;

	/**
	 * The program associations with unique paths over all extensions, sorted
	 * by name.
	 */
	public Vector<Association> sortedPrograms = new Vector<Association>();

	/**
	 * Names of programs in <code>sortedPrograms</code>.
	 */
	public String[] programNames = null;

	/**
	 * The program association resulting of UI actions.
	 */
	public Association result = null;

	/** File chooser for browsing programs. */
	public JFileChooser fileChooser = null;

	private javax.swing.ButtonGroup typeGroup;
	private javax.swing.JButton addButton;
	private javax.swing.JButton browseButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton hintButton;
	private javax.swing.JButton moveDownButton;
	private javax.swing.JButton moveUpButton;
	private javax.swing.JButton okButton;
	private javax.swing.JButton deleteButton;
	private javax.swing.JButton updateButton;
	private javax.swing.JComboBox nameCombo;
	private javax.swing.JLabel pathLabel;
	private javax.swing.JLabel nameLabel;
	private javax.swing.JLabel parametersLabel;
	private javax.swing.JList programList;
	private javax.swing.JPanel buttonsPanel;
	private javax.swing.JPanel okCancelPanel;
	private javax.swing.JPanel listButtonsPanel;
	private javax.swing.JPanel detailsPanel;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JRadioButton executeRadio;
	private javax.swing.JRadioButton nativeRadio;
	private javax.swing.JRadioButton editRadio;
	private javax.swing.JScrollPane listScrollPane;
	private javax.swing.JTextField pathField;
	private javax.swing.JTextField parametersField;

	/**
	 * Create new dialog.
	 * 
	 * @param parent
	 *            The parent frame.
	 * @param programName
	 *            The file extension to define the associations for.
	 */
	public ProgramChooserDialog(JFrame parent, String programName)
	{
		super(parent, StringUtil.tran("Choose Program") + ": " + programName,
				true);
		this.programName = programName;
		programs = FileAssociations.createInstance().associationsFor(
				programName);
		// An extension with no stored associations starts with one entry of type 2, no name and no
		// path, which opens files natively.
		if (programs == null)
		{
			programs = new Vector<Association>();
			// default entry without program, opened natively
			programs.add(new Association(null, null, null, 2));
		}
		// collect programs of all extensions
		Hashtable<String, Association> uniquePaths = new Hashtable<String, Association>();
		for (String extension : (Set<String>) FileAssociations.getInstance().associations
				.keySet())
		{
			Vector<Association> nextPrograms = FileAssociations.getInstance().associationsFor(
					extension);
			if (nextPrograms != null)
			{
				for (Association association : nextPrograms) {
					Association n = association;
					// add associations with unique paths
					if (n.path != null)
					{
						// The first association seen for a path wins, and later duplicates are
						// skipped; entries without a path are never offered in the name combo.
						if (uniquePaths.get(n.path) == null)
						{
							uniquePaths.put(n.path, n);
							sortedPrograms.add(n);
						}
					}
				}
			}
		}
		// sort the list
		Collections.sort(sortedPrograms, new Comparator()
		{

			Collator collator = Collator.getInstance();

			public int compare(Object o1, Object o2)
			{
				// Nulls sort after all non-null entries; names are compared with the default
				// locale Collator, so ordering follows locale rules rather than raw char codes.
				if ((o1 == null))
				{
					return (o2 == null) ? 0 : 1;
				} else
				{
					if ((o2 == null))
					{
						return -1;
					}
				}
				Association o1a = unnamed.Association.class.cast(o1);
				Association o2a = unnamed.Association.class.cast(o2);
				return collator.compare(o1a.name, o2a.name);
			}
		});
		// programNames is built in the same order as sortedPrograms, so a combo index also indexes
		// sortedPrograms; initComponents must run after this, since it builds the combo from
		// programNames.
		programNames = new String[sortedPrograms.size()];
		int index = 0;
		for (Association n : sortedPrograms) {
			programNames[index++] = n.name;
		}
		initComponents();
		// activate listeners
		setupListeners();
		AppUtils.centerDialogOn(parent, this);
		// setup file chooser
		fileChooser = new JFileChooser();
		fileChooser.setFileHidingEnabled(false);
		fileChooser.setMultiSelectionEnabled(false);
	}

	/**
	 * Setup listener delegates.
	 */
	private void setupListeners()
	{
		nameCombo.getEditor().setItem("");
		programList.setCellRenderer(new ProgramCellRenderer());
		programList.addListSelectionListener(new ListSelectionListener()
		{

			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting())
				{
					// The list model puts a "[New]" placeholder at row 0, so row i shows
					// programs.get(i - 1); index 0 or -1 (no selection) resets the fields for a
					// new entry.
					int index = getProgramList(ProgramChooserDialog.this)
							.getSelectedIndex();
					if (index <= 0)
					{
						// clear fields for a new entry
						getPathField(ProgramChooserDialog.this).setEditable(true);
						getEditRadio(ProgramChooserDialog.this)
								.setSelected(true);
						getNameCombo(ProgramChooserDialog.this).getEditor()
								.setItem("");
						getPathField(ProgramChooserDialog.this).setText("");
						getParametersField(ProgramChooserDialog.this)
								.setText("%file");
					} else if (index > 0)
					{
						// copy description to edit fields
						Association n = programs
								.get(index - 1);
						updateTypeRadio(n);
						getNameCombo(ProgramChooserDialog.this).getEditor().setItem(n.name);
						getPathField(ProgramChooserDialog.this).setText(n.path);
						getParametersField(ProgramChooserDialog.this).setText(
								n.parameters);
					}
				}
			}
		});
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents()
	{
		typeGroup = new javax.swing.ButtonGroup();
		mainPanel = new javax.swing.JPanel();
		detailsPanel = new javax.swing.JPanel();
		nameLabel = new javax.swing.JLabel();
		nameCombo = new javax.swing.JComboBox(programNames);
		pathLabel = new javax.swing.JLabel();
		pathField = new javax.swing.JTextField();
		browseButton = new javax.swing.JButton();
		parametersLabel = new javax.swing.JLabel();
		parametersField = new javax.swing.JTextField();
		hintButton = new javax.swing.JButton();
		editRadio = new javax.swing.JRadioButton();
		executeRadio = new javax.swing.JRadioButton();
		nativeRadio = new javax.swing.JRadioButton();
		listScrollPane = new javax.swing.JScrollPane();
		programList = new javax.swing.JList();
		buttonsPanel = new javax.swing.JPanel();
		listButtonsPanel = new javax.swing.JPanel();
		addButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();
		updateButton = new javax.swing.JButton();
		moveUpButton = new javax.swing.JButton();
		moveDownButton = new javax.swing.JButton();
		okCancelPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		mainPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 3, 3,
				3));
		mainPanel.setLayout(new java.awt.BorderLayout());

		java.util.ResourceBundle bundle = java.util.ResourceBundle
				.getBundle("resources/bundle/strings");
		detailsPanel.setBorder(javax.swing.BorderFactory
				.createTitledBorder(bundle.getString("Program_Details")));
		detailsPanel.setLayout(new java.awt.GridBagLayout());

		nameLabel.setText(bundle.getString("Name"));
		java.awt.GridBagConstraints gridBagConstraints;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		detailsPanel.add(nameLabel, gridBagConstraints);

		nameCombo.setEditable(true);
		nameCombo.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onNameAction(ProgramChooserDialog.this, evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		detailsPanel.add(nameCombo, gridBagConstraints);

		pathLabel.setText(bundle.getString("Path"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		detailsPanel.add(pathLabel, gridBagConstraints);

		pathField.setPreferredSize(new java.awt.Dimension(250, 22));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		detailsPanel.add(pathField, gridBagConstraints);

		browseButton.setText("...");
		browseButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onBrowse(ProgramChooserDialog.this, evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		detailsPanel.add(browseButton, gridBagConstraints);

		parametersLabel.setText(bundle.getString("Parameters"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		detailsPanel.add(parametersLabel, gridBagConstraints);

		parametersField.setText("%file");
		parametersField.setPreferredSize(new java.awt.Dimension(250, 22));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		detailsPanel.add(parametersField, gridBagConstraints);

		hintButton.setText(bundle.getString("Hint"));
		hintButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onHint(ProgramChooserDialog.this, evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		detailsPanel.add(hintButton, gridBagConstraints);

		typeGroup.add(editRadio);
		editRadio.setSelected(true);
		editRadio.setText(bundle.getString("Edit_Open_with"));
		editRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		detailsPanel.add(editRadio, gridBagConstraints);

		typeGroup.add(executeRadio);
		executeRadio.setText(bundle.getString("Execute"));
		executeRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		detailsPanel.add(executeRadio, gridBagConstraints);

		typeGroup.add(nativeRadio);
		nativeRadio.setText(bundle.getString("Open_Natively"));
		nativeRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		detailsPanel.add(nativeRadio, gridBagConstraints);

		mainPanel.add(detailsPanel, java.awt.BorderLayout.SOUTH);

		programList.setModel(new ProgramListModel());
		programList
				.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		listScrollPane.setViewportView(programList);

		mainPanel.add(listScrollPane, java.awt.BorderLayout.CENTER);

		getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

		buttonsPanel.setLayout(new java.awt.BorderLayout());

		addButton.setText(bundle.getString("Add"));
		addButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onAdd(ProgramChooserDialog.this, evt);
			}
		});

		listButtonsPanel.add(addButton);

		deleteButton.setText(bundle.getString("Delete"));
		deleteButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onDelete(ProgramChooserDialog.this, evt);
			}
		});

		listButtonsPanel.add(deleteButton);

		updateButton.setText(bundle.getString("Update"));
		updateButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onUpdate(ProgramChooserDialog.this, evt);
			}
		});

		listButtonsPanel.add(updateButton);

		moveUpButton.setText(bundle.getString("Move_Up"));
		moveUpButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onMoveUp(ProgramChooserDialog.this, evt);
			}
		});

		listButtonsPanel.add(moveUpButton);

		moveDownButton.setText(bundle.getString("Move_Down"));
		moveDownButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onMoveDown(ProgramChooserDialog.this, evt);
			}
		});

		listButtonsPanel.add(moveDownButton);

		buttonsPanel.add(listButtonsPanel, java.awt.BorderLayout.NORTH);

		okButton.setText(bundle.getString("ok"));
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onOk(ProgramChooserDialog.this, evt);
			}
		});

		okCancelPanel.add(okButton);

		cancelButton.setText(bundle.getString("cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				onCancel(ProgramChooserDialog.this, evt);
			}
		});

		okCancelPanel.add(cancelButton);

		buttonsPanel.add(okCancelPanel, java.awt.BorderLayout.SOUTH);

		getContentPane().add(buttonsPanel, java.awt.BorderLayout.SOUTH);

		pack();
	}

	/**
	 * Save entry for the associated program.
	 */
	private void saveEntry()
	{
		// Row 0 is the placeholder and has no association to update; the type radio is not written
		// back here, unlike in confirm.
		if (programList.getSelectedIndex() > 0)
		{
			// existing entry
			Association n = programs.get(programList
					.getSelectedIndex() - 1);
			n.name = nameCombo.getEditor().getItem().toString();
			n.path = pathField.getText();
			n.parameters = parametersField.getText();
			((ProgramListModel) programList.getModel()).refreshRow(programList
					.getSelectedIndex());
		}
	}

	/**
	 * Show hint on editing program associations.
	 */
	private static void showHint()
	{
		AppContext.getInstance().showParametersHelp(1);
	}

	/**
	 * Browse and set path for the program.
	 */
	private void browseForProgram()
	{
		// On macOS the chooser opens at a preset application bundle as its starting selection.
		if (SystemLauncher.isMacOs())
		{
			File initial = new File("/Applications/iTunes.app");
			fileChooser.setSelectedFile(initial);
		}
		if (fileChooser.showOpenDialog(ProgramChooserDialog.this) == JFileChooser.APPROVE_OPTION)
		{
			pathField.setText(fileChooser.getSelectedFile()
					.getAbsolutePath());
		}
	}

	/**
	 * Move down selected type.
	 */
	private void moveDown()
	{
		int newIndex = programList.getSelectedIndex();
		// Row 0 is the "[New]" placeholder and never moves; the model also rejects moving the last
		// program down.
		if (newIndex > 0)
		{
			((ProgramListModel) programList.getModel()).moveProgram(newIndex,
					ProgramListModel.MOVE_DOWN);
		}
	}

	/**
	 * Move up selected type
	 */
	private void moveUp()
	{
		int newIndex = programList.getSelectedIndex();
		// Row 0 is the "[New]" placeholder; moving the first program up is rejected by the model.
		if (newIndex > 0)
		{
			((ProgramListModel) programList.getModel()).moveProgram(newIndex,
					ProgramListModel.MOVE_UP);
		}
	}

	/**
	 * Remove selected type association.
	 */
	private void removeSelected()
	{
		int index = programList.getSelectedIndex();
		// The "[New]" placeholder at row 0 cannot be deleted.
		if (index > 0)
		{
			((ProgramListModel) programList.getModel()).removeProgram(index);
		}
	}

	/**
	 * Load selected program from combo.
	 */
	private void selectProgramFromCombo()
	{
		int n = nameCombo.getSelectedIndex();
		// An index of -1 (typed text not in the list) or out of range leaves the fields unchanged.
		if (n >= 0 && n < sortedPrograms.size())
		{
			Association found = sortedPrograms
					.get(n);
			updateTypeRadio(found);
			nameCombo.getEditor().setItem(found.name);
			pathField.setText(found.path);
			parametersField.setText(found.parameters);
		}
	}

	/**
	 * Set up a new entry.
	 */
	private void addProgram()
	{
		if (pathField.getText() != null)
		{
			FileEntry3 entry = FileEntry3.fromPath(pathField
					.getText());
			if (entry != null)
			{
				// A blank name is replaced with the file name taken from the path.
				if (nameCombo.getEditor().getItem().toString().trim().equals(""))
				{
					nameCombo.getEditor().setItem(entry.getName());
				}
				// 0 = edit/open with, 1 = execute, 2 = open natively
				int newEntryType = 0;
				if (executeRadio.isSelected())
				{
					newEntryType = 1;
				} else
				{
					if (nativeRadio.isSelected())
					{
						newEntryType = 2;
					}
				}
				Association created = new Association(nameCombo.getEditor().getItem().toString().trim(),
						pathField.getText().trim(),
						parametersField.getText().trim(), newEntryType);
				// set selection in list
				((ProgramListModel) programList.getModel()).insertProgram(1, created);
				programList.setSelectedIndex(1);
				result = created;
			}
		} else
		{
			result = null;
		}
	}

	/**
	 * Close current dialog.
	 */
	private void closeDialog()
	{
		dispose();
	}

	/**
	 * Confirm settings and close dialog.
	 */
	private void confirm(java.awt.event.ActionEvent evt)
	{
		try
		{
			// Row 0 or no selection means the fields describe a new program rather than an
			// existing row.
			if (programList.getSelectedIndex() <= 0)
			{
				// sanity check for active selection
				if (pathField.getText().trim().equals("") && editRadio.isSelected())
				{
					// newly defined
					int choice = JOptionPane
							.showConfirmDialog(
									ProgramChooserDialog.this,
									StringUtil
											.tran("No program is selected, are you sure to close?"),
									StringUtil.tran("Confirm"),
									JOptionPane.YES_NO_OPTION);
					// Closing the confirm box returns CLOSED_OPTION rather than NO_OPTION, so it
					// proceeds as yes.
					if (choice == JOptionPane.NO_OPTION)
					{
						return;
					}
				} else
				{
					// set up new program
					addProgram();
				}
			} else
			{
				// set associated values
				Association n = programs.get(programList
						.getSelectedIndex() - 1);
				n.name = nameCombo.getEditor().getItem().toString();
				n.path = pathField.getText();
				n.parameters = parametersField.getText();
				int newEntryType = 0;
				if (executeRadio.isSelected())
				{
					newEntryType = 1;
				} else
				{
					if (nativeRadio.isSelected())
					{
						newEntryType = 2;
					}
				}
				n.type = newEntryType;
				result = n;
			}
			// place the element to the first place to get preferred
			if (result != null)
			{
				// Moving the chosen association to the front makes it the preferred program for
				// this extension; remove relies on the same instance being in programs, which
				// holds for entries added by addProgram or taken from the selected row.
				if (programs.remove(result))
				{
					programs.add(0, result);
				} else
				{
					DebugLog.log("Failed to find the program in list");
				}
			}
		} catch (Exception e)
		{
			AppContext.getInstance().createItemPanel((ErrorReporter) null).info(
					e.getMessage());
		}
		// Stores and saves even when the user accepted an empty selection or an exception was
		// reported, so the current programs vector is always written back.
		FileAssociations.getInstance().associations.put(programName,
				programs);
		FileAssociations.getInstance().saveProperties();
		closeDialog();
	}

	private final class ProgramListModel extends AbstractListModel
	{

		/** MOVE UP constant. */
		public static final int MOVE_UP = 1;

		/** MOVE DOWN constant. */
		public static final int MOVE_DOWN = 2;

		public Object getElementAt(int index)
		{
			// Row 0 is always the "[New]" placeholder; every other row maps to programs.get(index
			// - 1).
			if (index == 0)
			{
				return "[" + StringUtil.tran("New") + "]";
			} else
			{
				if (index > 0)
				{
					return (Association) programs.get(index - 1);
				}
			}
			return null;
		}

		/**
		 * Insert new row at specified position.
		 * 
		 * @param position
		 *            The insert position.
		 * @param value
		 *            The value to be inserted.
		 */
		public void insertProgram(int position, Object value)
		{
			// Positions are list rows, one above the programs index: inserting at row 1 puts the
			// entry at programs index 0, the top of the list.
			programs.add(position - 1, (Association) value);
			fireIntervalAdded(this, position, position);
		}

		/**
		 * Remove indexed program.
		 * 
		 * @param index
		 *            The index of program to be removed.
		 */
		public void removeProgram(int index)
		{
			// program list has one more index
			if (index - 1 < programs.size())
			{
				programs.remove(index - 1);
				fireIntervalRemoved(this, index, index);
			}
		}

		/**
		 * Update values for the row.
		 * 
		 * @param position
		 *            The position of the row to be updated.
		 */
		public void refreshRow(int position)
		{
			fireContentsChanged(this, position, position);
		}

		/**
		 * Return list size.
		 * 
		 * @return List size.
		 */
		public int getSize()
		{
			// One extra row for the "[New]" placeholder at index 0, so an empty programs vector
			// still gives a list of size 1.
			return programs.size() + 1;
		}

		/**
		 * Move specified program from one position to another.
		 * 
		 * @param position
		 *            The position in the owner list.
		 * @param direction
		 *            The direction to move the program.
		 */
		public void moveProgram(int position, int direction)
		{
			// use same base as in program list
			// program list has one more position
			int effectivePosition = position - 1;
			switch (direction)
			{
				case MOVE_UP:
					// Index 0 cannot move up and row 0 is never passed in, so only programs
					// indices 1 through size - 1 move.
					if (effectivePosition > 0
							&& effectivePosition < programs.size())
					{
						Association removed = programs
								.remove(effectivePosition);
						programs.add(effectivePosition - 1, removed);
						// use the originating position
						fireContentsChanged(this, position, position - 1);
						// keep the moved entry selected
						getProgramList(ProgramChooserDialog.this).setSelectedIndex(position - 1);
					}
					break;
				case MOVE_DOWN:
					// The last programs index cannot move down; with three programs only indices 0
					// and 1 qualify.
					if (effectivePosition >= 0
							&& effectivePosition < programs.size() - 1)
					{
						Association removed = programs
								.remove(effectivePosition);
						programs.add(effectivePosition + 1, removed);
						// use the originating position
						fireContentsChanged(this, position, position + 1);
						// keep the moved entry selected
						getProgramList(ProgramChooserDialog.this).setSelectedIndex(position + 1);
					}
					break;
			}
		}
	}

	protected final class ProgramCellRenderer extends DefaultListCellRenderer
			implements ListCellRenderer<Object>
	{

		public ProgramCellRenderer()
		{
		}

		/**
		 * Sets the value of the current rendering component.
		 * 
		 * @param list
		 *            JList - the JList we're painting
		 * @param value
		 *            Object - the value returned by list.getModel().getElementAt(index).
		 * @param index
		 *            int - the cell's index
		 * @param isSelected
		 *            boolean - is the cell selected
		 * @param cellHasFocus
		 *            boolean - does the list and the cell have the focus
		 * @return Component - this instance
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			if (value instanceof String)
			{
				// Strings come only from the "[New]" placeholder row; every other value is an
				// Association.
				setIcon(AppContext.defaultIcon);
				setText((String) value);
			} else
			{
				Association n = (Association) value;
				setIcon(AppContext.getInstance().getLocalFileView().getIcon(
						FileEntry3.fromPath(n.path)));
				setText(n.name);
			}
			return this;
		}
	}

	// Action event handlers.
	/**
	 * Handle name combo selection action.
	 * 
	 * @param d
	 *            The dialog.
	 * @param evt
	 *            The event data.
	 */
	public static void onNameAction(ProgramChooserDialog d, java.awt.event.ActionEvent evt)
	{
		d.selectProgramFromCombo();
	}

	/**
	 * Handle browse program location action.
	 * 
	 * @param d
	 *            The dialog.
	 * @param evt
	 *            The event data.
	 */
	public static void onBrowse(ProgramChooserDialog d, java.awt.event.ActionEvent evt)
	{
		d.browseForProgram();
	}

	/**
	 * Handle hint action.
	 * 
	 * @param d
	 *            The dialog.
	 * @param evt
	 *            The event data.
	 */
	public static void onHint(ProgramChooserDialog d, java.awt.event.ActionEvent evt)
	{
		showHint();
	}

	/**
	 * Handle add new program action.
	 * 
	 * @param d
	 *            The dialog.
	 * @param evt
	 *            The event data.
	 */
	public static void onAdd(ProgramChooserDialog d, java.awt.event.ActionEvent evt)
	{
		d.addProgram();
	}

	/**
	 * Handle delete selection action.
	 * 
	 * @param d
	 *            The dialog.
	 * @param evt
	 *            The event data.
	 */
	public static void onDelete(ProgramChooserDialog d, java.awt.event.ActionEvent evt)
	{
		d.removeSelected();
	}

	/**
	 * Handle update selection action.
	 * 
	 * @param d
	 *            The dialog.
	 * @param evt
	 *            The event data.
	 */
	public static void onUpdate(ProgramChooserDialog d, java.awt.event.ActionEvent evt)
	{
		d.saveEntry();
	}

	/**
	 * Handle move up action.
	 * 
	 * @param d
	 *            The dialog.
	 * @param evt
	 *            The event data.
	 */
	public static void onMoveUp(ProgramChooserDialog d, java.awt.event.ActionEvent evt)
	{
		d.moveUp();
	}

	/**
	 * Handle move down action.
	 * 
	 * @param d
	 *            The dialog.
	 * @param evt
	 *            The event data.
	 */
	public static void onMoveDown(ProgramChooserDialog d, java.awt.event.ActionEvent evt)
	{
		d.moveDown();
	}

	/**
	 * Handle ok button action.
	 * 
	 * @param d
	 *            The dialog.
	 * @param evt
	 *            The event data.
	 */
	public static void onOk(ProgramChooserDialog d, java.awt.event.ActionEvent evt)
	{
		d.confirm(evt);
	}

	/**
	 * Handle cancel button action.
	 * 
	 * @param d
	 *            The dialog.
	 * @param evt
	 *            The event data.
	 */
	public static void onCancel(ProgramChooserDialog d, java.awt.event.ActionEvent evt)
	{
		d.closeDialog();
	}

	/**
	 * Adjust selected type according to definition.
	 * 
	 * @param n
	 *            The association being used.
	 */
	public void updateTypeRadio(Association n)
	{
		// 0 = edit/open with, 1 = execute, 2 = open natively
		switch (n.type)
		{
			case 0:
				editRadio.setSelected(true);
				break;
			case 1:
				executeRadio.setSelected(true);
				break;
			case 2:
				nativeRadio.setSelected(true);
				break;
			// Unknown type codes are shown as "open natively".
			default:
				nativeRadio.setSelected(true);
		}
		// Only the edit/open-with type allows editing the path.
		if (n.type != 0)
		{
			pathField.setEditable(false);
		} else
		{
			pathField.setEditable(true);
		}
	}

	/**
	 * @return the programList
	 */
	public static JList getProgramList(ProgramChooserDialog d)
	{
		return d.programList;
	}

	/**
	 * @return the pathField
	 */
	public static JTextField getPathField(ProgramChooserDialog d)
	{
		return d.pathField;
	}

	/**
	 * @return the editRadio
	 */
	public static JRadioButton getEditRadio(ProgramChooserDialog d)
	{
		return d.editRadio;
	}

	/**
	 * @return the nameCombo
	 */
	public static JComboBox getNameCombo(ProgramChooserDialog d)
	{
		return d.nameCombo;
	}

	/**
	 * @return the parametersField
	 */
	public static JTextField getParametersField(ProgramChooserDialog d)
	{
		return d.parametersField;
	}
}
