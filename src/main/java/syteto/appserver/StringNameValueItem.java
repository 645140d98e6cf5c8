package syteto.appserver;

/**
 * A name with its value, e.g. a request parameter.
 */
public class StringNameValueItem {

	/**
	 * Set only in the constructor; name and value may be null.
	 */
	private final String name;
	private final String value;

	public StringNameValueItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
