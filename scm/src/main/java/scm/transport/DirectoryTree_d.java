package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * A directory and the trees of its subdirectories.
 */
public class DirectoryTree_d implements Serializable {

    public Directory_d cThisDir;
    public Vector cSubDirs;

    public DirectoryTree_d(Directory_d thisDir, Vector subDirs) {
        cThisDir = thisDir;
        cSubDirs = subDirs;
    }
}
