package syteto.proxysniffer;

/**
 * Log output of the proxy sniffer programs; writes to the log stream of
 * syteto.femtowebserver.lib.Stdout.
 */
public class Stdout {

	/**
	 * The class has only static methods and no instances.
	 */
	private Stdout() {
	}

	public static void log(String text) {
		syteto.femtowebserver.lib.Stdout.log(text);
	}

	public static void log(Throwable e) {
		// The exception is logged with an empty text.
		syteto.femtowebserver.lib.Stdout.log("", e);
	}
}
