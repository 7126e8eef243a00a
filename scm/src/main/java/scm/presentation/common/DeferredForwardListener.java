/*
 * Works like DeferredBackwardListener but queues a DeferredForwardRunnable, so each click calls
 * the panel's transfer with firstList and then secondList on the event thread.
 */
package scm.presentation.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class DeferredForwardListener implements ActionListener 
    {
    final ListTransferPanel.ForwardControl control;

    DeferredForwardListener(ListTransferPanel.ForwardControl control)
        {
        this.control = control;
        }

    public void actionPerformed(ActionEvent ae)
        {
        SwingUtilities.invokeLater(new DeferredForwardRunnable(this));
        }
        
    } // end class DeferredForwardListener
