/*
 * Exercises WorkflowArc_d: its XML output, the parsing of its conditional and its evaluation
 * against change requests, the segment chain between its two phases, and copying and Java
 * serialisation. Arcs run from the phase Open at (10,20) to Done at (300,20), with anchors added
 * through restoreSegment. The points helper walks the chain by destination links and asserts each
 * back link, so every segment test also checks that the chain stays doubly linked. Conditionals
 * are tested through matches, which puts one on a fresh arc and evaluates it against change
 * requests built by cr.
 */
package scm.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkflowArcTest {

    private WorkflowPhase_d m_Open = new WorkflowPhase_d("Open", 10, 20);
    private WorkflowPhase_d m_Done = new WorkflowPhase_d("Done", 300, 20);

    /**
     * Each restoreSegment call adds one anchor at the end of the chain, so two calls give three
     * segments: Open to (100,80), on to (200,90), then on to Done.
     */
    private WorkflowArc_d anchoredArc() {
        WorkflowArc_d arc = new WorkflowArc_d("finish", m_Open, m_Done, false);
        arc.restoreSegment(new Point2D.Double(100, 80));
        arc.restoreSegment(new Point2D.Double(200, 90));
        return arc;
    }

    /** The segments as "srcX,srcY>dstX,dstY ...", checking the links both ways. */
    private static String points(WorkflowArc_d arc) {
        StringBuffer sb = new StringBuffer();
        for (WorkflowSegment_d seg = arc.getFirstSegment(); seg != null; seg = seg.getDstSegment()) {
            sb.append(seg.getSrcX() + "," + seg.getSrcY() + ">" + seg.getDstX() + "," + seg.getDstY() + " ");
            if (seg.getDstSegment() != null) {
                assertSame(seg, seg.getDstSegment().getSrcSegment());
            }
        }
        return sb.toString().trim();
    }

    /**
     * Builds a change request with attribute c and, unless a is null, attribute a. A null a leaves
     * that attribute out rather than storing null.
     */
    private static ChangeRequest_d cr(String a, String c) {
        HashMap attribs = new HashMap();
        if (a != null) {
            attribs.put("a", a);
        }
        attribs.put("c", c);
        return new ChangeRequest_d("header", "text", "joe", new CRAttribVector_d(attribs), "Open",
                new CRAssign_d("Open", "joe", "main"));
    }

    private boolean matches(String conditional, ChangeRequest_d[] crs) {
        WorkflowArc_d arc = new WorkflowArc_d("go", m_Open, m_Done, false);
        arc.setConditional(conditional);
        return arc.conditionalMatches(new Vector(Arrays.asList(crs)));
    }

    @Test
    public void writesArcWithAnchorsAsXML() {
        WorkflowArc_d arc = anchoredArc();
        arc.setConditional("severity == high");
        arc.setCallout("notify");
        arc.setPrimaryPath(true);
        arc.setUseEMailDefault(false);
        arc.addEMailRole("qa");
        arc.addEMailUser("ann");
        arc.setLabelX(40);
        arc.setArcLabelConditionalsOn();
        DocumentImpl doc = new DocumentImpl();
        Element root = doc.createElement("workflow");
        doc.appendChild(root);
        // In the expected values, label_y stays 0 because it is never set, and label_type is
        // CONDITIONALS after setArcLabelConditionalsOn. bi-directional is false from the
        // constructor's last argument.
        arc.writeAsXML(doc, root);

        Element e = (Element) root.getFirstChild();
        assertEquals("arc", e.getTagName());
        assertEquals("finish|" + arc.getId() + "|Open|Done|severity == high|notify|40|0|CONDITIONALS|true|false",
                e.getAttribute("name") + "|" + e.getAttribute("id") + "|" + e.getAttribute("source") + "|"
                + e.getAttribute("destination") + "|" + e.getAttribute("if-attrib") + "|" + e.getAttribute("callout")
                + "|" + e.getAttribute("label_x") + "|" + e.getAttribute("label_y") + "|" + e.getAttribute("label_type")
                + "|" + e.getAttribute("primary_path") + "|" + e.getAttribute("bi-directional"));
        Element emails = (Element) e.getElementsByTagName("emails").item(0);
        assertEquals("false", emails.getAttribute("use_default"));
        // email_assignee is true even though the test never sets it.
        assertEquals("true", emails.getAttribute("email_assignee"));
        assertEquals("qa", ((Element) emails.getElementsByTagName("email_role").item(0)).getAttribute("value"));
        assertEquals("ann", ((Element) emails.getElementsByTagName("email_user").item(0)).getAttribute("value"));
        // one segment element per anchor, holding the anchor point
        NodeList segs = e.getElementsByTagName("segment");
        // The first segment starts at the source phase, so only the two anchors produce segment
        // elements, each carrying its anchor as srcX and srcY.
        assertEquals(2, segs.getLength());
        assertEquals("100,80", ((Element) segs.item(0)).getAttribute("srcX") + "," + ((Element) segs.item(0)).getAttribute("srcY"));
        assertEquals("200,90", ((Element) segs.item(1)).getAttribute("srcX") + "," + ((Element) segs.item(1)).getAttribute("srcY"));
    }

    @Test
    public void parsesConditionalsIntoStatementsAndJoins() {
        // The result alternates operand, operator, operand, then a join before the next statement,
        // and it keeps the spaces around every operator and join.
        assertEquals(Arrays.asList("x", " <> ", "y", " || ", "z", " > ", "w", " && ", "v", " == ", "u"),
                WorkflowArc_d.parseConditional("x <> y || z > w && v == u"));
        // the leftmost operator of a statement wins
        assertEquals(Arrays.asList("p", " > ", "q == r"), WorkflowArc_d.parseConditional("p > q == r"));
        // Empty and null input give null, and so does a join followed by a statement with no
        // operator.
        assertNull(WorkflowArc_d.parseConditional(""));
        assertNull(WorkflowArc_d.parseConditional(null));
        assertNull(WorkflowArc_d.parseConditional("a == b && c"));
    }

    @Test
    public void parsesEqualsAfterAnotherOperator() {
        // the mended fault: ` == ` after ` < ` used to keep the length 3, giving " ==" and " d"
        assertEquals(Arrays.asList("a", " < ", "b", " && ", "c", " == ", "d"),
                WorkflowArc_d.parseConditional("a < b && c == d"));
        // With a = b, b < m holds, so the result turns on c == d: a c of x fails and a c of d
        // passes.
        assertFalse(matches("a < m && c == d", new ChangeRequest_d[] {cr("b", "x")}));
        assertTrue(matches("a < m && c == d", new ChangeRequest_d[] {cr("b", "d")}));
    }

    @Test
    public void matchesConditionalsAgainstEveryChangeRequest() {
        // Values compare as strings, so z < m fails and the && fails whatever c is.
        assertFalse(matches("a < m && c == d", new ChangeRequest_d[] {cr("z", "d")}));
        // For ||, one true side is enough: x <> d in the first case, z > m in the second. With b
        // and d, both sides fail.
        assertTrue(matches("a > m || c <> d", new ChangeRequest_d[] {cr("b", "x")}));
        assertTrue(matches("a > m || c <> d", new ChangeRequest_d[] {cr("z", "d")}));
        assertFalse(matches("a > m || c <> d", new ChangeRequest_d[] {cr("b", "d")}));
        // a missing attribute fails its statement
        assertFalse(matches("a == b", new ChangeRequest_d[] {cr(null, "d")}));
        // every change request must match
        assertFalse(matches("c == d", new ChangeRequest_d[] {cr("b", "d"), cr("b", "x")}));
        // Both requests have c = d here, so the arc matches even though their a values differ.
        assertTrue(matches("c == d", new ChangeRequest_d[] {cr("b", "d"), cr("z", "d")}));
        // nothing to evaluate
        assertTrue(matches(null, new ChangeRequest_d[] {cr("b", "x")}));
        // An empty vector matches, because there is no request left to fail.
        assertTrue(matches("c == d", new ChangeRequest_d[0]));
    }

    @Test
    public void restoresMovesAndRemovesAnchors() {
        WorkflowArc_d arc = anchoredArc();
        // The endpoints come from the phases' positions and the middle points come from the
        // anchors.
        assertEquals("10,20>100,80 100,80>200,90 200,90>300,20", points(arc));
        // anchors move, ends at a phase stay with the phase
        arc.applySegmentDelta(5, -10);
        // 100,80 becomes 105,70 and 200,90 becomes 205,80.
        assertEquals("10,20>105,70 105,70>205,80 205,80>300,20", points(arc));

        Vector chain = arc.getSegmentChain();
        // removeAnchor takes the segment whose source is the anchor. Segment 0 starts at the
        // phase, so it is refused. Segment 2 starts at 205,80; that anchor goes, and segment 1 now
        // runs straight to the phase.
        assertFalse(arc.removeAnchor((WorkflowSegment_d) chain.get(0)));
        assertTrue(arc.removeAnchor((WorkflowSegment_d) chain.get(2)));
        assertEquals("10,20>105,70 105,70>300,20", points(arc));
        // The first segment object is kept, not replaced, when a later anchor is removed.
        assertSame(chain.get(0), arc.getFirstSegment());
        assertTrue(arc.removeAnchor((WorkflowSegment_d) arc.getSegmentChain().get(1)));
        assertEquals("10,20>300,20", points(arc));
        // With no anchors left, the single segment starts at the phase and cannot be removed.
        assertFalse(arc.removeAnchor(arc.getFirstSegment()));
    }

    @Test
    public void copiesArcOntoOtherPhases() throws Exception {
        WorkflowArc_d arc = anchoredArc();
        arc.setConditional("c == d");
        arc.setBidirectional(true);
        arc.setLabelY(7);
        arc.setArcLabelNamesOn();
        arc.addEMailRole("qa");
        WorkflowPhase_d from = new WorkflowPhase_d("Review", 0, 0);
        // The copy takes its ends from the new phases, Review at (0,0) and Closed at (400,50), and
        // keeps the original's anchors.
        WorkflowArc_d copy = new WorkflowArc_d(arc, from, new WorkflowPhase_d("Closed", 400, 50));

        assertEquals("0,0>100,80 100,80>200,90 200,90>400,50", points(copy));
        assertSame(from, copy.getSourcePhase());
        // Name, conditional, direction, label position and label type carry over, while the
        // destination name comes from the new phase.
        assertEquals("finish|Closed|c == d|true|7|NAME", copy.getName() + "|" + copy.getDestPhaseName() + "|"
                + copy.getConditional() + "|" + copy.getBidirectional() + "|" + copy.getLabelY() + "|" + copy.getArcLabel());
        // lists and anchors are the copy's own
        copy.addEMailRole("dev");
        copy.applySegmentDelta(1, 1);
        // The original still has one e-mail role and its old points after the copy changed both.
        assertEquals(1, arc.getEMailRoles().size());
        assertEquals("10,20>100,80 100,80>200,90 200,90>300,20", points(arc));

        // an arc travels whole between client and server
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A round trip through Java serialisation must keep the whole segment chain, which points
        // checks point by point and link by link.
        new ObjectOutputStream(bytes).writeObject(copy);
        WorkflowArc_d back = (WorkflowArc_d) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(points(copy), points(back));
    }
}
