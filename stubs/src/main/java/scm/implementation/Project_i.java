/** Stand-in of the server, which cannot be had: an open project, its generics and the files on disk. */
package scm.implementation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.CRC32;

import scm.interfaces.Project_int;
import scm.transport.CurrentFile_d;
import scm.transport.DirectoryTree_d;
import scm.transport.Directory_d;
import scm.transport.FileDescriptor_d;
import scm.utilities.SCMFileMgmt;

/**
 * A project opened by a user. The files of a generic are those under
 * projects/<project>/generics/<generic>/; a file's version is the CRC-32 of its bytes (hex).
 */
public class Project_i extends UnicastRemoteObject implements Project_int {

	private static final String CHARSET = "UTF-8";

	private Scmd_i m_Server;
	private String m_User;
	private String m_Project;
	private String m_Generic;

	public Project_i(Scmd_i server, String user, String project) throws RemoteException {
		m_Server = server;
		m_User = user;
		m_Project = project;
	}

	public String getLifeCycle() throws RemoteException {
		return settings().getProperty("lifecycle");
	}

	public Vector getPUsers() throws RemoteException {
		return split(settings().getProperty("users"));
	}

	public Vector getGenerics() throws RemoteException {
		return split(settings().getProperty("generics"));
	}

	/**
	 * The comma separated permission names of this user in the project.
	 */
	public String getPermissions() throws RemoteException {
		return settings().getProperty("perms." + m_User, "");
	}

	/**
	 * One tree: the directory named by path inside the generic (an empty path is the generic's top,
	 * whose full path is ""), with the trees of its subdirectories when recursive.
	 */
	public Vector getDirectoryTree(String generic, Vector path, boolean recursive) throws RemoteException {
		File dir = resolve(generic, path);
		m_Generic = generic;
		if (!dir.isDirectory())
			throw new RemoteException("No directory " + join(path) + " in generic " + generic);
		Vector trees = new Vector();
		trees.add(tree(dir, join(path), recursive));
		return trees;
	}

	/**
	 * The files (not subdirectories) of the directory, by name.
	 */
	public Vector getFilesForDirectory(Vector elements, String generic, boolean flag) throws RemoteException {
		File dir = resolve(generic, elements);
		m_Generic = generic;
		if (!dir.isDirectory())
			throw new RemoteException("No directory " + join(elements) + " in generic " + generic);
		Vector binary = split(settings().getProperty("binary.extensions"));
		Vector files = new Vector();
		File[] children = sorted(dir);
		for (int i = 0; i < children.length; i++) {
			if (!children[i].isFile())
				continue;
			String name = children[i].getName();
			int type = 0;
			for (int k = 0; k < binary.size(); k++)
				if (name.toLowerCase().endsWith(((String)binary.get(k)).toLowerCase()))
					type = FileDescriptor_d.BINARY;
			files.add(new FileDescriptor_d(new Vector(elements), name, type, CHARSET,
				type != FileDescriptor_d.BINARY, version(read(children[i]))));
		}
		return files;
	}

	/**
	 * The file's bytes inline, or a reservation for the file port when it is larger than
	 * reservation.threshold. The generic last listed is searched first; a version asked for must
	 * match the file's.
	 */
	public CurrentFile_d getSource(FileDescriptor_d fileDesc, String dir) throws RemoteException {
		Vector elements = dir != null ? SCMFileMgmt.getDirectoryElements(dir) : fileDesc.cDirs;
		if (!Scmd_i.isPlainName(fileDesc.cFile))
			throw new RemoteException("Not a file name: " + fileDesc.cFile);
		Vector generics = getGenerics();
		if (m_Generic != null) {
			generics.remove(m_Generic);
			generics.add(0, m_Generic);
		}
		for (int i = 0; i < generics.size(); i++) {
			File file = new File(resolve((String)generics.get(i), elements), fileDesc.cFile);
			if (!file.isFile())
				continue;
			byte[] data = read(file);
			String version = version(data);
			if (fileDesc.cVers != null && !fileDesc.cVers.equals(version))
				continue;
			int threshold = Integer.parseInt(m_Server.getSettings().getProperty("reservation.threshold", "0").trim());
			if (data.length <= threshold)
				return new CurrentFile_d(fileDesc, version, data, null);
			return new CurrentFile_d(fileDesc, version, null, m_Server.getReservations().reserve(file));
		}
		throw new RemoteException("No file " + join(elements) + "/" + fileDesc.cFile
			+ (fileDesc.cVers != null ? " of version " + fileDesc.cVers : "") + " in project " + m_Project);
	}

	private DirectoryTree_d tree(File dir, String fullPath, boolean recursive) {
		Vector subDirs = new Vector();
		if (recursive) {
			File[] children = sorted(dir);
			for (int i = 0; i < children.length; i++)
				if (children[i].isDirectory())
					subDirs.add(tree(children[i], fullPath.length() == 0 ? children[i].getName()
						: fullPath + "/" + children[i].getName(), true));
		}
		return new DirectoryTree_d(new Directory_d(fullPath), subDirs);
	}

	// The directory of the path inside the generic; a path leaving the generic is refused.
	private File resolve(String generic, Vector path) throws RemoteException {
		if (generic == null || !getGenerics().contains(generic))
			throw new RemoteException("Unknown generic " + generic + " in project " + m_Project);
		File dir = new File(m_Server.getDataDir(), "projects" + File.separator + m_Project + File.separator
			+ "generics" + File.separator + generic);
		if (path != null)
			for (int i = 0; i < path.size(); i++) {
				String name = (String)path.get(i);
				if (!Scmd_i.isPlainName(name))
					throw new RemoteException("Path leaves the generic " + generic + ": " + join(path));
				dir = new File(dir, name);
			}
		return dir;
	}

	private Properties settings() throws RemoteException {
		Properties p = m_Server.getProjectSettings(m_Project);
		if (p == null)
			throw new RemoteException("Unknown project: " + m_Project);
		return p;
	}

	private static File[] sorted(File dir) {
		File[] children = dir.listFiles();
		if (children == null)
			return new File[0];
		Arrays.sort(children);
		return children;
	}

	private static byte[] read(File f) throws RemoteException {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new RemoteException("Cannot read " + f.getName(), e);
		}
	}

	private static String version(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return Long.toHexString(crc.getValue());
	}

	private static String join(Vector path) {
		StringBuffer s = new StringBuffer();
		if (path != null)
			for (int i = 0; i < path.size(); i++) {
				if (i > 0)
					s.append('/');
				s.append(path.get(i));
			}
		return s.toString();
	}

	/**
	 * The trimmed, non-empty elements of a comma list.
	 */
	static Vector split(String list) {
		Vector v = new Vector();
		if (list == null)
			return v;
		String[] parts = list.split(",");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].trim().length() > 0)
				v.add(parts[i].trim());
		return v;
	}
}
