package syteto.webadmininterface;

/**
 * A report template: an XHTML page with SSSI tags, embedded in the product or defined by the
 * user in MyTests/ReportTemplates.
 */
public class XhtmlReportTemplateItem
{
  /**
   * MD5 of the template text, so the same text always gives the same key.
   */
  private String reportIdKey;
  /**
   * true for a template embedded in the product, false for one from MyTests/ReportTemplates.
   */
  private boolean embeddedReport;
  /**
   * One of XhtmlReportTemplateList.REPORT_TYPE_*; the value is not checked here.
   */
  private int reportType;
  private String reportLabel;
  /**
   * Kept as given; no range is checked.
   */
  private int reportSortPosition;
  private String url;

  /**
   * @param reportIdKey MD5 of the template text
   * @param reportType one of XhtmlReportTemplateList.REPORT_TYPE_*
   * @param reportAbstract the description of the template (shown by the template description page)
   * @param url where the web server serves the template
   */
  public XhtmlReportTemplateItem(String reportIdKey, boolean embeddedReport, int reportType, String reportLabel, String reportAbstract, int reportSortPosition, String url)
  {
    this.reportIdKey = reportIdKey;
    this.embeddedReport = embeddedReport;
    this.reportType = reportType;
    this.reportLabel = reportLabel;
    this.reportSortPosition = reportSortPosition;
    this.url = url;
  }

  public String getReportIdKey()
  {
    return reportIdKey;
  }

  public boolean isEmbeddedReport()
  {
    return embeddedReport;
  }

  public int getReportType()
  {
    return reportType;
  }

  public String getReportLabel()
  {
    return reportLabel;
  }

  public int getReportSortPosition()
  {
    return reportSortPosition;
  }

  public String getUrl()
  {
    return url;
  }
}
