/*
 * Reads an XES event log, encodes each distinct event (activity name plus lifecycle transition) as
 * one character, and turns every trace into a string of those characters. The strings are mined in
 * parallel by ConstraintMiningThreadWindowed tasks into per-window constraint features. Features
 * rarer than a support threshold are removed, and the overlap between consecutive windows is
 * printed. GenerateFeatureStringThread tasks then render each trace into text lines, which are
 * written after a header holding the constraint and activity counts. Static fields carry the
 * command-line settings into main and minePhased, so parseOptions must run before anything reads
 * them.
 */
package uk.ac.ed.declare2vec;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;

public class declare2vec {

	/**
	 * Event key to character code, filled in main while the log is read and later passed whole to
	 * every feature-string task.
	 */
	static HashMap<String, Character> itemMapping;

	//no of threads to be used
	static int noThreads = Runtime.getRuntime().availableProcessors(); 
	/**
	 * Window count, overridden by -w; traces with fewer events than this are never mined.
	 */
	static int noWin = 10;
	static boolean absence = true;
	static String dataset = "";
	final static String sep = File.separator;
	 
	public static void main(String[] args) throws Exception {
		parseOptions(args);
	
		// fall back to the default log only when none was given on the command line
		if (dataset.isEmpty())
			dataset = "C://Users//user//Desktop//D2V//BPI_Challenge_2012";
		
		System.out.println("#noThreads: " + noThreads);
		System.out.println("#windows: " + noWin);			
		
		XLog log = EventLogOperations.loadEventLog(dataset + ".xes");		
		
		itemMapping = new HashMap<>();

		//get statistics and fill the item-mapping
		int min = Integer.MAX_VALUE;
		int max = 0;
		int avg = 0;
		// The first new event key gets code 100, the next 101, and so on, so each distinct key
		// maps to exactly one character.
		int nextChar = 100;

		// Traces represented as strings of event-concepts in the XLog
		ArrayList<String> traces = new ArrayList<>(); 
		for(XTrace t : log){
			String trace = "";
			
			for(XEvent e : t){
				// Name and transition are joined with no separator, so "A" with "complete" gives
				// the key "Acomplete".
				String eventN = e.getAttributes().get("concept:name").toString()
						+ e.getAttributes().get("lifecycle:transition").toString();

				if (!itemMapping.containsKey(eventN)) {
					itemMapping.put(eventN, (char) nextChar);
					nextChar++;
				}
								
				// One character per event, so the string length equals the trace's event count.
				trace += itemMapping.get(eventN) ;
			}
			if (trace.length() < min)
				min = trace.length();
			if (trace.length() > max)
				max = trace.length();
			avg +=trace.length();
			
			traces.add(trace);
		}
		
		System.out.println("Shortest: " + min);
		System.out.println("Longest: " + max);
		// Integer division truncates: two traces of length 3 and 4 print 7/2 = 3.
		System.out.println("Avg: " + avg/log.size());		
			
		ArrayList<Character> actChar = new ArrayList<>(itemMapping.values());
		
		System.out.println("Data loaded, starting mining phase: ");
		
		System.out.println("\n\nWindow: " + noWin);								
		// With minSup 0.0001 and 5,000 mined traces, the threshold is 0.5, so a feature seen in at
		// least one trace is kept.
		List<Trace<ConstraintFeature>> result = minePhased(traces, actChar,0,noWin, 0.0001);				
				
		printChanges(result);
		
		// The static flag is set before any task is built, so every task sees the same value.
		GenerateFeatureStringThread.conv = true;
		ArrayList<String> output = new ArrayList<>();
		ArrayList<String> cons = getConstraints();
		ArrayList<String> acts =  new ArrayList<String>(itemMapping.keySet());	
			
		System.out.println("Starting saving for " + acts.size() + " activities");
		ExecutorService executor = Executors.newFixedThreadPool(noThreads);
		
		List<GenerateFeatureStringThread> tasks = new ArrayList<GenerateFeatureStringThread>();
		
		for(int t = 0; t < result.size();t++) {
			Trace<ConstraintFeature> input = result.get(t);

			tasks.add(new GenerateFeatureStringThread(t,noWin, input, cons,acts,itemMapping));
			
		}
		 
		
		System.out.println("Starting writing threads");
		// invokeAll blocks until all tasks finish and returns futures in task order, so output
		// keeps the order of result; get rethrows any task failure as ExecutionException.
		for (Future<ArrayList<String>> future : executor.invokeAll(tasks))
        {
			output.addAll(future.get());						
        }		
		executor.shutdown();
		
		// The output name is the dataset path, an underscore, the window count and ".txt".
		BufferedWriter bw = new BufferedWriter(new FileWriter(dataset + "_" + noWin +".txt"));		
		
		bw.write(cons.size() + "\n");
		bw.write(acts.size() + "\n");
		// Strings are written as each task returned them; no separator is added between them.
		for(String s : output){			
			bw.append(s);					
		}		
		bw.flush();
		bw.close();
				
	}


	private static List<Trace<ConstraintFeature>> minePhased(ArrayList<String> logTraces,
			List<Character> nonRedundantActivities, int label, int win, double minSup) throws InterruptedException, ExecutionException 
	{
		List<Trace<ConstraintFeature>> traces = new ArrayList<>();
				
		long begin = System.currentTimeMillis();

		ExecutorService executor = Executors.newFixedThreadPool(noThreads);

		List<ConstraintMiningThreadWindowed> tasks = new ArrayList<>();		

		HashMap<ConstraintFeature, Integer> featureCounts = new HashMap<>();

		int tooShort = 0;
		Collection<ConstraintFeature> features = new HashSet<>();

		System.out.println("#Logtraces: " + logTraces.size());
		for (int tt = 0; tt < logTraces.size(); tt++) {
			String trace = logTraces.get(tt);
			// Only traces at least win long become tasks, so the returned list can be shorter than
			// logTraces and its indices need not match the log's.
			if (trace.length() >= win)
				tasks.add(new ConstraintMiningThreadWindowed(trace, label, nonRedundantActivities, absence,noWin));	
			else
				tooShort++;
		}

		int total = 0;
		System.out.println("Too short: " + tooShort);
		
		for (Future<Trace<ConstraintFeature>> future : executor.invokeAll(tasks)) {

			Trace<ConstraintFeature> t = future.get();
			traces.add(t);
			// Counts each feature across all traces using ConstraintFeature's equals and hashCode,
			// so equal features from different traces share one count.
			for (ConstraintFeature f : t.getConstraints()) {
				if (featureCounts.containsKey(f)) {
					featureCounts.put(f, featureCounts.get(f) + 1);
				} else
					featureCounts.put(f, 1);
			}
			total += t.getConstraints().size();
			
			features.addAll(t.getConstraints());

		}
		
		long time = (System.currentTimeMillis() - begin);
		
		System.out.println("Too short: " + tooShort);
		System.out.println("#Total constraints: " + total);
		System.out.println("Time spent (s): " + time/1000);

		executor.shutdown();
								
		Collection<ConstraintFeature> infrequent = new HashSet<>();

		for (ConstraintFeature f : features) {
			// A feature is infrequent when its count is below traces.size() times minSup; the
			// removal below edits each trace's constraint collection in place.
			if (featureCounts.get(f) < traces.size() * minSup)
				infrequent.add(f);

		}
		// drop the infrequent features from every trace
		for (Trace<ConstraintFeature> t : traces)
			t.getConstraints().removeAll(infrequent);
		
		return traces;
	}

	
	/**
	 * Prints, averaged over traces and window pairs, the fraction of window w+1's constraints
	 * already present in window w and the fraction that are new.
	 */
	public static void printChanges(List<Trace<ConstraintFeature>> traces) throws IOException{
		
		double avgOverlap = 0;
		double avgNew = 0;
		
	
		for(Trace<ConstraintFeature> trace : traces){	
			
			HashMap<Integer,HashSet<String>> conPerWin = new HashMap<Integer,HashSet<String>>();
			
			// Buckets exist for windows 0 to 1999 only, so every constraint's window index must
			// fall in that range.
			for(int i=0;i<2000;i++){
				conPerWin.put(i, new HashSet<String>());
			}
						
			
			for(ConstraintFeature cf : trace.getConstraints()){
				conPerWin.get(cf.getWindow()).add(cf.getConstraintName() +"(" +cf.getAntecedent() + "," + cf.getConsequent() + ")");
			}						
			
			for(int w = 0; w < noWin-1;w++){
				
				int overlap = 0;
				int newCon = 0;
				
				// The inner loop tests membership the way a HashSet contains call would.
				for(String s: conPerWin.get(w+1)){
					boolean found = false;
					for(String s2: conPerWin.get(w)){
						if(s.equals(s2)){
							found= true;
							break;
						}
					}
					if(found)
						overlap++;
					else {
						newCon++;
					}
				}
				// A window with no constraints adds nothing, as 0/0.0 would make both averages NaN.
				if(conPerWin.get(w+1).isEmpty())
					continue;
				// Example: window 1 holds 4 constraints, 3 of which are also in window 0, giving
				// overlap 0.75 and new 0.25.
				avgOverlap += overlap/(double)conPerWin.get(w+1).size() ;
				
				avgNew += newCon/(double)conPerWin.get(w+1).size() ;
			}
		}
		
		// The divisor counts all noWin-1 pairs per trace, including the pairs skipped because
		// their later window was empty.
		System.out.println("Avg. overlap: " + avgOverlap/traces.size()/(noWin-1));
		System.out.println("Avg. new: " + avgNew/traces.size()/(noWin-1));
	}
	
	/**
	 * Returns 14 constraint names in a fixed order; main writes their count as the first line of
	 * the output file.
	 */
	public static ArrayList<String> getConstraints(){
			
		ArrayList<String> constraints =  new ArrayList<String>();		
		
		constraints.add("Precedence");
		constraints.add("AlternatePrecedence");
		constraints.add("ChainPrecedence");
		constraints.add("Response");
		constraints.add("AlternateResponse");
		constraints.add("ChainResponse");
		constraints.add("Absence");
		constraints.add("Exactly");
		constraints.add("Exactly2");
		constraints.add("Existence3");
		constraints.add("Init");
		constraints.add("Last");
		constraints.add("NotSuccession");
		constraints.add("CoExistence");

		return constraints;
	}

	/**
	 * Reads -w/--windows and -l/--eventlog; a parse error is printed and the defaults stay in
	 * place.
	 */
	private static void parseOptions(String[] args) throws ParseException {
		CommandLineParser parser = new BasicParser();

		Options options = new Options();
		Option windowOption = new Option("w", "windows", true, "number of windows");
		Option logOption = new Option("l", "eventlog", true, "event log");
	

		options.addOption(windowOption);
		options.addOption(logOption);
		
		try {
			// parse the command line arguments
			CommandLine line = parser.parse(options, args);

			// validate and set windows
			if (line.hasOption("w")) {
				// A non-numeric value throws NumberFormatException, which this method does not
				// catch.
				noWin = Integer.parseInt(line.getOptionValue("w"));
			}
			
			if (line.hasOption("l")) {
				// Given without extension, since main appends ".xes" when loading.
				dataset = line.getOptionValue("l");
			}

		} catch (ParseException parseException) {
			System.err.println("Exception while parsing:\n" + parseException.getMessage());
		}
	}
}
