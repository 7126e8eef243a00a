package scm.transport;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * One straight piece of an arc. A segment runs from its source point to its
 * destination point. An end that is a phase takes that phase's point; any
 * other end is a free anchor point shared with the neighbouring segment.
 */
public class WorkflowSegment_d implements Serializable {

    /**
     * The phase where this segment begins, or null when it begins at an anchor.
     */
    private WorkflowPhase_d m_SrcPhase = null;

    /**
     * The phase where this segment ends, or null when it ends at an anchor.
     */
    private WorkflowPhase_d m_DstPhase = null;

    /**
     * The segment before this one, or null for the first segment.
     */
    private WorkflowSegment_d m_SrcSegment = null;

    /**
     * The segment after this one, or null for the last segment.
     */
    private WorkflowSegment_d m_DstSegment = null;

    /**
     * The source anchor point, used when there is no source phase.
     */
    private int m_SrcX = 0;
    private int m_SrcY = 0;

    /**
     * The destination anchor point, used when there is no destination phase.
     */
    private int m_DstX = 0;
    private int m_DstY = 0;

    /**
     * @param _SrcPhase The phase this segment begins at, or null
     * @param _DstPhase The phase this segment ends at, or null
     */
    public WorkflowSegment_d(WorkflowPhase_d _SrcPhase, WorkflowPhase_d _DstPhase) {
        m_SrcPhase = _SrcPhase;
        m_DstPhase = _DstPhase;
    }

    /**
     * @return The source phase, or null when the segment begins at an anchor
     */
    public WorkflowPhase_d getSrcPhase() {
        return m_SrcPhase;
    }

    /**
     * @return The destination phase, or null when the segment ends at an anchor
     */
    public WorkflowPhase_d getDstPhase() {
        return m_DstPhase;
    }

    /**
     * @param _DstPhase The phase this segment ends at, or null for an anchor
     */
    public void setDstPhase(WorkflowPhase_d _DstPhase) {
        m_DstPhase = _DstPhase;
    }

    /**
     * @return The segment before this one
     */
    public WorkflowSegment_d getSrcSegment() {
        return m_SrcSegment;
    }

    /**
     * @param _SrcSegment The segment before this one
     */
    public void setSrcSegment(WorkflowSegment_d _SrcSegment) {
        m_SrcSegment = _SrcSegment;
    }

    /**
     * @return The segment after this one
     */
    public WorkflowSegment_d getDstSegment() {
        return m_DstSegment;
    }

    /**
     * @param _DstSegment The segment after this one
     */
    public void setDstSegment(WorkflowSegment_d _DstSegment) {
        m_DstSegment = _DstSegment;
    }

    /**
     * @return The source X coordinate: the source phase's when there is one
     */
    public int getSrcX() {
        if (m_SrcPhase != null) {
            return m_SrcPhase.getX();
        }
        return m_SrcX;
    }

    /**
     * @return The source Y coordinate: the source phase's when there is one
     */
    public int getSrcY() {
        if (m_SrcPhase != null) {
            return m_SrcPhase.getY();
        }
        return m_SrcY;
    }

    /**
     * @return The destination X coordinate: the destination phase's when there is one
     */
    public int getDstX() {
        if (m_DstPhase != null) {
            return m_DstPhase.getX();
        }
        return m_DstX;
    }

    /**
     * @return The destination Y coordinate: the destination phase's when there is one
     */
    public int getDstY() {
        if (m_DstPhase != null) {
            return m_DstPhase.getY();
        }
        return m_DstY;
    }

    /**
     * @param _SrcX The X coordinate of the source anchor
     */
    public void setSrcX(int _SrcX) {
        m_SrcX = _SrcX;
    }

    /**
     * @param _SrcY The Y coordinate of the source anchor
     */
    public void setSrcY(int _SrcY) {
        m_SrcY = _SrcY;
    }

    /**
     * @param _DstX The X coordinate of the destination anchor
     */
    public void setDstX(int _DstX) {
        m_DstX = _DstX;
    }

    /**
     * @param _DstY The Y coordinate of the destination anchor
     */
    public void setDstY(int _DstY) {
        m_DstY = _DstY;
    }

    /**
     * @return The source point
     */
    public Point2D.Double getSrcPoint() {
        return new Point2D.Double(getSrcX(), getSrcY());
    }

    /**
     * Move the anchor ends of this segment. Ends at a phase follow the phase
     * and are left alone.
     *
     * @param deltaX The amount to move the X coordinate
     * @param deltaY The amount to move the Y coordinate
     */
    public void applyDelta(int deltaX, int deltaY) {
        if (m_SrcPhase == null) {
            m_SrcX = m_SrcX + deltaX;
            m_SrcY = m_SrcY + deltaY;
        }
        if (m_DstPhase == null) {
            m_DstX = m_DstX + deltaX;
            m_DstY = m_DstY + deltaY;
        }
    }
}
