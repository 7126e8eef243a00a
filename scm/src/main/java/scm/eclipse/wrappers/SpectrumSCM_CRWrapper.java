/*
 * Static wrappers that turn a positional parameter Vector into CR operations on an already
 * logged-in server session. Each method builds a session key from vParams[2], vParams[0] and
 * vParams[1], requires SpectrumSCM_AuthManager to report that key as logged in, and takes the user
 * from element 1 of the session Vector. Every method except runReport also opens the project named
 * by vParams[3] when SpectrumSCM_AuthManager reports it closed. Results go back as nested Vectors
 * and Maps, so callers depend on element positions. Exceptions are caught and rethrown unchanged.
 */
package scm.eclipse.wrappers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import scm.interfaces.Project_int;
import scm.interfaces.ScmCR_int;
import scm.interfaces.Scmd_int;
import scm.interfaces.User_int;
import scm.transport.CRAssign_d;
import scm.transport.CRAttribVector_d;
import scm.transport.CRHeader_d;
import scm.transport.ChangeRequest_d;
import scm.transport.FileHdr_d;

/**
 * Holds no state of its own; the sessions and open projects it uses are looked up in
 * SpectrumSCM_AuthManager by the key strings built in each method.
 */
public class SpectrumSCM_CRWrapper {

	// GET CR VECTOR
	public static Vector getCRVector(Vector vParams)
		throws Exception
	{
		// getCRVector returns a two-element Vector: element 0 is the Vector of life cycle phases,
		// and element 1 is the ordered Map from attribute name to its Vector of values.
		Scmd_int oProgramDriver = null;
		User_int oUser = null;
		Project_int oProject = null;
		ScmCR_int oScmCR = null;
		Vector vRetVect = new Vector();
		Map mAttribs = new LinkedHashMap();

		try{
			// For example, vParams[0]="srv", vParams[1]="9000" and vParams[2]="jo" give the key
			// "jo@srv:9000", the same form the other methods use for the session lookup.
			String strKey = (String)vParams.get(2) + "@"+(String)vParams.get(0)+":"+(String)vParams.get(1);


			// No login is attempted here, so the caller must have logged in through
			// SpectrumSCM_AuthManager under exactly this key beforehand.
			if(!SpectrumSCM_AuthManager.getLoginStatus(strKey))
				throw new Exception("User <" + (String)vParams.get(2) + ">"+" needs to login to server: " +strKey);

			// Element 0 of the session Vector is cast to Scmd_int and element 1 to User_int; only
			// the user is used after this.
			Vector vReturned = SpectrumSCM_AuthManager.getSession(strKey);

			oProgramDriver = (Scmd_int)vReturned.get(0);
			oUser = (User_int)vReturned.get(1);

			// The project key extends the session key with vParams[3], e.g. "jo@x:y:proj". If
			// isProjectOpen(pKey) reports false, openProject(vParams) is called before
			// getProject(pKey) is read.
			String pKey = strKey+":"+ (String)vParams.get(3);
			if(!SpectrumSCM_AuthManager.isProjectOpen(pKey))
			{
				SpectrumSCM_AuthManager.openProject(vParams);
			}

			// getProject returns a Vector whose first element is the project object; the open step
			// above comes first so this lookup finds an entry for pKey.
			oProject = (Project_int)SpectrumSCM_AuthManager.getProject(pKey).get(0);
			oScmCR = oUser.getScmCRInterface();
			if(null == oScmCR)
				throw new Exception("Error obtaining CR interface");

			String strLifeCycleName = oProject.getLifeCycle();
			if(strLifeCycleName == null)
				throw new Exception("Error obtaining project life cycle");

			// The phases come from the life cycle named by the project, so an empty list is
			// treated as an error and element 0 of the result is never empty.
			Vector vLCPhases = oUser.getScmMngeLifeCycle().getLifeCyclePhases(strLifeCycleName);
			if(vLCPhases.isEmpty())
				throw new Exception("No life cycle phases have been defined for the project");

			vRetVect.add(vLCPhases);

			// Attribute names are read per project, and their order decides the iteration order
			// and so the key order of the LinkedHashMap.
			Vector vPAttr = oScmCR.getProjectCRAttributeNames((String)vParams.get(3));
			if(null == vPAttr || vPAttr.isEmpty())
				throw new Exception("Unable to obtain CR attributes");

			Vector vAttrVal = null;
			boolean bPAttrForEdit;
			for(String strPAttr : (Vector<String>)vPAttr)
			{
				vAttrVal = oScmCR.getProjectCRAttributeValues((String)vParams.get(3), strPAttr);
				bPAttrForEdit = oScmCR.getProjectCRAttributeEditStatus((String)vParams.get(3), strPAttr);

				// A null value list always fails, but an empty list fails only for attributes that
				// are not editable; an editable attribute may come back with no values.
				if(null == vAttrVal || (!bPAttrForEdit && vAttrVal.isEmpty()))
					throw new Exception("Unable to obtain attribute values");

				// editable attributes are marked with a "$$E$$" prefix
				String strName = strPAttr;
				if(bPAttrForEdit)
					strName = "$$E$$" + strPAttr;
				// For example, an editable attribute "Priority" is stored under "$$E$$Priority"
				// and a non-editable one under its plain name; a repeated name would overwrite the
				// earlier entry.
				mAttribs.put(strName, vAttrVal);
				vAttrVal = null;
				bPAttrForEdit = false;
			  }
			vRetVect.add(mAttribs);
			return vRetVect;
		  } catch(Exception e) {
			throw e;
		  }
	  }

	/**
	 * Returns only the life cycle phases, following the same login, session and project steps as
	 * getCRVector and failing the same way when the life cycle name is null or the phase list is
	 * empty.
	 */
	public static Vector getLCPhases(Vector vParams)
			throws Exception
	{
		Scmd_int oProgramDriver = null;
		User_int oUser = null;
		Project_int oProject = null;

		try{
			String strKey = (String)vParams.get(2) + "@"+(String)vParams.get(0)+":"+(String)vParams.get(1);


			if(!SpectrumSCM_AuthManager.getLoginStatus(strKey))
				throw new Exception("User <" + (String)vParams.get(2) + ">"+" needs to login to server: " +strKey);

			Vector vReturned = SpectrumSCM_AuthManager.getSession(strKey);

			oProgramDriver = (Scmd_int)vReturned.get(0);
			oUser = (User_int)vReturned.get(1);

			String pKey = strKey+":"+ (String)vParams.get(3);
			if(!SpectrumSCM_AuthManager.isProjectOpen(pKey))
			{
				SpectrumSCM_AuthManager.openProject(vParams);
			}

			oProject = (Project_int)SpectrumSCM_AuthManager.getProject(pKey).get(0);

			String strLifeCycleName = oProject.getLifeCycle();
			if(strLifeCycleName == null)
				throw new Exception("Error obtaining project life cycle");

			Vector vLCPhases = oUser.getScmMngeLifeCycle().getLifeCyclePhases(strLifeCycleName);
			if(vLCPhases.isEmpty())
				throw new Exception("No life cycle phases have been defined for the project");

			return vLCPhases;
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Returns the user Vector of the project named by vParams[3]; a project with no users is
	 * reported as an error rather than returned empty.
	 */
	public static Vector getProjectUsers(Vector vParams)
			throws Exception
	{
		Scmd_int oProgramDriver = null;
		User_int oUser = null;
		Project_int oProject = null;

		try{
			String strKey = (String)vParams.get(2) + "@"+(String)vParams.get(0)+":"+(String)vParams.get(1);


			if(!SpectrumSCM_AuthManager.getLoginStatus(strKey))
				throw new Exception("User <" + (String)vParams.get(2) + ">"+" needs to login to server: " +strKey);

			Vector vReturned = SpectrumSCM_AuthManager.getSession(strKey);

			oProgramDriver = (Scmd_int)vReturned.get(0);
			oUser = (User_int)vReturned.get(1);

			String pKey = strKey+":"+ (String)vParams.get(3);
			if(!SpectrumSCM_AuthManager.isProjectOpen(pKey))
			{
				SpectrumSCM_AuthManager.openProject(vParams);
			}

			oProject = (Project_int)SpectrumSCM_AuthManager.getProject(pKey).get(0);

			Vector vUsers = oProject.getPUsers();
			if(vUsers.isEmpty())
				throw new Exception("No users have been assigned to the project");

			return vUsers;

		}
		catch(Exception e)
		{
			throw e;
		}
	}

	// CREATE CR WRAPPER
	public static void createCR(Vector vParams, Vector vCRAttribs)
		throws Exception
	{
		// vCRAttribs is positional: elements 0, 3 and 1 are strings for ChangeRequest_d, element 2
		// goes to CRAssign_d, and element 4 must be a HashMap, which is wrapped in
		// CRAttribVector_d.
		Scmd_int oProgramDriver = null;
		User_int oUser = null;
		Project_int oProject = null;
		ScmCR_int oScmCR = null;

		try{
			String strKey = (String)vParams.get(2) + "@"+(String)vParams.get(0)+":"+(String)vParams.get(1);

			// if not already logged in

			if(!SpectrumSCM_AuthManager.getLoginStatus(strKey))
				throw new Exception("User <" + (String)vParams.get(2) + ">"+" needs to login to server: " +strKey);

			Vector vReturned = SpectrumSCM_AuthManager.getSession(strKey);

			oProgramDriver = (Scmd_int)vReturned.get(0);
			oUser = (User_int)vReturned.get(1);


			String pKey = strKey+":"+ (String)vParams.get(3);
			if(!SpectrumSCM_AuthManager.isProjectOpen(pKey))
			{
				SpectrumSCM_AuthManager.openProject(vParams);
			}

			oProject = (Project_int)SpectrumSCM_AuthManager.getProject(pKey).get(0);
			oScmCR = oUser.getScmCRInterface();
			// The assignment is built from vCRAttribs[2], the logged-in user vParams[2] and
			// vParams[4], so the creator also becomes the assignee.
			CRAssign_d oNewAssign = new CRAssign_d((String)vCRAttribs.get(2), (String)vParams.get(2), (String)vParams.get(4));
			ChangeRequest_d oCRToCreate = new ChangeRequest_d((String)vCRAttribs.get(0),(String)vCRAttribs.get(3),(String)vParams.get(2), new CRAttribVector_d((HashMap)vCRAttribs.get(4)),(String)vCRAttribs.get(1),oNewAssign);
			// The string returned by createChangeRequest is handed to callPluginsCRTransitions, so
			// plugins run only after the server has accepted the CR; an exception from the plugin
			// call still reaches the caller.
			String strReturn = oScmCR.createChangeRequest((String)vParams.get(3), oCRToCreate);

			oScmCR.callPluginsCRTransitions((String)vParams.get(3), strReturn);

		  } catch(Exception e) {
			throw e;
		  }

	  }

	/**
	 * Same as createCR, except that the assignee comes from vCRAttribs[5], so vCRAttribs needs at
	 * least six elements.
	 */
	public static void createGenCR(Vector vParams, Vector vCRAttribs)
				throws Exception
	{
		Scmd_int oProgramDriver = null;
		User_int oUser = null;
		Project_int oProject = null;
		ScmCR_int oScmCR = null;

		// These two values are read before the try block, so a short vCRAttribs fails before any
		// login check is made.
		String strAssignee = (String)vCRAttribs.get(5);
		String strRealCreator = (String)vParams.get(2);

		try{
			String strKey = (String)vParams.get(2) + "@"+(String)vParams.get(0)+":"+(String)vParams.get(1);

			// if not already logged in

			if(!SpectrumSCM_AuthManager.getLoginStatus(strKey))
				throw new Exception("User <" + (String)vParams.get(2) + ">"+" needs to login to server: " +strKey);

			Vector vReturned = SpectrumSCM_AuthManager.getSession(strKey);

			oProgramDriver = (Scmd_int)vReturned.get(0);
			oUser = (User_int)vReturned.get(1);


			String pKey = strKey+":"+ (String)vParams.get(3);
			if(!SpectrumSCM_AuthManager.isProjectOpen(pKey))
			{
				SpectrumSCM_AuthManager.openProject(vParams);
			}

			oProject = (Project_int)SpectrumSCM_AuthManager.getProject(pKey).get(0);
			oScmCR = oUser.getScmCRInterface();
			CRAssign_d oNewAssign = null;
			// The literal "None" means no assignment, and the CR is created with a null
			// CRAssign_d. A null strAssignee throws NullPointerException here.
			if(!strAssignee.equals("None"))
			{
				oNewAssign = new CRAssign_d((String)vCRAttribs.get(2), strAssignee, (String)vParams.get(4));
			}
			// The creator is always the logged-in user from vParams[2].
			ChangeRequest_d oCRToCreate = new ChangeRequest_d((String)vCRAttribs.get(0),(String)vCRAttribs.get(3),strRealCreator, new CRAttribVector_d((HashMap)vCRAttribs.get(4)),(String)vCRAttribs.get(1),oNewAssign);
			String strReturn = oScmCR.createChangeRequest((String)vParams.get(3), oCRToCreate);

			oScmCR.callPluginsCRTransitions((String)vParams.get(3), strReturn);

		  } catch(Exception e) {
			throw e;
		  }

	  }

	/**
	 * Records a history step for CR iCR in the project vParams[3], with user vParams[2] and
	 * strResultFile, then passes strNewState to callPluginsCRTransitions.
	 */
	public static void progressCR(Vector vParams,String strNewState, int iCR, String strResultFile)
		throws Exception
	{
		Scmd_int oProgramDriver = null;
		User_int oUser = null;
		Project_int oProject = null;
		ScmCR_int oScmCR = null;

		try{
					String strKey = (String)vParams.get(2) + "@"+(String)vParams.get(0)+":"+(String)vParams.get(1);

					// if not already logged in

					if(!SpectrumSCM_AuthManager.getLoginStatus(strKey))
						throw new Exception("User <" + (String)vParams.get(2) + ">"+" needs to login to server: " +strKey);


					Vector vReturned = SpectrumSCM_AuthManager.getSession(strKey);

					oProgramDriver = (Scmd_int)vReturned.get(0);
					oUser = (User_int)vReturned.get(1);

					String pKey = strKey+":"+ (String)vParams.get(3);

					if(!SpectrumSCM_AuthManager.isProjectOpen(pKey))
					{
						SpectrumSCM_AuthManager.openProject(vParams);
					}

					oProject = (Project_int)SpectrumSCM_AuthManager.getProject(pKey).get(0);
					oScmCR = oUser.getScmCRInterface();


			// The edit check runs before addCRHistory, so when a file under the CR is checked out
			// for edit, no history is written and no plugin is called.
			if(oScmCR.isAnyFileForEdit((String)vParams.get(3), iCR))
				throw new Exception("Cannot progress CR. Files under this CR are checked out for edit");

			oScmCR.addCRHistory((String)vParams.get(3), iCR, (String)vParams.get(2), strResultFile);
			// strNewState reaches only the plugin call here; addCRHistory above receives the
			// result file instead.
			oScmCR.callPluginsCRTransitions((String)vParams.get(3), strNewState);

		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Reassigns CR iCRNum after the same checked-out-for-edit check that progressCR makes, so a CR
	 * with files out for edit cannot be reassigned.
	 */
	public static void assignCR(Vector vParams, String strCRState, int iCRNum, String strAssignedBy, String strAssignedTo, String strPluginVal)
		throws Exception
	{
		Scmd_int oProgramDriver = null;
		User_int oUser = null;
		Project_int oProject = null;
		ScmCR_int oScmCR = null;

		try{
					String strKey = (String)vParams.get(2) + "@"+(String)vParams.get(0)+":"+(String)vParams.get(1);

					// if not already logged in

					if(!SpectrumSCM_AuthManager.getLoginStatus(strKey))
						throw new Exception("User <" + (String)vParams.get(2) + ">"+" needs to login to server: " +strKey);


					Vector vReturned = SpectrumSCM_AuthManager.getSession(strKey);

					oProgramDriver = (Scmd_int)vReturned.get(0);
					oUser = (User_int)vReturned.get(1);


					String pKey = strKey+":"+ (String)vParams.get(3);
					if(!SpectrumSCM_AuthManager.isProjectOpen(pKey))
					{
						SpectrumSCM_AuthManager.openProject(vParams);
					}


					oProject = (Project_int)SpectrumSCM_AuthManager.getProject(pKey).get(0);
					oScmCR = oUser.getScmCRInterface();


			if(oScmCR.isAnyFileForEdit((String)vParams.get(3), iCRNum))
				throw new Exception("Cannot progress CR. Files under this CR are checked out for edit");

			// This CRAssign_d takes the CR number, assignee, assigner and vParams[4], whereas
			// createCR uses a form that takes a string first.
			CRAssign_d oCRAssign = new CRAssign_d(iCRNum, strAssignedTo,strAssignedBy, (String)vParams.get(4));
			// strPluginVal is passed through to the server unchanged together with the assignment.
			oScmCR.updateCRAssignInfo((String)vParams.get(3), oCRAssign, strPluginVal);

		}
		catch(Exception e)
		{
			throw e;
		}
	}

	/**
	 * Adds strNotes to CR iCRNum with vParams[2] as author; the final false argument is passed to
	 * addCRNote as it stands.
	 */
	public static void addCRNote(Vector vParams, String strCRState, int iCRNum, String strNotes)
		throws Exception
	{
		Scmd_int oProgramDriver = null;
		User_int oUser = null;
		Project_int oProject = null;
		ScmCR_int oScmCR = null;

		try{
					String strKey = (String)vParams.get(2) + "@"+(String)vParams.get(0)+":"+(String)vParams.get(1);

					// if not already logged in

					if(!SpectrumSCM_AuthManager.getLoginStatus(strKey))
						throw new Exception("User <" + (String)vParams.get(2) + ">"+" needs to login to server: " +strKey);


					Vector vReturned = SpectrumSCM_AuthManager.getSession(strKey);

					oProgramDriver = (Scmd_int)vReturned.get(0);
					oUser = (User_int)vReturned.get(1);


					String pKey = strKey+":"+ (String)vParams.get(3);
					if(!SpectrumSCM_AuthManager.isProjectOpen(pKey))
					{
						SpectrumSCM_AuthManager.openProject(vParams);
					}


					oProject = (Project_int)SpectrumSCM_AuthManager.getProject(pKey).get(0);
					oScmCR = oUser.getScmCRInterface();


			oScmCR.addCRNote((String)vParams.get(3), iCRNum, (String)vParams.get(2), strNotes, false);

		}
		catch(Exception e)
		{
			throw e;
		}
	}

	// RUN REPORT
	public static String runReport(Vector vParams, Vector vReportParams)
		throws Exception
	{
		// runReport needs only a logged-in session; it opens no project, so vParams needs only the
		// first three elements.
		Scmd_int oProgramDriver = null;
		User_int oUser = null;
		String strReportXML = "";

		try{
			String strKey = (String)vParams.get(2) + "@"+(String)vParams.get(0)+":"+(String)vParams.get(1);

			// if not already logged in

			if(!SpectrumSCM_AuthManager.getLoginStatus(strKey))
				throw new Exception("User <" + (String)vParams.get(2) + ">"+" needs to login to server: " +strKey);

			Vector vReturned = SpectrumSCM_AuthManager.getSession(strKey);

			oUser = (User_int)vReturned.get(1);


			// The report is chosen by a fully qualified class name string and run with
			// vReportParams through the user's XML reports interface; its XML string result is
			// returned.
			strReportXML = oUser.getXMLReportsInterface().executeReport("scm.implementation.reports.XMLCRReport", vReportParams, true);

		  } catch(Exception e) {
			throw e;
		  }

		  return strReportXML;
	}

	/**
	 * Builds one Vector per matching CR: Integer CR number, string CR id, header, description,
	 * creator, creation date, creation state, current state, attribute map, file list, and a
	 * Boolean for the testing state, in that order.
	 */
	public static Vector getCRs(Vector vParams)
		throws Exception
	{
		Scmd_int oProgramDriver = null;
		User_int oUser = null;
		Project_int oProject = null;
		ScmCR_int oScmCR = null;

		try{
			String strKey = (String)vParams.get(2) + "@"+(String)vParams.get(0)+":"+(String)vParams.get(1);

			// if not already logged in

			if(!SpectrumSCM_AuthManager.getLoginStatus(strKey))
				throw new Exception("User <" + (String)vParams.get(2) + ">"+" needs to login to server: " +strKey);

			Vector vReturned = SpectrumSCM_AuthManager.getSession(strKey);

			oProgramDriver = (Scmd_int)vReturned.get(0);
			oUser = (User_int)vReturned.get(1);

			String pKey = strKey+":"+ (String)vParams.get(3);
			if(!SpectrumSCM_AuthManager.isProjectOpen(pKey))
			{
				SpectrumSCM_AuthManager.openProject(vParams);
			}

			oProject = (Project_int)SpectrumSCM_AuthManager.getProject(pKey).get(0);
			oScmCR = oUser.getScmCRInterface();

			// A null header list from the server gives an empty result Vector instead of an error.
			Vector vTempUserCRs = oScmCR.getUserCRs((String)vParams.get(3), (String)vParams.get(2));
			Vector vUserCRs = new Vector();

			if(vTempUserCRs != null)
			{
				CRHeader_d oTempCRHeader = null;
				ChangeRequest_d oTempCR = null;

				for(int iCounter = 0; iCounter < vTempUserCRs.size(); iCounter++)
				{
					Vector vOneCR = new Vector();
					oTempCRHeader = (CRHeader_d)vTempUserCRs.elementAt(iCounter);

					// Only headers whose cGeneric equals vParams[4] are included; the Vector
					// allocated for a skipped header is dropped.
					if(oTempCRHeader.cGeneric.equals((String)vParams.get(4)))
					{
					// A second server call fetches the full CR for the fields the header lacks:
					// description, creator, dates and attributes.
					oTempCR = oScmCR.getChangeRequest((String)vParams.get(3), oTempCRHeader.cCRNum);
					vOneCR.add(new Integer(oTempCRHeader.cCRNum));
					vOneCR.add(oTempCRHeader.cStringCR);
					vOneCR.add(oTempCRHeader.cHeader);
					vOneCR.add(oTempCR.m_Description);
					vOneCR.add(oTempCR.m_Creator);
					vOneCR.add(oTempCR.m_DateCreated);
					vOneCR.add(oTempCR.m_CreatedState);
					vOneCR.add(oTempCRHeader.cState);
					vOneCR.add(oTempCR.m_Attributes.m_Attributes);

					// Files are looked up by the string CR id; each entry is a Vector of name,
					// version, full path and a Boolean for out-for-edit.
					Vector vTempFileList = oScmCR.getFileHdr_d((String)vParams.elementAt(3), oTempCRHeader.cStringCR);
					Vector vFileToAdd = new Vector();
					Iterator i = vTempFileList.iterator();
					while (i.hasNext())
					{
						Vector vTempFile = new Vector();
						FileHdr_d oTempFile = (FileHdr_d)i.next();
						// Soft-deleted files are left out, so the file list can be empty even when
						// the CR has file headers.
						if(!(oTempFile.cSoftDeleted))
						{
							vTempFile.add(oTempFile.cName);
							vTempFile.add(oTempFile.cVersion);
							vTempFile.add(oTempFile.cFullPath);
							vTempFile.add(new Boolean(oTempFile.cOutForEdit));
							vFileToAdd.add(vTempFile);
						}
					}
					vOneCR.add(vFileToAdd);
					vOneCR.add(new Boolean(oTempCRHeader.cInTestingState));
					vUserCRs.add(vOneCR);

					oTempCR = null;
					oTempCRHeader = null;
					}
				}
			}
			return vUserCRs;

		}
		catch (Exception e)
		{
			throw e;
		}
	}
}
