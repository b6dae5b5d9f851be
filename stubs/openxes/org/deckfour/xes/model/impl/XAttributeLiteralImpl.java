// Stand-in for OpenXES, which Maven Central does not serve: a string attribute.
package org.deckfour.xes.model.impl;

import org.deckfour.xes.model.XAttribute;

public class XAttributeLiteralImpl extends XAttribute {

	public XAttributeLiteralImpl(String key, String value) {
		super(key, "string", value);
	}
}
