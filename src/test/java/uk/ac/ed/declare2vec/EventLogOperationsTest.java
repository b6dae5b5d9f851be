/*
 * Tests EventLogOperations on a small MXML log parsed through the OpenXES classes: numbering of
 * non-standard attributes by how often an event has repeated in its trace, under two settings, and
 * an XES write followed by a read that must give back every attribute. Each test loads the log
 * afresh, because the numbering changes the passed log's events in place.
 */
package uk.ac.ed.declare2vec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loading an MXML log, numbering the attributes of repeated events, and writing a log as XES.
 */
public class EventLogOperationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Attributes the numbering leaves untouched; keys() adds them to every expected set.
	 */
	private static final Set<String> STANDARD = new HashSet<String>(
			Arrays.asList("concept:name", "lifecycle:transition", "time:timestamp"));

	/**
	 * Builds one MXML audit entry with a cost data attribute. Once parsed, every event starts with
	 * the three standard keys plus org:resource and cost.
	 */
	private static String entry(String activity, String originator, String cost) {
		return "<AuditTrailEntry><Data><Attribute name=\"cost\">" + cost + "</Attribute></Data>"
				+ "<WorkflowModelElement>" + activity + "</WorkflowModelElement><EventType>complete</EventType>"
				+ "<Timestamp>2020-01-01T10:00:00.000+01:00</Timestamp><Originator>" + originator + "</Originator></AuditTrailEntry>";
	}

	// two traces: a, b, a and b
	private XLog loadMxml() throws Exception {
		File f = tmp.newFile("log.mxml");
		Files.writeString(f.toPath(), "<WorkflowLog><Process id=\"p\">"
				+ "<ProcessInstance id=\"1\">" + entry("a", "ann", "1") + entry("b", "bob", "2") + entry("a", "cy", "3") + "</ProcessInstance>"
				+ "<ProcessInstance id=\"2\">" + entry("b", "ann", "4") + "</ProcessInstance></Process></WorkflowLog>");
		return EventLogOperations.loadEventLog(f.getPath());
	}

	private static void keys(XEvent e, String... extra) {
		Set<String> expected = new HashSet<String>(Arrays.asList(extra));
		expected.addAll(STANDARD);
		// Compares the whole key set, so an original key left behind or a stray numbered key fails
		// the test.
		assertEquals(expected, e.getAttributes().keySet());
	}

	@Test
	public void repeatedEventsGetOneBasedNumbersAndLoseTheOriginals() throws Exception {
		XLog log = loadMxml();
		// Trace 1 is a, b, a: the first a and the b are occurrence 1, and the last a is occurrence
		// 2. Counting restarts in trace 2, whose b is occurrence 1 again.
		EventLogOperations.addAttributePositionInformationToLog(log, false, 0);

		XTrace t = log.get(0);
		keys(t.get(0), "org:resource_1", "cost_1");
		keys(t.get(1), "org:resource_1", "cost_1");
		keys(t.get(2), "org:resource_2", "cost_2");
		keys(log.get(1).get(0), "org:resource_1", "cost_1");
		// Values move to the numbered key unchanged, while the standard attributes keep their keys
		// and values.
		assertEquals("cy", t.get(2).getAttributes().get("org:resource_2").toString());
		assertEquals("3", t.get(2).getAttributes().get("cost_2").toString());
		assertEquals("a", t.get(2).getAttributes().get("concept:name").toString());
		assertEquals("complete", t.get(2).getAttributes().get("lifecycle:transition").toString());
	}

	@Test
	public void maxAutoCopiesOnlyTheFirstOccurrencesAndKeepsOriginals() throws Exception {
		XLog log = loadMxml();
		// With these arguments only occurrence 1 gets numbered copies, placed beside its
		// originals. The second a keeps only its originals, with cy still under org:resource.
		EventLogOperations.addAttributePositionInformationToLog(log, true, 1);

		XTrace t = log.get(0);
		keys(t.get(0), "org:resource", "cost", "org:resource_1", "cost_1");
		keys(t.get(2), "org:resource", "cost");
		assertEquals("cy", t.get(2).getAttributes().get("org:resource").toString());
	}

	/**
	 * Renders every trace and event attribute as key=type:value in map order, so equal dumps mean
	 * the same keys, types, values and order.
	 */
	private static String dump(XLog log) {
		StringBuilder sb = new StringBuilder();
		for (XTrace t : log) {
			dump(sb.append("trace"), t.getAttributes());
			for (XEvent e : t)
				dump(sb.append("\nevent"), e.getAttributes());
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void dump(StringBuilder sb, Map<String, XAttribute> attributes) {
		for (XAttribute a : attributes.values())
			sb.append(' ').append(a.getKey()).append('=').append(a.getType()).append(':').append(a);
	}

	@Test
	public void writtenLogReadsBackUnchanged() throws Exception {
		XLog log = loadMxml();
		EventLogOperations.addAttributePositionInformationToLog(log, false, 0);
		File out = new File(tmp.getRoot(), "out.xes");
		EventLogOperations.writeEventLog(log, out.getPath());

		String expected = dump(log);
		// Makes sure the dump holds a numbered attribute and a date, so the equality below cannot
		// pass on an empty or typeless dump.
		assertTrue(expected.contains(" org:resource_2=string:cy") && expected.contains(" time:timestamp=date:"));
		// The written file must load back through loadEventLog to exactly the dump taken before
		// writing.
		assertEquals(expected, dump(EventLogOperations.loadEventLog(out.getPath())));
	}
}
