/*
 * Tests PAMOutputChecker, which reads a folder of constraint model files and counts the models
 * whose constraints cannot hold together, and the automata it builds from constraint regular
 * expressions. The command test works through the checker's static counters and its standard
 * output, so it zeroes the counters and captures System.out before calling main. The automaton
 * test runs words over small alphabets.
 */
package uk.ac.ed.declare2vec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import dk.brics.automaton.Automaton;

/**
 * The PAMOutputChecker command on a model folder, and the constraint automata it builds.
 */
public class PAMOutputCheckerTest {

	@Test
	public void commandCountsModelsWithConflictingConstraints() throws Exception {
		// the folder the code names, relative to the tests' working directory target/
		File folder = new File("C:/Users/analyst/Desktop/D2V/Decmod");
		folder.mkdirs();
		// Emptied first so that files left by earlier runs don't change the counts.
		for (File f : folder.listFiles())
			f.delete();
		Files.writeString(new File(folder, "consistent.txt").toPath(),
				"Response,register,check\nPrecedence,register,ship\nInit,register,register\n");
		// a log ending with register cannot answer register with ship
		Files.writeString(new File(folder, "conflict.txt").toPath(),
				"Response,register,ship\nPrecedence,check,ship\nLast,register,register\n");
		// would throw if it were read
		Files.writeString(new File(folder, "org_model.txt").toPath(), "broken\n");

		// The counters are static and add up across runs, so they start from zero here.
		PAMOutputChecker.conflicting = PAMOutputChecker.consistent = PAMOutputChecker.total = 0;
		PAMOutputChecker.errorSum = 0;
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captured with autoflush so the printed report can be searched; the finally block
		// restores the real stream even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			PAMOutputChecker.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertEquals(1, PAMOutputChecker.conflicting);
		assertEquals(1, PAMOutputChecker.consistent);
		String printed = out.toString();
		// Only the Last constraint is reported for the conflicting model, and org_model.txt is
		// never read, which is why it does not throw.
		assertTrue(printed.contains("Mistakes: [Last register register]"));
		assertTrue(printed.contains("1 vs 1"));
		assertFalse(printed.contains("org_model"));
	}

	private static final List<Character> ALPHABET = Arrays.asList('x', 'y', 'z');

	private static void check(Automaton a, String accepted, String rejected) {
		// In accepted words, - stands for the empty word. Rejected words run as written, so the
		// rejected - in the Init case is a character outside the alphabet.
		for (String s : accepted.split(" "))
			assertTrue(s, a.run(s.replace("-", "")));
		for (String s : rejected.split(" "))
			assertFalse(s, a.run(s));
	}

	@Test
	public void constraintsAcceptOnlyTheirTracesOverTheMappedActivities() {
		// Response over x and y: every x must later be followed by a y. The a in xa lies outside
		// the alphabet and is rejected.
		check(PAMOutputChecker.regexToAutomaton(ALPHABET, PAMOutputChecker.loadBinaryConstraintSet().get("Response"), 'x', 'y'),
				"- xzy yzz xxy", "x yx xyx xa");
		// [^AB] keeps only the third activity
		check(PAMOutputChecker.regexToAutomaton(ALPHABET, PAMOutputChecker.loadBinaryConstraintSet().get("NotCoexistence"), 'x', 'y'),
				"- zxz zyz", "xy zyzx");
		// with two activities [^AB] is left with none, and no class takes a parenthesis
		check(PAMOutputChecker.regexToAutomaton(Arrays.asList('x', 'y'), PAMOutputChecker.loadBinaryConstraintSet().get("NotCoexistence"), 'x', 'y'),
				"- xx yy", "xy x(");
		check(PAMOutputChecker.regexToAutomaton(ALPHABET, PAMOutputChecker.loadUnaryConstraintSet(true).get("Exactly2"), 'x', ' '),
				"xzx yxyx", "x xxx");
		// Unary constraints relate one activity, so a space is passed as the second.
		check(PAMOutputChecker.regexToAutomaton(ALPHABET, PAMOutputChecker.loadUnaryConstraintSet(true).get("Init"), 'x', ' '),
				"x xzy", "- yx");
		// With false, the unary set has no Init entry.
		assertFalse(PAMOutputChecker.loadUnaryConstraintSet(false).containsKey("Init"));
	}
}
