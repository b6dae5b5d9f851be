/*
 * Tests the declare2vec pipeline end to end and in parts: the command run on an example log, the
 * windowed miner on short activity strings, and the feature-string generator in both of its
 * layouts. The command test reads the static activity mapping and constraint list that the command
 * leaves filled, so main has to run before they are read.
 */
package uk.ac.ed.declare2vec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The declare2vec command, and the mining and encoding rules it rests on.
 */
public class Declare2vecTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commandWritesOneFeatureLinePerWindow() throws Exception {
		File log = new File(tmp.getRoot(), "log.xes");
		// The example log is copied from a folder one level above the working directory. -l is
		// given the log's path without .xes, and the output is then read from log_2.txt beside it.
		Files.copy(new File("../examples/log.xes").toPath(), log.toPath(), StandardCopyOption.REPLACE_EXISTING);
		declare2vec.main(new String[] { "-l", new File(tmp.getRoot(), "log").getPath(), "-w", "2" });

		List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "log_2.txt").toPath());
		// The first header line matches the per-pair stride of 14 used below, and the second
		// matches the 4 activities.
		assertEquals("14", lines.get(0));
		assertEquals("4", lines.get(1));
		// four traces, one of them shorter than 2 events: 3 kept, each 2 windows and a blank line
		assertEquals(2 + 3 * 3, lines.size());
		for (int t = 0; t < 3; t++) {
			for (int w = 0; w < 2; w++)
				assertTrue(lines.get(2 + t * 3 + w).matches("[01](,[01]){" + (4 * 4 * 14 - 1) + "}"));
			assertEquals("", lines.get(4 + t * 3));
		}
		// the first trace starts register, check: Response(register,check) holds in its first window
		List<String> acts = new ArrayList<String>(declare2vec.itemMapping.keySet());
		int pos = (acts.indexOf("registercomplete") * 4 + acts.indexOf("checkcomplete")) * 14
				+ declare2vec.getConstraints().indexOf("Response");
		assertEquals("1", lines.get(2).split(",")[pos]);
	}

	private static Set<String> mine(String s, int w) throws Exception {
		Set<String> found = new HashSet<String>();
		List<Character> acts = Arrays.asList('a', 'b', 'c');
		// Runs the miner synchronously through call() over activities a, b and c, and renders each
		// feature as Name(antecedent,consequent)window; the Set drops repeats.
		for (ConstraintFeature f : new ConstraintMiningThreadWindowed(s, 0, acts, true, w).call().getConstraints())
			found.add(f.getConstraintName() + "(" + f.getAntecedent() + "," + f.getConsequent() + ")" + f.getWindow());
		return found;
	}

	@Test
	public void miningFindsAlternatingAndChainedPairs() throws Exception {
		// Compared with equals, so any extra constraint fails the test. c never occurs, so only
		// Absence is found for it. Nothing is found with b before a, because a opens the string
		// and b ends it.
		assertEquals(new HashSet<String>(Arrays.asList("Exactly2(a,a)0", "Exactly2(b,b)0", "Init(a,a)0", "Last(b,b)0",
				"CoExistence(a,b)0", "Precedence(a,b)0", "AlternatePrecedence(a,b)0", "ChainPrecedence(a,b)0",
				"Response(a,b)0", "AlternateResponse(a,b)0", "ChainResponse(a,b)0", "Succession(a,b)0",
				"AlternateSuccession(a,b)0", "ChainSuccession(a,b)0", "Absence(c,c)0")), mine("abab", 1));
	}

	@Test
	public void miningOfSeparatedAndRepeatedActivities() throws Exception {
		Set<String> found = mine("aaabb", 1);
		// Three a's give Existence3, and no a follows any b, so NotSuccession(b,a) holds. The loop
		// below checks that the repeats aa and bb break the alternate and chain forms: a second a
		// comes before any b, and the second b directly follows a b.
		assertTrue(found.containsAll(Arrays.asList("Existence3(a,a)0", "Exactly2(b,b)0", "NotSuccession(b,a)0",
				"Precedence(a,b)0", "Response(a,b)0")));
		// adjacent repeats break the alternation and the chain
		for (String c : new String[] { "AlternatePrecedence", "ChainPrecedence", "AlternateResponse", "ChainResponse" })
			assertTrue(c, !found.contains(c + "(a,b)0"));
		// A single a gives Exactly(a,a), the count-one form beside Exactly2.
		assertTrue(mine("ab", 1).contains("Exactly(a,a)0"));
	}

	@Test
	public void miningPerWindowWithTheRemainderInTheLast() throws Exception {
		// length 5 in 3 windows: [0,1), [1,2), [2,5)
		Set<String> found = mine("abcab", 3);
		// Windows are judged on their own. Window 0 is just a, so it is both Init and Last. Window
		// 2 is cab, so it gets Init(c), Last(b) and c directly followed by a.
		assertTrue(found.containsAll(Arrays.asList("Init(a,a)0", "Last(a,a)0", "Init(b,b)1", "Init(c,c)2",
				"Last(b,b)2", "Response(c,a)2", "ChainResponse(c,a)2", "Precedence(a,b)2")));
		// Init(a,a)2 is absent even though a begins the whole trace, and Precedence(a,b) is not
		// reported for window 0, which has no b.
		assertTrue(!found.contains("Init(a,a)2") && !found.contains("Precedence(a,b)0"));
	}

	@Test
	public void featureStringsInBothEncodings() throws Exception {
		HashMap<String, Character> mapping = new HashMap<String, Character>();
		mapping.put("x", 'd');
		mapping.put("y", 'e');
		Set<ConstraintFeature> features = new HashSet<ConstraintFeature>();
		features.add(new ConstraintFeature("Response", 'd', 'e', 0));
		Trace<ConstraintFeature> trace = new Trace<ConstraintFeature>(1, 0, features, "de");
		ArrayList<String> cons = new ArrayList<String>(Arrays.asList("Precedence", "Response"));
		ArrayList<String> acts = new ArrayList<String>(Arrays.asList("x", "y"));
		try {
			// conv is static, so it is set before each construction. With true, each window line
			// has 2*2*2 = 8 slots, and the feature's d and e are reached through the mapping of x
			// and y. Response(x,y) sits at (0*2+1)*2+1 = 3, then the empty window 1 follows, then
			// a blank line.
			GenerateFeatureStringThread.conv = true;
			assertEquals(Arrays.asList("0,0,0,1,0,0,0,0\n", "0,0,0,0,0,0,0,0\n", "\n"),
					new GenerateFeatureStringThread(1, 2, trace, cons, acts, mapping).call());
			// each pair is preceded by a marker per activity, 1 for the two of the pair
			GenerateFeatureStringThread.conv = false;
			// Each pair is laid out as x marker, y marker, Precedence, Response. Pairs in order
			// xx, xy, yx, yy give 1,0,0,0 then 1,1,0,1 then 1,1,0,0 then 0,1,0,0.
			assertEquals("1,0,0,0,1,1,0,1,1,1,0,0,0,1,0,0\n",
					new GenerateFeatureStringThread(1, 2, trace, cons, acts, mapping).call().get(0));
		} finally {
			// Restored even on failure, because the flag outlives this test in the JVM and the
			// command test expects the 224-slot layout that true produces.
			GenerateFeatureStringThread.conv = true;
		}
	}
}
