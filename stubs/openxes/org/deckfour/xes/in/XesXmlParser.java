// Stand-in for OpenXES, which Maven Central does not serve: reads an XES file with the JDK's XML parser.
package org.deckfour.xes.in;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XesXmlParser implements XParser {

	// the attribute elements read; nested attributes and lists are skipped
	private static final List<String> TYPES = List.of("string", "date", "int", "float", "boolean", "id");

	@Override
	public List<XLog> parse(File file) throws Exception {
		// Attributes of the log element itself are dropped, whereas OpenXES keeps them on the log.
		XLog log = new XLog();
		for (Element t : children(root(file), "trace")) {
			XTrace trace = new XTrace();
			readAttributes(t, trace.getAttributes());
			for (Element e : children(t, "event")) {
				XEvent event = new XEvent();
				readAttributes(e, event.getAttributes());
				trace.add(event);
			}
			log.add(trace);
		}
		return Collections.singletonList(log);
	}

	private static void readAttributes(Element parent, Map<String, XAttribute> attributes) {
		for (Element a : children(parent, null)) {
			// Values are kept as text rather than converted to dates or numbers as OpenXES does.
			if (TYPES.contains(a.getTagName()))
				attributes.put(a.getAttribute("key"), new XAttribute(a.getAttribute("key"), a.getTagName(), a.getAttribute("value")));
		}
	}

	static Element root(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
	}

	/** The child elements of parent with the given tag, or all of them for null. */
	static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName())))
				result.add((Element) n);
		}
		return result;
	}
}
