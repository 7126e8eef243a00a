/*
 * Exercises SpectrumSCM_CRWrapper and SpectrumSCM_AuthManager against a Scmd_i server started once
 * on a free port over ../stubs/data. The @BeforeClass hook logs in with the password read from
 * users.properties and keeps the parameter vector (host, port, user, project Demo, generic main)
 * that each wrapper call takes. Helpers find a CR by header among the getCRs rows or by number in
 * the XML from runReport, parsed with DOM. Headers and notes carry System.nanoTime, so a test
 * finds its own entries among those other tests add to the same server.
 */
package scm.eclipse.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import scm.implementation.Scmd_i;

/**
 * The CR wrapper against the server stand-in, logged in once as jo on project Demo, generic main.
 * CRs made at run time stay in the server's memory, so each test makes its own or reads data-folder
 * CRs it does not change (1: file out for edit, 2: in testing with a soft-deleted file, 3: not jo's,
 * 4: other generic).
 */
public class CRWrapperTest {

	/**
	 * The life-cycle phases of Demo in order; getCRVector and getLCPhases are both compared with
	 * this vector.
	 */
	private static final Vector PHASES = new Vector(Arrays.asList("Open", "Development", "Testing", "Closed"));

	private static Scmd_i cServer;
	private static Vector cParams;
	private static String cHost;
	/**
	 * The session key checked by the tests, user@host:port, is built from this host and port.
	 */
	private static String cPort;

	@BeforeClass
	public static void startAndLogin() throws Exception
	{
		File cData = new File("../stubs/data");
		// Port 0 gives a free port number, released again so the server can bind it.
		ServerSocket cFree = new ServerSocket(0);
		int iPort = cFree.getLocalPort();
		cFree.close();
		cServer = Scmd_i.start(cData, iPort);
		cHost = cServer.getSettings().getProperty("file.host");
		cPort = String.valueOf(iPort);
		cParams = params("jo");
		// login returns true on success, and the session then serves the wrapper calls made with
		// this vector.
		assertTrue(SpectrumSCM_AuthManager.login(cParams, users(cData).getProperty("jo.password")));
	}

	private static Properties users(File data) throws Exception
	{
		Properties cUsers = new Properties();
		FileInputStream cIn = new FileInputStream(new File(data, "users.properties"));
		cUsers.load(cIn);
		cIn.close();
		return cUsers;
	}

	/**
	 * Order is host, port, user, project, generic; each wrapper call reads its caller and target
	 * from this vector.
	 */
	private static Vector params(String user)
	{
		return new Vector(Arrays.asList(cHost, cPort, user, "Demo", "main"));
	}

	/**
	 * Holds header, two Open entries, description, attribute map and assignee; getCRs returns the
	 * description at index 3 and the map at index 8.
	 */
	private static Vector crAttribs(String header, String assignee)
	{
		HashMap cAttr = new HashMap();
		cAttr.put("Priority", "High");
		cAttr.put("Customer", "Zed Ltd");
		return new Vector(Arrays.asList(header, "Open", "Open", "made by the test", cAttr, assignee));
	}

	// The getCRs row of jo's CR with this header, or null.
	private static Vector row(String header) throws Exception
	{
		// Index 2 of each row is the header, so a CR this class created is found by the header it
		// was given.
		Vector vRows = SpectrumSCM_CRWrapper.getCRs(cParams);
		for(int i = 0; i < vRows.size(); i++)
		{
			if(header.equals(((Vector)vRows.get(i)).get(2)))
				return (Vector)vRows.get(i);
		}
		return null;
	}

	// The <cr> element of the CR in the report of the whole project, or null.
	private static Element reportCR(int cr) throws Exception
	{
		// A filter vector holding only the project covers all its CRs; the XML is parsed as UTF-8
		// and the cr elements matched on their number attribute.
		String strXML = SpectrumSCM_CRWrapper.runReport(cParams, new Vector(Arrays.asList("Demo")));
		NodeList cCRs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(strXML.getBytes("UTF-8"))).getElementsByTagName("cr");
		for(int i = 0; i < cCRs.getLength(); i++)
		{
			if(((Element)cCRs.item(i)).getAttribute("number").equals(String.valueOf(cr)))
				return (Element)cCRs.item(i);
		}
		return null;
	}

	private static int number(String header) throws Exception
	{
		// Index 0 of a row is the CR number as an Integer; a header with no row makes row return
		// null and this call fail.
		return ((Integer)row(header).get(0)).intValue();
	}

	@Test
	public void loginKeepsTheSessionUnderUserHostPort() throws Exception
	{
		assertTrue(SpectrumSCM_AuthManager.getLoginStatus("jo@" + cHost + ":" + cPort));
		try
		{
			// A failed login throws with the server's message and leaves no session under that
			// user's key.
			SpectrumSCM_AuthManager.login(params("admin"), "wrong");
			fail("wrong password accepted");
		}
		catch(Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Wrong password"));
		}
		assertFalse(SpectrumSCM_AuthManager.getLoginStatus("admin@" + cHost + ":" + cPort));
	}

	@Test
	public void getCRVectorGivesPhasesThenAttributesMarkingEditableOnes() throws Exception
	{
		Vector vCR = SpectrumSCM_CRWrapper.getCRVector(cParams);
		assertEquals(PHASES, vCR.get(0));
		Map mAttribs = (Map)vCR.get(1);
		// Editable attributes carry the $$E$$ prefix in their key and map to an empty value list;
		// the key order is part of what is checked.
		assertEquals(Arrays.asList("Priority", "Severity", "$$E$$Customer"), new Vector(mAttribs.keySet()));
		assertEquals(Arrays.asList("High", "Medium", "Low"), mAttribs.get("Priority"));
		assertTrue(((Vector)mAttribs.get("$$E$$Customer")).isEmpty());
	}

	@Test
	public void getLCPhasesGivesTheProjectLifeCycle() throws Exception
	{
		assertEquals(PHASES, SpectrumSCM_CRWrapper.getLCPhases(cParams));
	}

	@Test
	public void getProjectUsersGivesTheProjectMembers() throws Exception
	{
		assertEquals(Arrays.asList("admin", "jo", "sam"), SpectrumSCM_CRWrapper.getProjectUsers(cParams));
	}

	@Test
	public void createCRMakesACRAssignedToTheCallerAndCallsPlugins() throws Exception
	{
		String strHeader = "created " + System.nanoTime();
		SpectrumSCM_CRWrapper.createCR(cParams, crAttribs(strHeader, null));
		Vector vRow = row(strHeader);
		assertEquals("made by the test", vRow.get(3));
		assertEquals("jo", vRow.get(4));
		assertNotNull(vRow.get(5));
		assertEquals("Open", vRow.get(7));
		assertEquals("Zed Ltd", ((Map)vRow.get(8)).get("Customer"));
		int iCR = ((Integer)vRow.get(0)).intValue();
		// Numbers 1 to 4 belong to the data-folder CRs, so a new one is above 4; its id is the
		// project, a dash and the number.
		assertTrue(iCR > 4);
		assertEquals("Demo-" + iCR, vRow.get(1));
		assertEquals("jo", reportCR(iCR).getAttribute("assignedTo"));
		// The server log shows that creation ran the transition plugin with the new id.
		assertTrue(cServer.getLogLines().contains("plugin transition Demo: Demo-" + iCR));
	}

	@Test
	public void createGenCRAssignsTheGivenUserOrNone() throws Exception
	{
		String strHeader = "for sam " + System.nanoTime();
		SpectrumSCM_CRWrapper.createGenCR(cParams, crAttribs(strHeader, "sam"));
		Element cCR = reportCR(number(strHeader));
		assertEquals("jo", cCR.getAttribute("creator"));
		assertEquals("sam", cCR.getAttribute("assignedTo"));

		strHeader = "for nobody " + System.nanoTime();
		// None leaves the CR unassigned, so the report has no assignedTo attribute.
		SpectrumSCM_CRWrapper.createGenCR(cParams, crAttribs(strHeader, "None"));
		cCR = reportCR(number(strHeader));
		assertFalse(cCR.hasAttribute("assignedTo"));
		assertEquals("main", cCR.getAttribute("generic"));
	}

	@Test
	public void progressCRIsRefusedWhileAFileIsOutForEditElseAddsHistory() throws Exception
	{
		try
		{
			// CR 1 has a file out for edit, so the move is refused with this exact message and no
			// history entry is written.
			SpectrumSCM_CRWrapper.progressCR(cParams, "Testing", 1, "refused.txt");
			fail("progressed a CR with a file out for edit");
		}
		catch(Exception e)
		{
			assertEquals("Cannot progress CR. Files under this CR are checked out for edit", e.getMessage());
		}
		assertEquals(0, reportCR(1).getElementsByTagName("history").getLength());

		String strResult = "result" + System.nanoTime() + ".txt";
		// The result name becomes the text of CR 2's last history element, with the caller as its
		// user.
		SpectrumSCM_CRWrapper.progressCR(cParams, "Closed", 2, strResult);
		NodeList cHistory = reportCR(2).getElementsByTagName("history");
		Element cLast = (Element)cHistory.item(cHistory.getLength() - 1);
		assertEquals(strResult, cLast.getTextContent());
		assertEquals("jo", cLast.getAttribute("user"));
		assertTrue(cServer.getLogLines().contains("plugin transition Demo: Closed"));
	}

	@Test
	public void assignCRChangesTheAssigneeUnlessAFileIsOutForEdit() throws Exception
	{
		String strHeader = "to reassign " + System.nanoTime();
		SpectrumSCM_CRWrapper.createGenCR(cParams, crAttribs(strHeader, "sam"));
		int iCR = number(strHeader);
		String strPlugin = "assigned " + iCR;
		// Arguments are phase, number, two users and the plugin text; the plugin text shows up in
		// the server log.
		SpectrumSCM_CRWrapper.assignCR(cParams, "Open", iCR, "jo", "admin", strPlugin);
		Element cCR = reportCR(iCR);
		assertEquals("admin", cCR.getAttribute("assignedTo"));
		assertEquals("jo", cCR.getAttribute("assignedBy"));
		assertTrue(cServer.getLogLines().contains("plugin transition Demo: " + strPlugin));

		try
		{
			SpectrumSCM_CRWrapper.assignCR(cParams, "Development", 1, "jo", "admin", "x");
			fail("assigned a CR with a file out for edit");
		}
		catch(Exception e)
		{
			assertTrue(e.getMessage().startsWith("Cannot progress CR."));
		}
		// The refused reassignment of CR 1 leaves its assignee unchanged.
		assertEquals("sam", reportCR(1).getAttribute("assignedTo"));
	}

	@Test
	public void addCRNoteKeepsTheNoteWithItsAuthor() throws Exception
	{
		String strNote = "note " + System.nanoTime();
		// The note becomes the last note element of CR 2, with the caller as its user.
		SpectrumSCM_CRWrapper.addCRNote(cParams, "Testing", 2, strNote);
		NodeList cNotes = reportCR(2).getElementsByTagName("note");
		Element cLast = (Element)cNotes.item(cNotes.getLength() - 1);
		assertEquals(strNote, cLast.getTextContent());
		assertEquals("jo", cLast.getAttribute("user"));
	}

	@Test
	public void runReportFiltersByGenericAndState() throws Exception
	{
		// With an empty state entry, CR 4 of generic release appears and CR 1 of main does not.
		String strXML = SpectrumSCM_CRWrapper.runReport(cParams, new Vector(Arrays.asList("Demo", "release", "")));
		assertTrue(strXML.contains("id=\"Demo-4\""));
		assertFalse(strXML.contains("id=\"Demo-1\""));
		strXML = SpectrumSCM_CRWrapper.runReport(cParams, new Vector(Arrays.asList("Demo", "main", "Testing")));
		assertTrue(strXML.contains("id=\"Demo-2\""));
		assertFalse(strXML.contains("id=\"Demo-1\""));
		assertTrue(strXML.contains("Drop the old guide"));
		// The project-only report also reaches CR 3, which getCRs leaves out.
		assertNotNull(reportCR(3));
	}

	@Test
	public void getCRsGivesTheCallersCRsOfTheGenericWithoutSoftDeletedFiles() throws Exception
	{
		Vector vNumbers = new Vector();
		Vector vRows = SpectrumSCM_CRWrapper.getCRs(cParams);
		for(int i = 0; i < vRows.size(); i++)
			vNumbers.add(((Vector)vRows.get(i)).get(0));
		// CR 3 and CR 4 (generic release) are absent from these rows.
		assertTrue(vNumbers.containsAll(Arrays.asList(1, 2)));
		assertFalse(vNumbers.contains(3));
		assertFalse(vNumbers.contains(4));

		Vector vCR1 = row("Hello greets the wrong user");
		// Index 9 holds the file rows (name, version, path, flag) and index 10 a flag, false for
		// CR 1 and true for CR 2, whose list keeps one file and drops its soft-deleted one.
		assertEquals(Arrays.asList("Hello.java", "1.4", "src/app/Hello.java", Boolean.TRUE), ((Vector)vCR1.get(9)).get(0));
		assertEquals(Boolean.FALSE, vCR1.get(10));
		Vector vCR2 = row("Drop the old guide");
		assertEquals("sam", vCR2.get(4));
		assertEquals("Testing", vCR2.get(7));
		assertEquals(1, ((Vector)vCR2.get(9)).size());
		assertEquals("src/util/Strings.java", ((Vector)((Vector)vCR2.get(9)).get(0)).get(2));
		assertEquals(Boolean.TRUE, vCR2.get(10));
	}

	@Test
	public void everyCallRefusesACallerWhoHasNotLoggedIn() throws Exception
	{
		Vector vSam = params("sam");
		// The message names the session key that is missing.
		String strMessage = "User <sam> needs to login to server: sam@" + cHost + ":" + cPort;
		// Tries all ten calls, the default case being getCRs; fail sits inside try, but its
		// AssertionError is an Error and not an Exception, so the catch does not take it.
		for(int i = 0; i < 10; i++)
		{
			try
			{
				switch(i)
				{
					case 0: SpectrumSCM_CRWrapper.getCRVector(vSam); break;
					case 1: SpectrumSCM_CRWrapper.getLCPhases(vSam); break;
					case 2: SpectrumSCM_CRWrapper.getProjectUsers(vSam); break;
					case 3: SpectrumSCM_CRWrapper.createCR(vSam, crAttribs("no", null)); break;
					case 4: SpectrumSCM_CRWrapper.createGenCR(vSam, crAttribs("no", "None")); break;
					case 5: SpectrumSCM_CRWrapper.progressCR(vSam, "Closed", 2, "no"); break;
					case 6: SpectrumSCM_CRWrapper.assignCR(vSam, "Open", 2, "sam", "jo", "no"); break;
					case 7: SpectrumSCM_CRWrapper.addCRNote(vSam, "Open", 2, "no"); break;
					case 8: SpectrumSCM_CRWrapper.runReport(vSam, new Vector(Arrays.asList("Demo"))); break;
					default: SpectrumSCM_CRWrapper.getCRs(vSam); break;
				}
				fail("call " + i + " ran without a login");
			}
			catch(Exception e)
			{
				assertEquals(strMessage, e.getMessage());
			}
		}
	}
}
