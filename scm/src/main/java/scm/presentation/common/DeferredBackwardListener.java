/*
 * Wraps each action event in a DeferredBackwardRunnable and queues it with
 * SwingUtilities.invokeLater, so the transfer runs on the event thread after the current event
 * handling returns. The event itself is dropped; only the stored control reaches the runnable.
 */
package scm.presentation.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

////////////////////////////////////////////////////////////////////////////////
// Listener for posting stuff on the Swing thread
////////////////////////////////////////////////////////////////////////////////

class DeferredBackwardListener implements ActionListener 
    {
    final ListTransferPanel.BackwardControl control;

    DeferredBackwardListener(ListTransferPanel.BackwardControl control)
        {
        this.control = control;
        }

    public void actionPerformed(ActionEvent ae)
        {
        SwingUtilities.invokeLater(new DeferredBackwardRunnable(this));
        }
        
    } // end class DeferredBackwardListener
