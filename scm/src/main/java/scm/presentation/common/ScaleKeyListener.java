package scm.presentation.common;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// Apply the typed scale when Enter is released
class ScaleKeyListener extends KeyAdapter 
    {
    private final PrintScaler owner;

    ScaleKeyListener(PrintScaler printScaler)
        {
        owner = printScaler;
        }

    public void keyReleased(KeyEvent ke)
        {
        // Only Enter applies the typed value. Other keys leave the scale unchanged.
        if (ke.getKeyCode() != KeyEvent.VK_ENTER)
            {
            return;
            }


        String scaleText = owner.scaleField.getText();

        // Text that is not a number leaves the scale as it was, and the field shows it again.
        try
            {
            Double newScale = new Double(scaleText);
            owner.scale = newScale.doubleValue();
            }
        catch (NumberFormatException e)
            {
            }

        owner.updateFields();
        }
        
    } // end class ScaleKeyListener
