/*
 * Describes one XML report as four public, mutable string fields filled by the constructor,
 * alongside fixed hyperlink type keys.
 */
package scm.transport;

import java.io.Serializable;

/**
 *
 * Used to explicitly define an XML Report
 */
public class XMLReport_d implements Serializable {

    public String cClassName;
    public String cName;
    public String cDescription;
    public String cHelpText;

    // Report hyperlink types
    public static final String HYP_TYPE_CR = "cr";
    public static final String HYP_TYPE_CRDETAIL = "crdetail";
    public static final String HYP_TYPE_DEPENDENCY = "dependency";
    public static final String HYP_TYPE_FILE = "file";

    /**
     * Stores each argument as given, with no checks, so any field may be null or empty.
     */
    public XMLReport_d(String className, String name, String description, String helpText) {
        cClassName = className;
        cName = name;
        cDescription = description;
        cHelpText = helpText;
    }
}
