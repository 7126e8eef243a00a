package scm.presentation.common;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Two lists side by side with buttons between them: ">>" moves the items selected in the first
 * list to the end of the second, "<<" moves them back.
 */
public class ListTransferPanel extends JPanel 
    {
    public final JList firstList;
    public final JList secondList;

    public ListTransferPanel(Vector firstItems, Vector secondItems)
        {
        super(new BorderLayout(5, 0));
        firstList = new JList(toModel(firstItems));
        secondList = new JList(toModel(secondItems));

        JPanel buttonPanel = new JPanel(new GridLayout(2, 1, 0, 5));
        buttonPanel.add(new ForwardControl(this));
        buttonPanel.add(new BackwardControl(this));

        add(new JScrollPane(firstList), BorderLayout.WEST);
        // The grid bag keeps the buttons at their own size, centred between the lists.
        JPanel centre = new JPanel(new GridBagLayout());
        centre.add(buttonPanel);
        add(centre, BorderLayout.CENTER);
        add(new JScrollPane(secondList), BorderLayout.EAST);
        }

    private static DefaultListModel toModel(Vector items)
        {
        DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < items.size(); i++)
            {
            model.addElement(items.elementAt(i));
            }
        return model;
        }

    /**
     * Appends the items selected in from to to, in list order, and removes them from from.
     */
    public void transfer(JList from, JList to)
        {
        DefaultListModel fromModel = (DefaultListModel)from.getModel();
        DefaultListModel toModel = (DefaultListModel)to.getModel();
        int[] selected = from.getSelectedIndices();

        for (int i = 0; i < selected.length; i++)
            {
            toModel.addElement(fromModel.elementAt(selected[i]));
            }
        // Removed from the last to the first, so the earlier indices stay valid.
        for (int i = selected.length - 1; i >= 0; i--)
            {
            fromModel.removeElementAt(selected[i]);
            }
        }

    /**
     * The ">>" button, moving the items selected in firstList to secondList of its panel.
     */
    static class ForwardControl extends JButton
        {
        final ListTransferPanel panel;

        ForwardControl(ListTransferPanel panel)
            {
            super(">>");
            this.panel = panel;
            addActionListener(new DeferredForwardListener(this));
            }
        }

    /**
     * The "<<" button, moving the items selected in secondList back.
     */
    static class BackwardControl extends JButton
        {
        final ListTransferPanel panel;

        BackwardControl(ListTransferPanel panel)
            {
            super("<<");
            this.panel = panel;
            addActionListener(new DeferredBackwardListener(this));
            }
        }

    } // end class ListTransferPanel
