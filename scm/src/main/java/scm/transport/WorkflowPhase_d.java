package scm.transport;

import java.io.Serializable;

/**
 * A phase of a workflow, placed at a point of the workflow diagram.
 */
public class WorkflowPhase_d implements Serializable {

    /**
     * The phase name
     */
    private String m_Name = null;

    /**
     * X location of the phase
     */
    private int m_X = 0;

    /**
     * Y location of the phase
     */
    private int m_Y = 0;

    /**
     * @param _Name The phase name
     * @param _X The X location of the phase
     * @param _Y The Y location of the phase
     */
    public WorkflowPhase_d(String _Name, int _X, int _Y) {
        m_Name = _Name;
        m_X = _X;
        m_Y = _Y;
    }

    /**
     * @return The phase name
     */
    public String getName() {
        return m_Name;
    }

    /**
     * @return The X location of the phase
     */
    public int getX() {
        return m_X;
    }

    /**
     * @return The Y location of the phase
     */
    public int getY() {
        return m_Y;
    }
}
