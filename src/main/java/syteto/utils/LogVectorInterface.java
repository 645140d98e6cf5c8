package syteto.utils;

/**
 * Receiver of log lines.
 */
public interface LogVectorInterface
{
	/**
	 * LogVector implements this by keeping every line in memory.
	 */
	public void log(String text);
}
