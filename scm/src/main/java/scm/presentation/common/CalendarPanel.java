/*
 * An AWT month view: a header with month and year labels, each between "-" and "+" buttons, above
 * a seven-column grid of day buttons. The panel keeps one private Calendar. Constructors and
 * setters copy or set that Calendar, then updateDisplay rebuilds the labels and the grid from it.
 * Every button reports to actionPerformed, which moves the calendar or records the clicked day,
 * then passes the same event on to each registered listener. buildLayout must run before
 * updateDisplay, because it creates the labels and the grid panel that updateDisplay fills.
 */
package scm.presentation.common;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class CalendarPanel extends Panel implements ActionListener 
    {
    ///////////////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    ///////////////////////////////////////////////////////////////////////////
    
    private Calendar calendar;
    /**
     * The calendar field holds the shown month and year, and its day of month follows the last
     * clicked day. Navigation uses Calendar.add, so moving one month forward from 31 January lands
     * on the last day of February.
     */
    private Label    monthLabel;
    private Label    yearLabel;
    private Panel    dayPanel;
    
    /**
     * Created on the first addActionListener, so it stays null until then; removeActionListener
     * and fireActionEvent both check for that.
     */
    private Vector listeners;   // of ActionListener
    
    /**
     * Set by the constructors and by clicking a day.
     */
    private int selectedDay;
    
    /**
     * Column headings, Sunday first; updateDisplay puts entry i in grid column i, which matches
     * DAY_OF_WEEK minus SUNDAY.
     */
    private static final String[] DAY_NAMES = { "S", "M", "T", "W", "T", "F", "S" };
    
    // end DATA MEMBERS ///////////////////////////////////////////////////////
    
    
    ///////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR(S)
    ///////////////////////////////////////////////////////////////////////////
    
    public CalendarPanel()
        {
        super(new BorderLayout());
        
        calendar  = Calendar.getInstance();
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        buildLayout();
        }

    
    public CalendarPanel(Calendar calendar_)
        {
        super(new BorderLayout());
        
        // A null argument falls back to now; otherwise a clone is kept, so later changes to the
        // caller's Calendar do not move this panel.
        calendar = calendar_ == null ? Calendar.getInstance() : (Calendar) calendar_.clone();
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        buildLayout();
        }
        
    
    public CalendarPanel(Date date)
        {
        super(new BorderLayout());
        // A null date keeps the current date and time.
        calendar  = Calendar.getInstance();
        if (date != null) 
            {
            calendar.setTime(date);
            }
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        buildLayout();
        }
    
    ///////////////////////////////////////////////////////////////////////////
    // get, set
    ///////////////////////////////////////////////////////////////////////////
    
    public Calendar getCalendar()
        {
        // Returns the live instance rather than a copy, and changing it does not redraw the panel.
        return calendar;
        }
        
    
    public void setCalendar(Calendar calendar_)
        {
        if (calendar_ != null) 
            {
            // Cloned as in the constructor; a null argument leaves both the calendar and the
            // display unchanged.
            calendar = (Calendar) calendar_.clone();
            updateDisplay();
            }
        }
        
    
    public void setDate(Date date)
        {
        if (date != null) 
            {
            // Changes the existing instance in place and redraws; selectedDay is left as it was.
            calendar.setTime(date);
            updateDisplay();
            }
        }
    
    
    public int getYear()
        {
        return calendar.get(Calendar.YEAR);
        }
        
    public int getSelectedDay()
        {
        return selectedDay;
        }
    
    public int getMonth()
        {
        // Zero-based, as Calendar.MONTH is: January is 0.
        return calendar.get(Calendar.MONTH);
        }
        
    public Date getDate()
        {
        return calendar.getTime();
        }
    
    
    public String getMonthName()
        {
        // Maps the month constant to an English name whatever the locale; UNDECIMBER is index 12,
        // and any other value gives Unknown.
        switch (calendar.get(Calendar.MONTH)) 
            {
            case Calendar.JANUARY:    return "January";
            case Calendar.FEBRUARY:   return "February";
            case Calendar.MARCH:      return "March";
            case Calendar.APRIL:      return "April";
            case Calendar.MAY:        return "May";
            case Calendar.JUNE:       return "June";
            case Calendar.JULY:       return "July";
            case Calendar.AUGUST:     return "August";
            case Calendar.SEPTEMBER:  return "September";
            case Calendar.OCTOBER:    return "October";
            case Calendar.NOVEMBER:   return "November";
            case Calendar.DECEMBER:   return "December";
            // The thirteenth month, used by lunar calendars.
            case Calendar.UNDECIMBER: return "Undecimber";
            default:                  return "Unknown";
            }
        }
    
    ///////////////////////////////////////////////////////////////////////////
    // toString()
    ///////////////////////////////////////////////////////////////////////////
    
    public String toString()
        {
        return calendar.toString();
        }
        

    ///////////////////////////////////////////////////////////////////////////
    // buildLayout() --
    //   build and layout the GUI
    ///////////////////////////////////////////////////////////////////////////
    
    private void buildLayout() 
        {
        // The header must be built first because it creates monthLabel and yearLabel, which
        // updateDisplay writes to.
        add(createHeader(), BorderLayout.NORTH);
        
        dayPanel = new Panel(new GridBagLayout());
        
         // Fills dayPanel before the panel is added; later calls rebuild it in place.
         updateDisplay();
        
        add(dayPanel, BorderLayout.CENTER);
        }

    ///////////////////////////////////////////////////////////////////////////
    // createHeader() -- 
    //  Create the header panel.  Include month, year and navigation buttons.
    ///////////////////////////////////////////////////////////////////////////
    
    private Panel createHeader() 
        {        
        monthLabel = new Label(getMonthName(), Label.CENTER);
        yearLabel = new Label(Integer.toString(calendar.get(Calendar.YEAR)), Label.CENTER);
        
        // GridBagLayout copies the constraints on each add, so one object serves all six
        // additions, with only anchor and weightx changed between them.
        GridBagConstraints gbc = new GridBagConstraints();
                
        Panel headerPanel = new Panel( new GridBagLayout() );
        
        // Month button and label
        Panel monthPanel = new Panel( new GridBagLayout() );
        Button b;
        b = new Button("-");    // Decrement month
        // Action commands let actionPerformed tell the header buttons apart; day buttons set none,
        // so their command is their label.
        b.setActionCommand("decrease month");
        b.addActionListener(this);
        gbc.anchor = GridBagConstraints.EAST;
        monthPanel.add(b, gbc);
        
        gbc.anchor = GridBagConstraints.CENTER;
        monthPanel.add(monthLabel, gbc);
        
        b = new Button("+");    // Increment month
        b.setActionCommand("increase month");
        b.addActionListener(this);
        gbc.anchor = GridBagConstraints.WEST;
        monthPanel.add(b, gbc);
        
        gbc.anchor = GridBagConstraints.CENTER;
        // weightx 1 lets the month and year groups share the header's spare width equally; it is
        // set back to 0 before the year buttons are added.
        gbc.weightx = 1;
        headerPanel.add(monthPanel, gbc);
        
        // Year button and label
        Panel yearPanel = new Panel( new GridBagLayout() );    
        b = new Button("-");    // Decrement year
        b.setActionCommand("decrease year");
        b.addActionListener(this);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0;
        yearPanel.add(b, gbc);
        
        gbc.anchor = GridBagConstraints.CENTER;
        yearPanel.add(yearLabel, gbc);
        
        b = new Button("+");    // Increment year
        b.setActionCommand("increase year");
        b.addActionListener(this);
        gbc.anchor = GridBagConstraints.WEST;
        yearPanel.add(b, gbc);
        
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1; 
        headerPanel.add(yearPanel, gbc);
        
        return (headerPanel);
        } 
        
 
    ///////////////////////////////////////////////////////////////////////////
    // updateDisplay() -- 
    //   set up the day buttons for the new month
    ///////////////////////////////////////////////////////////////////////////
   
    private void updateDisplay() 
        {	
        // The labels are refreshed first; the grid is then cleared and rebuilt, with day names in
        // row 0 and one button per day from row 1 on.
        monthLabel.setText(getMonthName());
        yearLabel.setText(Integer.toString(getYear()));
        
        GridBagConstraints gbc = new GridBagConstraints();
        
        // Without this, each rebuild would add new components on top of the old ones.
        dayPanel.removeAll();
        
        // Put all the day names in the panel
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
                
        // Equal weights in both directions make every cell share the panel's size evenly.
        gbc.weightx = 1;
        gbc.weighty = 1;
        for (int ii = 0; ii < DAY_NAMES.length; ii++)
            {
            dayPanel.add( new Label(DAY_NAMES[ii], Label.CENTER), gbc);
            gbc.gridx++;
            }
        
        // Put in the day buttons
        gbc.gridx = 0;
        gbc.gridy++;
                
        // Cloning now, not calendar, keeps today's time of day on workCal; set below changes only
        // year, month and day, so the button for today's date compares equal to today and is drawn
        // red.
        Calendar today = Calendar.getInstance();
        Calendar workCal = (Calendar)today.clone();
        int currentMonth = calendar.get(Calendar.MONTH);
        
        workCal.set(calendar.get(Calendar.YEAR), currentMonth, 1);
        // Subtracting SUNDAY puts the first day under the matching entry of DAY_NAMES.
        gbc.gridx = workCal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        
        // Adds days until add rolls workCal into the next month, which gives 28 to 31 buttons.
        // Column 7 wraps to column 0 of a new row: a 31-day month starting on Saturday (column 6)
        // fills rows 1 to 6.
        while (workCal.get(Calendar.MONTH) == currentMonth) 
            {	
            // need new row?
            if (gbc.gridx > 6) 
                {
                gbc.gridy++;
                gbc.gridx = 0;
                }
                
            // No action command is set, so AWT reports the label, the day number, which
            // actionPerformed parses.
            Button b = new Button(Integer.toString(workCal.get(Calendar.DAY_OF_MONTH)));
            b.addActionListener(this);
            if (workCal.equals(today)) 
                {	
                b.setForeground(Color.red);
                } 
                
            dayPanel.add(b, gbc);
            gbc.gridx++;
                
            // Increment to next date
            workCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        
        // Lays out the replaced children so the new grid shows.
        validate();
        } 
    
    ///////////////////////////////////////////////////////////////////////////
    // These methods implement the ActionListener interface to obtain 
    // user actions and process them.
    ///////////////////////////////////////////////////////////////////////////
   
    public void actionPerformed(ActionEvent e) 
        {
        String command = e.getActionCommand();
        
        if (command.equals("increase month")) 
            {
            // add carries into the year and clamps the day: 31 January plus one month gives the
            // last day of February, and December plus one gives January of the next year.
            calendar.add(Calendar.MONTH, 1);
            updateDisplay();
            } 
        else if (command.equals("decrease month")) 
            {
            calendar.add(Calendar.MONTH, -1);
            updateDisplay();
            } 
        else if (command.equals("increase year")) 
            {
            calendar.add(Calendar.YEAR, 1);
            updateDisplay();
            } 
        else if (command.equals("decrease year")) 
            {
            calendar.add(Calendar.YEAR, -1);
            updateDisplay();
            } 
        else 
            {
            // Any other command is a day button's label. Only the calendar's day changes, so the
            // grid is not redrawn.
            selectedDay = Integer.valueOf(e.getActionCommand()).intValue();
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
            }
        
        // Runs for navigation and day clicks alike and passes the original event, so listeners
        // read its action command to tell them apart.
        fireActionEvent(e);
        }
        
    
    public void addActionListener(ActionListener al)
        {
        if (al != null) 
            {
            if (listeners == null) 
                {	
                listeners = new Vector();
                }
            
            // Duplicates are not checked, so a listener added twice is called twice per event.
            listeners.addElement(al);
            }
        }

    
    public void removeActionListener(ActionListener al)
        {
        if ((listeners == null) || (al == null))    return;
            
        // removeElement drops only the first match.
        listeners.removeElement(al);
        }

    private void fireActionEvent(ActionEvent ae)
        {
        if ((listeners == null) || listeners.isEmpty())     return;
        
        // Listeners run in the order they were added, on the thread that delivered the event.
        Enumeration e = listeners.elements();
        
        while (e.hasMoreElements()) 
            {
            ((ActionListener)e.nextElement()).actionPerformed(ae);
            }
        }
        
    } // end CalendarPanel
