// Stand-in for OpenXES, which Maven Central does not serve: a trace, the list of its events, with its own attributes.
package org.deckfour.xes.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class XTrace extends ArrayList<XEvent> {

	private final Map<String, XAttribute> attributes = new LinkedHashMap<String, XAttribute>();

	public Map<String, XAttribute> getAttributes() {
		return attributes;
	}
}
