// Stand-in for OpenXES, which Maven Central does not serve: the event classes are worked out per event, so the log itself is not read here.
package org.deckfour.xes.info;

import org.deckfour.xes.model.XLog;

public class XLogInfoFactory {

	public static XLogInfo createLogInfo(XLog log) {
		return new XLogInfo();
	}
}
