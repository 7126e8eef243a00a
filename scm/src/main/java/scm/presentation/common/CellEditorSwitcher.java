/*
 * Forwards every TableCellEditor call to one active editor. Only getTableCellEditorComponent
 * changes that editor, so any call made before it reaches whichever editor was chosen last.
 */
package scm.presentation.common;

import java.awt.Component;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Chooses an editor per column when JTable starts editing, falling back to one shared text-field
 * editor. All other calls go to whichever editor was chosen last.
 */
public class CellEditorSwitcher implements TableCellEditor {
	/**
	 * Keys are Integer column indexes as JTable passes them, which are view columns.
	 */
	protected Hashtable columnEditors = new Hashtable();
    /**
     * Never null: it starts as defaultEditor, and a failed lookup falls back to it.
     */
    protected TableCellEditor activeEditor;
	protected TableCellEditor defaultEditor =
			new DefaultCellEditor(new JTextField());
	
	public CellEditorSwitcher() {
		activeEditor = defaultEditor;
	}
	
	
	/**
	 * Replaces any editor already stored for the same column.
	 */
	public void setColumnEditor(int column, TableCellEditor editor) {
		columnEditors.put(new Integer(column), editor);
	}
	
	
	public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
		// A column with no stored editor gets the shared text-field default, e.g. with only column
		// 2 set, column 0 uses the default.
		activeEditor = (TableCellEditor) columnEditors.get(
				new Integer(column));
	    if (activeEditor == null) {
	    	activeEditor = defaultEditor;
	    }
	    return activeEditor.getTableCellEditorComponent(table, value,
            isSelected, row, column);
	}
	
	
	public Object getCellEditorValue() {
		return activeEditor.getCellEditorValue();
	}
	
	
	public boolean stopCellEditing() {
		return activeEditor.stopCellEditing();
	}
	
	
	public void cancelCellEditing() {
		activeEditor.cancelCellEditing();
	}
	
	
	public boolean isCellEditable(EventObject anEvent) {
			return activeEditor.isCellEditable(anEvent);
	}
	
	
	/**
	 * The listener goes only to the editor active now; an editor chosen later does not receive it.
	 */
	public void addCellEditorListener(CellEditorListener l) {
		activeEditor.addCellEditorListener(l);
	}
	
	
	public void removeCellEditorListener(CellEditorListener l) {
		activeEditor.removeCellEditorListener(l);
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return activeEditor.shouldSelectCell(anEvent);
	}

}
