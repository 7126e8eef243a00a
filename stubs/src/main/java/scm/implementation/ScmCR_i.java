/** Stand-in of the server, which cannot be had: change requests of the data folder's projects. */
package scm.implementation;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import scm.interfaces.ScmCR_int;
import scm.transport.CRAssign_d;
import scm.transport.CRAttribVector_d;
import scm.transport.CRHeader_d;
import scm.transport.ChangeRequest_d;
import scm.transport.FileHdr_d;

/**
 * Change request services of the stand-in. The CRs of a project are loaded once per server from
 * projects/<project>/crs/*.properties; CRs made at run time, notes, history and assignments are kept
 * in memory only. CR attributes come from projects/<project>/cr-attributes.properties: "names" (comma
 * list, in order), "<name>.values" (comma list) and "<name>.editable" (true/false).
 */
public class ScmCR_i extends UnicastRemoteObject implements ScmCR_int {

	/** One change request as the stand-in keeps it. */
	public static class CRRecord {
		public int cNum;
		public String cStringCR;
		public String cHeader;
		public String cDescription;
		public String cCreator;
		public Date cDateCreated;
		public String cCreatedState;
		public String cState;
		public String cGeneric;
		public String cAssignedPhase;
		public String cAssignedTo;
		public String cAssignedBy;
		public HashMap cAttributes = new HashMap();
		// each note is {date, user, text}, each history entry {date, user, state, result file}
		public Vector cNotes = new Vector();
		public Vector cHistory = new Vector();
		public Vector cFiles = new Vector();
	}

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	// server -> (project -> Vector of CRRecord, ordered by number)
	private static HashMap m_Stores = new HashMap();

	private Scmd_i m_Server;
	private String m_User;

	public ScmCR_i(Scmd_i server, String user)
		throws RemoteException
	{
		m_Server = server;
		m_User = user;
	}

	public Vector getProjectCRAttributeNames(String project)
		throws RemoteException
	{
		return splitList(readAttributes(project).getProperty("names"));
	}

	public Vector getProjectCRAttributeValues(String project, String attribute)
		throws RemoteException
	{
		Properties cAttribs = readAttributes(project);
		if(!splitList(cAttribs.getProperty("names")).contains(attribute))
			return null;
		return splitList(cAttribs.getProperty(attribute + ".values"));
	}

	public boolean getProjectCRAttributeEditStatus(String project, String attribute)
		throws RemoteException
	{
		return Boolean.valueOf(readAttributes(project).getProperty(attribute + ".editable", "false")).booleanValue();
	}

	public String createChangeRequest(String project, ChangeRequest_d cr)
		throws RemoteException
	{
		Vector vCRs = getCRs(m_Server, project);
		CRRecord cNew = new CRRecord();
		cNew.cHeader = cr.m_Header;
		cNew.cDescription = cr.m_Description;
		cNew.cCreator = cr.m_Creator;
		cNew.cDateCreated = new Date();
		cNew.cCreatedState = cr.m_CreatedState;
		cNew.cState = cr.m_CreatedState;
		if(cr.m_Attributes != null && cr.m_Attributes.m_Attributes != null)
			cNew.cAttributes.putAll(cr.m_Attributes.m_Attributes);
		if(cr.m_Assign != null)
		{
			cNew.cGeneric = cr.m_Assign.cGeneric;
			cNew.cAssignedPhase = cr.m_Assign.cPhase;
			cNew.cAssignedTo = cr.m_Assign.cAssignedTo;
			cNew.cAssignedBy = m_User;
		}
		else
		{
			// without an assignment the CR belongs to the project's first generic
			cNew.cGeneric = (String)splitList(projectSettings(project).getProperty("generics")).get(0);
		}
		synchronized(vCRs)
		{
			int iHighest = 0;
			for(Iterator i = vCRs.iterator(); i.hasNext();)
				iHighest = Math.max(iHighest, ((CRRecord)i.next()).cNum);
			cNew.cNum = iHighest + 1;
			cNew.cStringCR = stringCR(project, cNew.cNum);
			vCRs.add(cNew);
		}
		return cNew.cStringCR;
	}

	// The stand-in's transition plug-ins only record the call in the server log.
	public void callPluginsCRTransitions(String project, String value)
		throws RemoteException
	{
		m_Server.log("plugin transition " + project + ": " + value);
	}

	public boolean isAnyFileForEdit(String project, int cr)
		throws RemoteException
	{
		CRRecord cRecord = findCR(project, cr);
		synchronized(cRecord)
		{
			for(Iterator i = cRecord.cFiles.iterator(); i.hasNext();)
			{
				FileHdr_d cFile = (FileHdr_d)i.next();
				if(cFile.cOutForEdit && !cFile.cSoftDeleted)
					return true;
			}
		}
		return false;
	}

	public void addCRHistory(String project, int cr, String user, String resultFile)
		throws RemoteException
	{
		CRRecord cRecord = findCR(project, cr);
		synchronized(cRecord)
		{
			cRecord.cHistory.add(new String[] {formatDate(new Date()), user, cRecord.cState, resultFile});
		}
	}

	public void updateCRAssignInfo(String project, CRAssign_d assign, String pluginValue)
		throws RemoteException
	{
		CRRecord cRecord = findCR(project, assign.cCRNum);
		synchronized(cRecord)
		{
			cRecord.cAssignedTo = assign.cAssignedTo;
			cRecord.cAssignedBy = assign.cAssignedBy;
			cRecord.cAssignedPhase = cRecord.cState;
		}
		if(pluginValue != null)
			callPluginsCRTransitions(project, pluginValue);
	}

	public void addCRNote(String project, int cr, String user, String note, boolean flag)
		throws RemoteException
	{
		CRRecord cRecord = findCR(project, cr);
		synchronized(cRecord)
		{
			cRecord.cNotes.add(new String[] {formatDate(new Date()), user, note});
		}
	}

	// The CRs assigned to or created by the user.
	public Vector getUserCRs(String project, String user)
		throws RemoteException
	{
		String strTesting = ScmMngeLifeCycle_i.getTestingPhase(m_Server, projectSettings(project).getProperty("lifecycle"));
		Vector vHeaders = new Vector();
		for(Iterator i = getProjectCRs(m_Server, project).iterator(); i.hasNext();)
		{
			CRRecord cRecord = (CRRecord)i.next();
			synchronized(cRecord)
			{
				if(user.equals(cRecord.cAssignedTo) || user.equals(cRecord.cCreator))
					vHeaders.add(new CRHeader_d(cRecord.cNum, cRecord.cStringCR, cRecord.cHeader, cRecord.cState,
						cRecord.cGeneric, strTesting != null && strTesting.equals(cRecord.cState)));
			}
		}
		return vHeaders;
	}

	public ChangeRequest_d getChangeRequest(String project, int cr)
		throws RemoteException
	{
		CRRecord cRecord = findCR(project, cr);
		synchronized(cRecord)
		{
			CRAssign_d cAssign = null;
			if(cRecord.cAssignedTo != null)
			{
				cAssign = new CRAssign_d(cRecord.cAssignedPhase, cRecord.cAssignedTo, cRecord.cGeneric);
				cAssign.cCRNum = cRecord.cNum;
				cAssign.cAssignedBy = cRecord.cAssignedBy;
			}
			ChangeRequest_d cCR = new ChangeRequest_d(cRecord.cHeader, cRecord.cDescription, cRecord.cCreator,
				new CRAttribVector_d(new HashMap(cRecord.cAttributes)), cRecord.cCreatedState, cAssign);
			cCR.m_DateCreated = cRecord.cDateCreated;
			return cCR;
		}
	}

	public Vector getFileHdr_d(String project, String stringCR)
		throws RemoteException
	{
		for(Iterator i = getProjectCRs(m_Server, project).iterator(); i.hasNext();)
		{
			CRRecord cRecord = (CRRecord)i.next();
			if(cRecord.cStringCR.equals(stringCR))
			{
				synchronized(cRecord)
				{
					return new Vector(cRecord.cFiles);
				}
			}
		}
		throw new RemoteException("No CR " + stringCR + " in project " + project);
	}

	/** A copy of the list of the project's CRs, ordered by number (the reports read it). */
	public static Vector getProjectCRs(Scmd_i server, String project)
		throws RemoteException
	{
		Vector vCRs = getCRs(server, project);
		synchronized(vCRs)
		{
			return new Vector(vCRs);
		}
	}

	public static String formatDate(Date date)
	{
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	private CRRecord findCR(String project, int cr)
		throws RemoteException
	{
		for(Iterator i = getProjectCRs(m_Server, project).iterator(); i.hasNext();)
		{
			CRRecord cRecord = (CRRecord)i.next();
			if(cRecord.cNum == cr)
				return cRecord;
		}
		throw new RemoteException("No CR " + cr + " in project " + project);
	}

	private Properties projectSettings(String project)
		throws RemoteException
	{
		Properties cSettings = m_Server.getProjectSettings(project);
		if(cSettings == null)
			throw new RemoteException("Unknown project " + project);
		return cSettings;
	}

	private Properties readAttributes(String project)
		throws RemoteException
	{
		return Scmd_i.load(new File(projectDir(m_Server, project), "cr-attributes.properties"));
	}

	private static String stringCR(String project, int num)
	{
		return project + "-" + num;
	}

	// The live list of the project's CRs, loaded from the data folder on first use.
	private static Vector getCRs(Scmd_i server, String project)
		throws RemoteException
	{
		synchronized(m_Stores)
		{
			HashMap cProjects = (HashMap)m_Stores.get(server);
			if(cProjects == null)
			{
				cProjects = new HashMap();
				m_Stores.put(server, cProjects);
			}
			Vector vCRs = (Vector)cProjects.get(project);
			if(vCRs == null)
			{
				vCRs = loadCRs(server, project);
				cProjects.put(project, vCRs);
			}
			return vCRs;
		}
	}

	private static Vector loadCRs(Scmd_i server, String project)
		throws RemoteException
	{
		File cProjectDir = projectDir(server, project);
		if(!cProjectDir.isDirectory())
			throw new RemoteException("Unknown project " + project);
		Vector vCRs = new Vector();
		File[] aFiles = new File(cProjectDir, "crs").listFiles();
		for(int i = 0; aFiles != null && i < aFiles.length; i++)
		{
			if(aFiles[i].getName().endsWith(".properties"))
				vCRs.add(loadCR(project, aFiles[i]));
		}
		// keep the list ordered by number
		for(int i = 1; i < vCRs.size(); i++)
		{
			for(int j = i; j > 0 && ((CRRecord)vCRs.get(j - 1)).cNum > ((CRRecord)vCRs.get(j)).cNum; j--)
				vCRs.set(j - 1, vCRs.set(j, vCRs.get(j - 1)));
		}
		return vCRs;
	}

	// Keys: number, header, description, creator, date (yyyy-MM-dd), created.state, state, generic,
	// assigned.to, assigned.by, attr.<name>, and file.<n>.path/.version/.edit/.deleted for n = 1, 2, ...
	private static CRRecord loadCR(String project, File file)
		throws RemoteException
	{
		Properties cProps = Scmd_i.load(file);
		CRRecord cRecord = new CRRecord();
		try
		{
			cRecord.cNum = Integer.parseInt(cProps.getProperty("number"));
			cRecord.cDateCreated = new SimpleDateFormat(DATE_FORMAT).parse(cProps.getProperty("date"));
		}
		catch(NumberFormatException | ParseException | NullPointerException e)
		{
			throw new RemoteException("Bad number or date in " + file, e);
		}
		cRecord.cStringCR = stringCR(project, cRecord.cNum);
		cRecord.cHeader = cProps.getProperty("header");
		cRecord.cDescription = cProps.getProperty("description");
		cRecord.cCreator = cProps.getProperty("creator");
		cRecord.cCreatedState = cProps.getProperty("created.state");
		cRecord.cState = cProps.getProperty("state");
		cRecord.cGeneric = cProps.getProperty("generic");
		cRecord.cAssignedTo = cProps.getProperty("assigned.to");
		cRecord.cAssignedBy = cProps.getProperty("assigned.by");
		if(cRecord.cAssignedTo != null)
			cRecord.cAssignedPhase = cRecord.cState;
		for(Iterator i = cProps.keySet().iterator(); i.hasNext();)
		{
			String strKey = (String)i.next();
			if(strKey.startsWith("attr."))
				cRecord.cAttributes.put(strKey.substring(5), cProps.getProperty(strKey));
		}
		for(int n = 1; cProps.getProperty("file." + n + ".path") != null; n++)
		{
			String strPath = cProps.getProperty("file." + n + ".path");
			cRecord.cFiles.add(new FileHdr_d(strPath.substring(strPath.lastIndexOf('/') + 1),
				cProps.getProperty("file." + n + ".version"), strPath,
				Boolean.valueOf(cProps.getProperty("file." + n + ".edit")).booleanValue(),
				Boolean.valueOf(cProps.getProperty("file." + n + ".deleted")).booleanValue()));
		}
		return cRecord;
	}

	private static File projectDir(Scmd_i server, String project)
	{
		return new File(new File(server.getDataDir(), "projects"), project);
	}

	private static Vector splitList(String list)
	{
		Vector vItems = new Vector();
		if(list != null)
		{
			String[] aItems = list.split(",");
			for(int i = 0; i < aItems.length; i++)
			{
				if(aItems[i].trim().length() > 0)
					vItems.add(aItems[i].trim());
			}
		}
		return vItems;
	}
}
