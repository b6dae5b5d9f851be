// Stand-in for OpenXES, which Maven Central does not serve: writes a log as XES with the JDK's XML writer.
package org.deckfour.xes.out;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;

public class XesXmlSerializer {

	public void serialize(XLog log, OutputStream out) throws IOException, XMLStreamException {
		XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
		w.writeStartDocument("UTF-8", "1.0");
		// Writes no extensions, globals or classifiers, which OpenXES declares at the head of the
		// log.
		w.writeStartElement("log");
		w.writeAttribute("xes.version", "1.0");
		for (XTrace t : log) {
			w.writeStartElement("trace");
			writeAttributes(w, t.getAttributes());
			for (XEvent e : t) {
				w.writeStartElement("event");
				writeAttributes(w, e.getAttributes());
				w.writeEndElement();
			}
			w.writeEndElement();
		}
		w.writeEndElement();
		w.writeEndDocument();
		w.flush();
		out.flush();
	}

	private static void writeAttributes(XMLStreamWriter w, Map<String, XAttribute> attributes) throws XMLStreamException {
		for (XAttribute a : attributes.values()) {
			w.writeEmptyElement(a.getType());
			w.writeAttribute("key", a.getKey());
			w.writeAttribute("value", a.toString());
		}
	}
}
