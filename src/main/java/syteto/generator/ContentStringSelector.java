package syteto.generator;

/**
 * Picks the fragment that serves best as the test string of a response content test: the first
 * one of at least MIN_LENGTH characters made of letters, blanks and punctuation only, since
 * digits and markup entities often change from one call to the next. Longer fragments are cut
 * at a blank to at most MAX_LENGTH characters.
 */
public class ContentStringSelector {

	public static final int MIN_LENGTH = 8;
	public static final int MAX_LENGTH = 40;

	private ContentStringResult[] results;

	public ContentStringSelector(ContentStringResult[] results) {
		super();
		this.results = results;
	}

	/**
	 * @return the chosen test string, or null if no fragment is suitable
	 */
	public String getDecision() {
		// results must not be null, as getTokenStrings() returns when there is no fragment.
		for (int i = 0; i < results.length; i++) {
			String text = results[i].getText();
			if (text.length() < MIN_LENGTH || !isPlainText(text)) {
				continue;
			}
			if (text.length() > MAX_LENGTH) {
				// The last blank at index 40 or below, so the cut text has at most MAX_LENGTH
				// characters.
				int cut = text.lastIndexOf(' ', MAX_LENGTH);
				// E.g. 60 characters with the last fitting blank at 35 keep 35; with no blank at 8
				// or later the text is cut hard at 40.
				text = text.substring(0, (cut >= MIN_LENGTH) ? cut : MAX_LENGTH).trim();
			}
			return text;
		}
		return null;
	}

	private static boolean isPlainText(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Digits, '&', '<' and '"' reject the fragment.
			if (!Character.isLetter(c) && " .,:;!?-'()".indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

}
