package syteto.generator;

/**
 * One text fragment found in a response content.
 */
public class ContentStringResult {

	private String text;

	/**
	 * ContentStringMap passes trimmed, non-empty text.
	 */
	public ContentStringResult(String text) {
		super();
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
