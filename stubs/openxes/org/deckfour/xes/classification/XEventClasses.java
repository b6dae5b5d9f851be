// Stand-in for OpenXES, which Maven Central does not serve: classifies events by concept:name and lifecycle:transition.
package org.deckfour.xes.classification;

import org.deckfour.xes.model.XEvent;

public class XEventClasses {

	/**
	 * Builds a class for any event, not only for events seen in a log.
	 */
	public XEventClass getClassOf(XEvent event) {
		return new XEventClass(event.getAttributes().get("concept:name") + "+" + event.getAttributes().get("lifecycle:transition"));
	}
}
