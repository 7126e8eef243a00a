package scm.presentation.common;

class DeferredForwardRunnable implements Runnable 
    {
    private final DeferredForwardListener listener;

    DeferredForwardRunnable(DeferredForwardListener al)
        {
        listener = al;
        }

    /**
     * Moves items from firstList to secondList of the control's panel.
     */
    public void run()
        {   
        listener.control.panel.transfer(listener.control.panel.firstList, 
                listener.control.panel.secondList);             
        }
        
    } // end class DeferredForwardRunnable
