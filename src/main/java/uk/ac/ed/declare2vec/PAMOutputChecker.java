package uk.ac.ed.declare2vec;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class PAMOutputChecker {

	/**
	 * These totals accumulate across all files: conflicting counts models with at least one
	 * rejected constraint, and consistent counts models with none.
	 */
	static int conflicting = 0;
	static int consistent = 0;
	static double errorSum = 0;
	static int total = 0;
	
	public static void main(String[] args) throws IOException{
		
		String inLoc = "C:/Users/analyst/Desktop/D2V/Decmod"; // folder holding the Declare models to check
		File folder = new File(inLoc);
		for(File f : folder.listFiles()){
			// Files whose name contains "org" are skipped.
			if(!f.getName().contains("org"))
				checkConstraints(f.getName());
		}
		System.out.println(conflicting+" vs "+consistent);
		errorSum = errorSum / total;
		System.out.println("Avg error: "+errorSum);
	}
	
	/**
	 * Checks whether constraints from the given model are consistent,
	 * by intersecting the automata of the individual constraints.
	 * 
	 * @param fileName Name of file of constraint to check
	 * @throws IOException
	 */
	public static void checkConstraints(String fileName) throws IOException{
		System.out.println("File: "+fileName);
		//mapping of activity names to internal mapping
		int nextChar = 1000;
		HashSet<String[]> constraints = new HashSet<String[]>();
		HashMap<String, Character> actMap = new HashMap<String, Character>();
		
		BufferedReader br = new BufferedReader(new FileReader("C:/Users/analyst/Desktop/D2V/Decmod/"+fileName));
		String line = "";
		while((line=br.readLine())!=null){
			// Each line must hold at least name, first activity and second activity, comma
			// separated. Shorter lines throw.
			String[] elements = line.split(",");
			if(!actMap.containsKey(elements[1])){
				// Activities get consecutive characters starting at code 1000, in order of first
				// appearance.
				actMap.put(elements[1], (char) nextChar);
				nextChar++;
			}
			if(!actMap.containsKey(elements[2])){
				actMap.put(elements[2], (char) nextChar);
				nextChar++;
			}
			constraints.add(elements);
		}
		br.close();
		
		//start from an automaton accepting everything
	    String initReg = ".*";
	    RegExp re = new RegExp(initReg);
	    Automaton aut = re.toAutomaton();
	    
	    int error = 0;
	    HashSet<String> mistakes = new HashSet<String>();
	    
	    //binary constraints first
	    for(String[] s : constraints){
	    	String regex = null;
	    	boolean unary = false;
	    	// The same activity in both positions marks a unary constraint, which this pass skips.
	    	if(actMap.get(s[1])==actMap.get(s[2]))				
				unary=true;
			else
				regex = loadBinaryConstraintSet().get(s[0]);
	    	
	    	
	    	if(regex != null){
	    		Automaton globalCopy = aut.clone();
	    		Automaton conAut = null;
	    		//determine if constraint is unary or binary
	    		if(unary)
	    			conAut = regexToAutomaton(actMap.values(), regex, actMap.get(s[1]), ' ');
	    		else
	    			conAut = regexToAutomaton(actMap.values(), regex, actMap.get(s[1]), actMap.get(s[2]));	
	    		//check if constraint satisfies currently accepted constraints
	    		
				globalCopy = globalCopy.intersection(conAut);
				
				if(globalCopy.isEmpty()){
					error+=1;
					mistakes.add(s[0]+" "+s[1]+" "+s[2]);
				}
				else{
					// Only a consistent constraint narrows aut. A rejected one leaves it as it
					// was.
					aut = globalCopy;
				}
	    	}
	    }
	    
	    //then unary constraints
	    for(String[] s : constraints){
	    	String regex = null;
	    	boolean unary = false;
	    	if(actMap.get(s[1])==actMap.get(s[2])){				
				regex = loadUnaryConstraintSet(true).get(s[0]);
				unary=true;
			}
	    	
	    	if(regex != null){
	    		Automaton globalCopy = aut.clone();
	    		Automaton conAut = null;
	    		//determine if constraint is unary or binary
	    		if(unary)
	    			conAut = regexToAutomaton(actMap.values(), regex, actMap.get(s[1]), ' ');
	    		else
	    			conAut = regexToAutomaton(actMap.values(), regex, actMap.get(s[1]), actMap.get(s[2]));	
	    		//check if constraint satisfies currently accepted constraints
	    		
				globalCopy = globalCopy.intersection(conAut);
				
				if(globalCopy.isEmpty()){
					error+=1;
					mistakes.add(s[0]+" "+s[1]+" "+s[2]);
				}
				else{
					aut = globalCopy;
				}
	    	}
	    }
	    
		    
	    // An empty file gives 0.0/0.0, so NaN is added to errorSum.
	    double avgError = (double)error / (double)constraints.size();
	    errorSum += avgError;
	    total += 1;
	    if(error>0){
	    	System.out.println("Error: "+avgError);
	    	System.out.println("Mistakes: "+mistakes);
	    }
	    if(error == 0)
	    	consistent++;
	    else
	    	conflicting++;
	    
	}
	
	  public static HashMap<String, String> loadBinaryConstraintSet()
	  {
	    HashMap<String, String> decCon = new HashMap<String, String>();
	    
	    // A and B are placeholders that regexToAutomaton replaces with the mapped activity
	    // characters.
	    decCon.put("Response", "[^A]*(A.*B)*[^A]*");
	    decCon.put("Precedence", "[^B]*(A.*B)*[^B]*");
	    decCon.put("Succession", "[^AB]*(A.*B)*[^AB]*");
	    decCon.put("AlternateResponse", "[^A]*(A[^A]*B[^A]*)*");
	    decCon.put("AlternatePrecedence", "[^B]*(A[^B]*B[^B]*)*");
	    decCon.put("AlternateSuccession", "[^AB]*(A[^AB]*B[^AB]*)*");
	    decCon.put("ChainPrecedence", "[^B]*(AB[^B]*)*");
	    decCon.put("ChainSuccession", "[^AB]*(AB[^AB]*)*");
	    decCon.put("NotCoexistence", "[^AB]*((A[^B]*)|(B[^A]*))?");
	    decCon.put("NotSuccession", "[^A]*(A[^B]*)*");
	    decCon.put("NotChainSuccession", "[^A]*(A+[^AB][^A]*)*A*");
	    decCon.put("Choice", ".*[AB].*");
	    decCon.put("ExclusiveChoice", "([^B]*A[^B]*)|([^A]*B[^A]*)");
	    decCon.put("RespondedExistence", "[^A]*((A.*B.*)|(B.*A.*))?");
	    decCon.put("CoExistence", "[^AB]*((A.*B.*)|(B.*A.*))?");
	    
	    
	    return decCon;
	  }
	  
	  public static HashMap<String, String> loadUnaryConstraintSet(boolean includeEndpoints)
	  {
	    HashMap<String, String> decCon = new HashMap<String, String>();
	    if(includeEndpoints){
	    	decCon.put("Last", ".*A");
		    decCon.put("Init", "A.*");
	    }
	    
	    decCon.put("Existence", ".*(A.*){1}");
	    decCon.put("Existence2", ".*(A.*){2}");
	    decCon.put("Existence3", ".*(A.*){3}");
	    
	    decCon.put("Absence2", "[^A]*(A?[^A]*){1}");
	    decCon.put("Absence3", "[^A]*(A?[^A]*){2}");
	    
	    decCon.put("Exactly2", "[^A]*A[^A]*A[^A]*");
	    decCon.put("Exactly3", "[^A]*A[^A]*A[^A]*A[^A]*");
	    
	    return decCon;
	  }
	  
	  public static Automaton regexToAutomaton(Collection<?> alphabet, String regex, Object A, Object B){
		  String alpha = alphabetToString(alphabet);
		  
		  // Each activity is wrapped in parentheses so it is matched as a single group. For unary
		  // constraints B is a space and is not in the pattern.
		  A = "("+A+")";
		  B = "("+B+")";
		  
		  regex = regex.replace("A", ""+A);
		  regex = regex.replace("B", ""+B);
		  
		  // Negated classes become explicit lists of the remaining activities, because the
		  // automaton should only accept mapped characters. The two-activity form must be
		  // rewritten first, since "^A" would otherwise match its prefix. With alphabet (x)(y)(z),
		  // A = x and B = y, "[^AB]" becomes "[(z)]".
		  regex = regex.replace("^"+A+B, alpha.replace(""+A, "").replace(""+B, ""));
		  regex = regex.replace("^"+A, alpha.replace(""+A, ""));
		  regex = regex.replace("^"+B, alpha.replace(""+B, ""));
		  
		  // "." is limited to the mapped alphabet, so ".*" accepts only activity sequences.
		  regex = regex.replace(".", "["+alpha+"]");
		  // Within a class the parentheses would be characters of their own, so they are dropped, and
		  // a class with no activity left becomes "#", which matches nothing.
		  regex = regex.replaceAll("[()](?=[^\\[]*\\])", "").replace("[]", "#");
		  RegExp r = new RegExp(regex);
		  return r.toAutomaton();
	  }
	  
	  private static String alphabetToString(Collection<?> hs){
		  String s = "";
		  for(Object a : hs)
			  s=s+"("+a+")";
		  return s;
	  }


}
