package syteto.appserver;

import java.util.Vector;

/**
 * One part of a multipart/form-data content: its content type, the attributes of its
 * Content-Disposition header (e.g. name and filename) and its data.
 */
public class HttpDisposition {

	private String contentType = null;
	private Vector attributeNames = new Vector();
	private Vector attributeValues = new Vector();
	private byte[] data;

	/**
	 * @param header the header lines of the part
	 * @param data the data of the part
	 */
	public HttpDisposition(Vector header, byte[] data) {
		this.data = data;
		for (int i = 0; i < header.size(); i++) {
			String line = (String)header.elementAt(i);
			int colon = line.indexOf(':');
			// Lines without a colon are skipped.
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			// Header names match in any case; a later Content-Type line replaces an earlier one.
			if (name.equalsIgnoreCase("Content-Type")) {
				contentType = value;
			}
			if (name.equalsIgnoreCase("Content-Disposition")) {
				// form-data; name="field"; filename="a.gif"
				String[] attributes = value.split(";");
				for (int j = 0; j < attributes.length; j++) {
					int equals = attributes[j].indexOf('=');
					// The leading "form-data" has no '=' and is skipped, as is any piece with
					// nothing before its '='.
					if (equals > 0) {
						String attributeValue = attributes[j].substring(equals + 1).trim();
						// Only one pair of enclosing quotes is removed; the length test keeps a
						// lone '"' as it is.
						if (attributeValue.length() >= 2 && attributeValue.startsWith("\"") && attributeValue.endsWith("\"")) {
							attributeValue = attributeValue.substring(1, attributeValue.length() - 1);
						}
						attributeNames.addElement(attributes[j].substring(0, equals).trim());
						attributeValues.addElement(attributeValue);
					}
				}
			}
		}
	}

	/**
	 * @return the content type of the part, null if it has none
	 */
	public String getContentType() {
		return contentType;
	}

	public String[] getAttributeNames() {
		String[] names = new String[attributeNames.size()];
		attributeNames.copyInto(names);
		return names;
	}

	/**
	 * @return the value of the Content-Disposition attribute, null if the part has none of this name
	 */
	public String getAttributeValue(String name) {
		// indexOf compares with equals, so the name must match in case, and if a name repeats, the
		// first one counts.
		int i = attributeNames.indexOf(name);
		return (i < 0) ? null : (String)attributeValues.elementAt(i);
	}

	public byte[] getData() {
		return data;
	}
}
