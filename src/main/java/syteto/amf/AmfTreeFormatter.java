package syteto.amf;

/**
 * Turns the single values of an AmfTree into display text.
 */
public interface AmfTreeFormatter
{
	/**
	 * @param value Double, Integer, Boolean, String, Date, byte[] or null
	 */
	public String formatValue(Object value);
}
