package syteto.generator;

import java.util.StringTokenizer;

/**
 * The arguments of a load test job as the load test program reads them: "-u users", "-d seconds",
 * "-maxloops loops" and "-annotation text" (quoted if it holds blanks, e.g. -annotation "first run").
 * Options that are missing or hold no number take 0 ("unlimited" for the duration and the loops).
 */
public class ParseJobArgs {

	private int concurrentUsers = 0;
	private int plannedTestDuration = 0;
	private int maxLoops = 0;
	private String executorsAnnotation = "";

	public ParseJobArgs(String args) {
		super();
		// A null argument string counts as empty.
		StringTokenizer tokens = new StringTokenizer((args == null) ? "" : args, " \t");
		while (tokens.hasMoreTokens()) {
			String option = tokens.nextToken();
			// An option without a following token is ignored, and parsing ends.
			if (!tokens.hasMoreTokens()) {
				break;
			}
			// An unknown option is skipped alone, so its value is read as the next option. A
			// repeated option keeps the last value.
			if (option.equals("-annotation")) {
				String text = tokens.nextToken();
				// a quoted text runs up to the token that ends with the closing quote
				if (text.startsWith("\"")) {
					// A lone '"' token does not close the text; without a closing quote the rest
					// of the arguments is taken. Tabs inside become single blanks.
					while (!(text.length() > 1 && text.endsWith("\"")) && tokens.hasMoreTokens()) {
						text = text + " " + tokens.nextToken();
					}
					// Drops the opening quote, and the closing one if present: "\"first run\""
					// gives "first run".
					text = text.substring(1, text.endsWith("\"") && text.length() > 1 ? text.length() - 1 : text.length());
				}
				executorsAnnotation = text;
			}
			if (option.equals("-u")) {
				concurrentUsers = toInt(tokens.nextToken());
			}
			if (option.equals("-d")) {
				plannedTestDuration = toInt(tokens.nextToken());
			}
			if (option.equals("-maxloops")) {
				maxLoops = toInt(tokens.nextToken());
			}
		}
	}

	private static int toInt(String value) {
		try {
			// Negative numbers give 0; non-numbers and values beyond int range throw
			// NumberFormatException and give 0.
			return Math.max(0, Integer.parseInt(value));
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getConcurrentUsers() {
		return concurrentUsers;
	}

	/**
	 * @return seconds, 0 = unlimited
	 */
	public int getPlannedTestDuration() {
		return plannedTestDuration;
	}

	/**
	 * @return loops per user, 0 = unlimited
	 */
	public int getMaxLoops() {
		return maxLoops;
	}

	/**
	 * @return the annotation without its quotes, "" if none
	 */
	public String getExecutorsAnnotation() {
		return executorsAnnotation;
	}

}
