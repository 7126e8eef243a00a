/*
 * A Swing file-chooser filter that shows directories and any file whose path ends with one of a
 * list of suffixes, plus two helpers that install preset filters on a JFileChooser. Matching is
 * case-sensitive String.endsWith on the whole path, which is why the presets add upper-case
 * variants through addExtension. The helpers differ in where the chooser's accept-all filter ends
 * up: after the code filters, but ahead of the format filters in save dialogs.
 */
package scm.presentation.common;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends javax.swing.filechooser.FileFilter
    {
    ///////////////////////////////////////////////////////////////////////
    // Data Members
    ///////////////////////////////////////////////////////////////////////
    
    private String extensions[];
    /**
     * Suffixes include the dot, as in .java; because they are tested with endsWith, .C matches
     * Foo.C but not foo.c.
     */
    private String description;
    
    public static final String SAVE_AS_HTML = "Save As HTML";
    public static final String SAVE_AS_TEXT = "Save As Text";
    public static final String SAVE_AS_CSV = "Save As CSV";
    
    
    //////////////////////////////////////////////////////////////////////
    // Constructor(s)
    //////////////////////////////////////////////////////////////////////
    
    public ExtensionFileFilter(String extension, String description_)
        {
        extensions = new String[1];
        extensions[0] = extension;
        description = description_;
        }

    public ExtensionFileFilter(String extensions_[], String description_)
        {
        // Keeps the caller's array itself, so changes the caller makes to it show up in accept
        // until addExtension replaces it.
        extensions = extensions_;
        description = description_;
        }
        
    /**
    Return true if this file should be shown in the directory pane:
    directories, and files whose path ends with one of the extensions.
    @see FileFilter#accept
    */
    public boolean accept(File f)
        {
        // Directories always pass so the user can move into them.
        if (f.isDirectory())    return true;
        
        for (int i = 0; i < extensions.length; i++)
            {
            // The first matching suffix wins; an empty array lets only directories through.
            if (f.getPath().endsWith(extensions[i]))    return true;
            }
        
        return false;
        }
    
    public void addExtension(String extension)
        {
        // Arrays cannot grow, so a copy one element longer is made and the new suffix goes last:
        // [.html] becomes [.html, .htm]. The previous array is left unchanged.
        String[] tempStrings = extensions;
        extensions = new String[tempStrings.length + 1];
        System.arraycopy(tempStrings, 0, extensions, 0, tempStrings.length);
        extensions[extensions.length - 1] = extension;
        }
        
    ////////////////////////////////////////////////////////////////////////////
    // Returns the description of this filter. 
    ////////////////////////////////////////////////////////////////////////////
    
    public String getDescription()
        {
        return description;
        }
    
    public static void addCodeFilters(JFileChooser fc)
        {
        // Taken out here and added back at the end, so the chooser lists the code filters before
        // the accept-all filter.
        FileFilter oldFilter = fc.getAcceptAllFileFilter();
        fc.removeChoosableFileFilter(oldFilter);
        
        fc.addChoosableFileFilter(new ExtensionFileFilter(".java", "Java File (*.java)"));
        fc.addChoosableFileFilter(new ExtensionFileFilter(".c", "C File (*.c)"));
        
        // One filter covers both .C and .cxx; lower-case .c files fall to the C filter above,
        // since matching is case-sensitive.
        ExtensionFileFilter c_plus_plus = new ExtensionFileFilter(".C", "C++ File (*.C, *.cxx)");
        c_plus_plus.addExtension(".cxx");
        fc.addChoosableFileFilter(c_plus_plus);
        
        fc.addChoosableFileFilter(new ExtensionFileFilter(".h", "Header File (*.h)"));
        
        fc.addChoosableFileFilter(oldFilter);
        }
        
    public static void addSaveFilters(JFileChooser fc, boolean noFormatFilters)
        {
        // Removing and re-adding moves the accept-all filter to the end of whatever is listed so
        // far, ahead of the format filters added below.
        FileFilter oldFilter = fc.getAcceptAllFileFilter();
        fc.removeChoosableFileFilter(oldFilter);
        fc.addChoosableFileFilter(oldFilter);
        
        // With the flag set, only the accept-all filter is offered.
        if (!noFormatFilters)
            {
            ExtensionFileFilter txtFilter = new ExtensionFileFilter(".txt", SAVE_AS_TEXT);
            txtFilter.addExtension(".TXT");
                
            fc.addChoosableFileFilter(txtFilter);
                
            ExtensionFileFilter csvFilter = new ExtensionFileFilter(".csv", SAVE_AS_CSV);
            csvFilter.addExtension(".CSV");
                
            fc.addChoosableFileFilter(csvFilter);
                
            // HTML takes four suffixes to cover both spellings in both cases.
            ExtensionFileFilter htmlFilter = new ExtensionFileFilter(".html", SAVE_AS_HTML);
            htmlFilter.addExtension(".htm");
            htmlFilter.addExtension(".HTML");
            htmlFilter.addExtension(".HTM");
                
            fc.addChoosableFileFilter(htmlFilter);
            }
        }
    } // end ExtensionFileFilter
