/*
 * Collects rows of typed cells and renders them either as CSV text or as an HTML table. The add
 * methods append items to the current row, and nextLine() moves that row into the list of finished
 * rows, so a row appears in output only after nextLine() has been called for it. Both renderers
 * walk the finished rows in order and pick formatting from each item's data type code. A row whose
 * first item is a comment or empty-line item is handled as a whole line, not as cells. An instance
 * can be stored in the web admin hashtable under a key built from its file name.
 */
package syteto.proxysniffer;

import syteto.utils.Lib;
import syteto.webadmininterface.WebAdminHashtable;

import java.util.Vector;

public class DataExportFile {

	/**
	 * Used only to build the web admin hashtable key.
	 */
	private String filename;
	/**
	 * Written between cells by toString; toHtmlTable does not use it.
	 */
	private char csvFieldSeparator;
	/**
	 * Handed to each float item when it is created, and the item formats the value with it.
	 */
	private char decimalPointCharacter;
	/**
	 * Written with a following space before comment text by both renderers; a value of 0
	 * suppresses the prefix and leaves only the text.
	 */
	private char commentChar = '#';
	/**
	 * When true, toHtmlTable writes the first table row after the leading comment and empty lines
	 * with TH cells; toString ignores it.
	 */
	private boolean hasTableHeader = false;
	
	/**
	 * Finished rows in output order, each a Vector of items.
	 */
	Vector fileVector = new Vector();
	/**
	 * Row being built; its items are not rendered until nextLine() moves it into fileVector.
	 */
	Vector lineVector = new Vector();
	
	public DataExportFile(String filename, char csvFieldSeparator, char decimalPointCharacter) {
		this.filename = new String(filename);
		this.csvFieldSeparator = csvFieldSeparator;
		this.decimalPointCharacter = decimalPointCharacter;
	}
	
	public void setTableHeader(boolean hasTableHeader) {
		this.hasTableHeader = hasTableHeader;
	}
	
	public void setCommentChar(char commentChar) {
		this.commentChar = commentChar;
	}

	public DataExportFileItem addEmptyItem() {
		DataExportFileItem fi = new DataExportFileItem("");
		fi.setEmpty();
		lineVector.addElement(fi);
		return fi;
	}
	
	public DataExportFileItem addTextItem(String text) {
		DataExportFileItem fi = new DataExportFileItem(text);
		lineVector.addElement(fi);
		return fi;
	}

	public DataExportFileItem addRawTextItem(String rawText) {
		DataExportFileItem fi = new DataExportFileItem(rawText);
		fi.setRawString();
		lineVector.addElement(fi);
		return fi;
	}
	
	public DataExportFileItem addIntItem(int intValue) {
		DataExportFileItem fi = new DataExportFileItem(intValue);
		lineVector.addElement(fi);
		return fi;
	}

	public DataExportFileItem addFloatItem(float floatValue, int nrFrac) {
		DataExportFileItem fi = new DataExportFileItem(floatValue, nrFrac, decimalPointCharacter);
		lineVector.addElement(fi);
		return fi;
	}
	
	/**
	 * The renderers treat this item as an empty line only when it is the first item of its row, so
	 * call it on a fresh row and follow it with nextLine().
	 */
	public void addEmptyLine() {
		lineVector.addElement(new DataExportFileItem());
	}
	
	/**
	 * Like addEmptyLine, this is treated as a comment line only when it is the first item of its
	 * row.
	 */
	public void addCommentLine(String text) {
		lineVector.addElement(new DataExportFileItem(text, true));
	}
	
	public void nextLine() {
		// The row Vector itself is stored, so a new Vector must replace it before more items are
		// added.
		fileVector.addElement(lineVector);
		lineVector = new Vector();
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer(4096);
		for (int i=0; i<fileVector.size(); i++) {
			Vector v = (Vector)fileVector.elementAt(i);
			for (int j=0; j<v.size(); j++) {
				DataExportFileItem fi = (DataExportFileItem)v.elementAt(j);
				// empty line
				if (j == 0 && fi.getDataType() == 11) {
					break;
				}
				// comment line
				if (j == 0 && fi.getDataType() == 10) {
					if(commentChar != 0) {
						buffer.append(commentChar);
						buffer.append(' ');
					}
					buffer.append(fi.getStringValue());
					break;
				}
				// The separator goes before every cell except the first, so three cells produce
				// two separators.
				if (j > 0) {
					buffer.append(csvFieldSeparator);
				}
				// Types other than 1 to 4 append nothing, so such a cell leaves only its separator
				// in the line.
				switch(fi.getDataType()) {
				case 1:
					buffer.append(fi.getIntValueAsString());
					break;
				case 2:
					buffer.append(fi.getFloatValueAsString());
					break;
				case 3:
					// Embedded quotes are doubled inside the surrounding quotes, so the text a"b
					// is written as "a""b".
					buffer.append("\""+String.valueOf(fi.getStringValue()).replace("\"", "\"\"")+"\"");
					break;
				case 4:
					// Wrapped in quotes without escaping, so any quote inside the text passes
					// through unchanged.
					buffer.append("\""+fi.getStringValue()+"\"");
					break;
				}
			}
			buffer.append("\r\n");
		}
		return buffer.toString();
	}
	
	public String toHtmlTable() {
		StringBuffer buffer = new StringBuffer(4096);
		DataExportFileItem fi;
		Vector v;
		
		int headerSize = 0;
		int footerStart = -1;
		// leading comment and empty lines are written above the table
		for (int i=0; i<fileVector.size(); i++) {
			v = (Vector)fileVector.elementAt(i);
			if (v.size() == 1) {
				fi = (DataExportFileItem)v.elementAt(0);
				if (fi.getDataType() == 10) {
					headerSize++;
					if(commentChar != 0) {
						buffer.append(commentChar);
						buffer.append(' ');
					}
					buffer.append(Lib.toHtmlText(fi.getStringValue()));
					buffer.append("<BR>\r\n");
					continue;
				}
				if (fi.getDataType() == 11) {
					headerSize++;
					buffer.append("<BR>\r\n");
					continue;
				}
			}
			break;
		}
		
		buffer.append("<TABLE BORDER=1 CELLPADDING=2 CELLSPACING=0 style=\"empty-cells:show\">\r\n");
		// Table rows begin after the leading lines and stop at the first single-item comment or
		// empty row. That row's index becomes footerStart; in the example above, a trailing
		// comment at index 4 sets footerStart to 4.
		for (int i=headerSize; i<fileVector.size(); i++) {
			v = (Vector)fileVector.elementAt(i);
			if (v.size() == 1) {
				fi = (DataExportFileItem)v.elementAt(0);
				if (fi.getDataType() == 10 || 
					fi.getDataType() == 11) {
					footerStart = i;
					break;
				}
			}
			buffer.append("<TR>");
			for (int j=0; j<v.size(); j++) {
				fi = (DataExportFileItem)v.elementAt(j);
				String tag = "TD";
				// Only the first table row can use TH, and only when hasTableHeader is set.
				if (i == headerSize) {
					if (hasTableHeader) {
						tag = "TH";
					}
				}
				String htmlBgColor = fi.getHtmlBgColor();
				if (htmlBgColor != null) {
					// The colour string is placed after a '#', so it is supplied without one.
					tag += " BGCOLOR=\"#" + htmlBgColor + "\""; 
				}
				switch(fi.getDataType()) {
				// Type 0 writes an empty cell so later columns stay aligned, and the
				// empty-cells:show style keeps its border visible.
				case 0:
					buffer.append("<" + tag + ">");
					buffer.append("</" + tag + ">");
					break;
				case 1:
					buffer.append("<" + tag + " ALIGN=RIGHT NOWRAP>");
					buffer.append(fi.getIntValueAsString());
					buffer.append("</" + tag + ">");
					break;
				case 2:
					buffer.append("<" + tag + " ALIGN=RIGHT NOWRAP>");
					buffer.append(fi.getFloatValueAsString());
					buffer.append("</" + tag + ">");
					break;
				case 3:
					buffer.append("<" + tag + " ALIGN=LEFT NOWRAP>");
					// Type 3 text goes through Lib.toHtmlText, while type 4 below is inserted into
					// the HTML unchanged.
					buffer.append(Lib.toHtmlText(fi.getStringValue()));
					buffer.append("</" + tag + ">");
					break;
				case 4:
					buffer.append("<" + tag + " ALIGN=LEFT NOWRAP>");
					buffer.append(fi.getStringValue());
					buffer.append("</" + tag + ">");
					break;
				default:
					buffer.append("<" + tag + " NOWRAP>");
					buffer.append("???");
					buffer.append("</" + tag + ">");
					break;
				}
			}
			buffer.append("</TR>\r\n");
		}
		buffer.append("</TABLE>\r\n");
		// From footerStart onward, only single-item comment and empty rows are written; rows with
		// more items are not output.
		if (footerStart != -1) {
			for (int i=footerStart; i<fileVector.size(); i++) {
				v = (Vector)fileVector.elementAt(i);
				if (v.size() == 1) {
					fi = (DataExportFileItem)v.elementAt(0);
					if (fi.getDataType() == 10) {
						if(commentChar != 0) {
							buffer.append(commentChar);
							buffer.append(' ');
						}
						buffer.append(Lib.toHtmlText(fi.getStringValue()));
						buffer.append("<BR>\r\n");
					}
					if (fi.getDataType() == 11) {
						buffer.append("<BR>\r\n");
					}
				}
			}
		}
		return buffer.toString();
	}
	
	public void putToWebAdminHashtable() {
		// The key is "DataExportFile." followed by the file name, so getFromWebAdminHashtable must
		// be given the same file name to find this object.
		WebAdminHashtable.setAttribute("DataExportFile." + filename, this);
	}
	
	public static DataExportFile getFromWebAdminHashtable(String filename) {
		return (DataExportFile)WebAdminHashtable.getAttribute("DataExportFile." + filename);
	}

}
