/*
 * Shows a modal dialog with a splash image, version and license text fetched through the server
 * interface, and an OK button. showAbout creates one shared instance on its first call, fills it
 * once, and only shows it again after that, so the server is queried only on that first call.
 * buildContents stacks three rows in a GridBagLayout panel, sizes the dialog from the image plus a
 * fixed extra height, and centres it on the screen. A failed or empty version query is reported
 * through ScmDialog and leaves the text area empty.
 */
package scm.presentation.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.plaf.metal.MetalButtonUI;

import scm.Scm;
import scm.interfaces.Scmd_int;
import scm.presentation.ScmMainDisplay;
import scm.transport.License_d;
import scm.transport.SoftwareVersion_d;
import scm.utilities.ScmCompManager;

/**
 *  The modal About dialog showing version and license information.
 */
public class AboutDialog extends JDialog {
    /**
     * Shared dialog, created and filled on the first showAbout call and afterwards only hidden,
     * never rebuilt.
     */
    private static AboutDialog instance = null;
    /**
     * Static, so the version data is shared by every instance.
     */
    private static SoftwareVersion_d
        softwareVersion;

    /**
     * Added to the splash image's preferred height to leave room for the text and button rows
     * below it.
     */
    static final int EXTRA_HEIGHT = 290;
	
	/**
	 * Open the dialog, building it on first use.
	 */	
	public static void showAbout() {
        // The owner frame is looked up on every call but used only when the dialog is first
        // created.
        ScmMainDisplay frame = (ScmMainDisplay)
            ScmCompManager.locate(9);
        if (instance == null) {
            instance = new AboutDialog(frame, "About SpectrumSCM");
            instance.buildContents();
        }

        // The dialog is modal, so this call blocks until OK hides it.
        instance.setVisible(true);
	}
	
	/**
	 * @param frame
	 * @param title
	 */
	public AboutDialog(Frame frame, String title) {
		// The true flag makes the dialog modal.
		super(frame, title, true);		
	}
	
    /**
     * Builds the multi-line license block; any exception from the server call returns a one-line
     * message instead.
     */
    private String formatLicense(Scmd_int serverInterface) {
        License_d licenseData = null;
        Date cLicenseDate = new Date();
        StringBuffer licenseInfo = new StringBuffer();

        try {
            licenseData = serverInterface.getLicenseData();
        } catch (Exception e) {
            return ("License data unavailable.");
        }

        licenseInfo.append("License Data\n");
        licenseInfo.append("    Contact: ").append(licenseData.cContact).append('\n');
        licenseInfo.append("    Organization: ").append(licenseData.cOrganization).append('\n');

        licenseInfo.append("    Control: ").append(licenseData.cControl).append('\n');
        licenseInfo.append("    Maxmimum Users: ");
        // Zero is shown as UNLIMITED; any other value is printed as is.
        if (licenseData.cMaximumUsers == 0) {
            licenseInfo.append("UNLIMITED\n");
        } else {
            licenseInfo.append(licenseData.cMaximumUsers).append('\n');
        }
        licenseInfo.append("    Expiration: ");
        // Zero means no expiry; any other value is taken as milliseconds since the epoch and
        // printed with Date.toString.
        if (licenseData.cExpirationMillis == 0) {
            licenseInfo.append("PERPETUITY");
        } else {
            cLicenseDate.setTime(licenseData.cExpirationMillis);
            licenseInfo.append(cLicenseDate.toString());
        }
        return (licenseInfo.toString());
    }

	/**
	 * Must run after instance is assigned, because it adds to and sizes instance rather than this;
	 * showAbout keeps that order.
	 */
	private void buildContents() {
		Color textForeground = Color.white;
		Color background = new Color(2, 47, 86);
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setForeground(textForeground);
		panel.setBackground(background);

		GridBagConstraints constraints = new GridBagConstraints();
		
		// Add the image
        Class cls = Scm.class;
		// Resolved relative to the Scm class's package.
		URL url = cls.getResource("images/Splash.jpeg");
		ImageIcon icon = new ImageIcon(url);
		JLabel imageLabel = new JLabel(icon);
		constraints.gridx = 0;
		constraints.gridy = 0;

		constraints.insets = new Insets(10,10,10,10);

		panel.add(imageLabel, constraints);		

        // Add program information
        String buildInfo = "";
        try {
            Scmd_int serverInterface = (Scmd_int)
                ScmCompManager.locate(8);
            // The same server interface is passed on to formatLicense for the license query.
            softwareVersion = serverInterface.getSoftwareVersion();
            if (softwareVersion == null) {
                ScmDialog.showError(
                    this,
                    "Software version incomplete. Please contact your vendor.",
                    null);
            } else {
                String additionalInfo = softwareVersion.m_AdditionalInfo;
                // Only the text before the first '@' is shown, e.g. "abc@xyz" shows "abc"; with no
                // '@' the substring call throws, the catch below reports it, and the text stays
                // empty.
                int endOfDateInfo = additionalInfo.indexOf('@');
                buildInfo = "Software Version: " + softwareVersion.m_softwareVerNo + "\n" +
                    "Database Version: " + softwareVersion.m_databaseVerNo + "\n" +
                    "Additional Info: " + additionalInfo.substring(0, endOfDateInfo) + "\n" +
                    "Support: " + softwareVersion.m_SupportMailId + "\n" +
                    "Telephone:" + softwareVersion.m_ContactInfo + "\n" +
                    formatLicense(serverInterface);
            }
        } catch (Exception e) {
            ScmDialog.showError(this, "Unable to retrieve Version information from the Server.", e);
        }
        JTextArea infoArea = new JTextArea(buildInfo);
        infoArea.setEditable(false);
        infoArea.setForeground(textForeground);
        infoArea.setBackground(background);
        // Each increment moves the next component one row down: image in row 0, text in row 1,
        // button in row 2.
        constraints.gridy++;
        panel.add(infoArea, constraints);
		
		JButton closeButton = new JButton("OK");
		// Setting MetalButtonUI directly makes the button paint with Metal regardless of the
		// installed look and feel.
		closeButton.setUI(new MetalButtonUI());
		closeButton.setBorder(BorderFactory.createLineBorder(Color.white));
		// Minimum, maximum and preferred sizes are all 55x25, so the layout keeps the button at
		// that size.
		closeButton.setMinimumSize(new Dimension(55, 25));
		closeButton.setMaximumSize(new Dimension(55, 25));
		closeButton.setPreferredSize(new Dimension(55, 25));
		closeButton.setForeground(textForeground);
		closeButton.setBackground(background.brighter());
		constraints.insets = new Insets(10,10,20,10);
		constraints.gridy++;
		panel.add(closeButton, constraints);
		
        instance.getContentPane().add(panel);
		
		Dimension size = imageLabel.getPreferredSize();
		// The extra 20 covers the 10-pixel insets on each side of the image; e.g. a 400x300 image
		// gives a 420x590 dialog.
		instance.setSize(
				(int)size.getWidth() + 20, (int)size.getHeight() + EXTRA_HEIGHT);
		
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
                // Only hides the dialog, so the next showAbout reuses it.
                instance.setVisible(false);
			}
		});
		
		// Centres using the size set above, e.g. a 1280x1024 screen and a 420x590 dialog give
		// location (430, 217).
		Dimension screenDim = this.getToolkit().getScreenSize();
		this.setLocation(
			(int)screenDim.getWidth()/2-this.getWidth()/2,
			(int)screenDim.getHeight()/2-this.getHeight()/2);
	}
	
	public static void main(final String args[]) {
		AboutDialog.showAbout();
	}
}
