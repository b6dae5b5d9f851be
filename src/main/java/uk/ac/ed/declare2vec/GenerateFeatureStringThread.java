package uk.ac.ed.declare2vec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Multithread implementation of feature vector generation, this thread builds a vector for a given trace
 */
public class GenerateFeatureStringThread implements Callable<ArrayList<String>>{
	
	//print debug print statements?
	public static boolean VERBOSE = false;
	//if false, each activity pair's entries are preceded by an encoding marking both activities
	public static boolean conv = true;
	
	private int noWin;
	private int t;
	private Trace<ConstraintFeature> input;
	private ArrayList<String> cons;
	private ArrayList<String> acts;
	private HashMap<String, Character> itemMapping;
	
	/**
	 * Constructor for the feature vector generation thread
	 * @param t index of the input trace 
	 * @param noWin number of windows in the input trace
	 * @param input input trace, a character sequence windowed by noWin windows
	 * @param cons list of valid constraints
	 * @param acts List of all possible activities
	 * @param itemMapping A map linking activities to internal representation, i.e. characters
	 */
	public GenerateFeatureStringThread(int t, int noWin, Trace<ConstraintFeature> input, ArrayList<String> cons, ArrayList<String> acts, HashMap<String, Character> itemMapping){
		this.t=t;
		this.noWin=noWin;
		this.input=input;
		this.cons=cons;
		this.acts=acts;
		this.itemMapping=itemMapping;
	}

	@Override
	public ArrayList<String> call() throws Exception{
		
		ArrayList<String> output = new ArrayList<String>();
		if(VERBOSE)System.out.println("\nTrace: "+t);
		for(int w = 0; w<noWin; w++){
			if(VERBOSE)System.out.println("Window: "+w);
			String window = "";
			//fill in vector components per window
			//determine if given constraint exists in this trace/window pair
			HashSet<String> constraintsPresent = new HashSet<String>();
			int con_found = 0;
			for(ConstraintFeature cf : input.getConstraints()){
				if(cf.getWindow()==w)
					constraintsPresent.add(cf.getConstraintName()+""+cf.getAntecedent()+cf.getConsequent());
				if(VERBOSE && cons.contains(cf.getConstraintName()) && cf.getWindow() == w){
					System.out.println(cf.getConstraintName()+"("+cf.getAntecedent()+","+cf.getConsequent()+") "+cf.getWindow());
					con_found++;
				}
			}
			if(VERBOSE)System.out.println("Saved: ");
			
			int no1=0;int no0=0;
			// Each window holds one 0/1 per entry of cons for every ordered pair of acts, self
			// pairs included. With 3 acts and 2 cons that is 9*2 = 18 values. With conv false,
			// each pair is preceded by acts.size() markers, giving 9*(3+2) = 45.
			for(String event : acts){
				// Every activity needs an entry in itemMapping, or unboxing the null throws.
				char c1 = itemMapping.get(event);
				for(String event2 : acts){
					char c2 = itemMapping.get(event2);
					if(!conv){
						for(int a=0; a<acts.size(); a++){
							if(!acts.get(a).equals(event) && !acts.get(a).equals(event2)){
								window+= '0'+",";
								no0++;
							}
							else{
								window+= '1'+",";
								no1++;
							}
						}
					}
					
					for(String con : cons){
						if(constraintsPresent.contains(con+""+c1+""+c2)){
							//SAVE 1
							if(VERBOSE)System.out.println(con+"("+c1+","+c2+")");
							window += '1'+",";
							no1++;
						}else{
							//SAVE 0
							window += '0'+",";
							no0++;
						}
					}
				}
			}
			if(VERBOSE)System.out.println("Output length: "+window.replace(",", "").length());
			if(VERBOSE)System.out.println("no1: "+no1 + "  no0: "+no0 +" conF: " + con_found );
			// Drops the trailing comma. An empty acts or cons list leaves window empty, and
			// substring then throws.
			window = window.substring(0, window.length()-1);
			output.add(window+"\n");
		}
		// A blank line separates this trace from the next.
		output.add("\n");
		if(t%100==0)System.out.println(t+" processed");
		return output;
	}

}
