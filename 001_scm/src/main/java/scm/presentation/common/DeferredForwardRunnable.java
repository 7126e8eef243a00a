package scm.presentation.common;

class DeferredForwardRunnable implements Runnable 
    {
    private final DeferredForwardListener listener;

    DeferredForwardRunnable(DeferredForwardListener al)
        {
        listener = al;
        }

    /**
     * Moves items from firstList to secondList of the outer control's this$0.
     */
    public void run()
        {   
        ((ListTransferPanel.ForwardControl)listener.outer).this$0.transfer(((ListTransferPanel.ForwardControl)listener.outer).this$0.firstList, 
                ((ListTransferPanel.ForwardControl)listener.outer).this$0.secondList);             
        }
        
    } // end class DeferredForwardRunnable
