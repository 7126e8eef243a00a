/*
 * Lets the user pick a scale for printing a Swing component across several pages, then prints it
 * through a PrinterJob. print reads the page's imageable size, asks for a scale in a modal dialog,
 * and on Print hands the component to the job as its Printable. The dialog's align buttons and
 * ScaleKeyListener all write the shared scale field and call updateFields, which recomputes the
 * page counts and refreshes the text fields. printPage draws one tile of the scaled component,
 * picking the tile from the page index in row-major order.
 */
package scm.presentation.common;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PrintScaler 
    {
    ////////////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    ////////////////////////////////////////////////////////////////////////
    
    private JComponent component;
    /**
     * Parent for the dialogs; it also shows the busy message while printing.
     */
    private ScmBaseFrame frame;
    
    /**
     * The imageable page size is set by print; the component size is fixed at construction from
     * its bounds, so a later resize is not seen.
     */
    private double pageHeight;
    private double pageWidth;
    private double componentHeight;
    private double componentWidth;
    
    /**
     * Ratio of printed size to component size, package-visible so ScaleKeyListener can set it; 0.5
     * prints at half size.
     */
    double scale;
    /**
     * Page counts kept as fractions cut by roundPages, such as 2.6 pages wide; printPage and
     * totalPages round them up to whole pages.
     */
    private double pagesWide;
    private double pagesHigh;
    
    /**
     * The fields are read back with new Double, so they are written with a '.' and no grouping,
     * whatever the default locale.
     */
    private DecimalFormat format = new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.US));
    
    /**
     * Package-visible so ScaleKeyListener can read the typed text when Enter is released.
     */
    JTextField scaleField;
    private JTextField pagesWideField;
    private JTextField pagesHighField;
    private JTextField totalPagesField;
    
    // end DATA MEMBERS /////////////////////////////////////////////////////
    
    
    ////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    ////////////////////////////////////////////////////////////////////////
    
    public PrintScaler(JComponent component_, ScmBaseFrame frame_, double scale_)
        {
        component   = component_;
        frame       = frame_;
        // Read once here, so the component needs its final bounds before the scaler is made; a
        // zero width makes the dialog's starting scale, pageWidth divided by width, infinite.
        componentHeight = component.getBounds().height;
        componentWidth = component.getBounds().width;
        scale = scale_;
        }
    
    // end CONSTRUCTOR //////////////////////////////////////////////////////
    
    
    ////////////////////////////////////////////////////////////////////////
    // PRINT
    ////////////////////////////////////////////////////////////////////////
    
    public void print()
        {
        PrinterJob job = PrinterJob.getPrinterJob();
        // validatePage fits the default page to the printer; each tile fills the imageable area
        // inside its margins.
        PageFormat pageFormat = job.validatePage(job.defaultPage());
        
        pageHeight = pageFormat.getImageableHeight();
        pageWidth = pageFormat.getImageableWidth();
        
        // Computed before the dialog, which reads pagesWide and pagesHigh while building its
        // fields.
        pagesWide = componentWidth * scale / pageWidth;
        pagesHigh = componentHeight * scale / pageHeight;
        pagesWide = roundPages(pagesWide);
        pagesHigh = roundPages(pagesHigh);
        
        // Get the scaling 
        Double d_scale = showScaleDialog();
            
        // null means Cancel or a closed dialog, and nothing is printed.
        if (d_scale == null)
            {
            return;
            }
        else
            {
            scale = d_scale.doubleValue();
            }
        
        // Recomputed from the returned scale.
        pagesWide = componentWidth * scale / pageWidth;
        pagesHigh = componentHeight * scale / pageHeight;
        
        pagesWide = roundPages(pagesWide);
        pagesHigh = roundPages(pagesHigh);
        

        // Hand the component to the job as its printable
        job.setPrintable((Printable)component, pageFormat);
        
        //Allow the user to choose a printer
        if (job.printDialog())
            {
            frame.showBusyMessage("Printing, please wait ...");
            
            // A failure is shown to the user instead of being thrown, and the busy message is
            // cleared afterwards in either case.
            try
                {
                job.print(); //Send the pages off to the printer
                }
            catch (Exception exc)
                {
                ScmDialog.showError(frame, "Print job failed.", exc);
                }
            
            frame.clearBusyMessage();
            }
        }
    
    // end PRINT ///////////////////////////////////////////////////////////
    

    ////////////////////////////////////////////////////////////////////////
    // SHOW SCALE DIALOG
    ////////////////////////////////////////////////////////////////////////
    
    private Double showScaleDialog()
        {
        // Builds a six-row layout (title, read-only page counts, scale entry, two rows of align
        // buttons and a separator), then shows it modally.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        
        JLabel message = new JLabel("Print Job Scaling");
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.insets = new Insets(10, 10, 10, 10);
        gbc.anchor = GridBagConstraints.CENTER; 
        panel.add(message, gbc);
        
        JPanel fieldPanel = new JPanel(new GridLayout(3, 2));
        fieldPanel.setBorder(new TitledBorder(new EtchedBorder(), "", TitledBorder.LEADING, TitledBorder.CENTER));
        
        // Pages wide
        fieldPanel.add(new JLabel("Pages Wide: "));
        StringBuffer buf = new StringBuffer();
        // This changes the shared format from here on, so scale and page counts show at most two
        // decimals while the scale field keeps full precision; the align buttons parse the field
        // text, so they start from the shown, rounded value.
        format.setMaximumFractionDigits(2);
        format.format(pagesWide, buf, new FieldPosition(0));
        pagesWideField = new JTextField(buf.toString(), 10);
        pagesWideField.setEditable(false);
        fieldPanel.add(pagesWideField);
        
        // Pages high
        fieldPanel.add(new JLabel("Pages High: "));
        // One buffer is emptied and reused for each formatted value.
        buf.delete(0, buf.length());
        format.format(pagesHigh, buf, new FieldPosition(0));
        pagesHighField = new JTextField(buf.toString(), 10);
        pagesHighField.setEditable(false);
        fieldPanel.add(pagesHighField);
                       
        fieldPanel.add(new JLabel("Total Pages: "));
        int totalPages = totalPages(pagesWide, pagesHigh);
        
        totalPagesField = new JTextField(Integer.toString(totalPages), 10);
        totalPagesField.setEditable(false);
        fieldPanel.add(totalPagesField);
                       
        gbc.gridy++;    //Go to next row
        gbc.weighty = 3;
        panel.add(fieldPanel, gbc);
        
        // Scale
        JLabel scaleLabel = new JLabel("Enter scale factor: ");
        gbc.gridwidth = 1;
        gbc.gridy++;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.EAST; 
        panel.add(scaleLabel, gbc);
        
        buf.delete(0, buf.length());
        format.format(scale, buf, new FieldPosition(0));
        scaleField = new JTextField(buf.toString(), 10); 
        gbc.gridx++;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST; 
        panel.add(scaleField, gbc);
                            
        // Alignment controls
        ToolbarButton alignLeft = new ToolbarButton("Align Left");
        alignLeft.setToolTipText("Align with next smaller page boundary");
        
        gbc.gridx = 1;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.EAST; 
        gbc.weightx = 0;
        panel.add(alignLeft, gbc);
        
        ToolbarButton alignRight = new ToolbarButton("Align Right");
        alignRight.setToolTipText("Align with next larger page boundary");
        
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(alignRight, gbc);
        
        ToolbarButton alignUp = new ToolbarButton("Align Up ");
        alignUp.setToolTipText("Align with next smaller page boundary");
        
        gbc.gridx = 1;
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.EAST; 
        panel.add(alignUp, gbc);
        
        ToolbarButton alignDown = new ToolbarButton("Align Down");
        alignDown.setToolTipText("Align with next larger page boundary");
        
        Dimension btnDim = new Dimension(75, 25);
        alignLeft.setPreferredSize(btnDim);
        alignRight.setPreferredSize(btnDim);
        alignUp.setPreferredSize(btnDim);
        alignDown.setPreferredSize(btnDim);
        
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(alignDown, gbc);
                           
        // Separator
        JSeparator separator = new JSeparator();
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.gridy++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(separator, gbc);
        
        // Add listeners
        scaleField.addKeyListener(new ScaleKeyListener(this));
        
        alignLeft.addActionListener(
            new ActionListener()
                {
                public void actionPerformed(ActionEvent ae)
                    {
                    // Text that is not a number makes new Double throw NumberFormatException out
                    // of this listener before scale changes.
                    String scaleText = scaleField.getText();
                    Double currentScale = new Double(scaleText);
                    scale = currentScale.doubleValue();
                    
                    double currentPagesWide = componentWidth * scale / pageWidth;
                    // The fraction is dropped: with page width 500, component width 1000 and scale
                    // 1.3, pages wide is 2.6, so pageCount is 2 and the new scale is 1.0, exactly
                    // two pages.
                    int pageCount = (int)roundPages(currentPagesWide);
                    
                    // One page is the floor, so 0 is raised to 1 and 1 stays 1.
                    if ((pageCount == 0) || (pageCount == 1))
                        {
                        pageCount = 1;
                        }
                    else if (pageCount == pagesWide)
                        {
                        pageCount--;    // Want smaller width, not same as current
                        }
                    
                    // Solves pageWidth * pageCount = componentWidth * scale for scale. If the
                    // width was already exactly 2 pages, as at scale 1.0 above, pagesWide matched,
                    // pageCount became 1 and scale halves to 0.5.
                    scale = pageWidth * pageCount / componentWidth;
                    updateFields();
                    }
                });
                
        alignRight.addActionListener(
            new ActionListener()
                {
                public void actionPerformed(ActionEvent ae)
                    {
                    String scaleText = scaleField.getText();
                    Double currentScale = new Double(scaleText);
                    scale = currentScale.doubleValue();
                    
                    double currentPagesWide = componentWidth * scale / pageWidth;
                    int pageCount = (int)roundPages(currentPagesWide);     
                    // Always one more than the truncated count: at 2.6 pages wide this gives 3,
                    // and a scale of 1.5 in the example above.
                    pageCount++;    // Want larger width, not same as current
                    
                    scale = pageWidth * pageCount / componentWidth;
                    updateFields();
                    }
                });
                
        // Mirrors Align Left on the vertical axis, using pageHeight, componentHeight and
        // pagesHigh.
        alignUp.addActionListener(
            new ActionListener()
                {
                public void actionPerformed(ActionEvent ae)
                    {
                    String scaleText = scaleField.getText();
                    Double currentScale = new Double(scaleText);
                    scale = currentScale.doubleValue();
                    
                    double currentPagesHigh = componentHeight * scale / pageHeight;
                    int pageCount = (int)roundPages(currentPagesHigh);
                    
                    if ((pageCount == 0) || (pageCount == 1))
                        {
                        pageCount = 1;
                        }
                    else if (pageCount == pagesHigh)
                        {
                        pageCount--;    // Want smaller height, not same as current
                        }
                    
                    scale = pageHeight * pageCount / componentHeight;
                    updateFields();
                    }
                });
                
        // Mirrors Align Right on the vertical axis.
        alignDown.addActionListener(
            new ActionListener()
                {
                public void actionPerformed(ActionEvent ae)
                    {
                    String scaleText = scaleField.getText();
                    Double currentScale = new Double(scaleText);
                    scale = currentScale.doubleValue();
                    
                    double currentPagesHigh = componentHeight * scale / pageHeight;
                    int pageCount = (int)roundPages(currentPagesHigh);    
                     
                    pageCount++;    // Want larger height, not same as current
                    
                    scale = pageHeight * pageCount / componentHeight;
                    updateFields();
                    }
                });
        
        // Start with the component fitting one page wide
        scale = pageWidth / componentWidth;
        
        // Fills all four fields from the starting scale, replacing the values written while they
        // were built; the scale passed to the constructor therefore does not reach the dialog.
        updateFields();
        
        String[] buttons = { "Print", "Cancel" };
        // Blocks until closed. Print is option 0, equal to OK_OPTION; Cancel returns 1 and closing
        // the window returns CLOSED_OPTION, -1, so both give null.
        int choice = JOptionPane.showOptionDialog(frame, panel, "Print Job Scaling",
                            JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE,
                            null, buttons, buttons[0]);
        
        if (choice != JOptionPane.OK_OPTION)    // Cancel or ESC
            {
            return null;
            }
        else
            {
            return new Double(scale);
            }
        }
    
    // end SHOW SCALE DIALOG ////////////////////////////////////////////////
    

    final void updateFields()
        {
        // Scale field
        StringBuffer buf = new StringBuffer();
        // Needs all four text fields, so it works only after showScaleDialog has built them;
        // pagesWide, pagesHigh and the total are then all derived from scale.
        format.format(scale, buf, new FieldPosition(0));
        scaleField.setText(buf.toString());
        
        // Pages wide
        pagesWide = componentWidth * scale / pageWidth;
        pagesWide = roundPages(pagesWide);
        buf.delete(0, buf.length());
        format.format(pagesWide, buf, new FieldPosition(0));
        pagesWideField.setText(buf.toString());
        
        // Pages high
        pagesHigh = componentHeight * scale / pageHeight;
        pagesHigh = roundPages(pagesHigh);
        buf.delete(0, buf.length());
        format.format(pagesHigh, buf, new FieldPosition(0));
        pagesHighField.setText(buf.toString());
        
        // Total pages
        int totalPages = totalPages(pagesWide, pagesHigh);
        totalPagesField.setText(Integer.toString(totalPages));
        }

    // Round the number of pages to two decimals, snapping up to the next
    // whole page when within 0.02 of it
    private double roundPages(double pages)
        {
        // Cuts rather than rounds: 2.347 pages gives 234 hundredths and then 2.34. Near a whole
        // page, 1.995 gives 1.99, whose fraction 0.99 is at least 0.98, so 2.0 is returned.
        int hundredths = (int) (pages * 100.0);
        double rounded = hundredths / 100.0;
         
        int wholePages = hundredths / 100;
        double nextPage =  wholePages + 1.0;
            
        if (rounded - wholePages >= 0.98)
            {
            rounded = nextPage;
            }
        
        return rounded;
        }
    
    // Renders the page specified by pageIndex (starting at 0) to the
    // graphics context, or returns NO_SUCH_PAGE if it is past the last page.
    public int printPage(Graphics g, PageFormat pageFormat, int pageIndex)
     throws PrinterException
        {
        Graphics2D g2d  = (Graphics2D)g;
        
        // Check for too many pages
        int integerPagesWide    = (int) pagesWide;
        int integerPagesHigh    = (int) pagesHigh;
        
        // Any fraction counts as a whole extra page: 2.6 by 1.2 becomes 3 by 2, six pages indexed
        // 0 to 5.
        if (integerPagesWide != pagesWide)  integerPagesWide++;
        if (integerPagesHigh != pagesHigh)  integerPagesHigh++;
        
        // Indexes from 6 on report NO_SUCH_PAGE, which tells the print system the document has
        // ended.
        if (!(pageIndex < (integerPagesWide * integerPagesHigh)) )
            {
            return(Printable.NO_SUCH_PAGE);
            }
        
        final double left = pageFormat.getImageableX();
        final double top = pageFormat.getImageableY();
        
        // left and top are the page margins from the upper-left corner
        g2d.translate(left, top);
        
        // Shift to the column and row of this page
        g2d.translate(pageIndex % integerPagesWide * -1.0 * pageFormat.getImageableWidth(),
                    pageIndex / integerPagesWide * -1.0 * pageFormat.getImageableHeight());
        
        g2d.setFont(FontUtil.getFont(FontUtil.getDefaultSetting()));
        
        // Scaling after the translations keeps the offsets in page units: page 4 of a 3-wide
        // layout is column 1, row 1, shifted left one imageable width and up one imageable height
        // before the component is scaled.
        g2d.scale(scale, scale);
        
        // This, of course, assumes the component knows how to paint itself using 
        // Graphics2D calls.
        component.paint(g2d);
        
        //tell the caller that this page is part of the printed document
        return(Printable.PAGE_EXISTS);
        }
    
    // end PRINT PAGE //////////////////////////////////////////////////////
    
    // Compute total pages from the current pagesWide, pagesHigh values
    private int totalPages(double pagesWide, double pagesHigh)
        {
        // Reads the fields rather than the arguments, and both callers pass those same fields. As
        // in printPage, any fraction adds a page: 2.6 by 1.2 gives 3 times 2, which is 6, while
        // 2.0 stays 2.
        Double pagesWideD = new Double(this.pagesWide);
        Integer pagesWideI = new Integer(pagesWideD.intValue());
        if (pagesWideI.doubleValue() != this.pagesWide)  pagesWideI = new Integer(pagesWideD.intValue() + 1);
                        
        Double pagesHighD = new Double(this.pagesHigh);
        Integer pagesHighI = new Integer(pagesHighD.intValue());
        if (pagesHighI.doubleValue() != this.pagesHigh)  pagesHighI = new Integer(pagesHighD.intValue() + 1);
        
        return (pagesWideI.intValue() * pagesHighI.intValue());
        }
    
    } // end PrintScaler
