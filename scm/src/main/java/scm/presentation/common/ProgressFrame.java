/*
 * A fixed-size window with a progress bar, and optionally a Cancel button, that becomes visible as
 * soon as it is constructed. Worker threads drive it: setProgress hands each update to the Swing
 * event thread and waits for it, and isCancelled reports whether Cancel was pressed. Passing -1 to
 * setProgress hides the window. The constructors differ only in what the window is centered on and
 * whether Cancel is present.
 */
package scm.presentation.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressFrame extends JFrame 
    {
    ////////////////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    ////////////////////////////////////////////////////////////////////////////
    
    private JPanel          panel           = null;
    /**
     * Range 0 to 100; the text drawn on it is the caller's message rather than a percentage,
     * because setString replaces the default.
     */
    private JProgressBar    progressBar     = null;

    /**
     * Set once Cancel is pressed and never reset. Workers poll it through isCancelled, from
     * their own threads.
     */
    private volatile boolean cancelled       = false;
    
    private static final int MAX_PROGRESS = 100;
    private static final int MIN_PROGRESS = 0;
    
    // end DATA MEMBERS ////////////////////////////////////////////////////////
    
    
    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR(S)
    ////////////////////////////////////////////////////////////////////////////
    
    public ProgressFrame(String label)
        {
        super(label);
        // With no component given, centerOn uses the middle of the screen.
        initFrame(null, label, false);
        }
        
    public ProgressFrame(Component centeredOn, String label)
        {
        super(label);
        initFrame(centeredOn, label, false);
        }
    
    /**
     * Builds the frame with the Cancel button when the flag is set.
     */
    public ProgressFrame(Component centeredOn, String label, boolean cancel)
        {
        super(label);
        initFrame(centeredOn, label, cancel);
        }
    
    ////////////////////////////////////////////////////////////////////////////
    // private initFrame()
    ////////////////////////////////////////////////////////////////////////////
    
    private void initFrame(Component centeredOn, String label, boolean cancel)
        {
        int height;
            
        if (cancel)
            {
            // The Cancel variant uses GridBag so the bar sits above the button, and it is taller:
            // 125 pixels against 65.
            panel = new JPanel(new GridBagLayout(), true);
            height = 125;
            }
        else
            {
            // A one-cell grid lets the bar fill the whole content pane.
            panel = new JPanel(new GridLayout(1, 1, 1, 1), true);
            height = 65;
            }   
            
        progressBar = new JProgressBar();
        progressBar.setMinimum(MIN_PROGRESS);
        progressBar.setMaximum(MAX_PROGRESS);
        progressBar.setBorderPainted(true);
        progressBar.setStringPainted(true);
        
        if (cancel)
            {
             // Provide a cancel button 
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridy = 0;
            constraints.gridx = 0;
            constraints.insets = new Insets(5, 5, 0, 5);
            // Nonzero weights let the bar take the spare space while the button below keeps its
            // own size.
            constraints.weightx = 50;
            constraints.weighty = 100;
            constraints.fill = GridBagConstraints.BOTH;
            panel.add(progressBar, constraints);
            
            ToolbarButton cancelButton = new ToolbarButton(" Cancel ");
            
            cancelButton.addActionListener(
                new ActionListener()
                    {
                    public void actionPerformed(ActionEvent ae)
                        {
                        // Only records the request; it neither hides the window nor stops the
                        // work, which must poll isCancelled.
                        cancelled = true;
                        }
                    });
            
            constraints.gridy = 1;
            constraints.insets = new Insets(0, 5, 5, 5);
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.SOUTH;
            panel.add(cancelButton, constraints);
            }
        else
            {
            panel.add(progressBar);
            }
            
        setContentPane(panel);
        setResizable(false);
        // The size is set before centerOn because centering subtracts half of getWidth and
        // getHeight.
        setSize(250, height);
        centerOn(centeredOn);
        // The window is visible as soon as construction returns.
        setVisible(true);
        }   
    
    ////////////////////////////////////////////////////////////////////////////
    // ::centerOn(Component)
    ////////////////////////////////////////////////////////////////////////////
    public void centerOn(Component c)
        {
        Point location;
         
        if (c == null)
            {
            // On a 1280 by 1024 screen, the 250 by 65 window goes to 515, 480.
            Dimension screenSize = getToolkit().getScreenSize();
            location =  new Point((int)screenSize.getWidth() / 2 - getWidth() / 2,
                                (int)screenSize.getHeight() / 2 - getHeight() / 2);
            }
        else
            {
            // getBounds gives c's position in its parent's coordinates, which match the screen's
            // when c is a top-level window. A window at 100, 100 sized 400 by 300 places this one
            // at 175, 218.
            Rectangle bounds = c.getBounds();
            
            location = new Point(bounds.x + bounds.width / 2 - getWidth() / 2,
                                    bounds.y + bounds.height / 2 - getHeight() / 2);
            }

        setLocation(location);
        }
    
    ////////////////////////////////////////////////////////////////////////////
    // setProgress(int value, String message)
    //  Used to advance the progress bar
    ////////////////////////////////////////////////////////////////////////////
    public void setProgress(final int value, final String message)
        {
        // new String throws NullPointerException on a null message before anything is queued.
        final String progString = new String(message);
            
        // Swing isn't thread-safe, so the progress bar is updated on the
        // event thread and this call waits until that is done.
        					
        try
            {
            // invokeAndWait throws an Error when called on the event dispatch thread itself, which
            // the catch below does not take, so callers must be other threads.
            SwingUtilities.invokeAndWait(
                new Runnable()
                    {
                    public void run()
                        {
                        // Hide the frame when a value of -1 is given. The bar is still updated
                        // after the frame is hidden.
                        if (value == -1)
                            {
                            setVisible(false);
                            }
                        // The bar's model clamps values into 0 to 100, so -1 shows as 0 and 150 as
                        // 100.
                        progressBar.setValue(value);
                        progressBar.setString(progString);
                        }
                    });
            }
        catch (Exception exc)
            {
            // An interrupted wait or an exception inside the update is only printed, and the
            // caller carries on.
            System.out.println("Caught an exception updating the progress bar");
            }
        }
        
    
    ////////////////////////////////////////////////////////////////////////////
    // isCancelled()
    ////////////////////////////////////////////////////////////////////////////
    public boolean isCancelled()
        {
        return cancelled;
        }
    
    } // end ProgressFrame
