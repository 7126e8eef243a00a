package scm.transport;

import java.io.Serializable;

/**
 * A directory of a generic, by its path from the generic's top.
 */
public class Directory_d implements Serializable {

    public String cFullPath;

    public Directory_d(String fullPath) {
        cFullPath = fullPath;
    }
}
