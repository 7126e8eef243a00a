package scm.transport;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The attribute values of a change request, by attribute name.
 */
public class CRAttribVector_d implements Serializable {

    public HashMap m_Attributes;

    public CRAttribVector_d(HashMap attributes) {
        m_Attributes = attributes;
    }
}
