package syteto.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads options of a command line: "-name value".
 */
public class ParseArgs
{
	/**
	 * Created at the first prompt and then kept, so later prompts read from the same buffered
	 * reader.
	 */
	private static BufferedReader console;

	private ParseArgs()
	{
	}

	public static boolean hasOption(String[] args, String option)
	{
		return indexOf(args, option, false) >= 0;
	}

	public static boolean hasIgnoreCaseOption(String[] args, String option)
	{
		return indexOf(args, option, true) >= 0;
	}

	/**
	 * @return the argument after the option, null if the option or its value is missing
	 */
	public static String getString(String[] args, String option)
	{
		int i = indexOf(args, option, false);
		// An option given as the last argument has no value and yields null.
		if (i < 0 || i + 1 >= args.length)
			return null;
		return args[i + 1];
	}

	/**
	 * @return the number after the option, null if the option is missing
	 */
	public static Integer getInteger(String[] args, String option)
	{
		String value = getString(args, option);
		if (value == null)
			return null;
		// Blanks around the number are allowed. A value that is not a number throws
		// NumberFormatException.
		return Integer.valueOf(value.trim());
	}

	/**
	 * Returns the value of the option, or asks for it on the console when it is missing.
	 * @param defaultValue returned when the answer is empty
	 */
	public static String getStringOrAsk(String[] args, String option, String prompt, String defaultValue) throws IOException
	{
		String value = getString(args, option);
		if (value != null)
			return value;
		System.out.print(prompt);
		System.out.flush();
		if (console == null)
			console = new BufferedReader(new InputStreamReader(System.in));
		String answer = console.readLine();
		// End of input (null) also gives the default value.
		if (answer == null || answer.length() == 0)
			return defaultValue;
		return answer;
	}

	private static int indexOf(String[] args, String option, boolean ignoreCase)
	{
		// The first match wins, and values are compared too. With {"-out", "-v"}, hasOption(args,
		// "-v") is true.
		for (int i = 0; i < args.length; i++)
		{
			// A null element in args throws NullPointerException here.
			if (ignoreCase ? args[i].equalsIgnoreCase(option) : args[i].equals(option))
				return i;
		}
		return -1;
	}
}
