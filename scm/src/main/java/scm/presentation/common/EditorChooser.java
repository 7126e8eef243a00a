package scm.presentation.common;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.RESyntax;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import scm.Scm;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmMainTable;
import scm.presentation.ScmTreeComponent;
import scm.transport.EditCommand_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.utilities.ParsePerms;
import scm.utilities.ScmCompManager;

/**<p>
 *  EditorChooser is a wrapper around JOptionPane that pops up a dialog
 *  containing the user preferred editor list.  The contents of the list
 *  can be filtered to list those editors valid for the selected file.<br>
 *
 *  When filtering, the pattern of every executable mapped in the Editor
 *	Preferences is matched against the file name.  A special symbolic
 *	editor called the SpectrumSCM Default Editor may also be listed.<br>
 *
 *	Once the selection has been made, the class has methods to allow
 *	the calling methods to query for which button was selected via
 *	the isXXXSelected methods.
 *</p>
 */
public class EditorChooser {
	/**
	 * Package-visible so EditorListMouseAdapter can select rows in it.
	 */
	JList editorList;
	/**
	 * Result of findEditorCommands; null when no file is selected, which the list model shows as
	 * an empty list.
	 */
	private Vector matchingEditors;
	private JPanel mainPanel;
	private JRadioButton matchingRadio;
	private JRadioButton allRadio;
	
	/**
	 * Rebuilt by each show call; the buttons set its value, and the isXXXSelected methods compare
	 * that value by identity.
	 */
	private JOptionPane optionPane;
	private ToolbarButton readOnlyButton;
	private ToolbarButton commonButton;
	private ToolbarButton uncommonButton;
    private ToolbarButton concurrentButton;
	/**
	 * Package-visible so a double-click in the list can press it.
	 */
	ToolbarButton editButton;
	private ToolbarButton cancelButton;
	private JFrame owner = null;
	
	/**
	 * When set, matching uses this name instead of the tree or table selection, and the write
	 * check-out buttons stay disabled.
	 */
	private String fixedFile = null;
	
	/**
	 * Listed first when shown; callers compare the chosen name against this text.
	 */
	public static final String DEFAULT_EDITOR = "SpectrumSCM Default Editor";

    /**
     *  Construct an editor-chooser that is bound to a fixed file (one
     *  that is not the selected file in the ScmMainDisplay's tree)
     */
    public EditorChooser(JFrame owner, String fileName) {
        super();
        this.owner = owner;
        fixedFile = fileName;
        buildMainPanel();
    }

	/**
	 * EditorChooser is instantiated with a default constructor
	 */
	public EditorChooser() {
		super();
	    buildMainPanel();
	}

	/**
	 * Builds the shared layout: radios on rows 0 and 1, the editor list on row 2.
	 * buildCheckoutOptions later adds its button column at gridx 1 on row 2.
	 */
	private void buildMainPanel() {
        mainPanel = new JPanel(new GridBagLayout());
		
		ButtonGroup buttonGroup = new ButtonGroup();
		matchingRadio = new JRadioButton("Matching executables");
		allRadio = new JRadioButton("All executables");
		buttonGroup.add(matchingRadio);
		buttonGroup.add(allRadio);
		matchingRadio.setSelected(true);
		
		GridBagConstraints mainPanelGBC = new GridBagConstraints();
		mainPanelGBC.fill = GridBagConstraints.BOTH;
		mainPanelGBC.insets = new Insets(1,0,1,1);
		
		mainPanelGBC.gridx = 0;
		mainPanelGBC.gridy = 0;
		mainPanelGBC.weightx =0.0;
		mainPanelGBC.weighty =0.0;
		mainPanelGBC.gridwidth = GridBagConstraints.RELATIVE;
		mainPanelGBC.gridheight = 1;
		mainPanel.add(matchingRadio, mainPanelGBC);
		mainPanelGBC.gridx = 1;
		mainPanelGBC.weightx =1.0;
		mainPanelGBC.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(Box.createHorizontalGlue(), mainPanelGBC);
		
		mainPanelGBC.gridy = 1;
		mainPanelGBC.gridx = 0;
		mainPanelGBC.weightx =0.0;
		mainPanelGBC.gridheight = 1;
		mainPanelGBC.gridwidth = GridBagConstraints.RELATIVE;
		mainPanel.add(allRadio, mainPanelGBC);		
		mainPanelGBC.gridx = 1;
		mainPanelGBC.weightx =1.0;
		mainPanelGBC.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(Box.createHorizontalGlue(), mainPanelGBC);
		
		// Must run before the model is created, because the model's getSize reads matchingEditors.
		matchingEditors = findEditorCommands();
		editorList = new JList(new EditorListModel());
		
		JScrollPane editorScrollPane = new JScrollPane(editorList);		
		
		editorList.setVisibleRowCount(5);		
		
		// Measure the preferred size with the scrollbar always shown, then
		// fix that size so the pane keeps room for the scrollbar once it is
		// only shown as needed.
		editorScrollPane.setVerticalScrollBarPolicy(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// The preferred size is read while the scrollbar is always on, so the fixed size keeps its
		// width after the policy changes.
		editorScrollPane.validate();
		Dimension ps = editorScrollPane.getPreferredSize();
		editorScrollPane.setVerticalScrollBarPolicy(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		editorScrollPane.setPreferredSize(ps);
		
		mainPanelGBC.gridx = 0;
		mainPanelGBC.gridy = 2;
		mainPanelGBC.gridwidth = GridBagConstraints.RELATIVE;
		mainPanelGBC.gridheight = GridBagConstraints.REMAINDER;
		mainPanelGBC.weightx =1.0;
		mainPanelGBC.weighty =1.0;
		mainPanelGBC.insets = new Insets(1,1,1,1);
		mainPanel.add(editorScrollPane, mainPanelGBC);
		
		// Each radio recomputes the matches for the current mode and tells the list that its whole
		// range changed.
		matchingRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Rebuild the model and tell the list about it
				matchingEditors = findEditorCommands();
				((EditorListModel)editorList.getModel()).refresh();
			}
		});
	
		allRadio.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				//Rebuild the model and tell the list about it
				matchingEditors = findEditorCommands();
				((EditorListModel)editorList.getModel()).refresh();
			}
		});
		
	}
	
	
	/**
	 * buildEditOptions dynamically builds the JOptionPane settings for
	 * the edit action
	 */
	
	private void buildEditOptions() {
		// Image paths are resolved relative to the Scm class.
		Class cls = Scm.class;
		URL url = cls.getResource("images/CheckOutWrite.gif");
		ImageIcon checkoutWriteImage = new ImageIcon(url);
		editButton = new ToolbarButton(checkoutWriteImage, "Edit");
		editButton.setToolTipText("Continue the selected edit");
		
		url =cls.getResource("images/Exit.gif");
		ImageIcon exitImage = new ImageIcon(url);
		cancelButton = new ToolbarButton(exitImage, "Cancel");
		cancelButton.setToolTipText("Cancel this operation");
		
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (optionPane != null) {
					optionPane.setValue(editButton);
				}
			}
		});
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (optionPane != null) {
					optionPane.setValue(cancelButton);
				}
			}			
		});
		
		editorList.addMouseListener(new EditorListMouseAdapter(this));
	
		JPanel choosePanel = new JPanel(new GridLayout(1,1,10,0));
		choosePanel.add(editButton);
		choosePanel.add(cancelButton);
		// One options entry holding a panel, so JOptionPane shows this panel instead of its own OK
		// and Cancel buttons.
		Object[] options = new Object[1];
		options[0] = choosePanel;
		optionPane = new JOptionPane(
			 mainPanel,
			 JOptionPane.QUESTION_MESSAGE,
			 JOptionPane.OK_CANCEL_OPTION,
			 null,
			 options);
		 
		 
	}
	

	/**
	 * Builds the check-out dialog: Read-Only, Uncommon, Common and Concurrent beside the list,
	 * with Cancel below.
	 */
	private void buildCheckoutOptions() {
		Class cls = Scm.class;
		URL url = cls.getResource("images/CheckOutRead.gif");
		ImageIcon checkoutReadImage = new ImageIcon(url);
		readOnlyButton = new ToolbarButton(checkoutReadImage, "Read-Only");
        readOnlyButton.setHorizontalAlignment(SwingConstants.LEFT);
		readOnlyButton.setToolTipText("Open Read-Only");
			
		url =cls.getResource("images/CheckOutWrite.gif");
		ImageIcon checkoutWriteImage = new ImageIcon(url);
		uncommonButton = new ToolbarButton(checkoutWriteImage, "Uncommon");
        uncommonButton.setHorizontalAlignment(SwingConstants.LEFT);
		uncommonButton.setToolTipText("<html>Check-out this file with Write access and<br>uncommon it into the current generic");

		commonButton = new ToolbarButton(checkoutWriteImage, "Common");
        commonButton.setHorizontalAlignment(SwingConstants.LEFT);
		commonButton.setToolTipText("<html>Check-out this file with Write access and<br>leave it common to all its generics");

        concurrentButton = new ToolbarButton(checkoutWriteImage, "Concurrent");
        concurrentButton.setHorizontalAlignment(SwingConstants.LEFT);
        concurrentButton.setToolTipText("Check-out this file for common concurrent Write access");

		
		url =cls.getResource("images/Exit.gif");
		ImageIcon exitImage = new ImageIcon(url);
		cancelButton = new ToolbarButton(exitImage, "Cancel");
		cancelButton.setToolTipText("Cancel this operation");
		
		readOnlyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every choice except Cancel requires an editor to be selected; without one an
				// error is shown and the dialog stays open.
				if (optionPane != null) {
					if (editorList.getSelectedIndex() == -1) {
						ScmDialog.showError(optionPane, "Please select an editor to use");
						return;
					}
					optionPane.setValue(readOnlyButton);
				}
			}
		});
		
		uncommonButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (optionPane != null) {
					if (editorList.getSelectedIndex() == -1) {
						ScmDialog.showError(optionPane, "Please select an editor to use");
						return;
					}
					optionPane.setValue(uncommonButton);
				}
			}			
		});

		commonButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (optionPane != null) {
					if (editorList.getSelectedIndex() == -1) {
						ScmDialog.showError(optionPane, "Please select an editor to use");
						return;
					}
					optionPane.setValue(commonButton);
				}
			}			
		});

		concurrentButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (optionPane != null) {
					if (editorList.getSelectedIndex() == -1) {
						ScmDialog.showError(optionPane, "Please select an editor to use");
						return;
					}
					optionPane.setValue(concurrentButton);
				}
			}			
		});
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (optionPane != null) {
					optionPane.setValue(cancelButton);
				}
			}
		});
		
		GridBagConstraints mainPanelGBC = new GridBagConstraints();
		mainPanelGBC.gridx = 1;
		mainPanelGBC.gridy = 2;
		mainPanelGBC.gridwidth = GridBagConstraints.REMAINDER;
		mainPanelGBC.gridheight = 1 ; 
		mainPanelGBC.weightx =0.0;
		mainPanelGBC.weighty =0.0;
		mainPanelGBC.insets = new Insets(1,5,1,1);
		JPanel checkoutButtonPanel = new JPanel(new GridLayout(4,1));
		checkoutButtonPanel.add(readOnlyButton);
		checkoutButtonPanel.add(uncommonButton);
		checkoutButtonPanel.add(commonButton);
		checkoutButtonPanel.add(concurrentButton);
		mainPanel.add(checkoutButtonPanel, mainPanelGBC);
	
        // Enable/Disable the write buttons based on project perms
        ScmMainProjBar projBar = (ScmMainProjBar)
            ScmCompManager.locate(4);
        ParsePerms perms = null;
        if (projBar != null) {
            perms = projBar.getProjectPerms();
        }

        // With no project bar or no permissions, the write buttons stay enabled; otherwise they
        // need the check-out permission.
        if (perms == null || perms.IsCheckOutFilesSet()) {
            uncommonButton.setEnabled(true);
            commonButton.setEnabled(true);
            concurrentButton.setEnabled(true);
        } else {
            uncommonButton.setEnabled(false);
            commonButton.setEnabled(false);
            concurrentButton.setEnabled(false);
        }

        // With a fixed file the write options are not available
        if (fixedFile != null) {
            uncommonButton.setEnabled(false);
            commonButton.setEnabled(false);
            concurrentButton.setEnabled(false);
        }

		JPanel choosePanel = new JPanel(new GridLayout(1,1,0,0));
		choosePanel.add(cancelButton);
		Object[] options = new Object[1];
		options[0] = choosePanel;
		optionPane = new JOptionPane(
			 mainPanel,
			 JOptionPane.QUESTION_MESSAGE,
			 JOptionPane.OK_CANCEL_OPTION,
			 null,
			 options);
	}
	
	/**
	 * Blocks until the modal dialog closes. Returns the pressed button, or null if the window is
	 * closed without one.
	 */
	public Object showEditChoice() {
		buildEditOptions();
		if(owner == null)
		{
			// Without an owner, the dialog is parented to the main display.
			ScmMainDisplay display=(ScmMainDisplay)ScmCompManager.locate(9);
			JDialog dialog=optionPane.createDialog(display,"Select desired editor");
			dialog.show();
		}else
		{
			JDialog dialog=optionPane.createDialog(owner,"Select desired editor");
			dialog.show();
		}
		return optionPane.getValue();
	}
	
	/**
	 * Like showEditChoice, but with the check-out buttons. Compare the result with the
	 * isXXXSelected methods of this same instance.
	 */
	public Object showCheckoutChoice() {
		buildCheckoutOptions();
		if(owner == null)
		{
			ScmMainDisplay display=(ScmMainDisplay)ScmCompManager.locate(9);
			JDialog dialog=optionPane.createDialog(display,"Select desired editor");
			dialog.show();
		}else
		{
			JDialog dialog=optionPane.createDialog(owner,"Select desired editor");
			dialog.show();
		}
		return optionPane.getValue();	
	}


	/**
	 *  Inspect the selected file (or the fixed file) to see which
	 *  editor commands can be applied to it.  Returns null if no file
	 *  is selected.
	 */
	private Vector findEditorCommands() {
		FileDescriptor_d fileDesc = null;
		
		// The tree selection takes precedence; the table selection is used only when the tree has
		// none.
		if (fixedFile == null) {
            ScmTreeComponent tree = (ScmTreeComponent)
                ScmCompManager.locate(2);
            fileDesc = tree.getSelectedFile();
            if (fileDesc == null) {
                ScmMainTable table = (ScmMainTable)
                    ScmCompManager.locate(18);
                fileDesc = table.getSelectedItemFileDescriptor();
                if (fileDesc == null) {
                    // No file or folder selected
                    return null;
                }
            }
		}
		
        Pref_d prefs = (Pref_d)
            ScmCompManager.locate(11);
        Vector userRuleList;
        // Without preferences only the default editor can be listed.
        if (prefs != null) {
            userRuleList = prefs.cEditorCmdLines;
        } else {
            userRuleList = new Vector();
        }
		
        Vector matchingRules = new Vector();
        String filename = "";
        if (fixedFile == null) {
            // The default editor is listed when all executables are shown,
            // or when the file is not binary.
            if (allRadio.isSelected()
                || fileDesc.cFileType != FileDescriptor_d.BINARY) {
                matchingRules.add(DEFAULT_EDITOR);
            }
            filename = fileDesc.cFile;
        } else {
            if (allRadio.isSelected()) {
                matchingRules.add(DEFAULT_EDITOR);
            }
            filename = fixedFile;
        }
		
        // In "All executables" mode every rule name is added in preference order; otherwise only
        // rules that fit the file name are added.
        for (int ruleIndex = 0; ruleIndex < userRuleList.size(); ruleIndex++) {
            EditCommand_d editCommand = (EditCommand_d)
                userRuleList.elementAt(ruleIndex);
            if (allRadio.isSelected()) {
                // No filter on file type
                matchingRules.add(editCommand.getName());
            } else {
                // Matching by file type means finding a
                // regex that matches the specified file
                RE extensionRulePattern = null;
                try {
                    // Detects rules that start with '.' followed by a letter or digit; those are
                    // treated as literal extensions, not as regular expressions.
                    extensionRulePattern =
                        new RE("^\\.[A-Za-z0-9]",
                               RE.REG_ICASE | RE.REG_MULTILINE,
                               RESyntax.RE_SYNTAX_EGREP);
                } catch (REException e) {
                    // The pattern is constant, so this cannot fail
                }

                // Test the rule against this file
                if (extensionRulePattern.getMatch(editCommand.getRegExp()) != null) {
                    // A rule starting with '.' is a list of file
                    // extensions separated by '|'.
                    if (editCommand.getRegExp().indexOf('|') == -1) {
                        if (filename.endsWith(editCommand.getRegExp())) {
                            matchingRules.add(editCommand.getName());
                        }
                    } else {
                        // For example, the rule ".java|.jav" splits into ".java" and ".jav", and
                        // "Foo.java" matches the first.
                        String extensions[] =
                            editCommand.getRegExp().split("\\|");
                        for (int index = 0; index < extensions.length; index++) {
                            if (filename.endsWith(extensions[index])) {
                                matchingRules.add(editCommand.getName());
                                break;
                            }
                        }
                    }
                } else {
                    // Any other rule is compiled as an egrep expression. An invalid expression
                    // only drops that rule.
                    RE rulePattern;
                    try {
                        rulePattern =
                            new RE(editCommand.getRegExp(),
                                   RE.REG_ICASE | RE.REG_MULTILINE,
                                   RESyntax.RE_SYNTAX_EGREP);
                    } catch (REException e) {
                        // This operation can't match, so skip to the next
                        // editor rule
                        continue;
                    }
                    // And if there's a match, then add the rule name to the
                    // list of matches
                    if (rulePattern.getMatch(filename) != null) {
                        matchingRules.add(editCommand.getName());
                    }
                }
            }
		}
		return matchingRules;
	}

	public Vector getMatchingEditors() {
		return matchingEditors;
	}
	
	/**
	 * Null when no row is selected.
	 */
	public String getSelectedEditor() {
		return (String)editorList.getSelectedValue();
	}

	/**
	 * isCancelSelected returns true if the object passed to it represents
	 * the selection of the Cancel button.
	 */
	public boolean isCancelSelected(final Object dialogResult) {
		return dialogResult == cancelButton;
	}

	/**
	 * isEditSelected returns true if the object passed to it represents
	 * the selection of the Edit button.
	 */
	public boolean isEditSelected(final Object dialogResult) {
		return dialogResult == editButton;
	}
	
	/**
	 * isReadOnlySelected returns true if the object passed to it represents
	 * the selection of the ReadOnly button.
	 */
	public boolean isReadOnlySelected(final Object dialogResult)
	{
		return dialogResult == readOnlyButton;
	}

	/**
	 * isUncommonSelected returns true if the object passed to it represents
	 * the selection of the Uncommon button.
	 */
	public boolean isUncommonSelected(final Object dialogResult)
	{
		return dialogResult == uncommonButton;
	}

	/**
	 * isCommonSelected returns true if the object passed to it represents
	 * the selection of the Common button.
	 */
	public boolean isCommonSelected(final Object dialogResult) {
		return dialogResult == commonButton;
	}

    /**
     * isConcurrentSelected returns true if the object passed to it represents
     * the selection of the Concurrent button.
     */
    public boolean isConcurrentSelected(final Object dialogResult) {
        return dialogResult == concurrentButton;
    }
	
	/**
	 * The list model to present the editor names
	 */
	private class EditorListModel extends AbstractListModel {
		
		private EditorListModel() {}

		/**
		 * @see javax.swing.ListModel#getSize()
		 */
		public int getSize() {
			// A null match list, meaning no file is selected, is shown as empty.
			if (getMatchingEditors() == null) return 0;
			return getMatchingEditors().size();
		}

		/**
		 * @see javax.swing.ListModel#getElementAt(int)
		 */
		public Object getElementAt(final int index) {
			return getMatchingEditors().elementAt(index);
		}
		
		/**
		 * Method refresh causes the editor list to reload. The selection is cleared, since its
		 * row may now hold another editor or no longer exist.
		 */
	
		public void refresh() {
			editorList.clearSelection();
			this.fireContentsChanged(
				this, 0, getSize()-1);
		}
	}

}
