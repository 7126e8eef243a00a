/*
 * Holds the summary of a change request: its number, its text form, header, state, generic, and
 * whether it is in a testing state. The one constructor sets every field.
 */
package scm.transport;

import java.io.Serializable;

/**
 * The short form of a change request, as lists show it.
 */
public class CRHeader_d implements Serializable {

    /**
     * Both the number and its string form are stored as given; neither is derived from the other.
     */
    public int cCRNum;
    public String cStringCR;
    public String cHeader;
    public String cState;
    public String cGeneric;
    public boolean cInTestingState;

    public CRHeader_d(int crNum, String stringCR, String header, String state, String generic,
                      boolean inTestingState) {
        cCRNum = crNum;
        cStringCR = stringCR;
        cHeader = header;
        cState = state;
        cGeneric = generic;
        cInTestingState = inTestingState;
    }
}
