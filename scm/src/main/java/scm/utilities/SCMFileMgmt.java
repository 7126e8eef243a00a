package scm.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;


/**
 * File system helpers of the client: server paths split into their elements, joined with the
 * local separator, and files written to disk.
 */
public class SCMFileMgmt {

	/**
	 * Splits a path at '/' and '\', dropping empty elements. For example, "src/util" gives
	 * ["src", "util"].
	 */
	public static Vector getDirectoryElements(String path) {
		Vector elements = new Vector();
		if (path == null)
			return elements;
		String[] parts = path.split("[/\\\\]");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].length() > 0)
				elements.add(parts[i]);
		return elements;
	}

	/**
	 * Joins path elements with the local separator.
	 */
	public static String joinDirectoryElements(Vector elements) {
		StringBuffer path = new StringBuffer();
		for (int i = 0; i < elements.size(); i++) {
			if (i > 0)
				path.append(File.separator);
			path.append((String)elements.get(i));
		}
		return path.toString();
	}

	public static boolean mkdirs(File dir) {
		return dir.mkdirs();
	}

	/**
	 * Writes the bytes to the file, replacing what it held. A read-only file is made writable
	 * first and, when readOnly is set, left read-only afterwards.
	 */
	public static void writeFile(String path, byte[] data, int fileType, boolean readOnly)
		throws IOException {
		File file = new File(path);
		if (file.exists() && !file.canWrite())
			file.setWritable(true);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (readOnly)
			file.setReadOnly();
	}
}
