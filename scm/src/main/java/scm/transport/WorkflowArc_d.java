package scm.transport;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

/**
 * Store a transition between two phases.
 */
public class WorkflowArc_d implements Serializable {

    /**
     * The arc name
     */
    private String m_Name = null;

    /**
     * The arc id
     */
    private String m_ArcId = null;

    /**
     * The last arc id handed out. Ids are the creation time in milliseconds, moved past the
     * last one so that arcs made within the same millisecond still differ.
     */
    private static long lastArcId = 0;

    /**
     * The phase where this arc begins.
     */
    private WorkflowPhase_d m_SourcePhase = null;

    /**
     * The arc's end phase.
     */
    private WorkflowPhase_d m_DestPhase = null;

    /**
     * X location for a non default location of the arc name label.
     */
    private int m_LabelX = 0;

    /**
     * Y location for a non default location of the arc name label.
     */
    private int m_LabelY = 0;

    /**
     * A conditional expression that must be satisfied before this
     * transition is added.
     */
    private String m_Conditional = null;

    /**
     * A callout expression
     */
    private String m_Callout = null;

    /**
     * Option indicating if the default state approver email
     * should be sent.
     */
    private boolean m_UseEMailDefault = true;

    /**
     * Option indicating if the change assignee should be
     * e-mailed a transition notice.
     */
    private boolean m_EMailAssignee = true;

    /**
     * True when the arc label shows the name. Never true together
     * with m_ArcLabelConditionalsOn.
     */
    private boolean m_ArcLabelNamesOn = false;

    /**
     * True when the arc label shows the conditionals. Never true together
     * with m_ArcLabelNamesOn.
     */
    private boolean m_ArcLabelConditionalsOn = false;

    /**
     * A list of roles that should be emailed when this
     * transition occurs.
     */
    private Vector m_EMailRoles = null;

    /**
     * A list of users that should be emailed when this
     * transition occurs.
     */
    private Vector m_EMailUsers = null;

    /**
     * Indicates if the arc works in both directions
     */
    private boolean m_Bidirectional = false;

    /**
     * Mark if this arc has been determined to be on the
     * critical path.
     */
    private boolean m_PrimaryPath = false;

    /**
     * The first segment of this arc.
     */
    private WorkflowSegment_d m_FirstSegment = null;

    /**
     * Arc label types.
     */
    public static String NAME = "NAME";
    public static String CONDITIONALS = "CONDITIONALS";
    public static String NONE = "NONE";

    /**
     * XML flags
     */
    public static String XML_ARC = "arc";
    public static String XML_PRIMARY = "primary_path";
    public static String XML_SEGMENT = "segment";
    public static String XML_NAME = "name";
    public static String XML_ID = "id";
    public static String XML_SOURCE = "source";
    public static String XML_DESTINATION = "destination";
    public static String XML_BIDIRECTIONAL = "bi-directional";
    public static String XML_CONDITIONAL = "if-attrib";
    public static String XML_CALLOUT = "callout";
    public static String XML_EMAILS = "emails";
    public static String XML_USE_EMAIL_DEFAULT = "use_default";
    public static String XML_EMAIL_ASSIGNEE = "email_assignee";
    public static String XML_EMAIL_ROLE = "email_role";
    public static String XML_EMAIL_USER = "email_user";
    public static String XML_LABEL_X = "label_x";
    public static String XML_LABEL_Y = "label_y";
    public static String XML_ARC_LABEL = "label_type";
    public static String XML_SEGSRCX = "srcX";
    public static String XML_SEGSRCY = "srcY";

    /**
     * Delimiter flags
     */
    public static String CONDITIONAL_SEP_EQ  = " == ";
    public static String CONDITIONAL_SEP_NE  = " <> ";
    public static String CONDITIONAL_SEP_LT  = " < ";
    public static String CONDITIONAL_SEP_GT  = " > ";
    public static String CONDITIONAL_SEP_AND = " && ";
    public static String CONDITIONAL_SEP_OR  = " || ";

    /**
     * Constructor sets up default settings.
     *
     * @param _Name The transition name
     * @param _SourcePhase The arc's source phase
     * @param _DestPhase The arc's destination phase
     * @param _Bidirectional Option setting indicating if the user can transition
     *        in both state directions across this arc
     */
    public WorkflowArc_d(String _Name, WorkflowPhase_d _SourcePhase, WorkflowPhase_d _DestPhase, boolean _Bidirectional) {

        m_Name = _Name;
        m_ArcId = nextArcId();

        setSourcePhase(_SourcePhase);
        setDestPhase(_DestPhase);

        setBidirectional(_Bidirectional);

        m_FirstSegment = new WorkflowSegment_d(_SourcePhase, _DestPhase);
    }

    public WorkflowArc_d(WorkflowArc_d arc, WorkflowPhase_d sourcePhase, WorkflowPhase_d destPhase) {
        m_Name = arc.getName();
        m_ArcId = nextArcId();
        m_SourcePhase = sourcePhase;
        m_DestPhase = destPhase;
        m_Bidirectional = arc.getBidirectional();
        m_PrimaryPath = arc.onPrimaryPath();
        m_LabelX = arc.getLabelX();
        m_LabelY = arc.getLabelY();
        m_Conditional = arc.getConditional();
        m_Callout = arc.getCallout();
        m_UseEMailDefault = arc.getUseEMailDefault();
        m_EMailAssignee = arc.getEMailAssignee();
        m_ArcLabelNamesOn = arc.getArcLabelNamesOn();
        m_ArcLabelConditionalsOn = arc.getArcLabelConditionalsOn();

        // Copy e-mail roles
        Vector emailRoles = arc.getEMailRoles();
        if (emailRoles == null) {
            m_EMailRoles = null;
        } else {
            m_EMailRoles = (Vector) emailRoles.clone();
        }

        // Copy e-mail users
        Vector emailUsers = arc.getEMailUsers();
        if (emailUsers == null) {
            m_EMailUsers = null;
        } else {
            m_EMailUsers = (Vector) emailUsers.clone();
        }

        m_FirstSegment = new WorkflowSegment_d(m_SourcePhase, m_DestPhase);

        for (WorkflowSegment_d segment = arc.getFirstSegment(); segment != null; segment = segment.getDstSegment()) {
            if (segment.getDstSegment() != null) {
                restoreSegment(segment.getDstSegment().getSrcPoint());
            }
        }
    }

    private static synchronized String nextArcId() {
        lastArcId = Math.max(new Date().getTime(), lastArcId + 1);
        return lastArcId + "";
    }

    /**
     * Used to update/save the workflow arc object
     *
     * @param labelX The new X coordinate of the name label
     */
    public void setLabelX(int labelX) {
        if (labelX < 0) {
            m_LabelX = 0;
        } else {
            m_LabelX = labelX;
        }
    }

    /**
     * Used to update/save the workflow arc object
     *
     * @param labelY The new Y coordinate of the name label
     */
    public void setLabelY(int labelY) {
        if (labelY < 0) {
            m_LabelY = 0;
        } else {
            m_LabelY = labelY;
        }
    }

    /**
     * Updates the label location by the same delta value that its source phase
     * has just been changed by. When labelX==labelY==0 the label keeps its
     * default location and is left untouched.
     *
     * @param phaseDx The delta X for the phase that owns the arc
     * @param phaseDy The delta Y for the phase that owns the arc
     */
    public void applyLabelDelta(int phaseDx, int phaseDy) {
        if (m_LabelX == 0 && m_LabelY == 0) {
            // Default label location
            return;
        }
        setLabelX(m_LabelX + phaseDx);
        setLabelY(m_LabelY + phaseDy);
    }

    /**
     * Used to update/save the workflow arc object
     *
     * @return - The X coordinate of the name label
     */
    public int getLabelX() {
        return m_LabelX;
    }

    /**
     * Used to update/save the workflow arc object
     *
     * @return - The Y coordinate of the text label
     */
    public int getLabelY() {
        return m_LabelY;
    }

    /**
     * Turns name labels on and conditional labels off;
     * an arc cannot have both.
     */
    public void setArcLabelNamesOn() {
        m_ArcLabelNamesOn = true;
        m_ArcLabelConditionalsOn = false;
    }

    public void setArcLabelConditionalsOn() {
        m_ArcLabelNamesOn = false;
        m_ArcLabelConditionalsOn = true;
    }

    public void setNoLabels() {
        m_ArcLabelNamesOn = false;
        m_ArcLabelConditionalsOn = false;
    }

    /**
     * Method: getArcLabelNamesOn
     * @return when the label with name only is set (default false)
     */
    public boolean getArcLabelNamesOn() {
        return m_ArcLabelNamesOn;
    }

    /**
     * Method: getArcLabelConditionalsOn
     * @return when the label is with conditionals
     */
    public boolean getArcLabelConditionalsOn() {
        return m_ArcLabelConditionalsOn;
    }

    public String getArcLabel() {
        String labelBy;
        if (getArcLabelNamesOn()) {
            labelBy = NAME;
        } else if (getArcLabelConditionalsOn()) {
            labelBy = CONDITIONALS;
        } else {
            labelBy = NONE;
        }

        return labelBy;
    }

    /**
     * Write the items in this object as XML Elements into the given
     * document.
     *
     * @param theDocument - The document where the elements will be
     * @param theParentElmt - The parent element for the elements we add
     */
    public void writeAsXML(DocumentImpl theDocument, Element theParentElmt) {

        // Create the root element for the attribute list of the
        // connector
        Element theElmt = theDocument.createElement(XML_ARC);

        // Write the xml elements
        theElmt.setAttribute(XML_NAME, getName());
        theElmt.setAttribute(XML_ID, getId());
        theElmt.setAttribute(XML_SOURCE, m_SourcePhase.getName());
        theElmt.setAttribute(XML_DESTINATION, m_DestPhase.getName());
        theElmt.setAttribute(XML_CONDITIONAL, getConditional());
        theElmt.setAttribute(XML_CALLOUT, getCallout());
        theElmt.setAttribute(XML_LABEL_X, "" + getLabelX());
        theElmt.setAttribute(XML_LABEL_Y, "" + getLabelY());
        theElmt.setAttribute(XML_ARC_LABEL, getArcLabel());

        if (m_PrimaryPath) {
            theElmt.setAttribute(XML_PRIMARY, "true");
        } else {
            theElmt.setAttribute(XML_PRIMARY, "false");
        }

        if (m_Bidirectional) {
            theElmt.setAttribute(XML_BIDIRECTIONAL, "true");
        } else {
            theElmt.setAttribute(XML_BIDIRECTIONAL, "false");
        }

        // Add the e-mail info
        Element emailElmt = theDocument.createElement(XML_EMAILS);

        if (m_UseEMailDefault) {
            emailElmt.setAttribute(XML_USE_EMAIL_DEFAULT, "true");
        } else {
            emailElmt.setAttribute(XML_USE_EMAIL_DEFAULT, "false");
        }

        if (m_EMailAssignee) {
            emailElmt.setAttribute(XML_EMAIL_ASSIGNEE, "true");
        } else {
            emailElmt.setAttribute(XML_EMAIL_ASSIGNEE, "false");
        }

        if (m_EMailRoles != null && m_EMailRoles.size() > 0) {
            for (Iterator emailIter = m_EMailRoles.iterator(); emailIter.hasNext();) {
                Element emailRoleElmt = theDocument.createElement(XML_EMAIL_ROLE);
                emailRoleElmt.setAttribute("value", (String) emailIter.next());
                emailElmt.appendChild(emailRoleElmt);
            }
        }

        if (m_EMailUsers != null && m_EMailUsers.size() > 0) {
            for (Iterator emailIter = m_EMailUsers.iterator(); emailIter.hasNext();) {
                Element emailUserElmt = theDocument.createElement(XML_EMAIL_USER);
                emailUserElmt.setAttribute("value", (String) emailIter.next());
                emailElmt.appendChild(emailUserElmt);
            }
        }

        theElmt.appendChild(emailElmt);

        // Write the segment records
        for (WorkflowSegment_d segment = m_FirstSegment.getDstSegment(); segment != null; segment = segment.getDstSegment()) {
            Element segmentElmt = theDocument.createElement(XML_SEGMENT);
            segmentElmt.setAttribute(XML_SEGSRCX, segment.getSrcX() + "");
            segmentElmt.setAttribute(XML_SEGSRCY, segment.getSrcY() + "");
            theElmt.appendChild(segmentElmt);
        }

        // Add the element into the given parent
        theParentElmt.appendChild(theElmt);
    }

    /**
     * Method: setPrimaryPath
     */
    public void setPrimaryPath(boolean _PrimaryPath) {
        m_PrimaryPath = _PrimaryPath;
    }

    /**
     * Method: onPrimaryPath
     * @return The primary path state
     */
    public boolean onPrimaryPath() {
        return m_PrimaryPath;
    }

    /**
     * Method: getId
     * @return the unique id for this arc
     */
    public String getId() {
        return m_ArcId;
    }

    /**
     * Add a new arc anchor at the given point, splitting the last
     * segment of this arc.
     *
     * @param thePoint The anchor location
     */
    public void restoreSegment(Point2D thePoint) {
        // Get the last segment in the list
        WorkflowSegment_d lastSeg = null;
        for (WorkflowSegment_d theSegment = m_FirstSegment; theSegment != null; theSegment = theSegment.getDstSegment()) {
            lastSeg = theSegment;
        }

        // Flip the last segments facing
        WorkflowSegment_d newSeg = new WorkflowSegment_d(null, lastSeg.getDstPhase());
        newSeg.setDstPhase(lastSeg.getDstPhase());
        newSeg.setSrcX((int) thePoint.getX());
        newSeg.setSrcY((int) thePoint.getY());
        newSeg.setSrcSegment(lastSeg);

        // Flip the original segments facing
        lastSeg.setDstX((int) thePoint.getX());
        lastSeg.setDstY((int) thePoint.getY());
        lastSeg.setDstPhase(null);
        lastSeg.setDstSegment(newSeg);
    }

    /**
     * Given a phase in this project, determine whether it is part of this
     * arc or not.
     *
     * @param wfPhase The phase we are looking for
     * @return True if the phase was found - otherwise false
     */
    public boolean containsPhase(WorkflowPhase_d wfPhase) {
        if (m_SourcePhase == wfPhase || m_DestPhase == wfPhase) {
            return true;
        }
        return false;
    }

    /**
     * Store a bidirectional indicator on this transition
     *
     * @param _Bidirectional True and the arc allows phase changes in
     *        both directions
     */
    public void setBidirectional(boolean _Bidirectional) {
        m_Bidirectional = _Bidirectional;
    }

    /**
     * Get the bidirecitonal indicator
     * @return the bidirectional indicator value
     */
    public boolean getBidirectional() {
        return m_Bidirectional;
    }

    /**
     * Get the source phase name
     *
     * @return The arc source's phase name
     */
    public String getSourcePhaseName() {
        return m_SourcePhase.getName();
    }

    /**
     * Get the destination phase name
     *
     * @return The arc destination's phase name
     */
    public String getDestPhaseName() {
        return m_DestPhase.getName();
    }

    /**
     * Used to determine an arcs direction. This is how we tell if an
     * arc is pointed at a given phase.
     *
     * @return The source phase of the arc
     */
    public WorkflowPhase_d getSourcePhase() {
        return m_SourcePhase;
    }

    public WorkflowPhase_d getDestPhase() {
        return m_DestPhase;
    }

    /**
     * @param _Name The name of this arc
     */
    public void setName(String _Name) {
        m_Name = _Name;
    }

    /**
     * @return The name of this arc
     */
    public String getName() {
        return m_Name;
    }

    /**
     * @return The source X coordinate location if one was provided
     */
    public int getSrcX() {
        return m_SourcePhase.getX();
    }

    /**
     * @return The source Y coordinate location if one was provided
     */
    public int getSrcY() {
        return m_SourcePhase.getY();
    }

    /**
     * @return The destination X coordinate location if one was provided
     */
    public int getDstX() {
        return m_DestPhase.getX();
    }

    /**
     * @return The destination Y coordinate location if one was provided
     */
    public int getDstY() {
        return m_DestPhase.getY();
    }

    /**
     * @return The source point
     */
    public Point2D.Double getSrcPoint() {
        return new Point2D.Double(getSrcX(), getSrcY());
    }

    /**
     * @return The destination point
     */
    public Point2D.Double getDestPoint() {
        return new Point2D.Double(getDstX(), getDstY());
    }

    /**
     * Changes this arcs source phase
     *
     * @param _SourcePhase The source phase
     */
    public void setSourcePhase(WorkflowPhase_d _SourcePhase) {
        m_SourcePhase = _SourcePhase;
    }

    /**
     * Changes this arcs destination phase
     *
     * @param _DestPhase The destination phase
     */
    public void setDestPhase(WorkflowPhase_d _DestPhase) {
        m_DestPhase = _DestPhase;
    }

    /**
     * Sets the conditional attribute for this arc. This can
     * be in the format:
     *   attrib_name == "value"
     *   attrib_name <> "value"
     *   attrib_name < "value"
     *   attrib_name > "value"
     *
     * You can connect multiple statements with the following
     * separators:
     *   &&
     *   ||
     *
     * @param _Conditional A well formed conditional as described
     *        above.
     */
    public void setConditional(String _Conditional) {
        m_Conditional = _Conditional;
    }

    /**
     * Sets the callout attrib for this object
     *
     * @param _Callout A static callout method expression
     */
    public void setCallout(String _Callout) {
        m_Callout = _Callout;
    }

    /**
     * Controls whether the owning state's e-mail list is used
     * for notifications.
     *
     * @param _UseEMailDefault True means the email notifications
     *        are used
     */
    public void setUseEMailDefault(boolean _UseEMailDefault) {
        m_UseEMailDefault = _UseEMailDefault;
    }

    /**
     * Controls whether the change assignee is sent an email.
     *
     * @param _EMailAssignee If true then the asignee is mailed
     *        a transition notice.
     */
    public void setEMailAssignee(boolean _EMailAssignee) {
        m_EMailAssignee = _EMailAssignee;
    }

    /**
     * Set the e-mail role recipients (on change transition)
     *
     * @param _EMailRoles The e-mail roles
     */
    public void setEMailRoles(Vector _EMailRoles) {
        m_EMailRoles = _EMailRoles;
    }

    /**
     * Add a new e-mail role to the vector
     *
     * @param _EMailRole The email role name to add
     */
    public void addEMailRole(String _EMailRole) {
        if (m_EMailRoles == null) {
            m_EMailRoles = new Vector();
        }
        m_EMailRoles.add(_EMailRole);
    }

    /**
     * Set the e-mail user recipients (on change transition)
     *
     * @param _EMailUsers The e-mail users
     */
    public void setEMailUsers(Vector _EMailUsers) {
        m_EMailUsers = _EMailUsers;
    }

    /**
     * Add a new e-mail user to the vector
     *
     * @param _EMailUser The email user name to add
     */
    public void addEMailUser(String _EMailUser) {
        if (m_EMailUsers == null) {
            m_EMailUsers = new Vector();
        }
        m_EMailUsers.add(_EMailUser);
    }

    /**
     * Used to get the conditional required for the change
     * request assignment.
     *
     * @return The conditional or null if there isn't one
     */
    public String getConditional() {
        return m_Conditional;
    }

    /**
     * Used to get the callout record for this arc. This can
     * be null.
     *
     * @return The callout record
     */
    public String getCallout() {
        return m_Callout;
    }

    /**
     * Controls whether the owning state's e-mail list is used
     * for notifications.
     *
     * @return True means the email notifications are used
     */
    public boolean getUseEMailDefault() {
        return m_UseEMailDefault;
    }

    /**
     * Controls whether the change assignee is set an email.
     *
     * @return True means the assignee recieves an email
     */
    public boolean getEMailAssignee() {
        return m_EMailAssignee;
    }

    /**
     * Get the e-mail role recipients
     *
     * @return The e-mail role distrubtion list
     */
    public Vector getEMailRoles() {
        return m_EMailRoles;
    }

    /**
     * Get the e-mail user recipients
     *
     * @return The e-mail users distrubtion list
     */
    public Vector getEMailUsers() {
        return m_EMailUsers;
    }

    /**
     * Get the first segment chain in this arc chain.
     *
     * @return WorkflowSegment_d The first segment entry for this record
     */
    public WorkflowSegment_d getFirstSegment() {
        return m_FirstSegment;
    }

    /**
     * Get the last segment chain in this arc chain
     *
     * @return WorkflowSegment_d The last segement entry for this record
     */
    public WorkflowSegment_d getLastSegment() {
        for (WorkflowSegment_d segment = m_FirstSegment; segment != null; segment = segment.getDstSegment()) {
            if (segment.getDstSegment() == null) {
                return segment;
            }
        }
        return null;
    }

    /**
     * Get a list of all segments for this arc.
     *
     * @return Vector<WorkflowSegment_d> The segment chain
     */
    public Vector getSegmentChain() {
        Vector chain = new Vector();
        for (WorkflowSegment_d segment = m_FirstSegment; segment != null; segment = segment.getDstSegment()) {
            chain.add(segment);
        }
        return chain;
    }

    /**
     * Destroy all existing segments on this arc. This will revert the
     * arc to a single segment.
     */
    public void removeAnchors() {
        m_FirstSegment = new WorkflowSegment_d(m_SourcePhase, m_DestPhase);
    }

    /**
     * @return true if the anchor existed and was removed, false otherwise
     */
    public boolean removeAnchor(WorkflowSegment_d segmentToRemove) {
        WorkflowSegment_d segmentPrev = null;
        WorkflowSegment_d segment = m_FirstSegment;

        if (m_FirstSegment == null || m_FirstSegment.getDstSegment() == null) {
            // No anchors
            return false;
        }

        for (segment = m_FirstSegment; segment != null; segment = segment.getDstSegment()) {
            if (segmentPrev != null && segment.equals(segmentToRemove)) {
                WorkflowSegment_d segmentNew = new WorkflowSegment_d(segmentPrev.getSrcPhase(), segment.getDstPhase());
                segmentNew.setSrcX(segmentPrev.getSrcX());
                segmentNew.setSrcY(segmentPrev.getSrcY());
                segmentNew.setSrcSegment(segmentPrev.getSrcSegment());
                segmentNew.setDstX(segment.getDstX());
                segmentNew.setDstY(segment.getDstY());
                segmentNew.setDstSegment(segment.getDstSegment());

                if (segment.getDstSegment() != null) {
                    segment.getDstSegment().setSrcSegment(segmentNew);
                }

                if (segmentPrev.getSrcPhase() != null) {
                    // If the src is a phase then this is necessarily the first segment.
                    m_FirstSegment = segmentNew;
                } else {
                    segmentPrev.getSrcSegment().setDstSegment(segmentNew);
                }
                return true;
            }
            segmentPrev = segment;
        }
        return false;
    }

    /**
     * Start at the first segment in this chain and call apply delta for
     * each chain seciton until they have all been updated.
     *
     * @param deltaX The amount to move the X coordinate
     * @param deltaY The amount to move the Y coordinate
     */
    public void applySegmentDelta(int deltaX, int deltaY) {
        for (WorkflowSegment_d segment = m_FirstSegment; segment != null; segment = segment.getDstSegment()) {
            segment.applyDelta(deltaX, deltaY);
        }
    }

    public String toString() {
        return getDestPhaseName();
    }

    /**
     * Parse the if-attrib element
     *
     * @param conditional - The string conditional
     * @return Vector List of staements parsed out, or null if the
     *         conditional is empty or a statement has no operator
     */
    public static Vector parseConditional(String conditional) {
        int conditionalLen = CONDITIONAL_SEP_EQ.length();
        int separatorLen = CONDITIONAL_SEP_AND.length();

        Vector conditionalElements = new Vector();

        if (conditional == null || conditional.length() == 0) {
            return null;
        }

        // Keep looping through the conditional until all are read
        String conditionalParse = conditional;
        boolean readComplete = false;

        // Indicates whether a statement had no operator
        boolean operatorMissing = false;
        while (!readComplete) {
            // We have four possible operators: eq, ne, lt, gt
            // try them all

            // Attempt the equals set
            int operatorIndex = conditionalParse.indexOf(CONDITIONAL_SEP_EQ);
            conditionalLen = CONDITIONAL_SEP_EQ.length();

            // Attempt the other operators, keeping the leftmost
            String[] sepList = {CONDITIONAL_SEP_NE, CONDITIONAL_SEP_LT, CONDITIONAL_SEP_GT};
            for (int i = 0; i < sepList.length; i++) {
                int opIndx = conditionalParse.indexOf(sepList[i]);
                if (operatorIndex == -1) {
                    operatorIndex = opIndx;
                    conditionalLen = sepList[i].length();
                } else if (opIndx != -1 && opIndx < operatorIndex) {
                    operatorIndex = opIndx;
                    conditionalLen = sepList[i].length();
                }
            }
            if (operatorIndex == -1) {
                operatorMissing = true;
                break;
            }

            String cdLeft = conditionalParse.substring(0, operatorIndex);
            String cdConnector = conditionalParse.substring(operatorIndex, operatorIndex + conditionalLen);

            // And look for the join seperators
            int joinIndx = conditionalParse.indexOf(CONDITIONAL_SEP_AND);
            int joinIndxOr = conditionalParse.indexOf(CONDITIONAL_SEP_OR);
            if (joinIndx == -1 && joinIndxOr == -1) {
                String cdRight = conditionalParse.substring(operatorIndex + conditionalLen);

                // Add this final entry/exit
                conditionalElements.add(cdLeft);
                conditionalElements.add(cdConnector);
                conditionalElements.add(cdRight);
                break;
            } else if (joinIndx == -1) { // only an OR join was found
                joinIndx = joinIndxOr;
            } else {
                if (joinIndx != -1 && joinIndxOr != -1) {
                    // Just grab the min value. We basically want to start with the leftmost AND/OR
                    joinIndx = Math.min(joinIndx, joinIndxOr);
                }
            }

            String cdRight = conditionalParse.substring(operatorIndex + conditionalLen, joinIndx);
            String cdJoin = conditionalParse.substring(joinIndx, joinIndx + separatorLen);

            // Add this conditional set
            conditionalElements.add(cdLeft);
            conditionalElements.add(cdConnector);
            conditionalElements.add(cdRight);
            conditionalElements.add(cdJoin);

            // Set the new parsing string
            conditionalParse = conditionalParse.substring(joinIndx + separatorLen);
        }

        // Did we parse ok?
        if (operatorMissing) {
            return null;
        }

        return conditionalElements;
    }

    /**
     * Determines if this arc is available as a choice for the changes to progress to.
     * If this arc has an if-attrib conditional, evaluate it against the attributes
     * of every given change request.
     *
     * @return true if every change request satisfies the conditional, or if there
     *         is nothing to evaluate or the evaluation failed
     */
    public boolean conditionalMatches(Vector v_ChangeRequests) {
        String conditional = this.m_Conditional;

        // If we don't find matches of a condition then we
        // take the default by returning true.
        if (conditional == null || conditional.length() == 0 || v_ChangeRequests == null || v_ChangeRequests.size() == 0) {
            return true;
        }

        Vector conditionalElements = parseConditional(conditional);

        // Predefine what we return
        boolean condition = true;
        ListIterator e;

        // Catch change request vector exceptions
        try {

            // Check for a "match" in every change request in scope
            e = v_ChangeRequests.listIterator();
            while (e.hasNext()) {

                ChangeRequest_d cr = (ChangeRequest_d) e.next();

                // Test an individual change request (return true/false);
                int conditionalIndx = 0;

                // Keep looping through the conditional until all are read
                while (conditionalIndx + 2 < conditionalElements.size()) {

                    // Pick up an testing element
                    String testAttrib = (String) conditionalElements.elementAt(conditionalIndx++);
                    String testOperator = (String) conditionalElements.elementAt(conditionalIndx++);
                    String testValue = (String) conditionalElements.elementAt(conditionalIndx++);

                    // Does it match the current change request if so proceed otherwise return
                    // a false result;
                    String attribValue = "";

                    // Does it match
                    attribValue = (String) cr.m_Attributes.m_Attributes.get(testAttrib);

                    // Validate the condition (pair us with "comparison" object)
                    if (attribValue == null) {
                        condition = false;
                    } else if (testOperator.equals(CONDITIONAL_SEP_EQ)) {
                        if (!attribValue.equals(testValue)) {
                            condition = false;
                        }
                    } else if (testOperator.equals(CONDITIONAL_SEP_NE)) {
                        if (attribValue.equals(testValue)) {
                            condition = false;
                        }
                    } else if (testOperator.equals(CONDITIONAL_SEP_LT)) {
                        if (!(attribValue.compareTo(testValue) < 0)) {
                            condition = false;
                        }
                    } else if (testOperator.equals(CONDITIONAL_SEP_GT)) {
                        if (!(attribValue.compareTo(testValue) > 0)) {
                            condition = false;
                        }
                    } else {
                        throw new Exception("Unknown conditional operand {" + testOperator + "}");
                    }

                    // If we have no more tokens to evaluate
                    // then skip out
                    if (conditionalElements.size() <= conditionalIndx) {
                        continue;
                    }

                    // Is there an and-or operation
                    String conditionalOperator = (String) conditionalElements.elementAt(conditionalIndx++);

                    // And operator will fail ourselves
                    if (conditionalOperator.equals(CONDITIONAL_SEP_AND)) {
                        if (condition) {
                            continue;
                        } else {
                            break;
                        }

                    }
                    // Or operator will pass ourselves
                    else if (conditionalOperator.equals(CONDITIONAL_SEP_OR)) {
                        if (!condition) {
                            condition = true;
                            continue;
                        } else {
                            break;
                        }

                    } else {
                        throw new Exception("Unknown conditional join {" + conditionalOperator + "}");
                    }
                }
                // Evaluation goes left to right: a failed AND or a passed OR
                // ends the evaluation and nothing to the right is evaluated.

                // If test false then we know we have at least one
                // change request that does not "approve" such a change.
                if (!condition) {
                    return condition;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
        // Return condition on success
        return condition;
    }
}
