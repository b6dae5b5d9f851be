/*
 * Holds one mined Declare constraint occurrence: a constraint name, two activity characters and a
 * window index, all set in the constructor and never changed afterwards. Equality and hashing
 * cover all four fields. As a result, a Set of features keeps each constraint, pair and window
 * only once, and the miner's result sets depend on that.
 */
package uk.ac.ed.declare2vec;

import java.util.Objects;

/**
 * A Declare constraint found in one window of a trace, e.g. Response(a,b) in window 2.
 * Unary constraints hold the same activity twice.
 */
public class ConstraintFeature {

	private String constraintName;
	//activity chars the constraint relates
	private Character antecedent;
	private Character consequent;
	//index of the window the constraint holds in
	private int window;

	public ConstraintFeature(String constraintName, Character antecedent, Character consequent, int window){
		this.constraintName = constraintName;
		this.antecedent = antecedent;
		this.consequent = consequent;
		this.window = window;
	}

	public String getConstraintName(){
		return constraintName;
	}

	public Character getAntecedent(){
		return antecedent;
	}

	public Character getConsequent(){
		return consequent;
	}

	public int getWindow(){
		return window;
	}

	@Override
	public boolean equals(Object o){
		if(!(o instanceof ConstraintFeature))
			return false;
		ConstraintFeature f = (ConstraintFeature) o;
		// Calls equals on this object's own fields, so a feature with a null name or activity
		// throws here. Two features that differ only in window, such as Response(a,b) in windows 0
		// and 1, are unequal.
		return constraintName.equals(f.constraintName) && antecedent.equals(f.antecedent)
				&& consequent.equals(f.consequent) && window == f.window;
	}

	@Override
	public int hashCode(){
		return Objects.hash(constraintName, antecedent, consequent, window);
	}
}
