/*
 * Holds one trace's mined feature set along with its label, index and activity string. Only the
 * feature set has a getter, and it returns the same Set object the constructor was given.
 */
package uk.ac.ed.declare2vec;

import java.util.Set;

/**
 * A mined trace: the features found in it, with its label, its index and its activity string.
 * @param <T> type of the features
 */
public class Trace<T> {

	private int label;
	private int index;
	private Set<T> constraints;
	private String trace;

	public Trace(int label, int index, Set<T> constraints, String trace){
		this.label = label;
		this.index = index;
		this.constraints = constraints;
		this.trace = trace;
	}

	public Set<T> getConstraints(){
		return constraints;
	}
}
