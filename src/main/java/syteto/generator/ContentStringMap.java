package syteto.generator;

import java.util.Vector;

/**
 * Splits response contents into the text fragments that stand outside of markup tags, with
 * white space folded to single blanks.
 */
public class ContentStringMap {

	private Vector tokens = new Vector();

	public ContentStringMap() {
		super();
	}

	/**
	 * Adds every fragment of the content in order; text inside "<...>" is no fragment.
	 */
	public void add(String content) {
		if (content == null) {
			return;
		}
		StringBuffer token = new StringBuffer();
		boolean inTag = false;
		for (int i = 0; i <= content.length(); i++) {
			char c = (i < content.length()) ? content.charAt(i) : '<';
			// Line breaks also end a fragment, so text over two lines becomes two fragments.
			if (c == '<' || c == '>' || c == '\r' || c == '\n') {
				String text = token.toString().trim();
				// The flag changes after the flush, so text just before '<' still counts and text
				// before '>' does not.
				if (!inTag && text.length() > 0) {
					tokens.addElement(new ContentStringResult(text));
				}
				token.setLength(0);
				if (c == '<') inTag = true;
				if (c == '>') inTag = false;
			} else if (Character.isWhitespace(c)) {
				// Runs of white space fold to one blank; leading blanks are skipped and trailing
				// ones trimmed at the flush.
				if (token.length() > 0 && token.charAt(token.length()-1) != ' ') token.append(' ');
			} else {
				token.append(c);
			}
		}
	}

	/**
	 * Keeps the first of fragments with equal text.
	 */
	public void removeDuplicated() {
		Vector unique = new Vector();
		Vector texts = new Vector();
		for (int i = 0; i < tokens.size(); i++) {
			ContentStringResult result = (ContentStringResult)tokens.elementAt(i);
			if (!texts.contains(result.getText())) {
				texts.addElement(result.getText());
				unique.addElement(result);
			}
		}
		tokens = unique;
	}

	/**
	 * @return the fragments in content order, or null if there is none
	 */
	public ContentStringResult[] getTokenStrings() {
		// Null, not an empty array, when there is no fragment.
		if (tokens.size() == 0) {
			return null;
		}
		ContentStringResult[] results = new ContentStringResult[tokens.size()];
		tokens.copyInto(results);
		return results;
	}

}
