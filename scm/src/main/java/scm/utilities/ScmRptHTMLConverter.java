package scm.utilities;

import java.io.FileReader;
import java.util.Vector;

/**
 * Utility to convert SCM HTML-format reports to text and CSV equivalents
 */
public class ScmRptHTMLConverter {
	
	final static int DEFAULT_WIDTH = 80;
	/**
	 * Used for the date, the title and <br> breaks in body text; table output uses "\n".
	 */
	final static String LINE_SEPARATOR = System.getProperty("line.separator");
	final static boolean DEBUG = false;
	
	/**
	 * Converts specified HTML SCM report to text form,
	 * using a default output width of 80 characters.
	 * @param rpt HTML report
	 * @return text report
	 */
	public static String convertHTMLToTextReport( String rpt )
	throws Exception {
		return convertHTMLToTextReport( rpt, DEFAULT_WIDTH );
	}
	
	/**
	 * Converts specified HTML SCM report to text form,
	 * wrapping lines at the specified width.
	 * @param rpt HTML report
	 * @param width the width to use for line-wrapping
	 * @return text report
	 */
	public static String convertHTMLToTextReport( String rpt, int width )
	throws Exception {
		// States: 0 date, 1 title, 2 body text, 3 table setup, 4 cell start, 5 cell end, 6 row
		// end, 7 table output, then back to 2.
		String parseStr = rpt;
		StringBuffer outStr = new StringBuffer();
		Vector vTableRows = null;
		Vector vRowEntries = null;
		Vector vColWidthSpecs = null;
		Vector vColWidths = null;
		boolean foundHeaderRow = false;
		int pre = 0;
		int colIndex = 0;
	
		/* State machine */
		int state = 0;
		// i indexes nothing. Each state that consumes input resets it to 0, so the loop in effect
		// runs while text remains in parseStr, which shrinks as each state cuts off what it has
		// read.
		for (int i = 0; i< parseStr.length(); i++) {
			if (state == 0) {
				trace("Entering state 0: looking for header date");
				String pstr = "<div align=right>";
				// The report must contain this div. The date is right-aligned: width 80 and a
				// 10-character date give 70 spaces.
				int start = parseStr.indexOf(pstr) + pstr.length();
				int end = parseStr.indexOf("</div>",start);
				String dateStr = parseStr.substring(start, end);
				String date = htmlToPlain(dateStr);
				outStr.append(spaces(width-date.length()));
				outStr.append(date + LINE_SEPARATOR);
				parseStr = parseStr.substring(end);
				i = 0;
				state++;
	
			} else if (state == 1) {
				trace("Entering state 1: looking for header itself");
				String pstr = "<center>";
				int start = parseStr.indexOf(pstr) + pstr.length();
				int end = parseStr.indexOf("</center>",start);
				String titleStr = parseStr.substring(start, end);
				titleStr = htmlToPlain(titleStr).trim();
				// Centered by halves with integer division: width 80 and a 21-character title give
				// 40 - 10 = 30 spaces. The underline uses the same indent and the title's length.
				// A title too wide to center gets a full-width rule.
				if (width/2 - titleStr.length()/2 > 0) {
					outStr.append(spaces(width/2-titleStr.length()/2));
				}
				outStr.append(titleStr + LINE_SEPARATOR);
				if (width/2 - titleStr.length()/2 > 0) {
					outStr.append(spaces(width/2-titleStr.length()/2));
					outStr.append(repeatChar(titleStr.length(),'-'));
				} else {
					outStr.append(repeatChar(width,'-'));
				}
				outStr.append(LINE_SEPARATOR);
				parseStr = parseStr.substring(end);
				i = 0;
				state++;
	
			} else if (state == 2) {
				trace("Entering state 2: main state");
				// Text before the next tag is written, then exactly one tag is dropped. Only <br>
				// gives a line break, and "<table" is left in place for the table states.
				int nextIdx = parseStr.indexOf("<");
				if (nextIdx == -1) {
					outStr.append(htmlToPlain(parseStr));
					break;
				}
				if (nextIdx > 0) {
					outStr.append(htmlToPlain(parseStr.substring(0,nextIdx)));
					parseStr = parseStr.substring(nextIdx);
				}
				if (parseStr.startsWith("<table")) {     // table start
					state = 3;
				} else if (parseStr.startsWith("<br>")) {  // line break?
					outStr.append(LINE_SEPARATOR);
					parseStr = skipTags(parseStr,false);
				} else {
					parseStr = skipTags(parseStr,false);
				}
				i = 0;
	
			} else if (state == 3) {
				trace("Entering state 3: table start");
				vTableRows = new Vector();
				vRowEntries = new Vector();
				vColWidthSpecs = new Vector();
				vColWidths = new Vector();
				colIndex = 0;
				state++;
	
			} else if (state == 4) {  // table detail start
				trace("Entering state 4: table detail start");
				int thIndex = parseStr.indexOf("<th");
				// The nearer of th and td opens the cell. A missing one is set to
				// Integer.MAX_VALUE so min picks the other.
				int tdIndex = parseStr.indexOf("<td");
				int colStartIdx;
				if (thIndex == -1)
					thIndex = Integer.MAX_VALUE;
				if (tdIndex == -1)
					tdIndex = Integer.MAX_VALUE;
				colStartIdx = Math.min(thIndex,tdIndex);
				// Once any th is seen, the whole table is treated as having a header row.
				if (colStartIdx == thIndex)
					foundHeaderRow = true;
				try {
					// Attributes are recognised only right after "<th " or "<td ", at offset 4. A
					// check that would read past the end throws, is caught, and falls back to
					// skipping the 4-character marker.
					if (parseStr.substring(colStartIdx+4,colStartIdx+12).equalsIgnoreCase("colspan=")) {
						// Skips to the first '>' in the remaining text. The colspan value is
						// ignored, so the cell still counts as one column.
						parseStr = parseStr.substring(parseStr.indexOf(">")+1);  // skip colspan attribute
					} else if (parseStr.substring(colStartIdx+4,colStartIdx+10).equalsIgnoreCase("nowrap")) {
						parseStr = parseStr.substring(parseStr.indexOf(">")+1);  // skip nowrap attribute
					} else if (parseStr.substring(colStartIdx+4,colStartIdx+11).equals("twidth=")) {
						colStartIdx = parseStr.indexOf('"',colStartIdx+4);   // get width attribute
						int colEndIdx = parseStr.indexOf('"',colStartIdx+1);
						if (colEndIdx != -1) {
							String colWidthStr = parseStr.substring(colStartIdx+1,colEndIdx);
							// Specs are kept per column index across rows, so a later row's spec
							// for a column overwrites an earlier one. Columns before it that have
							// no spec are padded with "".
							if (colIndex < vColWidthSpecs.size()) {
								vColWidthSpecs.setElementAt(colWidthStr, colIndex);
								trace("Set tableColsWidthSpecs1[" + colIndex + "]=[" + colWidthStr + "]");
							} else {
								// pad specs of preceding columns, then append this one
								while (vColWidthSpecs.size() < colIndex) {
									vColWidthSpecs.add("");
									trace("Set tableColsWidthSpecs2[" + (vColWidthSpecs.size()-1) + "]=[" + "]");
								}
								vColWidthSpecs.add(colWidthStr);
								trace("Set tableColsWidthSpecs3[" + (vColWidthSpecs.size()-1) + "]=[" + colWidthStr + "]");
							}
						}
						parseStr = parseStr.substring(colEndIdx+2);
					}
					else {
						parseStr = parseStr.substring(colStartIdx + 4);  // skip over marker
					}
	
				} catch (IndexOutOfBoundsException ioobe) {
					parseStr = parseStr.substring(colStartIdx + 4);  // skip over marker
				}
	
				trace("state4: parseStr[0,20]=" + parseStr.substring(0,Math.min(20, parseStr.length())));
				i = 0;
	
				if (parseStr.substring(0,5).equals("<pre>")) {
					pre = 1;
					// i is 0 here, so this drops exactly the 5-character "<pre>".
					parseStr = parseStr.substring(i + 5);
				}
				state++;
	
			} else if (state == 5) {   // table detail end
				trace("Entering state 5: table detail end");
				int thIdx = parseStr.indexOf("</th>");
				int tdIdx = parseStr.indexOf("</td>");
				int colEndIdx;
				if (tdIdx != -1 && thIdx != -1) {
					if (tdIdx < thIdx)
						colEndIdx = tdIdx;
					else
						colEndIdx = thIdx;
				} else if (tdIdx != -1) {
					colEndIdx = tdIdx;
				} else {
					colEndIdx = thIdx;
				}
				String tableElement;
				// colEndIdx - 6 drops the "</pre>" expected just before the closing tag:
				// "abc</pre></td>" has colEndIdx 9 and yields "abc".
				if (pre == 1)
					tableElement = parseStr.substring(0, colEndIdx-6);
				else
					tableElement = parseStr.substring(0, colEndIdx);
				String plainElement;
				if (pre == 1)
					plainElement = htmlToPlainPreformatted(tableElement);
				else
					plainElement = htmlToPlain(tableElement);
				StringBuffer sb = new StringBuffer(plainElement.length());
				for (int j=0; j<plainElement.length(); j++) {
					char c = plainElement.charAt(j);
					// Tabs become single spaces so the element's length matches the width it takes
					// in the table.
					if (c == '\t') {
						sb.append(' ');
					} else {
						sb.append(c);
					}
				}
				tableElement = sb.toString();
	
				trace("state5: element=[" + tableElement + "]");
				// Both closing tags are 5 characters long. Trimming lets the check below see a
				// following "<td" or "<th" at once.
				parseStr = parseStr.substring(colEndIdx + 5).trim();
				trace("state5: parseStr[0,10]=[" + parseStr.substring(0,Math.min(10, parseStr.length())).trim() +  "]");
				i = 0;
				pre = 0;
				vRowEntries.add(tableElement);
				// vColWidths holds the longest element seen in each column across all rows of the
				// table.
				if (vColWidths.size() > colIndex) {
					Integer curColWidth = (Integer)vColWidths.elementAt(colIndex);
					if (tableElement.length() > curColWidth.intValue()) {
						vColWidths.setElementAt(new Integer(tableElement.length()), colIndex);
					}
				} else {
					vColWidths.add(new Integer(tableElement.length()));
				}
				colIndex++;
	
				if (parseStr.startsWith("<td") || parseStr.startsWith("<th")) {
					trace("state5: going back to table detail start");
					state--;   // multiple entries in row
				} else {
					trace("state5: going forward (table row end)");
					state++;   // end of table row
				}
	
			} else if (state == 6) { // table row end
				trace("Entering state 6: table row end");
				// The row vector is added by reference; a new one is made only when another row
				// follows.
				vTableRows.add(vRowEntries);
				colIndex = 0;
				int trStart = parseStr.indexOf("<tr");
				int tableEnd = parseStr.indexOf("</table>");
				// A "<tr" after "</table>" belongs to a later table, so this row ends the current
				// one. The cut keeps "</table>", which state 2 later drops as a tag.
				if (trStart == -1 || tableEnd < trStart) {  // no further row before table end
					parseStr = parseStr.substring(tableEnd);
					state++;
				} else {
					vRowEntries = new Vector();
					parseStr = parseStr.substring(trStart);
					state = 4;  // keep going till end of table
				}
				i = 0;
	
			} else if (state == 7) {  // end of table detail
				trace("Entering state 7: table end");
				outStr.append(formatTextTable(vTableRows, vColWidths, vColWidthSpecs, foundHeaderRow, width));
				vTableRows = null;
				vRowEntries = null;
				vColWidthSpecs = null;
				vColWidths = null;
				foundHeaderRow = false;
				colIndex = 0;
				// Back to body text. The vectors are cleared so the next table starts fresh in
				// state 3.
				state = 2;
			}
		}
		return (outStr.toString());
	}
	
	/**
	 * Converts specified HTML SCM report to CSV form.
	 * @param rpt HTML report
	 * @return CSV report
	 */
	public static String convertHTMLToCSVReport( String rpt )
	throws Exception {
		String parseStr = rpt;
		StringBuffer outStr = new StringBuffer();
		Vector vTableRows = null;
		Vector vRowEntries = null;
		Vector vColWidths = null;
		boolean foundHeaderRow = false;
		int pre = 0;
		int colIndex = 0;
		// This fixed width only right-aligns the date. The title is parsed past but not written.
		int width = DEFAULT_WIDTH;
	
		/* State machine */
		int state = 0;
		for (int i = 0; i< parseStr.length(); i++) {
			if (state == 0) {
				String pstr = "<div align=right>";
				int start = parseStr.indexOf(pstr) + pstr.length();
				int end = parseStr.indexOf("</div>",start);
				String dateStr = parseStr.substring(start, end);
				String date = htmlToPlain(dateStr);
				outStr.append(spaces(width-date.length()));
				outStr.append(date + LINE_SEPARATOR);
				parseStr = parseStr.substring(end);
				i = 0;
				state++;
	
			} else if (state == 1) {
				String pstr = "<center>";
				int start = parseStr.indexOf(pstr) + pstr.length();
				int end = parseStr.indexOf("</center>",start);
				String titleStr = parseStr.substring(start, end);
				titleStr = htmlToPlain(titleStr).trim();
				parseStr = parseStr.substring(end);
				i = 0;
				state++;
	
			} else if (state == 2) {
				int nextIdx = parseStr.indexOf("<");
				if (nextIdx == -1) {
					outStr.append(htmlToPlain(parseStr));
					break;
				}
				if (nextIdx > 0) {
					outStr.append(htmlToPlain(parseStr.substring(0,nextIdx)));
					parseStr = parseStr.substring(nextIdx);
				}
				if (parseStr.startsWith("<table")) {     // table start
					state = 3;
				} else if (parseStr.startsWith("<br>")) {  // line break?
					outStr.append(LINE_SEPARATOR);
					parseStr = skipTags(parseStr,false);
				} else {
					parseStr = skipTags(parseStr,false);
				}
				i = 0;
	
			} else if (state == 3) {
				vTableRows = new Vector();
				vRowEntries = new Vector();
				vColWidths = new Vector();
				colIndex = 0;
				state++;
	
			} else if (state == 4) {  // table detail start
				int thIndex = parseStr.indexOf("<th");
				int tdIndex = parseStr.indexOf("<td");
				int colStartIdx;
				if (thIndex == -1)
					thIndex = Integer.MAX_VALUE;
				if (tdIndex == -1)
					tdIndex = Integer.MAX_VALUE;
				colStartIdx = Math.min(thIndex,tdIndex);
				if (colStartIdx == thIndex)
					foundHeaderRow = true;
				try {
					if (parseStr.substring(colStartIdx+4,colStartIdx+12).equalsIgnoreCase("colspan=")) {
						parseStr = parseStr.substring(parseStr.indexOf(">")+1);  // skip colspan attribute
					} else if (parseStr.substring(colStartIdx+4,colStartIdx+10).equalsIgnoreCase("nowrap")) {
						parseStr = parseStr.substring(parseStr.indexOf(">")+1);  // skip nowrap attribute
					} else if (parseStr.substring(colStartIdx+4,colStartIdx+11).equals("twidth=")) {
						colStartIdx = parseStr.indexOf('"',colStartIdx+4);   // get width attribute
						int colEndIdx = parseStr.indexOf('"',colStartIdx+1);
						parseStr = parseStr.substring(colEndIdx+2);
					}
					else {
						parseStr = parseStr.substring(colStartIdx + 4);  // skip over marker
					}
				} catch (IndexOutOfBoundsException ioobe) {
					parseStr = parseStr.substring(colStartIdx + 4);  // skip over marker
				}
	
				i = 0;
	
				if (parseStr.substring(0,5).equals("<pre>")) {
					pre = 1;
					parseStr = parseStr.substring(i + 5);
				}
				state++;
	
			} else if (state == 5) {   // table detail end
				int thIdx = parseStr.indexOf("</th>");
				int tdIdx = parseStr.indexOf("</td>");
				int colEndIdx;
				if (tdIdx != -1 && thIdx != -1) {
					if (tdIdx < thIdx)
						colEndIdx = tdIdx;
					else
						colEndIdx = thIdx;
				} else if (tdIdx != -1) {
					colEndIdx = tdIdx;
				} else {
					colEndIdx = thIdx;
				}
				String tableElement;
				if (pre == 1)
					tableElement = parseStr.substring(0, colEndIdx-6);
				else
					tableElement = parseStr.substring(0, colEndIdx);
				String plainElement;
				if (pre == 1)
					plainElement = htmlToPlainPreformatted(tableElement);
				else
					plainElement = htmlToPlain(tableElement);
	
				parseStr = parseStr.substring(colEndIdx + 5).trim();
				i = 0;
				pre = 0;
				// Unlike the text form, tabs are kept as they are.
				vRowEntries.add(plainElement);
				if (vColWidths.size() > colIndex) {
					Integer curColWidth = (Integer)vColWidths.elementAt(colIndex);
					if (plainElement.length() > curColWidth.intValue()) {
						vColWidths.setElementAt(new Integer(plainElement.length()), colIndex);
					}
				} else {
					vColWidths.add(new Integer(plainElement.length()));
				}
				colIndex++;
	
				if (parseStr.startsWith("<td") || parseStr.startsWith("<th")) {
					state--;   // multiple entries in row
				} else {
					state++;   // end of table row
				}
	
			} else if (state == 6) { // table row end
				vTableRows.add(vRowEntries);
				colIndex = 0;
				int trStart = parseStr.indexOf("<tr");
				int tableEnd = parseStr.indexOf("</table>");
				if (trStart == -1 || tableEnd < trStart) {  // no further row before table end
					parseStr = parseStr.substring(tableEnd);
					state++;
				} else {
					vRowEntries = new Vector();
					parseStr = parseStr.substring(trStart);
					state = 4;  // keep going till end of table
				}
				i = 0;
	
			} else if (state == 7) {  // end of table detail
				outStr.append(toCsvRows(vTableRows, foundHeaderRow));
				vTableRows = null;
				vRowEntries = null;
				vColWidths = null;
				foundHeaderRow = false;
				colIndex = 0;
				state = 2;
			}
		}
		return (outStr.toString());
	}
	
	/**
	 * Returns string containing specified number of spaces.
	 * @param ct number of spaces to return
	 * @return String with specified number of spaces
	 */
	private static String spaces( int ct ) {
		// The pattern doubles until it is long enough: 250 spaces grows 100 to 200 to 400 and
		// returns the first 250.
		String pat =
			"                                                                                                    ";
	
		StringBuffer spacePat = new StringBuffer(pat);
		while (ct > spacePat.length()) {
			spacePat = spacePat.append(spacePat);
		}
		return (spacePat.substring(0,ct));
	}
	
	/**
	 * Returns string containing specified number of repetitions
	 * of specified character.
	 * @param ct number of chars to return
	 * @param c char to repeat
	 * @return String with specified number of chars
	 */
	private static String repeatChar( int ct, char c ) {
		StringBuffer outStr = new StringBuffer(ct);
	
		for (int i = 0; i < ct; i++) {
			outStr.append(c);
		}
		return (outStr.toString());
	}
	
	/**
	 * Returns string with HTML tags from start of string removed.
	 * @param s the string to remove tags from the beginning of
	 * @param quick if true, skips all leading tags; otherwise only the first one
	 * @return String with any tags skipped
	 */
	private static String skipTags( String s, boolean quick ) {
		// With quick false, this stops after the first '>' and also takes one '\n' right after it.
		// Text that does not start with a tag is returned unchanged; "<b>x" gives "x".
		int i;
		boolean midTag = false;
		for (i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '<') {
				midTag = true;
			} else if (s.charAt(i) == '>') {
				midTag = false;
				if ((i+1) < s.length() && s.charAt(i+1) == '\n')
					i++;
				if (!quick) {   // in non-quick mode, stop after the first tag
					i++;  // step past the last skipped char
					break;  
				}
			} else if (!midTag) {
				break;
			}
		}
		if (i > 0)
			return (s.substring(i));
		else
			return (s);
	}
	
	/**
	 * Returns string with HTML tags removed and entities converted,
	 * keeping newline characters as they are.
	 * @param s the preformatted text to convert
	 * @return converted String
	 */
	private static String htmlToPlainPreformatted( String s ) {
		int i = 0;
		String out = "";
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '<') {
				int tagEnd = s.indexOf('>',i);
				// A '<' with no '>' is dropped, as in htmlToPlain, and the text after it is kept.
				if (tagEnd == -1)
					tagEnd = i;
				// Other tags are dropped by jumping to their '>', which the loop's i++ then
				// passes.
				String tagstr = s.substring(i,tagEnd+1);
				if (tagstr.equals("<br>")) {
					// "<br>" becomes "\n". With the i++ at the loop end, i + 3 passes the
					// 4-character tag, and i + 4 also passes a newline right after it, so "<br>\n"
					// yields one line break.
					out = out + "\n";
					if (tagEnd < (s.length() - 1) && s.charAt(tagEnd+1) == '\n')
						i = i + 4;  // if tag is followed by newline, skip both
					else
						i = i + 3;  // treat br as newline
				} else
					i = tagEnd;
			} else if (c == '&') {
				int entityEnd = s.indexOf(';',i);
				if (entityEnd != -1) {
					String esc = s.substring(i,entityEnd+1);
					// Only &lt; and &nbsp; are decoded; i + 3 and i + 5 plus the loop's i++ pass
					// their 4 and 6 characters. Any other '&' is copied, and the rest of the
					// entity follows as plain text, so "&amp;" stays "&amp;".
					if (esc.equals("&lt;")) {
						out = out + "<";
						i = i + 3;
					} else if (esc.equals("&nbsp;")) {
						out = out + " ";
						i = i + 5;
					} else
						out = out + "&";
				} else
					out = out + "&";
			} else {
				out = out + s.substring(i,i+1);
			}
			i++;
		}
		return (out);
	}
	
	/**
	 * Returns string with HTML tags removed, entities converted
	 * and newline characters replaced by spaces.
	 * @param ps the string to remove tags from
	 * @return String with any tags removed
	 */
	private static String htmlToPlain( String ps ) {
		int i = 0;
		String out = "";
		while (i < ps.length()) {
			char c = ps.charAt(i);
			if (c == '<') {
				int tagEnd = ps.indexOf('>',i);
				// A '<' with no '>' is dropped, and the text after it is kept.
				if (tagEnd != -1) {
					String tagstr = ps.substring(i,tagEnd+1);
					if (tagstr.equals("<br>")) {
						out = out + "\n";
						if (tagEnd < (ps.length() - 1) && ps.charAt(tagEnd+1) == '\n')
							i = i + 4;  // if tag is followed by newline, skip both
						else
							i = i + 3;  // treat br as newline
					} else
						i = tagEnd;
				}
			} else if (c == '&') {
				int entityEnd = ps.indexOf(';',i);
				if (entityEnd != -1) {
					String esc = ps.substring(i,entityEnd+1);
					if (esc.equals("&lt;")) {
						out = out + "<";
						i = i + 3;
					} else if (esc.equals("&nbsp;")) {
						out = out + " ";
						i = i + 5;
					} else
						out = out + "&";
				} else
					out = out + "&";
			} else if (ps.charAt(i) == '\n' || ps.charAt(i) == LINE_SEPARATOR.charAt(0)) {
				// Newlines and the first character of the line separator become spaces, so where
				// the separator is "\r\n" each line break gives two spaces.
				out = out + " ";
			} else {
				out = out + ps.substring(i,i+1);
			}
			i++;
		}
		return (out);
	}
	
	/**
	 * Returns string with leading newlines stripped from the string
	 * @param s the string to remove newlines from
	 * @return String with any newlines removed
	 */
	private static String stripLeadingNewlines( String s ) {
		int i;
		for (i = 0; i < s.length(); i++) {
			if (s.charAt(i) != '\r' && s.charAt(i) != '\n')
				break;
		}
		if (i > 0) {
			return (s.substring(i));
		} else {
			return (s);
		}
	}
	
	/**
	 * Returns string representing CSV report unit based on input data
	 * @param tableRows rows of data to be rendered as CSV
	 * @param foundHeaderRow whether a TH was found in table
	 * @return String representing CSV data.
	 */
	private static String toCsvRows(Vector tableRows, boolean foundHeaderRow) {
		StringBuffer outStr = new StringBuffer(4096);
		int i = 0;
	
		/* Loop through table rows, quoting each column */
		for (i = 0; i < tableRows.size(); i++) {
			Vector rowEntries = (Vector)tableRows.elementAt(i);
			int j;
			outStr.append("\"");
			for (j = 0; j < rowEntries.size(); j++) {
				String elStr = (String)rowEntries.elementAt(j);
				// Each field is quoted and embedded quotes are doubled, so a"b becomes "a""b".
				// Rows end with "\n" on every platform, and a blank line follows each table.
				outStr.append(elStr.replaceAll("\"", "\"\"") + "\"");
				if (j < (rowEntries.size() - 1))
					outStr.append(",\"");
			}
			outStr.append("\n");
		}
		outStr.append("\n");
		return (outStr.toString());
	}
	
	/**
	 * Returns string representing text report unit based on input data
	 * @param tableRows rows of data to be rendered as text
	 * @param colWidths Vector of column widths to use, starting with 0
	 * @param colWidthSpecs column widths as %'s of width parameter
	 * @param foundHeaderRow whether a TH was found in table
	 * @param width width of page to render to
	 * @return String representing table data.
	 */
	private static String formatTextTable( Vector tableRows, Vector colWidths, Vector colWidthSpecs, boolean foundHeaderRow, int width) {
		StringBuffer outStr = new StringBuffer(4096);
		int i = 0;
		int lineNo = 0;
		Vector rowEntries, nextLineVector;
		int newlineIndex;
	
		// Tables use "\n" rather than LINE_SEPARATOR, and each starts with a blank line.
		outStr.append("\n");
	
		Vector origColWidths = new Vector(colWidths);
		int requiredCols = 0;
		for (i=0; i<colWidths.size(); i++) {
			// Each column renders as "|", its text and padding to its width plus one space, so it
			// needs its width plus 2, and the closing "|" adds 1. Widths 10 and 5 need 12 + 7 + 1
			// = 20 characters.
			requiredCols = requiredCols + ((Integer)colWidths.elementAt(i)).intValue() + 2;
		}
		requiredCols++;
		// Only tables wider than the page are resized, and colWidths is changed in place.
		if (requiredCols > width) {
			trace("Resizing: " + requiredCols + " > " + width);
			int adjustedTotal = 0;
			// If the spec count differs from the column count, every spec is replaced by an equal
			// integer share, e.g. 100/3 = 33% for three columns.
			if (colWidthSpecs == null || colWidthSpecs.size() != colWidths.size()) {
				int val = 100/colWidths.size();
				colWidthSpecs = new Vector();
				for (i=0; i<colWidths.size(); i++) {
					colWidthSpecs.add("" + val + "%");
				}
			}
			// The widest column after capping takes whatever page width is left, so the table
			// comes out exactly width long. For width 80 and two 50% columns of natural width 60
			// and 10, the caps are 38 and 38, giving 38 and 10. adjustedTotal is then 40 + 12 =
			// 52, and the first column becomes 38 + 80 - 52 - 1 = 65, for 67 + 12 + 1 = 80.
			int bestCol = -1;
			int bestColWidth = -1;
			for (i=0; i<colWidths.size(); i++) {
				String widthSpec = (String)colWidthSpecs.elementAt(i);
				trace("widthSpec[" + i + "]=" + widthSpec);
				if (widthSpec.indexOf('%') != -1) {
					widthSpec = widthSpec.substring(0,widthSpec.indexOf('%'));
				}
				int spec = Integer.parseInt(widthSpec);
				// A spec such as "30%" or "30" caps the column at that share of the page, less its
				// 2 extra characters, and never below 1. Width 80 and 30% give 22. A spec that
				// does not parse as an integer throws NumberFormatException.
				int val = width*spec/100-2;
				if (val < 1) val = 1;
				int curColWidth = ((Integer)colWidths.elementAt(i)).intValue();
				trace("widthSpec colWidth=" + val + ", current=" + curColWidth);
				// A column already narrower than its cap keeps its natural width, and that smaller
				// width is what counts toward adjustedTotal.
				if (val < curColWidth) {
					colWidths.setElementAt(new Integer(val), i);
				} else {	
					val = curColWidth;
				}
				adjustedTotal = adjustedTotal + val + 2;
				if (val > bestColWidth) {
					trace("colWidth=" + val + " > " + bestColWidth + ", col=" + i);
					bestCol = i;
					bestColWidth = val;
				}
			}
			// give the remaining page width to the widest column
			colWidths.setElementAt(new Integer(bestColWidth + width - adjustedTotal - 1), bestCol);
			trace("col " + bestCol + " adjusted to " + (bestColWidth + width - adjustedTotal - 1));
			requiredCols = width;
		}
	
		String topBottomLine = repeatChar(requiredCols, '-');
		outStr.append(topBottomLine + "\n");
	
		// render out all the rows
		/* Loop through table rows */
		for (i=0; i<tableRows.size(); i++) {
			rowEntries = (Vector)tableRows.elementAt(i);
	
			// fill out the row, wrapping entries as needed
			// to fit within the available column widths
			int j;
			nextLineVector = new Vector(rowEntries.size());
			boolean moreLines = true;
			// Each pass writes one physical line of the row. A cell that is too long, or holds a
			// newline inside its width, leaves a remainder in nextLineVector, and passes repeat
			// until no cell leaves one. The first pass (lineNo 0) reads rowEntries and fills
			// nextLineVector by add; later passes read and overwrite it by index.
			while (moreLines) { // keep looping through, wrapping text
				moreLines = false;
				for (j=0; j<rowEntries.size(); j++) {
					int eWidth = ((Integer)colWidths.elementAt(j)).intValue();
					String elStr;
					if (lineNo == 0)
						elStr = (String)rowEntries.elementAt(j);
					else
						elStr = (String)nextLineVector.elementAt(j);
					outStr.append("|");
					// A newline splits the cell only when it falls inside the column width. Every
					// branch writes eWidth + 1 characters after the "|": width 10 with a newline
					// at 4 gives 4 characters, a space and 6 spaces.
					if ((newlineIndex = elStr.indexOf('\n')) != -1 && newlineIndex < eWidth) {
						outStr.append(elStr.substring(0,newlineIndex) + " ");
						if (lineNo == 0)
							nextLineVector.add(elStr.substring(newlineIndex+1).trim());
						else
							nextLineVector.setElementAt(elStr.substring(newlineIndex+1).trim(),j);
						moreLines = true;
						if (eWidth - newlineIndex > 0)
							outStr.append(spaces(eWidth-newlineIndex));
					} else if (elStr.length() <= eWidth) {
						outStr.append(elStr);
						outStr.append(spaces(eWidth-elStr.length()+1));
						if (lineNo == 0)
							nextLineVector.add("");
						else
							nextLineVector.setElementAt("",j);
					} else {
						// Overlong text is cut at the column width with no word break. The
						// remainder is trimmed, so its leading spaces are dropped.
						outStr.append(elStr.substring(0,eWidth) + " ");
						if (lineNo == 0)
							nextLineVector.add(elStr.substring(eWidth).trim());
						else
							nextLineVector.setElementAt(elStr.substring(eWidth).trim(),j);
						moreLines = true;
					}
				}
	
				// spit out line and update lineNo
				outStr.append("|\n");
				lineNo ++;
			}
	
			// underline any header rows
			if (foundHeaderRow && i == 0) {
				outStr.append(topBottomLine + "\n");
			}
			lineNo = 0;
		}
	
		// underline bottom of table
		outStr.append(topBottomLine + "\n");
		return (outStr.toString());
	}	
	
	/**
	 * Debug trace hook; output is disabled.
	 */
	private static void trace( String msg ) {
	}
	
	/**
	 * Command-line entry point: converts an HTML report file to text
	 * at the given width and prints it.
	 */
	public static void main( String[] args ) {
		if (args.length != 2) {
			System.err.println("Usage: ScmRptHTMLConverter rptHtmlFile width");
			System.exit(1);
		}
		int width = DEFAULT_WIDTH;
		try {
			width = Integer.parseInt(args[1]);
		} catch (Exception e) {
			System.err.println("Invalid width specified");
			System.exit(1);
		}
		FileReader fr = null;
		try {
			fr = new FileReader(args[0]); 
		} catch (Exception e) {
			System.err.println("Could not open input file, exception: " + e.getMessage());
			System.exit(1);
		}
	
		// readInput
		StringBuffer sb = new StringBuffer();
		int readSize = 1024, readIn=0;
		char inputContent[] = new char[readSize];
		try {
			// Reads in 1024-character chunks with the platform default charset. A read error still
			// converts what was read.
			while ((readIn = fr.read(inputContent, 0, readSize)) != -1) {
				sb.append(inputContent, 0, readIn);
			}
		} catch (Exception e) {
			System.err.println("Exception caught reading file, exception: " + e.getMessage());
		}
	
		try {
			System.out.println( convertHTMLToTextReport(sb.toString(), width) );
	
		} catch (Exception e) {
			System.err.println("Exception caught from convertHTMLToText");
			e.printStackTrace();
		}
		try {
			fr.close();
		} catch (Exception e) {}
	}
}
