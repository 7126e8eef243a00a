package scm.transport;

import java.io.Serializable;
import java.util.Vector;

/**
 * The user's preferences: the proxy to fetch files through and the editor rules.
 */
public class Pref_d implements Serializable {

    public boolean cUseProxy;
    public String cProxyHost;
    public String cProxyPort;
    /** EditCommand_d rules, in the order they are listed. */
    public Vector cEditorCmdLines;

    public Pref_d(boolean useProxy, String proxyHost, String proxyPort, Vector editorCmdLines) {
        cUseProxy = useProxy;
        cProxyHost = proxyHost;
        cProxyPort = proxyPort;
        cEditorCmdLines = editorCmdLines;
    }
}
