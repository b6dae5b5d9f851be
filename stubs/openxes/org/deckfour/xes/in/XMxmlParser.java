// Stand-in for OpenXES, which Maven Central does not serve: reads an MXML file with the JDK's XML parser, one log per Process.
package org.deckfour.xes.in;

import static org.deckfour.xes.in.XesXmlParser.children;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.w3c.dom.Element;

public class XMxmlParser implements XParser {

	// MXML element, XES key and type of each standard event attribute
	private static final String[][] MAPPING = {
			{ "WorkflowModelElement", "concept:name", "string" },
			{ "EventType", "lifecycle:transition", "string" },
			{ "Timestamp", "time:timestamp", "date" },
			{ "Originator", "org:resource", "string" } };

	@Override
	public List<XLog> parse(File file) throws Exception {
		List<XLog> logs = new ArrayList<XLog>();
		for (Element p : children(XesXmlParser.root(file), "Process")) {
			XLog log = new XLog();
			for (Element pi : children(p, "ProcessInstance")) {
				XTrace trace = new XTrace();
				put(trace.getAttributes(), "concept:name", "string", pi.getAttribute("id"));
				readData(pi, trace.getAttributes());
				for (Element ate : children(pi, "AuditTrailEntry")) {
					XEvent event = new XEvent();
					readData(ate, event.getAttributes());
					for (String[] m : MAPPING) {
						// Timestamps stay as the file's text under type date, whereas OpenXES
						// parses them into dates.
						for (Element c : children(ate, m[0]))
							put(event.getAttributes(), m[1], m[2], c.getTextContent().trim());
					}
					trace.add(event);
				}
				log.add(trace);
			}
			logs.add(log);
		}
		return logs;
	}

	// each Data/Attribute becomes a string attribute keyed by its name
	private static void readData(Element parent, Map<String, XAttribute> attributes) {
		for (Element d : children(parent, "Data")) {
			for (Element a : children(d, "Attribute"))
				put(attributes, a.getAttribute("name"), "string", a.getTextContent().trim());
		}
	}

	private static void put(Map<String, XAttribute> attributes, String key, String type, String value) {
		attributes.put(key, new XAttribute(key, type, value));
	}
}
