package scm.presentation;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import scm.interfaces.Project_int;
import scm.presentation.common.ScmDialog;
import scm.transport.DirectoryTree_d;
import scm.transport.Directory_d;
import scm.transport.FileDescriptor_d;
import scm.utilities.SCMFileMgmt;

/**
* The project tree of the main window. The root is the project, its
* children are the project's generics, and below them the directories
* and files of each generic. The children of a node are read from the
* server when the node is first expanded.
*
* Root and generic nodes hold their names; directory and file nodes
* hold a TreeItemData.
*
*/

public class ScmTreeComponent extends JTree {
	private Project_int		m_Project = null;
	private DefaultMutableTreeNode	m_Root = null;
	private DefaultTreeModel	m_Model = null;
	/**
	 * The generics in the order the server listed them; the first one stands for the root.
	 */
	private Vector			m_Generics = new Vector();
	/**
	 * Nodes whose children have been read from the server.
	 */
	private HashMap			m_Loaded = new HashMap();

/**
* A directory or file of a generic. The path holds the names from the
* generic's top down to the item itself.
*
*/

public static class TreeItemData {
	private String			m_Name = null;
	private Vector			m_Path = null;
	/**
	 * The file's descriptor; null for a directory.
	 */
	private FileDescriptor_d	m_FileDesc = null;

	public TreeItemData(String name, Vector path, FileDescriptor_d fileDesc) {
		m_Name = name;
		m_Path = path;
		m_FileDesc = fileDesc;
	}

	public Vector getPath() {
		return m_Path;
	}

	public FileDescriptor_d getFileDescriptor() {
		return m_FileDesc;
	}

	public boolean isDirectory() {
		return m_FileDesc == null;
	}

	public String toString() {
		return m_Name;
	}
} //* TreeItemData


/**
* Instantiates the tree of the project, with its generics read from
* the server.
*
*/

public ScmTreeComponent(String projectName, Project_int project) throws RemoteException {
	m_Project = project;
	m_Root = new DefaultMutableTreeNode(projectName, true);
	// Nodes that allow children show as folders even before their children are read.
	m_Model = new DefaultTreeModel(m_Root, true);
	setModel(m_Model);
	setShowsRootHandles(true);
	getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
	loadChildren(m_Root);
	expandPath(new TreePath(m_Root));
} //* ScmTreeComponent


/**
* Reads the children of the node from the server before the node
* expands for the first time.
*
*/

public void fireTreeWillExpand(TreePath path) throws ExpandVetoException {
	DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
	if (!m_Loaded.containsKey(node))
		try {
			loadChildren(node);
		} catch (RemoteException e) {
			ScmDialog.showError(this, "Failed to read the project tree from the server.", e);
			throw new ExpandVetoException(null);
		}
	super.fireTreeWillExpand(path);
} //* fireTreeWillExpand


/**
* Replaces the children of the node by those the server lists now.
*
*/

private void loadChildren(DefaultMutableTreeNode node) throws RemoteException {
	Vector children = new Vector();

	if (node.isRoot()) {
		m_Generics = m_Project.getGenerics();
		for (int i = 0;i < m_Generics.size();i++)
			children.add(new DefaultMutableTreeNode(m_Generics.get(i), true));
	} else {
		String generic = getGenericOf(node);
		Vector path = getDirectoryPath(node);

		// The server gives the whole tree below the directory; only its direct subdirectories
		// become children here. For example, below ["src"] the directory "src/util" is one,
		// "src/util/io" is not.
		Vector dirs = new Vector();
		Vector trees = m_Project.getDirectoryTree(generic, path, true);
		for (int i = 0;i < trees.size();i++)
			collectDirectories((DirectoryTree_d)trees.get(i), dirs);
		Vector names = new Vector();
		for (int i = 0;i < dirs.size();i++) {
			Vector elements = SCMFileMgmt.getDirectoryElements(((Directory_d)dirs.get(i)).cFullPath);
			if (elements.size() == path.size() + 1 &&
			    elements.subList(0, path.size()).equals(path) &&
			    !names.contains(elements.lastElement()))
				names.add(elements.lastElement());
		}
		Collections.sort(names);
		for (int i = 0;i < names.size();i++) {
			Vector dirPath = new Vector(path);
			dirPath.add(names.get(i));
			children.add(new DefaultMutableTreeNode(
				new TreeItemData((String)names.get(i), dirPath, null), true));
		}

		Vector files = new Vector(m_Project.getFilesForDirectory(path, generic, false));
		Collections.sort(files, new Comparator() {
			public int compare(Object a, Object b) {
				return ((FileDescriptor_d)a).cFile.compareTo(((FileDescriptor_d)b).cFile);
			}
		});
		for (int i = 0;i < files.size();i++) {
			FileDescriptor_d fd = (FileDescriptor_d)files.get(i);
			Vector filePath = new Vector(path);
			filePath.add(fd.cFile);
			children.add(new DefaultMutableTreeNode(new TreeItemData(fd.cFile, filePath, fd), false));
		}
	}

	// The old children and everything below them are forgotten.
	Enumeration old = node.breadthFirstEnumeration();
	while (old.hasMoreElements())
		m_Loaded.remove(old.nextElement());
	node.removeAllChildren();
	for (int i = 0;i < children.size();i++)
		node.add((DefaultMutableTreeNode)children.get(i));
	m_Loaded.put(node, Boolean.TRUE);
	m_Model.nodeStructureChanged(node);
} //* loadChildren


/**
* Adds the directory of the tree and of all its subtrees to the list.
*
*/

private void collectDirectories(DirectoryTree_d tree, Vector directories) {
	directories.add(tree.cThisDir);
	for (int i = 0;i < tree.cSubDirs.size();i++)
		collectDirectories((DirectoryTree_d)tree.cSubDirs.get(i), directories);
} //* collectDirectories


/**
* Re-reads from the server the children of every expanded node,
* keeping the nodes expanded and selected that still exist.
*
*/

public void examineExpandedNodes() {
	if (!SwingUtilities.isEventDispatchThread()) {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					examineExpandedNodes();
				}
			});
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
		return;
	}

	// Nodes are found again by their names, since re-reading replaces them. Parents come first,
	// so each node is looked for among the fresh children of its parent.
	Vector expanded = new Vector();
	Enumeration paths = getExpandedDescendants(new TreePath(m_Root));
	while (paths != null && paths.hasMoreElements())
		expanded.add(getNames((TreePath)paths.nextElement()));
	Collections.sort(expanded, new Comparator() {
		public int compare(Object a, Object b) {
			return ((Vector)a).size() - ((Vector)b).size();
		}
	});
	Vector selected = new Vector();
	TreePath selection[] = getSelectionPaths();
	for (int i = 0;selection != null && i < selection.length;i++)
		selected.add(getNames(selection[i]));

	try {
		for (int i = 0;i < expanded.size();i++) {
			DefaultMutableTreeNode node = findNode((Vector)expanded.get(i));
			if (node != null) {
				loadChildren(node);
				expandPath(new TreePath(node.getPath()));
			}
		}
	} catch (RemoteException e) {
		ScmDialog.showError(this, "Failed to read the project tree from the server.", e);
	}

	for (int i = 0;i < selected.size();i++) {
		DefaultMutableTreeNode node = findNode((Vector)selected.get(i));
		if (node != null)
			addSelectionPath(new TreePath(node.getPath()));
	}
} //* examineExpandedNodes


/**
* Gets the names of the nodes of a tree path, the root's first.
*
*/

private Vector getNames(TreePath path) {
	Vector names = new Vector();
	Object nodes[] = path.getPath();
	for (int i = 0;i < nodes.length;i++)
		names.add(nodes[i].toString());
	return names;
} //* getNames


/**
* Finds the node by the names of its path, or null when the tree has
* no such node.
*
*/

private DefaultMutableTreeNode findNode(Vector names) {
	DefaultMutableTreeNode node = m_Root;
	if (names.size() == 0 || !names.get(0).equals(m_Root.toString()))
		return null;
	for (int i = 1;i < names.size() && node != null;i++) {
		DefaultMutableTreeNode child = null;
		for (int k = 0;k < node.getChildCount() && child == null;k++)
			if (names.get(i).equals(node.getChildAt(k).toString()))
				child = (DefaultMutableTreeNode)node.getChildAt(k);
		node = child;
	}
	return node;
} //* findNode


/**
* Gets the generic a node belongs to; the root stands for the first
* generic of the project.
*
*/

private String getGenericOf(DefaultMutableTreeNode node) {
	Object nodes[] = node.getPath();
	if (nodes.length < 2)
		return m_Generics.size() > 0 ? (String)m_Generics.get(0) : null;
	return ((DefaultMutableTreeNode)nodes[1]).getUserObject().toString();
} //* getGenericOf


/**
* Gets the path of a directory node inside its generic; empty for a
* generic or the root.
*
*/

private Vector getDirectoryPath(DefaultMutableTreeNode node) {
	if (node.getUserObject() instanceof TreeItemData)
		return new Vector(((TreeItemData)node.getUserObject()).getPath());
	return new Vector();
} //* getDirectoryPath


/**
* Gets the names path of the node when it is a directory: the path
* inside the generic for a directory, the node's own name for a root
* or a generic, null for a file or no node.
*
*/

private Vector getDirectoryNames(DefaultMutableTreeNode node) {
	if (node == null)
		return null;
	Object data = node.getUserObject();
	if (data instanceof TreeItemData) {
		if (!((TreeItemData)data).isDirectory())
			return null;
		return new Vector(((TreeItemData)data).getPath());
	}
	Vector names = new Vector();
	names.add(data.toString());
	return names;
} //* getDirectoryNames


/**
* Returns the names path of the selected directory, its last element
* being the directory, or null when no directory is selected.
*
*/

public Vector getCurrentDirectory() {
	return getDirectoryNames(getCurrentTreeNode());
} //* getCurrentDirectory


/**
* Returns one names path per selected directory, or null when no
* directory is selected.
*
*/

public Vector getCurrentDirectories() {
	Vector dirs = new Vector();
	Vector nodes = getCurrentTreeNodes();
	for (int i = 0;i < nodes.size();i++) {
		Vector names = getDirectoryNames((DefaultMutableTreeNode)nodes.get(i));
		if (names != null)
			dirs.add(names);
	}
	return dirs.size() > 0 ? dirs : null;
} //* getCurrentDirectories


/**
* Tells whether the project itself is the selected node.
*
*/

public boolean isRootSelected() {
	DefaultMutableTreeNode node = getCurrentTreeNode();
	return node != null && node.isRoot();
} //* isRootSelected


/**
* Tells whether a generic is the selected node.
*
*/

public boolean isGenericSelected() {
	return isGeneric(getCurrentTreeNode());
} //* isGenericSelected


/**
* Tells whether the node is a generic, the level below the project.
*
*/

public static boolean isGeneric(DefaultMutableTreeNode node) {
	return node != null && node.getLevel() == 1;
} //* isGeneric


/**
* Returns the selected node, the first one when several are selected,
* or null.
*
*/

public DefaultMutableTreeNode getCurrentTreeNode() {
	TreePath path = getSelectionPath();
	if (path == null)
		return null;
	return (DefaultMutableTreeNode)path.getLastPathComponent();
} //* getCurrentTreeNode


/**
* Returns the selected nodes.
*
*/

public Vector getCurrentTreeNodes() {
	Vector nodes = new Vector();
	TreePath paths[] = getSelectionPaths();
	for (int i = 0;paths != null && i < paths.length;i++)
		nodes.add(paths[i].getLastPathComponent());
	return nodes;
} //* getCurrentTreeNodes


/**
* Returns the generic of the selected node, the project's first
* generic for the project itself, or null without a selection.
*
*/

public String getGenericNameFromPath() {
	DefaultMutableTreeNode node = getCurrentTreeNode();
	if (node == null)
		return null;
	return getGenericOf(node);
} //* getGenericNameFromPath


/**
* Returns the project the tree shows.
*
*/

public Project_int getCurrentProject() {
	return m_Project;
} //* getCurrentProject


/**
* Returns the descriptor of the selected file, or null when the
* selected node is not a file.
*
*/

public FileDescriptor_d getSelectedFile() {
	DefaultMutableTreeNode node = getCurrentTreeNode();
	if (node == null || !(node.getUserObject() instanceof TreeItemData))
		return null;
	return ((TreeItemData)node.getUserObject()).getFileDescriptor();
} //* getSelectedFile

} //* ScmTreeComponent
