package scm.transport;

import java.io.Serializable;

/**
 * A file's contents as the server sends them: inline in cData, or, for a large file, a
 * reservation to fetch them by from the server's file port.
 */
public class CurrentFile_d implements Serializable {

    public byte[] cData;
    public FileDescriptor_d cFileDesc;
    public String cReservation;
    public String cVersion;

    public CurrentFile_d(FileDescriptor_d fileDesc, String version, byte[] data, String reservation) {
        cFileDesc = fileDesc;
        cVersion = version;
        cData = data;
        cReservation = reservation;
    }
}
