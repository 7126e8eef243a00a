package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * Names a file of a project: its directories, its name, how its contents are stored and the
 * version asked for.
 */
public class FileDescriptor_d implements Serializable {

    /** File type of a binary file, whose bytes are never converted. */
    public static final int BINARY = 1;

    public Vector cDirs;
    public String cFile;
    public int cFileType;
    public String cCharSet;
    public boolean cConvertEOLs;
    public String cVers;

    public FileDescriptor_d(Vector dirs, String file, int fileType, String charSet, boolean convertEOLs,
                            String vers) {
        cDirs = dirs;
        cFile = file;
        cFileType = fileType;
        cCharSet = charSet;
        cConvertEOLs = convertEOLs;
        cVers = vers;
    }
}
