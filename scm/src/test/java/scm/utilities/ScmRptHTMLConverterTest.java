/*
 * Checks ScmRptHTMLConverter's text and CSV renderings of a small HTML report with a right-aligned
 * heading, a centred title, free text and a table. textLines first turns the platform line
 * separator into \n and then splits the text output into lines, so the same expectations hold on
 * every platform. The tests then compare padding, rules and column widths at several target
 * widths.
 */
package scm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ScmRptHTMLConverterTest {

	private static final String LS = System.getProperty("line.separator");
	private static final String LONG = "Login fails for \"guest\" when the password holds a space and the server is slow";
	private static final String REPORT = "<html><body>\n<div align=right>2024-05-01</div>\n"
		+ "<center><b>Open Changes</b></center>\n"
		+ "Changes still open<br>in generic main\n"
		+ "<table border=1>\n<tr><th>CR</th><th>Header</th></tr>\n"
		+ "<tr><td>7</td><td>" + LONG + "</td></tr>\n"
		+ "</table>\nEnd of report\n</body></html>\n";

	private static String repeat(int n, char c) {
		char[] chars = new char[n];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	private static List textLines(String report, int width) throws Exception {
		return Arrays.asList(ScmRptHTMLConverter.convertHTMLToTextReport(report, width).replace(LS, "\n").split("\n"));
	}

	@Test
	public void commandLinePrintsTextReport() throws Exception {
		File file = File.createTempFile("report", ".html");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write(REPORT);
		writer.close();
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// main takes the report file and the width, and prints the text report followed by a
			// line separator.
			ScmRptHTMLConverter.main(new String[] {file.getPath(), "60"});
		} finally {
			System.setOut(stdout);
		}
		assertEquals(ScmRptHTMLConverter.convertHTMLToTextReport(REPORT, 60) + LS, out.toString());
	}

	@Test
	public void textReportFitsTableToWidth() throws Exception {
		List lines = textLines(REPORT, 60);
		// At width 60, the 10-character heading gets 50 spaces before it. The 12-character title
		// gets (60 - 12) / 2 = 24 and a dashed underline of its own length. The <br> ends "Changes
		// still open" with no trailing space, while the newline after "in generic main" becomes a
		// trailing space.
		assertEquals(Arrays.asList(repeat(50, ' ') + "2024-05-01", repeat(24, ' ') + "Open Changes",
				repeat(24, ' ') + "------------", "Changes still open", "in generic main "), lines.subList(0, 5));
		// too wide for 60: the narrow column keeps its width, the wide one takes the rest
		String rule = repeat(60, '-');
		int bottom = lines.lastIndexOf(rule);
		// Each table line is 60 long. The first column takes 1 + 3 + 1 characters with its borders
		// and the second column's padding and border take 2 more, leaving 53 for the long cell.
		// That cell wraps after 53 characters, and its second line is padded to 54 including the
		// pad space.
		assertEquals(Arrays.asList(rule, "|7  |" + LONG.substring(0, 53) + " |",
				"|   |" + LONG.substring(53) + repeat(54 - LONG.substring(53).length(), ' ') + "|", rule),
				lines.subList(bottom - 3, bottom + 1));
		assertEquals(rule, lines.get(5));
		assertEquals("|CR |Header" + repeat(48, ' ') + "|", lines.get(6));
		for (int i = 5; i <= bottom; i++) {
			assertEquals(60, ((String) lines.get(i)).length());
		}
		assertEquals("End of report ", lines.get(lines.size() - 1));
	}

	@Test
	public void textReportKeepsNarrowTableAndRulesWideTitle() throws Exception {
		List lines = textLines(REPORT, 100);
		// Width 100 centres the title at (100 - 12) / 2 = 44.
		assertEquals(repeat(44, ' ') + "Open Changes", lines.get(1));
		// fits: natural widths 2 and the long cell, no resizing
		assertEquals(repeat(LONG.length() + 7, '-'), lines.get(5));
		assertTrue(lines.contains("|7  |" + LONG + " |"));

		lines = textLines(REPORT, 10);
		// At width 10 the heading fills the line with no padding, the wider title gets no indent,
		// and its underline is cut to the width.
		assertEquals(Arrays.asList("2024-05-01", "Open Changes", "----------"), lines.subList(0, 3));

		// a report that ends right after its table, with fewer characters left than the trace calls show
		String end = "<div align=right>2026-12-18</div>\n<center>Short</center>\nText<br>\n"
			+ "<table><tr><th>A</th><th>B</th></tr><tr><td>1</td><td>7</td></table>";
		lines = textLines(end, 40);
		assertEquals(Arrays.asList("Text", "", "-------", "|A |B |", "-------", "|1 |7 |", "-------"),
				lines.subList(3, lines.size()));
	}

	/**
	 * The timeout makes a conversion that never returns fail instead of hanging the run.
	 */
	@Test(timeout = 10000)
	public void textReportKeepsEmptyColumnAndPreformattedCellWithTrailingBlank() throws Exception {
		String report = "<div align=right>2026-12-18</div>\n<center>T</center>\n"
			+ "<table><tr><th>A</th><th></th></tr><tr><td><pre>x&lt;y</pre> </td><td></td></tr></table>";
		List lines = textLines(report, 40);
		// The empty column keeps one padding space between its borders. The pre cell's entity is
		// decoded, and x<y sets the first column's width to 3.
		assertEquals(Arrays.asList("", "--------", "|A   | |", "--------", "|x<y | |", "--------"),
				lines.subList(3, lines.size()));
	}

	@Test
	public void csvReportQuotesCellsAndDropsTitle() throws Exception {
		// The CSV output keeps the heading right-aligned, with 70 spaces before the 10-character
		// value. It drops the centred title, quotes every cell and doubles quotes inside cells.
		// Table rows end with \n rather than the line separator, and an empty line follows the
		// table.
		assertEquals(repeat(70, ' ') + "2024-05-01" + LS + "Changes still open" + LS + "in generic main "
				+ "\"CR\",\"Header\"\n\"7\",\"" + LONG.replace("\"", "\"\"") + "\"\n\nEnd of report ",
				ScmRptHTMLConverter.convertHTMLToCSVReport(REPORT));
	}
}
