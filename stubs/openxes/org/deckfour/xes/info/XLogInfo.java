// Stand-in for OpenXES, which Maven Central does not serve: what is known of a log; here its event classes.
package org.deckfour.xes.info;

import org.deckfour.xes.classification.XEventClasses;

public class XLogInfo {

	private final XEventClasses eventClasses = new XEventClasses();

	public XEventClasses getEventClasses() {
		return eventClasses;
	}
}
