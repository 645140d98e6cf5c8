package syteto.proxysniffer;

import java.math.BigDecimal;

/**
 * One field of a DataExportFile line, or a whole comment or empty line.
 * Data types: 0 empty field, 1 int, 2 float, 3 text, 4 raw text (HTML output unescaped),
 * 10 comment line, 11 empty line.
 */
public class DataExportFileItem {

	private int dataType;
	private String stringValue = "";
	private int intValue;
	private float floatValue;
	private int nrFrac;
	private char decimalPointCharacter = '.';
	/**
	 * null means the field has no background colour of its own.
	 */
	private String htmlBgColor = null;

	/** an empty line */
	public DataExportFileItem() {
		dataType = 11;
	}

	/** a text field */
	public DataExportFileItem(String text) {
		dataType = 3;
		stringValue = text;
	}

	/** a comment line */
	public DataExportFileItem(String text, boolean comment) {
		// With comment false this is a text field, the same as the one-argument constructor.
		dataType = comment ? 10 : 3;
		stringValue = text;
	}

	public DataExportFileItem(int intValue) {
		dataType = 1;
		this.intValue = intValue;
	}

	/** a float field written with nrFrac digits after the decimal point character */
	public DataExportFileItem(float floatValue, int nrFrac, char decimalPointCharacter) {
		dataType = 2;
		this.floatValue = floatValue;
		this.nrFrac = nrFrac;
		this.decimalPointCharacter = decimalPointCharacter;
	}

	public void setEmpty() {
		dataType = 0;
	}

	public void setRawString() {
		dataType = 4;
	}

	public int getDataType() {
		return dataType;
	}

	public String getStringValue() {
		return stringValue;
	}

	public String getIntValueAsString() {
		return "" + intValue;
	}

	public String getFloatValueAsString() {
		// Float.toString first, so rounding works on the short decimal form and not on the binary
		// value. 2.675f with nrFrac 2 gives "2.68"; new BigDecimal(2.675f) would give "2.67".
		// toPlainString never uses an exponent.
		String s = new BigDecimal(Float.toString(floatValue)).setScale(nrFrac, BigDecimal.ROUND_HALF_UP).toPlainString();
		// With ',' as the decimal point character, "2.68" becomes "2,68".
		return s.replace('.', decimalPointCharacter);
	}

	/** @param htmlBgColor background of the field in the HTML table, RRGGBB */
	public void setHtmlBgColor(String htmlBgColor) {
		this.htmlBgColor = htmlBgColor;
	}

	public String getHtmlBgColor() {
		return htmlBgColor;
	}
}
