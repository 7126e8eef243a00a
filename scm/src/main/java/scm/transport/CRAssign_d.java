/*
 * Carries a change request assignment between client and server. One constructor fills phase,
 * assignee and generic; the other fills number, assignee, assigner and generic.
 */
package scm.transport;

import java.io.Serializable;

/**
 * Who a change request is assigned to, in which phase and generic.
 */
public class CRAssign_d implements Serializable {

    public int cCRNum;
    public String cPhase;
    public String cAssignedTo;
    public String cAssignedBy;
    public String cGeneric;

    /**
     * Leaves cCRNum at 0 and cAssignedBy null.
     */
    public CRAssign_d(String phase, String assignee, String generic) {
        cPhase = phase;
        cAssignedTo = assignee;
        cGeneric = generic;
    }

    /**
     * Leaves cPhase null.
     */
    public CRAssign_d(int crNum, String assignedTo, String assignedBy, String generic) {
        cCRNum = crNum;
        cAssignedTo = assignedTo;
        cAssignedBy = assignedBy;
        cGeneric = generic;
    }
}
