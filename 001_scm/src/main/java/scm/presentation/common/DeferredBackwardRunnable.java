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
        // Same as the forward transfer, but from secondList back to firstList.
        listener.outer.this$0.transfer(listener.outer.this$0.secondList, 
                listener.outer.this$0.firstList);
        }
        
    } // end class DeferredBackwardRunnable
