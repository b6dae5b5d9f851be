package uk.ac.ed.declare2vec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implementation of the constraint mining algorithm.
 * Supports constraint mining over a windowed input trace.
 *
 */
public class ConstraintMiningThreadWindowed implements Callable<Trace<ConstraintFeature>>{
	
	//the index in the trace, is only used to identify
	private int index;
	//activities to mine constraints for
	private List<Character> activities = new ArrayList<Character>();
	//input String
	private String s;
	//set of distinct activities present in the input trace s
	private Set<Character> alphabet = new HashSet<Character>();
	// local found constraints
	private HashSet<ConstraintFeature> localConstraints = new HashSet<ConstraintFeature>();
	// whether to mine Absence constraints
	private boolean ab = true;
	
	//Windowing
	private int winSize;
	private ArrayList<Integer> windowPos;
	//local storage of positions of activities
	private HashMap<Character, ArrayList<Integer>> actPositions = new HashMap<Character, ArrayList<Integer>>();
	
	/**
	 * Constructor for the mining thread
	 * @param s String input to be mined for constraints
	 * @param index input index in trace
	 * @param activities List of activities present in activity mapping
	 * @param ab whether to mine for Absence constraints
	 * @param w number of windows to apply to the input trace
	 */
	public ConstraintMiningThreadWindowed(String s, Integer index, List<Character> activities, boolean ab, int w){
		this.s = s;
		this.index = index;
		this.activities = activities;
		this.ab = ab;
		
		//create windows
		windowPos = new ArrayList<Integer>();
		// A trace of length 10 with w = 3 gives winSize 3 and boundaries [3, 6, 10], so the last
		// window also takes the remainder. If the trace is shorter than w, winSize is 0 and only
		// one window covering the whole trace is created. w must not be 0, or the division throws.
		winSize = s.length() / w;
		if(winSize > 0){
			for(int win=1; win < w; win++)
				windowPos.add(winSize*win);
		}
		// The last upper bound is always the trace length, whatever the rounding above.
		windowPos.add(s.length());
	}
	
	/**
	 * Mine constraints from this object's trace, constraints are stored as ConstraintFeatures in localConstraints
	 */
	@Override
	public Trace<ConstraintFeature> call() throws Exception {
		//initialize positional information for each activity
		for(Character c : activities){
			actPositions.put(c, new ArrayList<Integer>());
		}
		//determine positions of each activity
		for(int cha = 0; cha < s.length(); cha++){
			char c = s.charAt(cha);
			alphabet.add(c);
			// Characters outside activities are recorded in alphabet only. Their positions are not
			// kept.
			if(actPositions.containsKey(c)){
				actPositions.get(c).add(cha);
			}
		}
		
		//iterate over all distinct activities from set activities
		for(int i=0; i < activities.size(); i++){
			char a = activities.get(i);
			
			//compute constraints for windows
			for(int win = 0; win < windowPos.size(); win++){
				// Window win covers positions [win*winSize, windowPos[win]). Its upper bound is
				// exclusive.
				int lB = win*winSize;
				int uB = windowPos.get(win);
			
				ArrayList<Integer> aList = getWindow(actPositions.get(a), lB, uB);
			
				//only look at the other unary constraints if at least one instance of this activity is present
				if(!aList.isEmpty()){
					//absence
					if(aList.size() == 0 && ab)
						localConstraints.add(new ConstraintFeature("Absence", a, a, win));
						
					//exactly 1, 2 times
					else if(aList.size() == 1)
						localConstraints.add(new ConstraintFeature("Exactly", a, a, win));
					else if(aList.size() == 2)
						localConstraints.add(new ConstraintFeature("Exactly2", a, a, win));
					else 
						localConstraints.add(new ConstraintFeature("Existence3", a, a, win));
					
					//init & last
					if(aList.get(0) == lB)
						localConstraints.add(new ConstraintFeature("Init", a, a, win));
					// Last is tested against the final position of this window, not of the whole
					// trace.
					if(aList.get(aList.size()-1) == (uB-1))
						localConstraints.add(new ConstraintFeature("Last", a, a, win));
					
					// Each unordered pair is visited once (j > i). mineBinaries is then run in
					// both directions, so both orderings get their binary constraints.
					for(int j = i+1; j < activities.size(); j++){
						char b = activities.get(j);
						ArrayList<Integer> bList = getWindow(actPositions.get(b), lB, uB);
						if(bList.size() > 0){
							localConstraints.add(new ConstraintFeature("CoExistence", a, b, win));
							mineBinaries(a, b, aList, bList, win);
							mineBinaries(b, a, bList, aList, win);
						}
					}
				}
				else{
					//absence: this activity does not occur in the window
					if(ab)
						localConstraints.add(new ConstraintFeature("Absence", a, a, win));
					for(int j = i+1; j < activities.size(); j++){
						char b = activities.get(j);
						ArrayList<Integer> bList = actPositions.get(b);
						if(bList.size() > 0);
					}
				}
				
			}
		}
		return new Trace<ConstraintFeature>(1, index, localConstraints, s);
	}

	/**
	 * Mine for binary constraints of elements in alist, blist, mined constraints are added to the local constraints of this object
	 * @param aList iff a only occurs once, this list holds only 1 element
	 * @param win index of the window the constraints belong to
	 */
	private void mineBinaries(Character a, Character b, ArrayList<Integer> aList, ArrayList<Integer> bList, int win) {

		// These flags let the Succession variants be added only when the matching precedence and
		// response variants both held in this window.
		boolean p = false;
		boolean ap = false;
		boolean r = false;
		boolean ar = false;
		boolean cp = false;
		boolean cr = false;
		
		//precedence type constraints
		if(bList.get(0) > aList.get(0)){
			//not succession
			if(aList.get(aList.size()-1) < bList.get(0)){
				localConstraints.add(new ConstraintFeature("NotSuccession", b, a, win));
			}
			
			//precedence
			localConstraints.add(new ConstraintFeature("Precedence", a, b, win));
			p = true;
			
			//alternate precedence
			Iterator<Integer> iB = bList.iterator();
			int previous = iB.next();
			int next = previous;
			boolean goOn = true;
			// Chain precedence starts true only if an A sits directly before the first B.
			boolean chain = aList.contains(bList.get(0)-1);
			
			// The loop walks consecutive B positions, and every gap must contain an A. With A at 0
			// and 3 and B at 2 and 5, the gap 3..4 holds an A, so the walk continues. Adjacent Bs
			// stop it.
			while(iB.hasNext() && goOn){
				next = iB.next();
				if((next - previous) > 1){
					//check for elements in between
					for(int i = previous+1; i < next; i++){
						if(aList.contains(i)){
							//valid subsequence of bList, an A occurs between these two B's
							goOn = true;
							if(!aList.contains(next-1))
								chain = false;
							break;
						}
						else
							goOn = false;
					}
					previous = next;
				}
				else
					goOn = false;
			}
			// Alternate and chain precedence are added only if the walk reached the last B without
			// stopping.
			if(next == bList.get(bList.size()-1) && goOn){
				if(bList.size() > 1){
					localConstraints.add(new ConstraintFeature("AlternatePrecedence", a, b, win));
					ap = true;
				}
				//chain precedence
				if(chain){
					localConstraints.add(new ConstraintFeature("ChainPrecedence", a, b, win));
					cp = true;
				}
			}
		}
		
		//response-type constraints
		if(bList.get(bList.size()-1) > aList.get(aList.size()-1)){			
			//response
			localConstraints.add(new ConstraintFeature("Response", a, b, win));
			r = true;
			
			//alternate response
			Iterator<Integer> iA = aList.iterator();
			int previous = iA.next();
			int next = previous;
			boolean goOn = true;
			// Chain response starts true only if a B sits directly after the last A.
			boolean chain = bList.contains(aList.get(aList.size()-1)+1);
			
			while(iA.hasNext() && goOn){
				next = iA.next();
				if((next - previous) > 1){
					//check for elements in between
					for(int i = previous+1; i < next; i++){
						if(bList.contains(i)){
							//valid subsequence of aList, a B occurs between these two A's
							goOn = true;
							if(!bList.contains(previous+1))
								chain = false;
							break;
						}
						else
							goOn = false;
					}
					previous = next;
				}
				else
					goOn = false;
			}
			if(next == aList.get(aList.size()-1) && goOn){
				if(aList.size() > 1){
					localConstraints.add(new ConstraintFeature("AlternateResponse", a, b, win));
					ar = true;
				}
				
				if(chain){
					localConstraints.add(new ConstraintFeature("ChainResponse", a, b, win));
					cr = true;
				}
			}
		}
		
		//assume succession:
		if(p && r)
			localConstraints.add(new ConstraintFeature("Succession", a, b, win));
		if(ap && ar)
			localConstraints.add(new ConstraintFeature("AlternateSuccession", a, b, win));
		if(cp && cr)
			localConstraints.add(new ConstraintFeature("ChainSuccession", a, b, win));
	}
	
	/**
	 * Returns the positions in [winL, winR) in ascending order. aL must not be null.
	 */
	private ArrayList<Integer> getWindow(ArrayList<Integer> aL, int winL, int winR){
		ArrayList<Integer> newList = new ArrayList<Integer>();
		
		for(int i = winL; i < winR; i++)
			if(aL.contains(i))
				newList.add(i);
		
		return newList;
	}

}
