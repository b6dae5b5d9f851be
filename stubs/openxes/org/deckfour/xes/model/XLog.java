// Stand-in for OpenXES, which Maven Central does not serve: a log, the list of its traces.
package org.deckfour.xes.model;

import java.util.ArrayList;

/**
 * Has no log attributes, unlike the OpenXES XLog.
 */
public class XLog extends ArrayList<XTrace> {
}
