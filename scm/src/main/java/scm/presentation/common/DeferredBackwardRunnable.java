/*
 * Run on the Swing event thread by DeferredBackwardListener; it calls transfer on the stored
 * control's panel with secondList first and firstList second.
 */
package scm.presentation.common;

class DeferredBackwardRunnable implements Runnable 
    {
    private final DeferredBackwardListener listener;

    DeferredBackwardRunnable(DeferredBackwardListener al)
        {
        listener = al;
        }

    public void run()
        {
        listener.control.panel.transfer(listener.control.panel.secondList, 
                listener.control.panel.firstList);
        }
        
    } // end class DeferredBackwardRunnable
