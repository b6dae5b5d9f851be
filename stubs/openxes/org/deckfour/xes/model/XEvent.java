// Stand-in for OpenXES, which Maven Central does not serve: an event, a map of its attributes by key.
package org.deckfour.xes.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class XEvent {

	private final Map<String, XAttribute> attributes = new LinkedHashMap<String, XAttribute>();

	public Map<String, XAttribute> getAttributes() {
		return attributes;
	}
}
