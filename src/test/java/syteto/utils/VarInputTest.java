/*
 * Writes small temporary input files and checks the readers built on AbstractInputFileReader.
 * Comment and blank lines are skipped, fields are split and trimmed, and at the end of the file
 * reading either stops or the file is reopened. It also checks TextLineTokenExtractor, which finds
 * a line by its start, end or content, moves by an offset and splits that line into tokens.
 */
package syteto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.Test;

public class VarInputTest
{
	private static String inputFile(String text) throws Exception
	{
		File file = File.createTempFile("input", ".txt");
		// Removed when the JVM exits.
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file.getPath();
	}

	@Test
	public void sequentialReaderSkipsCommentsSplitsAndStopsOrReopensAtTheEnd() throws Exception
	{
		// A comment line, a blank line, padded values and an empty middle field cover each rule
		// the reader is checked for.
		String path = inputFile("# user; password\n\n alice ; secret1\nbob;;x\n");
		VarInputFileReader stop = new VarInputFileReader(path, "#", ";", AbstractInputFileReader.EOF_STOP);
		assertTrue(stop.getNextLine());
		// Columns start at 1 and values are trimmed until setTrimValues(false), after which the
		// leading space of the second field stays.
		assertEquals("alice", stop.getLineVar(1));
		stop.setTrimValues(false);
		assertEquals(" secret1", stop.getLineVar(2));
		assertTrue(stop.getNextLine());
		// The empty field between two delimiters reads as "".
		assertEquals("", stop.getLineVar(2));
		assertEquals("x", stop.getLineVar(3));
		try {
			// Asking for a column past the last one throws a RuntimeException.
			stop.getLineVar(4);
			assertTrue("no column 4", false);
		} catch (RuntimeException expected) {
		}
		// With EOF_STOP the reader reports false after the two data lines.
		assertFalse(stop.getNextLine());

		// With no delimiter the whole line is column 1; the third getNextLine reopens the file and
		// gives the first data line again.
		VarInputFileReader reopen = new VarInputFileReader(path, "#", null, AbstractInputFileReader.EOF_REOPEN_FILE);
		for (int i = 0; i < 3; i++)
			assertTrue(reopen.getNextLine());
		assertEquals("alice ; secret1", reopen.getLineVar(1));
		// a file without data lines is not read again and again
		assertFalse(new VarInputFileReader(inputFile("# only a comment\n"), "#", ";", AbstractInputFileReader.EOF_REOPEN_FILE).getNextLine());
	}

	@Test
	public void randomReaderGivesEachLineOnceBeforeTheEnd() throws Exception
	{
		VarRandomInputFileReader reader = new VarRandomInputFileReader(inputFile("a\nb\nc\n"), "#", ",", AbstractInputFileReader.EOF_STOP);
		HashSet lines = new HashSet();
		// With EOF_STOP the loop ends after the three lines, and the set shows each of them was
		// returned.
		while (reader.getNextLine())
			lines.add(reader.getLineVar(1));
		assertEquals(new HashSet(Arrays.asList(new String[] {"a", "b", "c"})), lines);
	}

	@Test
	public void tokenIsTakenFromTheLineAtTheOffsetOfTheFoundLine()
	{
		Vector lines = new Vector(Arrays.asList(new String[] {"<script>", "call(\"listener?sessID=5668BC9D\", 1);", "id: 7"}));
		TextLineTokenExtractor extractor = new TextLineTokenExtractor(lines);
		// The delimiter string acts as a set of characters. The line found by "call(" has index 1,
		// and offset 1 moves to "id: 7". Splitting on ':' and ' ' gives "id" and "7", so token 2
		// is "7", with line number 3.
		TextLineTokenExtractorItem next = new TextLineTokenExtractorItem(TextLineTokenExtractorItem.LINE_STARTS_WITH, "call(", 1, ": ", 2);
		// Splitting the line ending in "1);" on '=' and '"' gives the four tokens checked below,
		// of which token 3 is the value after sessID.
		TextLineTokenExtractorItem endsWith = new TextLineTokenExtractorItem(TextLineTokenExtractorItem.LINE_ENDS_WITH, "1);", 0, "=\"", 3);
		endsWith.setExtractAllTokens();
		// No line contains "nowhere", so the token stays null and the line number -1.
		TextLineTokenExtractorItem missing = new TextLineTokenExtractorItem(TextLineTokenExtractorItem.LINE_CONTAINS, "nowhere", 0, "=", 1);
		extractor.addTokenExtractorItem(next);
		extractor.addTokenExtractorItem(endsWith);
		extractor.addTokenExtractorItem(missing);
		extractor.extractTokens();
		assertEquals("7", next.getToken());
		assertEquals(3, next.getLineNumber());
		assertEquals("5668BC9D", endsWith.getToken());
		assertArrayEquals(new String[] {"call(", "listener?sessID", "5668BC9D", ", 1);"}, endsWith.getAllTokens());
		assertNull(missing.getToken());
		assertEquals(-1, missing.getLineNumber());
	}
}
