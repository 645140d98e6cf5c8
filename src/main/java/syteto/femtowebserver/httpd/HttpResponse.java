package syteto.femtowebserver.httpd;

import syteto.femtowebserver.lib.Stdout;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * to set additional header fields please use the methods setAdditionalHeaderField() or addHeaderField()
 * respective getHeaderField() or getHeaderFieldNames() to read the current header fields
 * use updateHeaderField to change additional header fields
 * use removeHeaderField to remove additional header fields
 * the header fields Server, Content-Type, Content-Length and Connection cannot be set as additional header fields
 * if you intend to add cookies, please use the setTransientCookie or setPermanentCookie methods - the name of
 * the header field is 'Set-Cookie'
 * do not change the Content-Type header field - use the methods setContentType and getContentType
 * to change the content type properly
 */

public class HttpResponse extends Hashtable {

  public static final String HTTP_VERSION             = "HTTP/1.0";
  public static final int    HTTP_DEFAULT_STATUS_CODE = 200;
  public static final String HTTP_DEFAULT_STATUS_TEXT = "OK";
  public static final String HTTP_DEFAULT_CONTENT_TYPE = "TEXT/HTML";

  private HttpdSession httpdSession = null;
  private BufferedOutputStream clientOutputStream = null;
  private String clientAddress = null;
  private HttpdProperties httpdProperties = null;

  private int     httpStatus = HTTP_DEFAULT_STATUS_CODE;
  private String  httpStatusText = HTTP_DEFAULT_STATUS_TEXT;
  private String  httpContentType = HTTP_DEFAULT_CONTENT_TYPE;
  /**
   * Static and sent unchanged on every response, so each connection is closed after one response.
   */
  private static String   httpConnection = "Connection: close";

  private Vector  additionalHeaderFieldName = null;
  private Vector  additionalHeaderFieldValue = null;

  private StringWriter textBuffer = null;
  private byte[] httpContent = null;

  HttpResponse (BufferedOutputStream clientOutputStream, String clientAddress, HttpdProperties httpdProperties) throws IOException {
    this.clientOutputStream = clientOutputStream;
    if (clientAddress != null)
      this.clientAddress = new String(clientAddress);
    this.httpdProperties = httpdProperties;
  }

  public void setSession(HttpdSession session) {
    this.httpdSession = session;
  }

  public HttpdSession getSession() {
    return this.httpdSession;
  }

  /**
   * set the http status
   * you may set the status text to null or the empty string: in this case only the status code
   * will be transmitted - not the status text
   * @param httpStatus http status code
   * @param httpStatusText set the http status text - use null or the empty string to leave it out!
   */
  public void setStatus (int httpStatus, String httpStatusText) {
    this.httpStatus = httpStatus;
    this.httpStatusText = httpStatusText;
  }

  /**
   * get the http status code
   * @return http status code
   */
  public int getStatus() {
    return this.httpStatus;
  }

  /**
   * get the http status text
   * @return http status text
   */
  public String getStatusText() {
    return this.httpStatusText;
  }

  /**
   * sets an error http status code + text and an html default message as content
   */
  public void setError(int errorCode, String errorText) {
    setStatus(errorCode, errorText);
    // Any earlier content, both bytes and printed text, is dropped so only the error page is sent.
    httpContent = null;
    textBuffer = null;
    println("<HTML><BODY>" + errorCode + " " + errorText + "</BODY></HTML>"); 
    httpContentType = "TEXT/HTML";
  }

  /**
   * set an additional (non-standard) header field - use addHeaderField
   */
  public void setAdditionalHeaderField(String name, String value) {
    addHeaderField(name, value);
  }

  /**
   * adds a new additional (non-standard) header field to the reply message
   * nothing is added for disallowed header field names (see isValidAdditionalHeaderFieldName())
   * you may add more than one field with the same name
   * @param name the name of the header field
   * @param value the value of the header field (HTTP header line)
   */
  public void addHeaderField(String name, String value) {
    name = name.trim();
    // Names are trimmed before the check; reserved or empty names are ignored silently. A null
    // name throws on trim before the null check is reached.
    if (!isValidAdditionalHeaderFieldName(name)) return;
    if (additionalHeaderFieldName == null) {
      additionalHeaderFieldName = new Vector();
    }
    if (additionalHeaderFieldValue == null) {
      additionalHeaderFieldValue = new Vector();
    }
    additionalHeaderFieldName.addElement(name);
    additionalHeaderFieldValue.addElement(value);
  }

  /**
   * overwrite the first occurence of the header field with this name
   * if the header field does not exist, the header field is added
   * @param name the name of the header field
   * @param value the new value of the header field (HTTP header line)
   */
  public void updateHeaderField(String name, String value) {
    name = name.trim();
    if (!isValidAdditionalHeaderFieldName(name)) return;
    if (additionalHeaderFieldName == null) {
      additionalHeaderFieldName = new Vector();
    }
    if (additionalHeaderFieldValue == null) {
      additionalHeaderFieldValue = new Vector();
    }
    // overwrite first occurence
    for (int i = 0; i < additionalHeaderFieldName.size(); i++) {
      // Names match case-insensitively, so updating "x-a" replaces the value stored under "X-A".
      if (((String)additionalHeaderFieldName.elementAt(i)).equalsIgnoreCase(name)) {
        additionalHeaderFieldValue.setElementAt(value, i);
        return;
      }
    }
    // name does not exist => add header field
    addHeaderField(name, value);
  }

  /**
   * get the value of the first occurence of the header field with this name
   * if the header field does not exist, null is returned
   * @param name the name of the header field
   * @return the value of the header field (HTTP header line) or null if the field name does not exist
   */
  public String getHeaderField(String name) {
    if (additionalHeaderFieldName == null) return null;
    for (int i = 0; i < additionalHeaderFieldName.size(); i++) {
      if (((String)additionalHeaderFieldName.elementAt(i)).equalsIgnoreCase(name)) {
        return (String)additionalHeaderFieldValue.elementAt(i);
      }
    }
    // name does not exist => return null
    return null;
  }

  /**
   * get an array with all additional header field names
   * some header field names may exist more than once
   * @return array with all additional header field names or an empty array if no additional header
   *         fields are set
   */
  public String[] getHeaderFieldNames() {
    if (additionalHeaderFieldName == null) {
      return new String[0];
    }
    String names[] = new String[additionalHeaderFieldName.size()];
    for (int i = 0; i < additionalHeaderFieldName.size(); i++) {
      names[i] = (String)additionalHeaderFieldName.elementAt(i);
    }
    return names;
  }


  /**
   * remove _all_ occurences of header fields that match the name of the argument
   * nothing is removed if header field does not exist
   */
  public void removeHeaderField(String headerFieldName) {
    if (additionalHeaderFieldName == null) return;
    for (int i = 0; i < additionalHeaderFieldName.size(); i++) {
      if (((String)additionalHeaderFieldName.elementAt(i)).equalsIgnoreCase(headerFieldName)) {
        additionalHeaderFieldName.removeElementAt(i);
        additionalHeaderFieldValue.removeElementAt(i);
        i--; // recheck the element that moved into this position
      }
    }
  }

  /**
   * a cookie will only be valid for the current session
   */
  public void setTransientCookie(String cookieName, String cookieValue, String cookiePath, boolean forceSSL) {
    addHeaderField("Set-Cookie", HttpCookie.makeTransientResponseCookie(cookieName, cookieValue, cookiePath, forceSSL));
  }

  /**
   * a cookie will be valid for the given period of time
   * over all sessions as long as it is valid
   */
  public void setPermanentCookie(String cookieName, String cookieValue, String cookiePath, int cookieMaxAge, boolean forceSSL) {
    addHeaderField("Set-Cookie", HttpCookie.makePermanentResponseCookie(cookieName, cookieValue, cookiePath, cookieMaxAge, forceSSL));
  }

  /**
   * drop cookies that have a path that begins with given path prefix
   * (the cookie name is not checked)
   */
  public void dropCookie(String cookieName, String cookiePathPrefix) {
    if (additionalHeaderFieldName == null) return;
    boolean dropped = true;
    while (dropped) {
      dropped = false;
      for (int i = 0; i < additionalHeaderFieldName.size(); i++) {
        // Only Set-Cookie fields are checked; the value is split on ';' and '=' to find the token
        // after "path".
        if (((String)additionalHeaderFieldName.elementAt(i)).equalsIgnoreCase("Set-Cookie")) {
          StringTokenizer st = new StringTokenizer((String)additionalHeaderFieldValue.elementAt(i), ";=");
          while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (token.equalsIgnoreCase("path")) {
              if (st.hasMoreTokens()) {
                token = st.nextToken().trim();
                // The matching field is removed, then the scan starts again from the start,
                // because removal shifts the later indexes.
                if (token.startsWith(cookiePathPrefix)) {
                  additionalHeaderFieldName.removeElementAt(i);
                  additionalHeaderFieldValue.removeElementAt(i);
                  dropped = true;
                }
              }
              // Only the first path attribute of each cookie is checked.
              break;
            }
          }
        }
        if (dropped) break;
      }     
    }
  }

  /**
   * set the content type and subtype
   * if you use null, the content type field will not be transmitted
   * if the content is null, the content type field will not be transmitted
   */
  public void setContentType(String contentType) {
    this.httpContentType = contentType;
  }

  /**
   * get the content type (not including the subtype)
   * @return the content type (not including the subtype)
   * null if the content type has been set to null
   */
  public String getContentType() {
    if (httpContentType == null) return null;
    // The type is the part before the first ';', e.g. "text/html; charset=UTF-8" gives "text/html"
    // and the subtype "charset=UTF-8".
    int pos = httpContentType.indexOf(";");
    if (pos < 0) return httpContentType;
    return httpContentType.substring(0, pos).trim();
  }

  /**
   * get the content subtype
   * @return the content subtype without the initial ';'
   * null if no content subtype exists or if the content type has been set to null
   */
  public String getContentSubtype() {
    if (httpContentType == null) return null;
    int pos = httpContentType.indexOf(";");
    if (pos < 0) return null;
    return httpContentType.substring(pos+1).trim();
  }

  /**
   * set the content of the transmitted entity
   * clears the string writer buffer - so writing to the buffer via println() and print()
   * will not affect content set with this method
   */
  public void setContent(byte[] content) {
    httpContent = content;
    textBuffer = null;
  }

  /**
   * add text to the content (use setContent() to clear the entity content)
   */
  public void print(String text) {
    // Printed text has priority over content set by setContent when the response is read or sent.
    if (textBuffer == null) textBuffer = new StringWriter();
    textBuffer.write(text);
  }

  /**
   * add new line to the content (use setContent() to clear the entity content)
   */
  public void println() {
    if (textBuffer == null) textBuffer = new StringWriter();
    textBuffer.write('\r');
    textBuffer.write('\n');
  }

  /**
   * add text and new line to the content (use setContent() to clear the entity content)
   */
  public void println(String text) {
    if (textBuffer == null) textBuffer = new StringWriter();
    textBuffer.write(text);
    textBuffer.write('\r');
    textBuffer.write('\n');
  }

  /**
   * get the content of the transmitted entity
   * @return the content of the transmitted entity. null if no content
   */
  public byte[] getContent() {
    if (textBuffer != null) {
      textBuffer.flush();
      // Uses the platform default charset, so non-ASCII text becomes bytes that depend on the JVM.
      return textBuffer.toString().getBytes();
    }
    return httpContent;
  }

  /**
   * get the content of the transmitted entity as a string
   * @return the content of the transmitted entity. null if no content
   */
  public String getContentAsString() {
    if (textBuffer != null) {
      textBuffer.flush();
      return textBuffer.toString();
    }
    if (httpContent != null) {
      return new String(httpContent);
    }
    return null;
  }

  /**
   * clears the content entity and the string writer
   */
  public void clearContent() {
    textBuffer = null;
    httpContent = null;
  }

  void transmit() throws IOException {
    transmit(clientOutputStream);
  }

  private void transmit(BufferedOutputStream cos) throws IOException {

    // get content-length

    if (textBuffer != null) {
      textBuffer.flush();
      // Turns buffered text into the byte content so the Content-Length matches exactly what is
      // written.
      httpContent = textBuffer.toString().getBytes();
      textBuffer.close();
    }

    int contentLength = -1;
    if (httpContent != null) {
      contentLength = httpContent.length;
    }

    // transmit response

    String response = HTTP_VERSION + " " + httpStatus;
    // A null or empty status text leaves only the code, e.g. "HTTP/1.0 404".
    if ((httpStatusText != null) && (httpStatusText.length() > 0))
      response = response + " " + httpStatusText;
    cos.write(response.getBytes());
    cos.write('\r'); 
    cos.write('\n'); 
    cos.write(HttpdProperties.SERVER_HEADER_BYTES);
    // Content-Type and Content-Length are left out when there is no content at all; with empty
    // content both are sent with length 0.
    if ((httpContentType != null) && (httpContent != null)) {
      cos.write(("Content-Type: " + httpContentType).getBytes());
      cos.write('\r'); 
      cos.write('\n'); 
    }
    if (httpContent != null) {
      cos.write(("Content-Length: " + contentLength).getBytes());
      cos.write('\r'); 
      cos.write('\n'); 
    }
    cos.write(httpConnection.getBytes());
    cos.write('\r'); 
    cos.write('\n'); 
    // Additional fields come after the fixed headers, in the order they were added, duplicates
    // included.
    if (additionalHeaderFieldName != null) {
      for (int i = 0; i < additionalHeaderFieldName.size(); i++) {
        cos.write(((String)additionalHeaderFieldName.elementAt(i)).getBytes());
        cos.write(':');
        cos.write(' ');
        cos.write(((String)additionalHeaderFieldValue.elementAt(i)).getBytes());
        cos.write('\r'); 
        cos.write('\n'); 
      }
    }
    // The blank line ends the header block and must come before the body.
    cos.write('\r'); 
    cos.write('\n'); 
    if (httpContent != null) {
      cos.write(httpContent);
    }
    cos.flush();

  }

  /**
   * These names are always written by transmit, so they may not also be added as additional
   * fields.
   */
  private static boolean isValidAdditionalHeaderFieldName(String name) {
    if (name == null) return false;
    if (name.length() == 0) return false;
    if (name.equalsIgnoreCase("Server")) return false;
    if (name.equalsIgnoreCase("Content-Type")) return false;
    if (name.equalsIgnoreCase("Content-Length")) return false;
    if (name.equalsIgnoreCase("Connection")) return false;
    return true;
  }

  /**
   * dumps response to logger or stdout if no logfile has been specified
   */
  public void dump() throws IOException {
    ByteArrayOutputStream bos = null;
    BufferedOutputStream cos = null;
    try {
      bos = new ByteArrayOutputStream(2048);
      cos = new BufferedOutputStream(bos);
      // Renders the full response into memory through the same code path that sends it.
      transmit(cos);
      bos.flush();
      String responseString = bos.toString();
      StringBuffer sb = new StringBuffer (2048);
      for (int i = 0; i < responseString.length(); i++) {
        char c = responseString.charAt(i);
        // Bytes other than printable ASCII, CR and LF are shown as their decimal value in
        // brackets, e.g. a tab becomes "[9]".
        if (((c >= 0x20) && (c <= 0x7e)) || (c == 0x0d) || (c == 0x0a)) {
          sb.append(c);
        }
        else {
          sb.append('[');
          sb.append((int)c);
          sb.append(']');
        }
      }
      Vector dumpLines = new Vector();
      // Splitting on CR and LF also drops the empty lines, including the blank line before the
      // body.
      StringTokenizer st = new StringTokenizer(sb.toString(), "\r\n");
      while (st.hasMoreTokens()) {
        dumpLines.addElement("<- dump(): " + st.nextToken());
      }
      if (Stdout.getLogStream() != null)
        Stdout.log(dumpLines);
      else {
        for (int i = 0; i < dumpLines.size(); i++) {
          System.out.println((String)dumpLines.elementAt(i));
        }
      }
      cos.close();
      bos.close();
    }
    catch (IOException ioe) {
      try { cos.close(); } catch (Exception e) {}
      try { bos.close(); } catch (Exception e) {}
      throw ioe;
    }
  }

}
