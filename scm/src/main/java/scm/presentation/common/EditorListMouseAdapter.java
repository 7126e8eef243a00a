/*
 * On each press, selects the list row under the pointer; on a double press, clicks the chooser's
 * Edit button, which sets the option pane's value.
 */
package scm.presentation.common;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener for the command list component
 */
class EditorListMouseAdapter extends MouseAdapter
{
    private final EditorChooser chooser;

    EditorListMouseAdapter(EditorChooser chooser)
    {
        this.chooser = chooser;
    }

    public void mousePressed(final MouseEvent evt)
    {
        int index = chooser.editorList.locationToIndex(evt.getPoint());
        chooser.editorList.setSelectedIndex(index);
        if (evt.getClickCount() == 2) {
            chooser.editButton.doClick();
        }
    }
}
