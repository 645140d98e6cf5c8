package syteto.report;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdSssiInterface;
import syteto.utils.Lib;

/**
 * A user comment of a report. Arguments: label, field name, columns, rows. The screen media shows
 * the label and a text area of the form "userCommentForm" that the report weblets post before the
 * PDF is made; the print media shows the label and the stored comment, or nothing without one.
 */
public class ReportUserCommentAddSSSI implements HttpdSssiInterface
{
	public String execute(final String[] args, final HttpRequest request, final HttpdProperties props) throws Exception
	{
		// args must hold four values. Columns and rows must parse as int, or NumberFormatException
		// is thrown.
		final String label = Lib.htmlToUnicode(Lib.toHtmlText(args[0].trim()));
		final String fieldName = args[1].trim();
		// Any media value other than "screen" (case ignored) gives the print output.
		if ( request.getParameterString("media").equalsIgnoreCase("screen") )
		{
			// The preview field is filled from the old table, so the text comes back even after
			// clear() has emptied the current table.
			return "<div>" + label + "</div><textarea name=\"" + Lib.toHtmlText(fieldName) + "\" cols=\"" + Integer.parseInt(args[2].trim())
				+ "\" rows=\"" + Integer.parseInt(args[3].trim()) + "\">" + Lib.htmlToUnicode(Lib.toHtmlText(ReportUserCommentTable.getOld(fieldName))) + "</textarea>";
		}
		final String comment = ReportUserCommentTable.get(fieldName);
		// A comment of only blanks prints nothing, not even the label.
		if ( comment.trim().length() == 0 )
		{
			return "";
		}
		// The line breaks of the comment become "<br />" after it has been escaped.
		return "<div>" + label + "</div><div>" + Lib.replaceTextPattern(Lib.htmlToUnicode(Lib.toHtmlText(comment)), "\n", "<br />", 0) + "</div>";
	}
}
