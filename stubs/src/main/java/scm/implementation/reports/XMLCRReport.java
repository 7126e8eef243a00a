/** Stand-in of the server, which cannot be had: the CR report, built from the stand-in's CRs. */
package scm.implementation.reports;

import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import scm.implementation.ScmCR_i;
import scm.implementation.Scmd_i;
import scm.transport.FileHdr_d;

/**
 * The CRs of a project as XML. Parameters by position: 0 the project, 1 the generic (optional; null
 * or empty for all), 2 the state (optional; null or empty for all). Only users of the project may run
 * it.
 */
public class XMLCRReport {

	public String execute(Scmd_i server, String user, Vector params)
		throws Exception
	{
		String strProject = (String)params.get(0);
		String strGeneric = params.size() > 1 ? (String)params.get(1) : null;
		String strState = params.size() > 2 ? (String)params.get(2) : null;

		Properties cSettings = server.getProjectSettings(strProject);
		if(cSettings == null)
			throw new RemoteException("Unknown project " + strProject);
		if(!Arrays.asList(cSettings.getProperty("users", "").trim().split("\\s*,\\s*")).contains(user))
			throw new RemoteException("User " + user + " is not a user of project " + strProject);

		Document cDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element cRoot = cDoc.createElement("crreport");
		cRoot.setAttribute("project", strProject);
		cDoc.appendChild(cRoot);
		for(Iterator i = ScmCR_i.getProjectCRs(server, strProject).iterator(); i.hasNext();)
		{
			ScmCR_i.CRRecord cRecord = (ScmCR_i.CRRecord)i.next();
			synchronized(cRecord)
			{
				if(isSet(strGeneric) && !strGeneric.equals(cRecord.cGeneric))
					continue;
				if(isSet(strState) && !strState.equals(cRecord.cState))
					continue;
				cRoot.appendChild(crElement(cDoc, cRecord));
			}
		}

		Transformer cOut = TransformerFactory.newInstance().newTransformer();
		cOut.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter cXML = new StringWriter();
		cOut.transform(new DOMSource(cDoc), new StreamResult(cXML));
		return cXML.toString();
	}

	private Element crElement(Document doc, ScmCR_i.CRRecord record)
	{
		Element cCR = doc.createElement("cr");
		cCR.setAttribute("number", String.valueOf(record.cNum));
		cCR.setAttribute("id", record.cStringCR);
		cCR.setAttribute("generic", record.cGeneric);
		cCR.setAttribute("state", record.cState);
		cCR.setAttribute("createdState", record.cCreatedState);
		cCR.setAttribute("creator", record.cCreator);
		cCR.setAttribute("created", ScmCR_i.formatDate(record.cDateCreated));
		if(record.cAssignedTo != null)
		{
			cCR.setAttribute("assignedTo", record.cAssignedTo);
			if(record.cAssignedBy != null)
				cCR.setAttribute("assignedBy", record.cAssignedBy);
		}
		addText(doc, cCR, "header", record.cHeader);
		addText(doc, cCR, "description", record.cDescription);
		for(Iterator i = new TreeMap(record.cAttributes).entrySet().iterator(); i.hasNext();)
		{
			Map.Entry cEntry = (Map.Entry)i.next();
			addText(doc, cCR, "attribute", String.valueOf(cEntry.getValue())).setAttribute("name", String.valueOf(cEntry.getKey()));
		}
		for(Iterator i = record.cFiles.iterator(); i.hasNext();)
		{
			FileHdr_d cFile = (FileHdr_d)i.next();
			Element cFileElem = doc.createElement("file");
			cFileElem.setAttribute("path", cFile.cFullPath);
			cFileElem.setAttribute("version", cFile.cVersion);
			cFileElem.setAttribute("outForEdit", String.valueOf(cFile.cOutForEdit));
			cFileElem.setAttribute("softDeleted", String.valueOf(cFile.cSoftDeleted));
			cCR.appendChild(cFileElem);
		}
		for(Iterator i = record.cNotes.iterator(); i.hasNext();)
		{
			String[] aNote = (String[])i.next();
			Element cNote = addText(doc, cCR, "note", aNote[2]);
			cNote.setAttribute("date", aNote[0]);
			cNote.setAttribute("user", aNote[1]);
		}
		for(Iterator i = record.cHistory.iterator(); i.hasNext();)
		{
			String[] aEntry = (String[])i.next();
			Element cEntry = addText(doc, cCR, "history", aEntry[3]);
			cEntry.setAttribute("date", aEntry[0]);
			cEntry.setAttribute("user", aEntry[1]);
			cEntry.setAttribute("state", aEntry[2]);
		}
		return cCR;
	}

	private Element addText(Document doc, Element parent, String name, String text)
	{
		Element cElem = doc.createElement(name);
		if(text != null)
			cElem.appendChild(doc.createTextNode(text));
		parent.appendChild(cElem);
		return cElem;
	}

	private boolean isSet(String value)
	{
		return value != null && value.length() > 0;
	}
}
