package scm.transport;

import java.io.Serializable;

/**
 * The credentials a user logs in with.
 */
public class Chit_d implements Serializable {

    public String cUser;
    public String cPassword;

    public Chit_d(String user, String password) {
        cUser = user;
        cPassword = password;
    }
}
