package scm.presentation;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import scm.presentation.common.ScmDialog;
import scm.transport.FileDescriptor_d;

/**
* The file table of the main window: the files of the directory (or
* generic) selected in the project tree, read from the server each
* time the selection changes. A selected file shows the files of its
* directory.
*
*/

public class ScmMainTable extends JTable {
	private static String		columnNames[] = { "Name", "Type", "Version" };
	private ScmTreeComponent	m_Tree = null;
	private FileTableModel		m_Model = null;
	/**
	 * The rows of the table, FileDescriptor_d's sorted by name.
	 */
	private Vector			m_Files = new Vector();

/**
* Instantiates the table, which follows the selection of the tree.
*
*/

public ScmMainTable(ScmTreeComponent tree) {
	m_Tree = tree;
	m_Model = new FileTableModel();
	setModel(m_Model);
	setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	m_Tree.addTreeSelectionListener(new TreeSelectionListener() {
		public void valueChanged(TreeSelectionEvent e) {
			showSelectedDirectory();
		}
	});
} //* ScmMainTable


/**
* Fills the table with the files of the directory selected in the
* tree; the project itself, or no selection, shows no files.
*
*/

private void showSelectedDirectory() {
	Vector files = new Vector();
	DefaultMutableTreeNode node = m_Tree.getCurrentTreeNode();
	if (node != null && !node.isRoot()) {
		Vector path = new Vector();
		Object data = node.getUserObject();
		if (data instanceof ScmTreeComponent.TreeItemData) {
			path.addAll(((ScmTreeComponent.TreeItemData)data).getPath());
			// A file stands for its directory.
			if (!((ScmTreeComponent.TreeItemData)data).isDirectory())
				path.remove(path.size() - 1);
		}
		try {
			files.addAll(m_Tree.getCurrentProject().getFilesForDirectory(path,
				m_Tree.getGenericNameFromPath(), false));
		} catch (RemoteException e) {
			ScmDialog.showError(this, "Failed to retrieve file information.", e);
		}
		Collections.sort(files, new Comparator() {
			public int compare(Object a, Object b) {
				return ((FileDescriptor_d)a).cFile.compareTo(((FileDescriptor_d)b).cFile);
			}
		});
	}
	m_Files = files;
	m_Model.fireTableDataChanged();
} //* showSelectedDirectory


/**
* Returns the descriptor of the file in the selected row, or null
* without a selected row.
*
*/

public FileDescriptor_d getSelectedItemFileDescriptor() {
	int row = getSelectedRow();
	if (row < 0)
		return null;
	return (FileDescriptor_d)m_Files.get(convertRowIndexToModel(row));
} //* getSelectedItemFileDescriptor


/**
* Shows the file descriptors of the table as rows.
*
*/

private class FileTableModel extends AbstractTableModel {
	public int getRowCount() {
		return m_Files.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) {
		FileDescriptor_d fd = (FileDescriptor_d)m_Files.get(row);
		if (column == 0)
			return fd.cFile;
		if (column == 1)
			return fd.cFileType == FileDescriptor_d.BINARY ? "Binary" : "Text";
		return fd.cVers;
	}
} //* FileTableModel

} //* ScmMainTable
