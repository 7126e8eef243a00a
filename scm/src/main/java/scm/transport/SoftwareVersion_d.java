/*
 * Holds the server's software and database version numbers, free additional text, a support mail
 * id and contact information. All five public fields are set by the one constructor.
 */
package scm.transport;

import java.io.Serializable;

/**
 * The server's software and database versions and its contact data.
 */
public class SoftwareVersion_d implements Serializable {

    /**
     * Version numbers are kept as strings, so nothing here compares or orders them.
     */
    public String m_softwareVerNo;
    public String m_databaseVerNo;
    public String m_AdditionalInfo;
    public String m_SupportMailId;
    public String m_ContactInfo;

    public SoftwareVersion_d(String softwareVerNo, String databaseVerNo, String additionalInfo,
                             String supportMailId, String contactInfo) {
        m_softwareVerNo = softwareVerNo;
        m_databaseVerNo = databaseVerNo;
        m_AdditionalInfo = additionalInfo;
        m_SupportMailId = supportMailId;
        m_ContactInfo = contactInfo;
    }
}
