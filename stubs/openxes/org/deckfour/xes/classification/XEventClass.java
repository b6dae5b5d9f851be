// Stand-in for OpenXES, which Maven Central does not serve: the class of events with the same name and lifecycle transition.
package org.deckfour.xes.classification;

public class XEventClass {

	private final String id;

	/**
	 * Takes only an id; the OpenXES constructor also takes an index.
	 */
	public XEventClass(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof XEventClass && id.equals(((XEventClass) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
