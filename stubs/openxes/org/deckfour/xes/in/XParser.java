// Stand-in for OpenXES, which Maven Central does not serve: reads the logs in a file.
package org.deckfour.xes.in;

import java.io.File;
import java.util.List;

import org.deckfour.xes.model.XLog;

public interface XParser {

	/**
	 * Only files are read; the OpenXES XParser also parses streams and has canParse.
	 */
	List<XLog> parse(File file) throws Exception;
}
