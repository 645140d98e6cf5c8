package syteto.femtowebserver.lib;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Time-stamped log output of the web server. A null log stream turns
 * logging off.
 */
public class Stdout {

	private static PrintStream logStream = System.out;

	private Stdout() {
	}

	public static PrintStream getLogStream() {
		return logStream;
	}

	public static void setLogStream(PrintStream stream) {
		logStream = stream;
	}

	public static void log(String text) {
		// Read once into a local, so a concurrent setLogStream(null) cannot slip between the check
		// and println.
		PrintStream out = logStream;
		if (out == null)
			return;
		// Locking the stream keeps lines of concurrent threads from mixing.
		synchronized (out) {
			out.println("[" + syteto.utils.ZoneTime.dateToShortString() + "] " + text);
		}
	}

	/**
	 * Logs only the exception's toString(), no stack trace.
	 */
	public static void log(String prefix, Throwable e) {
		log(prefix + e);
	}

	/**
	 * Logs each element of the vector as one line.
	 */
	public static void log(Vector lines) {
		for (int i = 0; i < lines.size(); i++)
			log("" + lines.elementAt(i));
	}
}
