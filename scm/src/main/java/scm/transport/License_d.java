package scm.transport;

import java.io.Serializable;

/**
 * The server's licence: who holds it, for how many users and until when.
 */
public class License_d implements Serializable {

    public String cContact;
    public String cOrganization;
    public String cControl;
    public int cMaximumUsers;
    public long cExpirationMillis;

    public License_d(String contact, String organization, String control, int maximumUsers, long expirationMillis) {
        cContact = contact;
        cOrganization = organization;
        cControl = control;
        cMaximumUsers = maximumUsers;
        cExpirationMillis = expirationMillis;
    }
}
