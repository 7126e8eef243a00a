/*
 * Holds a change request's header, description, creator, attribute values and initial assignment.
 */
package scm.transport;

import java.io.Serializable;
import java.util.Date;

/**
 * A change request as it is created and read back.
 */
public class ChangeRequest_d implements Serializable {

    public String m_Header;
    public String m_Description;
    public String m_Creator;
    public Date m_DateCreated;
    public String m_CreatedState;
    public CRAttribVector_d m_Attributes;
    public CRAssign_d m_Assign;

    /**
     * Sets every field except m_DateCreated, which this constructor leaves null. The attribute
     * vector and assignment are stored by reference, so later changes to them show through.
     */
    public ChangeRequest_d(String header, String description, String creator,
                           CRAttribVector_d attributes, String createdState, CRAssign_d assign) {
        m_Header = header;
        m_Description = description;
        m_Creator = creator;
        m_Attributes = attributes;
        m_CreatedState = createdState;
        m_Assign = assign;
    }
}
