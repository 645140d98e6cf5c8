/*
 * Builds an in-memory catalog of report templates from six classpath HTML resources plus the
 * user-defined items returned by WebAdmin. Each resource goes through parseReportTemplate, which
 * reads "#tag value" header lines to get type, label, abstract and sort position. It keys the item
 * by an MD5 of the template's trimmed, non-blank lines. getReportTemplates returns the items of
 * one type ordered by sort position. The two getReportTemplate lookups return the first match in
 * load order, which puts embedded templates before user-defined ones.
 */
package syteto.webadmininterface;

import syteto.utils.MD5;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class XhtmlReportTemplateList
{
  /**
   * Classpath resource names; the leading slash is kept for the URL shown to the user but stripped
   * before loading.
   */
  private static final String EMBEDDED_REPORT_TEMPLATES[] =
  {
    "/syteto/report/DetailReportStandard.html",
    "/syteto/report/DetailReportFull.html",
    "/syteto/report/ComparisonReportStandard.html",
    "/syteto/report/ComparisonReportFull.html",
    "/syteto/report/LoadCurveReportStandard.html",
    "/syteto/report/LoadCurveReportFull.html"
  };

  /**
   * Prefix that marks a template line as a header tag rather than content.
   */
  public static final String REPORT_TAG_CHAR = "#";

  public static final int REPORT_TYPE_DETAIL_RESULT     = 1;
  public static final int REPORT_TYPE_COMPARISON_RESULT = 2;
  public static final int REPORT_TYPE_LOAD_CURVE_RESULT = 3;

  public static final String REPORT_TYPE_TAG = "#reportType";
  /**
   * Maps the keyword after #reportType to its type number; the numbers are parsed with
   * Integer.valueOf, so they must match the REPORT_TYPE_* constants above.
   */
  public static final String REPORT_TYPE_LIST[][] =
  {
    {"detailResult",           "1"},
    {"comparisonResult",       "2"},
    {"loadCurveResult",        "3"}
  };

  public static final String REPORT_LABEL_TAG          = "#reportLabel";
  public static final String REPORT_ABSTRACT_TAG       = "#reportAbstract";
  public static final String REPORT_SORT_POSITION_TAG  = "#reportSortPosition";

  /**
   * Holds the embedded items first, then the user-defined ones in the order WebAdmin returns them;
   * only the constructor adds to it.
   */
  private Vector reportTemplateVector;

  public XhtmlReportTemplateList()
  {
    reportTemplateVector = new Vector();

    for(int r=0; r<EMBEDDED_REPORT_TEMPLATES.length; r++)
    {
      String path = EMBEDDED_REPORT_TEMPLATES[r];
      // ClassLoader.getResourceAsStream expects names without a leading slash, unlike
      // Class.getResourceAsStream.
      if(path.startsWith("/")) path = path.substring(1);
      BufferedReader br = null;
      try
      {
        String fileNameToShow = "http://127.0.0.1:" + WebAdmin.httpdPort + EMBEDDED_REPORT_TEMPLATES[r];
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        br = new BufferedReader(new InputStreamReader(cl.getResourceAsStream(path)));
        XhtmlReportTemplateItem item = parseReportTemplate(br, fileNameToShow, true);
        br.close();
        br = null;
        // A template without a recognised type or a label parses to null and is left out of the
        // list.
        if(item != null)
        {
          reportTemplateVector.addElement(item);
        }
      }
      catch(Exception e)
      {
        if(br != null)
        {
          try { br.close(); } catch(Exception ignored) {}
          br = null;
          e.printStackTrace();
        }
      }
    }

    // Appending after the embedded items makes lookups prefer an embedded template when a key or
    // label occurs twice.
    XhtmlReportTemplateItem userItem[] = WebAdmin.loadUserDefinedXhtmlReportTemplateItems();
    for(int u=0; u<userItem.length; u++) reportTemplateVector.addElement(userItem[u]);
  }

  /**
   * Filters by type into a fresh array and sorts it; returns an empty array when no template has
   * that type.
   */
  public XhtmlReportTemplateItem[] getReportTemplates(int reportType)
  {
    Vector v = new Vector();
    for(int x=0; x<reportTemplateVector.size(); x++)
    {
      XhtmlReportTemplateItem item = (XhtmlReportTemplateItem)reportTemplateVector.elementAt(x);
      if(item.getReportType() == reportType) v.addElement(item);
    }
    XhtmlReportTemplateItem item[] = new XhtmlReportTemplateItem[v.size()];
    for(int a=0; a<v.size(); a++) item[a] = (XhtmlReportTemplateItem)v.elementAt(a);

    sortReportTemplatesByPosition(item);

    return item;
  }

  /**
   * Exact, case-sensitive match on the MD5 key; null when nothing matches.
   */
  public XhtmlReportTemplateItem getReportTemplate(String reportIdKey)
  {
    for(int x=0; x<reportTemplateVector.size(); x++)
    {
      XhtmlReportTemplateItem item = (XhtmlReportTemplateItem)reportTemplateVector.elementAt(x);
      if(item.getReportIdKey().compareTo(reportIdKey) == 0) return item;
    }
    return null;
  }

  /**
   * The label is compared case-sensitively, although the tag names themselves are matched ignoring
   * case.
   */
  public XhtmlReportTemplateItem getReportTemplate(int reportType, String reportLabel)
  {
    for(int x=0; x<reportTemplateVector.size(); x++)
    {
      XhtmlReportTemplateItem item = (XhtmlReportTemplateItem)reportTemplateVector.elementAt(x);
      if(item.getReportType() == reportType && item.getReportLabel().compareTo(reportLabel) == 0) return item;
    }
    return null;
  }

  /**
   * Arrays.sort on objects is stable, so items with equal positions keep their load order;
   * positions 20, 10 and the default 9999 come out as 10, 20, 9999.
   */
  private static void sortReportTemplatesByPosition(XhtmlReportTemplateItem reportItem[])
  {
    Arrays.sort(reportItem,
                new Comparator()
                {
                  public int compare(Object o1, Object o2)
                  {
                    XhtmlReportTemplateItem r1 = (XhtmlReportTemplateItem)o1;
                    XhtmlReportTemplateItem r2 = (XhtmlReportTemplateItem)o2;
                    int p1 = r1.getReportSortPosition();
                    int p2 = r2.getReportSortPosition();
                    if(p1 > p2) return 1;
                    if(p1 < p2) return -1;
                    return 0;
                  }
                });
  }

  /**
   * Reads the stream to its end. reportType -1 and a null label mark missing tags, and the default
   * position 9999 puts untagged templates after those with smaller positions.
   */
  static XhtmlReportTemplateItem parseReportTemplate(BufferedReader br, String fileNameToShow, boolean embeddedDefaultTemplate)
    throws Exception
  {
    int reportType               = -1;
    String reportLabel           = null;
    String reportAbstract        = "";
    int reportSortPosition       = 9999;

    String tmp = br.readLine();
    // Collects every trimmed, non-blank line with no separators, so the MD5 key ignores
    // indentation and blank lines.
    StringBuffer raw = new StringBuffer(4096);
    while(tmp != null)
    {
      tmp = tmp.trim();
      if(tmp.length() == 0)
      {
        tmp = br.readLine();
      }
      else
      {
        raw.append(tmp);
        StringBuffer t = new StringBuffer(tmp.replace('\t', ' '));

        // Tabs become spaces so a tab may separate a tag from its value. p > 1 needs a tag of at
        // least two characters, and a tag without a value has no space and is ignored. For
        // example, "#reportSortPosition\t20" gives tag "#reportSortPosition" and para "20".
        int p = t.indexOf(" ");
        if(p > 1 && t.toString().startsWith(XhtmlReportTemplateList.REPORT_TAG_CHAR))
        {
          String tag = t.substring(0, p);
          String para = t.substring(p).trim();

          if(tag.equalsIgnoreCase(XhtmlReportTemplateList.REPORT_TYPE_TAG))
          {
            // The loop does not stop at a match, and an unknown keyword leaves reportType
            // unchanged.
            for(int i=0; i<XhtmlReportTemplateList.REPORT_TYPE_LIST.length; i++)
            {
              if(para.equalsIgnoreCase(XhtmlReportTemplateList.REPORT_TYPE_LIST[i][0]))
              {
                reportType = Integer.valueOf(XhtmlReportTemplateList.REPORT_TYPE_LIST[i][1]).intValue();
              }
            }
          }

          // A repeated tag overwrites the value from its earlier occurrence.
          if(tag.equalsIgnoreCase(XhtmlReportTemplateList.REPORT_LABEL_TAG)) reportLabel = para;
          if(tag.equalsIgnoreCase(XhtmlReportTemplateList.REPORT_ABSTRACT_TAG)) reportAbstract = para;

          if(tag.equalsIgnoreCase(XhtmlReportTemplateList.REPORT_SORT_POSITION_TAG))
          {
            // On a non-numeric value the previous position is kept; the label in the message is
            // null if the label line comes later in the file.
            try { reportSortPosition = Integer.valueOf(para.trim()).intValue(); }
            catch(NumberFormatException e) { System.out.println("*** error: invalid value for " + XhtmlReportTemplateList.REPORT_SORT_POSITION_TAG + " in " + reportLabel + " ***"); }
          }
        }
        tmp = br.readLine();
      }
    }

    // A null return tells the caller to skip this template.
    if(reportType == -1 || reportLabel == null || raw.length() == 0)
    {
      return null;
    }

    MD5 md5 = new MD5(raw.toString());
    md5.calc();
    String md5s = md5.toString();

    return new XhtmlReportTemplateItem(md5s, embeddedDefaultTemplate, reportType, reportLabel, reportAbstract, reportSortPosition, fileNameToShow);
  }
}
