// Stand-in for OpenXES, which Maven Central does not serve: an attribute of a trace or event.
package org.deckfour.xes.model;

/**
 * A typed attribute; its type is the XES element it is written as (string, date, int, float, boolean or id).
 */
public class XAttribute {

	private final String key;
	private final String type;
	/**
	 * Every value is held as text, whatever its type, unlike OpenXES's typed attributes.
	 */
	private final String value;

	public XAttribute(String key, String type, String value) {
		this.key = key;
		this.type = type;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return value;
	}
}
