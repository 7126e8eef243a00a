package scm.transport;

import java.io.Serializable;

/**
 * An editor rule of the preferences: the editor's command and the file names it serves.
 */
public class EditCommand_d implements Serializable {

    private String m_Name;
    private String m_RegExp;

    public EditCommand_d(String name, String regExp) {
        m_Name = name;
        m_RegExp = regExp;
    }

    public String getName() {
        return m_Name;
    }

    public String getRegExp() {
        return m_RegExp;
    }
}
