package scm.presentation.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import scm.exceptions.ServerConnectionException;
import scm.interfaces.Project_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.UserSignal_int;
import scm.presentation.ScmMainDisplay;
import scm.presentation.ScmMainProjBar;
import scm.presentation.ScmTreeComponent;
import scm.proxy.ClientToProxyManager;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.Directory_d;
import scm.transport.FileDescriptor_d;
import scm.transport.Pref_d;
import scm.utilities.SCMFileMgmt;
import scm.utilities.ScmClientReservationManager;
import scm.utilities.ScmCompManager;

/**
* Implements the dialog used to get the parameters associated with a 
* source extract from the user.
*
*/

public class ExtractFilesDialog implements UserSignal_int {
	/**
	 * Label text shown when the root or the generic node is selected, meaning the whole tree is
	 * extracted.
	 */
	private static String		allLabel = "<ALL>";
	/**
	 * Number of worker threads that take files from the shared pending list at the same time.
	 */
	private static int		threadCount = 4;
	private JPanel			optionsPanel = null;
	private JLabel			directoryLabel = null;	
	private JLabel			directoryNameLabel = null;
	private JCheckBox		recursiveCheck = null;
	private ScmTreeComponent	treeComponent = null;
	private Project_int		project = null;
	private String			rootDir = null;
	private GridBagLayout		layout = null;
	private GridBagConstraints	constraints = null;
	private ScmMainDisplay		mainDisplay = null;
	private ClientToProxyManager	proxyManager = null;
	private Pref_d			prefs = null;
	private boolean			useProxy = false;
	/**
	 * Maps each failed file path to its error message. Workers lock on this map before writing, so
	 * it must be created before any extraction starts.
	 */
	private HashMap			 failures = null;
	/**
	 * Set by the listing loop once every directory's files are queued. Workers exit only when this
	 * is set and the pending list is empty. Both flags cross threads without a common lock.
	 */
	protected volatile boolean 	listingDone = false;
	protected volatile boolean 	stopRequested = false;
	/**
	 * With one selection this is a path of names whose last element is the directory. With several
	 * selections it is a vector of such paths.
	 */
	Vector 				currentDirs = null;

/**
*
* Instantiates a new ExtractFilesDialog.
*
*/

public ExtractFilesDialog() {
	// initPanel fills the name label from the tree selection, so it looks up the components itself
	// before building the panel.
	initPanel();
} //* ExtractFilesDialog


/**
*
* Puts up the extract source files dialog. There are three
* different cases for displaying: use generic, use the currently
* selected directory, use the currently selected directories.
*
*/

public static void launch() {
	ExtractFilesDialog d = new ExtractFilesDialog();
	// Must run before the dialog, because extraction workers lock on the failures map.
	d.initFailures();
	d.locateComponents();
	d.showExtractDialog();
} //* launch


/**
*
* Initializes the failure reporting table, which is shared by
* the worker threads.
*
*/

private void initFailures() {
	failures = new HashMap();
} //* initFailures


/**
*
* Puts up the extract files options.
*
*/

private void showExtractDialog() {
	String options[] = {
		"Extract files",
		"Cancel"
	};
	int sel = treeComponent.getSelectionCount();

	// The selection count decides the shape of currentDirs that the labels below expect.
	if (sel > 1)
		currentDirs = treeComponent.getCurrentDirectories();
	else
		currentDirs = treeComponent.getCurrentDirectory();
	
	// Root or generic covers everything, so recursion is preset on and the label reads <ALL>.
	if (treeComponent.isRootSelected() || treeComponent.isGenericSelected()) {
		directoryNameLabel.setText(allLabel);
		recursiveCheck.setSelected(true);
	} else {
		if (currentDirs == null) {
			ScmDialog.showError(mainDisplay,
				"Please select a directory to extract.",
					null);
			return;
		}
		if (sel == 1) {
			directoryNameLabel.setText((String)currentDirs.get(currentDirs.size() - 1));
		} else {
			// Last path elements are joined with ", ". For example, directories ending in "a" and
			// "b" give "a, b".
			String names = "";
			for (int i = 0;i < currentDirs.size();i++) {
				Vector dir = (Vector)currentDirs.elementAt(i);
				String name = (String)dir.get(dir.size() - 1);
				if (i > 0)
					names += ", " + name;
				else
					names = name;
			}
			directoryNameLabel.setText(names);
		}
		recursiveCheck.setSelected(false);
	}
		
	ScmMainProjBar pb = (ScmMainProjBar)ScmCompManager.locate(4);
	String rtDir = pb.getCurrentRootDir();

	JOptionPane opt = new JOptionPane(optionsPanel,
			      JOptionPane.QUESTION_MESSAGE,
			      JOptionPane.YES_NO_OPTION,
			      null,
			      options,
			      options[0]);
	JDialog d = opt.createDialog(mainDisplay,"Extract Files to " + rtDir);

	// Height captured after createDialog has sized the dialog. The resize listener keeps the
	// dialog at this height.
	int h = d.getHeight();

	// keep the dialog at least 300 pixels wide and at its initial height
	ComponentAdapter resizeListener =
		new ComponentAdapter() {
			// Keeps any drag to a width of at least 300 at the original height. For example, 250
			// wide becomes 300 wide at height h.
			public void componentResized(ComponentEvent e) {
				try {
					JDialog d = (JDialog)e.getComponent();
					int w = d.getWidth();
					if (w < 300)
						w = 300;
					d.setSize(w, h);
				} catch(Exception e2) {
					// no-op
				}
			}
		};
	d.addComponentListener(resizeListener);

	d.setResizable(true);
	d.setSize(300, h);
	d.show();
	// show() returns only after the dialog closes, so the listener is removed then.
	d.removeComponentListener(resizeListener);

	Object value = opt.getValue();

	// Closing the dialog without a button leaves a value that is not "Extract files", so nothing
	// runs.
	if (value != null && value.equals(options[0])) 
		runExtraction();

} //* showExtractDialog


/**
*
* This is the main driver for the extract function. It handle retrieving 
* the files from the server and writing the file to disk.
*
*/

private void runExtraction() {
	boolean recursive = recursiveCheck.isSelected();

	int successes = 0, fails = 0;
	int totalFiles = 0;
	ProgressLogWindow plw = null;

	int selc = treeComponent.getSelectionCount();
	DefaultMutableTreeNode currentNode = treeComponent.getCurrentTreeNode();
	Vector dirTrees = null;

	// Runs for a specific directory. For root or generic it runs only when recursive; otherwise
	// only the info message is shown.
	if ((!ScmTreeComponent.isGeneric(currentNode) &&
	    !currentNode.isRoot()) ||
	    recursive) {
		Vector nodeTrees = null;
		Vector allDirs = new Vector();
		String gen = treeComponent.getGenericNameFromPath();
		try {
			// Each selected node's tree is fetched separately and appended to one list.
			if (selc > 1) {
				Vector nodes = treeComponent.getCurrentTreeNodes();
				dirTrees = new Vector();
				for (int i = 0;i < nodes.size();i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.elementAt(i);
					nodeTrees = project.getDirectoryTree(gen,
							getNodePath(node),
							recursive);
					dirTrees.addAll(nodeTrees);
				}
			} else
				dirTrees = project.getDirectoryTree(gen,
						getNodePath(currentNode),
						recursive);
		} catch (Exception e) {
			ScmDialog.showError(mainDisplay,
				"Failed to retrieve directory structure from the server.",
				e);
			return;
		}
		plw = new ProgressLogWindow("Extract File Results");
		plw.setStopAction("Stop Source Extract",this);
		plw.setProgress(0);
		// successes is still zero here. The total grows per directory as files are queued below.
		plw.setTotal(successes);
		plw.initProgress();
		plw.showWindow();

		Vector files;

		ScmMainProjBar scmMainProjBar = (ScmMainProjBar)ScmCompManager.locate(4);
		rootDir = scmMainProjBar.getCurrentRootDir();
		// Strips one trailing separator so joins below don't double it. For example, "/work/"
		// becomes "/work".
		if (rootDir.endsWith(File.separator))
			rootDir = rootDir.substring(0,rootDir.length() - 1);
		
		Scmd_int scmd = (Scmd_int)ScmCompManager.locate(8);
		ScmClientReservationManager scmReservationManager = null;

		try {
			scmReservationManager = ScmClientReservationManager.getInstance(scmd);
		}
		catch (ServerConnectionException sce){
			ScmDialog.showError(mainDisplay,
				"Failed to connect to server.", sce);
			plw.finish();
			return;	
		}
		
		prefs = (Pref_d)ScmCompManager.locate(11);
		useProxy = false;
		if (prefs.cUseProxy) {
			useProxy = true;
		} else
			useProxy = false;

		if (useProxy)
			try {
				// Any exception while getting the proxy manager closes the progress window before
				// any worker starts.
				int port = (new Integer(prefs.cProxyPort)).intValue();
				proxyManager = ClientToProxyManager.getInstance(prefs.cProxyHost,
					port);
			} catch (Exception e) {
				mainDisplay.resetCursor();
				ScmDialog.showError(mainDisplay,
					"Failed to connect to proxy.",
					e);
				plw.finish();
				return;
			}
		
		HashMap failureCounts = new HashMap();
		Vector workers = new Vector();
		Vector fileList = new Vector();
		// Workers start before listing so extraction overlaps with directory listing. Until files
		// arrive they poll the list.
		for (int i = 0; i < threadCount; i++) {
			ExtractWorker worker = new ExtractWorker(fileList, plw, failureCounts, scmReservationManager);
			Thread t = new Thread(worker);
			workers.add(t);
			t.start();
		}

		Directory_d dir = null;
		// Flattens all trees into one list, each directory before its subdirectories.
		for (int i = 0;i < dirTrees.size();i++) {
			DirectoryTree_d dirTree = (DirectoryTree_d)dirTrees.elementAt(i);
			collectDirectories(dirTree, allDirs);
		}
		
		Vector elements;
		String dirPath;
		File dirFile;

		for (int i = 0;i < allDirs.size();i++) {
			dir = (Directory_d)allDirs.get(i);
			elements = SCMFileMgmt.getDirectoryElements(dir.cFullPath);
			try {
				files = project.getFilesForDirectory(elements,gen,false);
			} catch (Exception e) {
				// The run ends here, so the workers are stopped too.
				stopRequested = true;
				ScmDialog.showError(mainDisplay,
					"Failed to retrieve file information.", e);
				plw.finish();
				return;
			}
			// For example, rootDir "/work" with elements ["src","util"] gives "/work/src/util".
			dirPath = rootDir;
			for (int k = 0;k < elements.size();k++)
				dirPath += File.separator + (String)elements.get(k);
			dirFile = new File(dirPath);
			boolean inRoot;
			try {
				inRoot = isUnderRoot(dirFile);
			} catch (IOException e) {
				// A path that cannot be canonicalized counts as outside the root.
				inRoot = false;
			}
			// Outside directories are only logged, not created. Their files are still queued, and
			// extractFile rejects each one.
			if (!inRoot) {
				synchronized (plw) {
					plw.log("Directory is outside the extraction directory: " + dirPath);
				}
			} else if (!dirFile.exists()) {
				SCMFileMgmt.mkdirs(dirFile);
				synchronized (plw) {
					plw.log("Created directory: " + dirFile.getAbsolutePath());
				}
			}
			// Vector methods lock the vector itself, the same lock the workers take on
			// pendingFiles.
			fileList.addAll(files);
			totalFiles += files.size();
			plw.setTotal(totalFiles);
			// Stop is checked once per directory. Workers also stop, leaving queued files
			// unextracted.
			if (stopRequested)
				break;
		}

		listingDone = true; 
		
		// wait for thread completion 
		for (Iterator i = workers.iterator(); i.hasNext();) {
			Thread t = (Thread)i.next();
			try {
				t.join();
			} catch (Exception e) {}
		}
		
		// Each worker stores its failure count. Subtracting from the queued total leaves the
		// successes. For example, 40 queued with 3 failed reports 37 successful.
		for (Iterator i = failureCounts.values().iterator(); i.hasNext();) {
			Integer fc = (Integer)i.next();
			fails += fc.intValue();
			totalFiles -= fc.intValue();
		}
		
		if (stopRequested)
			synchronized (plw) {
				plw.log("** Source load extract halted by user **");
			}
		else {
			if (fails > 0) {
				synchronized (plw) {
					plw.log("** Extract complete, failed to retrieve " +
					    fails + " files, "+ totalFiles +
					    " were successful. **");
					plw.log("\n--------------- Failure Summary ---------------");
					for (Iterator i = failures.keySet().iterator(); i.hasNext();) {
						String f = (String)i.next();
						plw.log("File: " + f + ": " + failures.get(f));
					}
				}
				failures = null;
			} else
				synchronized (plw) {
					plw.log("** Extract complete. Successfully " +
					    "retrieved " + totalFiles + " files. **");
				}
		}
		
		plw.finish();
		((ScmTreeComponent)ScmCompManager.locate(2)).examineExpandedNodes();
	} else
		ScmDialog.showInfo(null,
			"No files to extract since generic/root is\n" +
			"selected but recursion is turned off.");
}   //* runExtraction


/** 
* 
* Receives stop signals from dialog and updates its flag.
*
*/

public void stopSignalled() {
	stopRequested = true;
}


/**
* Checks whether the given file lies within the extraction root directory.
*
*/

private boolean isUnderRoot(File f) throws IOException {
	// An empty root becomes the filesystem root. Canonical paths resolve ".." so a path cannot
	// step out.
	String base = new File(rootDir.length() == 0 ? File.separator : rootDir).getCanonicalPath();
	String target = f.getCanonicalPath();
	if (target.equals(base))
		return true;
	// The trailing separator stops a sibling prefix from matching. For example, "/workshop/x" is
	// not under "/work".
	if (!base.endsWith(File.separator))
		base += File.separator;
	return target.startsWith(base);
}


/**
* Adds the directory of the tree and of all its subtrees to the list.
*
*/

private void collectDirectories(DirectoryTree_d tree, Vector directories) {
	directories.add(tree.cThisDir);
	Vector subDirs = tree.cSubDirs;
	for (int i = 0;i < subDirs.size();i++) 
		collectDirectories((DirectoryTree_d)subDirs.get(i), directories);
}

/**
* Gets the tree node path as a vector of strings. This for
* use with client sever object passing.
*
*/

private Vector getNodePath(DefaultMutableTreeNode node) {
	Vector nodePath = new Vector();
	// Path runs from the tree root to the node. Null user objects are skipped, and so are objects
	// that are not TreeItemData, through the empty catch.
	Object[] path = node.getUserObjectPath();

	for (int i = 0;i < path.length;i++)
		if (path[i] != null)
			try {
				nodePath.add(((ScmTreeComponent.TreeItemData)path[i]).toString());
			} catch (Exception e) {}
	return nodePath;
} //*  getNodePath


/**
* Initializes the panel used for displaying the dialog.
*
*/

private void initPanel() {
	// treeComponent is read below, so it must be located first.
	locateComponents();

	optionsPanel = new JPanel();
	layout = new GridBagLayout();
	constraints = new GridBagConstraints();
	optionsPanel.setLayout(layout);
	constraints.insets = new Insets(1, 1, 1, 1);
	constraints.fill = GridBagConstraints.BOTH;

	// Add in directory descriptive label

	constraints.weightx = 0.0f;
	constraints.weighty = 0.0f;
	constraints.gridx = 0;
	constraints.gridy = 0;
	// Row 0 holds the fixed "Directory:" label, then the stretching name label ending the row. Row
	// 1 holds the checkbox.
	constraints.gridwidth = GridBagConstraints.RELATIVE;
	directoryLabel = new JLabel("Directory:");
	layout.setConstraints(directoryLabel,constraints);
	optionsPanel.add(directoryLabel);

	// Add in directory label

	constraints.weightx = 1.0f;
	constraints.weighty = 0.0f;
	constraints.gridx = 1;
	constraints.gridy = 0;
	constraints.gridwidth = GridBagConstraints.REMAINDER;

	// Initial text only; showExtractDialog resets it from the current selection.
	currentDirs = treeComponent.getCurrentDirectory();
	if (currentDirs != null)
		directoryNameLabel = new JLabel((String)currentDirs.get(currentDirs.size() - 1));
	else
		directoryNameLabel = new JLabel(" ");
	
	layout.setConstraints(directoryNameLabel,constraints);
	optionsPanel.add(directoryNameLabel);

	// Add in recursive selection checkbox

	constraints.weightx = 0.0f;
	constraints.weighty = 0.0f;
	constraints.gridx = 0;
	constraints.gridy = 1;
	constraints.gridwidth = GridBagConstraints.RELATIVE;
	recursiveCheck = new JCheckBox("Recursive");
	layout.setConstraints(recursiveCheck,constraints);
	optionsPanel.add(recursiveCheck);


} //* initPanel


/**
* Gets references to the various SCM components.
*
*/

public void locateComponents() {
	treeComponent = (ScmTreeComponent)ScmCompManager.locate(2);
	mainDisplay = (ScmMainDisplay)ScmCompManager.locate(9);
	project = treeComponent.getCurrentProject();
} //* locateComponents


/**
 * Several instances run concurrently, sharing the pending list, log window, failure-count map and
 * failures map. Each worker keeps its own failure count.
 */
private class ExtractWorker implements Runnable {
	private Vector pendingFiles = null;
	private ProgressLogWindow logWindow = null;
	private HashMap failureCounts = null;
	private int failureCount = 0;
	private ScmClientReservationManager reservationManager = null;

	/** Creates a new ExtractWorker.
	*  <p>
	*  @param  pendingFiles list of pending file source extracts descriptors
	*  @param  logWindow the window to log extract failure messages.
	*/
	public ExtractWorker(Vector pendingFiles, ProgressLogWindow logWindow, 
				 HashMap failureCounts, ScmClientReservationManager scmReservationManager) {
		this.pendingFiles = pendingFiles;
		this.logWindow = logWindow;
		this.failureCounts = failureCounts;
		this.reservationManager = scmReservationManager;
	}
	
	/** Loops through taking file descriptors from pending list and extracting them
	 * to disk. Returns when the listing is done and there are no more pending 
	 * source extract descriptors, or when a stop is requested.
	 */
	public void run() {
		FileDescriptor_d fDesc = null;
		ScmMainProjBar pb = (ScmMainProjBar)ScmCompManager.locate(4);
		while (!stopRequested) {
			synchronized (pendingFiles) {
				// wait until the outter loop is finished
				if (pendingFiles.size() == 0 && listingDone) {
					break;
				}
				
				if (pendingFiles.size() > 0) {
					// Taken under the list lock so two workers never get the same descriptor.
					fDesc = (FileDescriptor_d)pendingFiles.remove(0);
				} else {
					fDesc = null;
				}
			} 
			if (fDesc != null) {
				extractFile(fDesc, pb);            				
			} else {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
			}
		}
		// Recorded even after a stop, keyed by this worker, so the driver can total failures after
		// join.
		synchronized (failureCounts) {
			failureCounts.put(this, new Integer(failureCount));
		}
	}
	
	public void extractFile(FileDescriptor_d fDesc, ScmMainProjBar pb) {
		CurrentFile_d file = null;
		String path;
		String sep = File.separator;
		File fileObj = null;

		String dirPath = SCMFileMgmt.joinDirectoryElements(fDesc.cDirs);

		path = rootDir + sep + dirPath + sep + fDesc.cFile;
		try { 
			file = project.getSource(fDesc, dirPath);
			fileObj = new File(path);
			// Checked per file, separately from the directory check, since the file path is built
			// from the descriptor. A rejected path counts as a failure.
			if (!isUnderRoot(fileObj))
				throw new IOException("File path is outside the extraction directory: " + path);
			File dir = new File(fileObj.getParent());
			SCMFileMgmt.mkdirs(dir);
			// With a reservation the content is fetched separately, through the proxy or the
			// reservation manager. Without one it arrives inline in cData.
			if (file.cReservation != null) {
				if (useProxy) {
					// The proxy request reads the version from the descriptor, so it is copied
					// there first.
					file.cFileDesc.cVers = file.cVersion;
					proxyManager.getFile(file.cFileDesc,
						file.cReservation, path,false);
				} else {
					FileDescriptor_d fd = file.cFileDesc;
					this.reservationManager.retrieveFileAndStore(file.cReservation, path, fd.cFileType,
										fd.cCharSet, fd.cConvertEOLs, false); 
				}
			} else {
				SCMFileMgmt.writeFile(path, file.cData, file.cFileDesc.cFileType,false);
			}
		} catch (Exception e) {
			synchronized (logWindow) {
				logWindow.log("Failed to extract: " + path);
				logWindow.log("\t" + e.getMessage());
				// A "Connection failed" interrupt sets the shared stop flag, ending all workers
				// and the listing loop.
				if( e instanceof InterruptedException && e.getMessage().equalsIgnoreCase("Connection failed") ){
					stopRequested = true;
				}
			}
			synchronized (failures) {
				failures.put(path, e.getMessage());
			}
			failureCount++;
			return;
		}
		synchronized (logWindow) {
			logWindow.log("Successfully extracted: " + path);
			logWindow.incrementProgress();
		}
	}

}

public static void main(String args[]) {
	launch();
}


} //* ExtractFilesDialog
