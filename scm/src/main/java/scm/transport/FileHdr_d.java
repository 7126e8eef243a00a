/*
 * Holds a file attached to a change request: name, version, full path, and whether it is out for
 * edit or soft deleted. The constructor sets all five fields.
 */
package scm.transport;

import java.io.Serializable;

/**
 * A file attached to a change request.
 */
public class FileHdr_d implements Serializable {

    public String cName;
    public String cVersion;
    public String cFullPath;
    public boolean cOutForEdit;
    public boolean cSoftDeleted;

    public FileHdr_d(String name, String version, String fullPath, boolean outForEdit, boolean softDeleted) {
        cName = name;
        cVersion = version;
        cFullPath = fullPath;
        cOutForEdit = outForEdit;
        cSoftDeleted = softDeleted;
    }
}
