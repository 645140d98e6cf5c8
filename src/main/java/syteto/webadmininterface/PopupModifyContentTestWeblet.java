/*
 * Serves a popup page that shows and edits the response verification settings of one recorded
 * item, chosen by the request parameters id and displayIndex. execute fetches the item's record
 * over an admin connection and resolves its load-test index and page from the session's display
 * list cache. When a form was posted, it changes the item's content test and may push bulk changes
 * to other records over the same connection, then reloads the cache, may schedule a reload of the
 * opener window, and after a reset waits and fetches the record again. It then writes the page:
 * header and scripts, a request/response summary, a main form for status code, content type and
 * content checks, and a reset form, both posting back to this weblet. Private helpers build the
 * select lists and markers from the cache and the record.
 */
package syteto.webadmininterface;

import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.HttpContentTest;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.utils.Base64Decoder;
import syteto.utils.HttpTestURL;
import syteto.utils.Lib;

import java.io.IOException;

/**
 * Holds no per-request state: the only fields are static strings, and execute keeps everything
 * else in local variables.
 */
public class PopupModifyContentTestWeblet implements HttpdWebletInterface

{
   private static String TITLE_FONT="<FONT SIZE=+1 style=\"font-size: 12pt; font-family: Arial, Helvetica\">";
   /**
    * Icons for the request row and the response row of the item summary table that execute writes.
    */
   private static String ARROW_BLACK_RIGHT_BIG="/syteto/webadmininterface/htdocs/arrowBlackRightBig.gif";
   private static String ARROW_BLACK_LEFT_BIG ="/syteto/webadmininterface/htdocs/arrowBlackLeftBig.gif";


   /**
    * Handles both a plain display (no form fields) and a post from either of the two forms it
    * writes. Steps run in a fixed order: read parameters, fetch the record, write the header,
    * evaluate the form, write the summary and both forms, write the footer. The header comes
    * before the form evaluation, so any reload script emitted there lands after the script block
    * that defines RefreshOpenerLater2.
    */
   public void execute(HttpRequest request, HttpResponse response,HttpdProperties props) throws Exception
   {
      // id names the record on the admin side, and displayIndex indexes the session's display list
      // cache. Both are expected to refer to the same item, and both forms send them back
      // unchanged.
      long         id                   =request.getParameterAsLong("id");
      int          displayIndex         =request.getParameterAsInt("displayIndex");
      // Normalised to 1 or 0, so every value other than 1, including a missing parameter, counts
      // as not set.
      int          CK_CalledFromMainRecorderIframe        =request.getParameterAsInt("calledFromMainRecorderIframe"                  )==1 ? 1 : 0;
      int          CK_CalledFromReviewContentTestIframe   =request.getParameterAsInt("calledFromReviewContentTestIframe"             )==1 ? 1 : 0;

      // A new connection object is made on each request, using the admin host and port held
      // statically in WebAdmin.
      ProxyAdminNetCmd        pan                 =new ProxyAdminNetCmd(WebAdmin.adminHost,WebAdmin.adminPort);
      // Changes made below to httpContentTest are stored on the admin side only through
      // pan.setHttpContentTest(id, ...) after the switch, or through the bulk calls on pan.
      ProxyDataRecord         dataRecord          =pan.getRecordVectorElementById(id);
      syteto.proxysniffer.HttpRequest httpRequest =dataRecord.getHttpRequest ();
      HttpContentTest         httpContentTest     =dataRecord.getHttpContentTest();

      //
      //--- resolve load test index and page of the item, using list-cache ---
      //

      DisplayListCache        displayListCache   =new DisplayListCache();
      // The cache must be filled from the session before any of the get calls below.
      displayListCache.getFromSession(request);
      int loadTestIndex   =displayListCache.get(displayIndex).getLoadTestIndex();
      // -1 means the item has no page. It is shown as page #0 in the summary.
      int itemPageNumber  =displayListCache.getItemPageNumber(displayIndex);
      if (itemPageNumber==-1)
         itemPageNumber=0;
      // Kept as the label when getItemPage returns null, so the summary line still has text.
      String pageComment="[no page]";
      DisplayListCacheItem itemPage=displayListCache.getItemPage(displayIndex);
      if (itemPage!=null)
      {
        // The label is the comment on the page break of the record that starts the item's page.
        pageComment=itemPage.getProxyDataRecord().getHttpPageBreak().getComment();
      }

      // Needs loadTestIndex for the window title and the heading.
      htmlHeader(request,response,id,displayIndex,loadTestIndex);

      //----------------------------------------------------
      //--- EVALUATE FORM - if any -------------------------
      //----------------------------------------------------

      int  CK_ResetAll           =request.getParameterAsInt("resetAll")>0 ? 1:0;

      // These four flags start false and are set only in the update branch or in the switch.
      // CK_applyAllAlternateToHttpStatusCode and CK_disableAllMimeTests drive the bulk steps that
      // run after the switch.
      boolean CK_applyAllReplaceString=false;

      // Set in the no-test case, where it also decides whether the bulk disable runs.
      boolean CK_applyAllNoTest=false;

      boolean CK_applyAllAlternateToHttpStatusCode=false; // apply the secondary status code to all records with the same primary status code

      boolean CK_disableAllMimeTests=false;

   
      // Only the main form posts update=1. The CK_ResetAll check keeps a request that carries both
      // update=1 and resetAll from changing the status code or content type test before the reset.
      if (request.getParameterAsInt("update")==1 && CK_ResetAll==0)
      {
         //--- status-code ---

         boolean CK_verifyHttpStatusCodeBool=request.getParameterAsInt("verifyHttpStatusCode")==1 ? true : false;
         // Read even when the checkbox is unchecked, but used only when verifyHttpStatusCode is 1.
         int     testHttpStatusCode =request.getParameterAsInt("testHttpStatusCode");

         // An unchecked box clears the primary status test by storing null.
         if (CK_verifyHttpStatusCodeBool==false)
         {
            httpContentTest.setTestHttpStatusCode(null); // remove all tests
         } 
         else
         {
            // Stored boxed, because null is the "no test" value for this field.
            httpContentTest.setTestHttpStatusCode(new Integer(testHttpStatusCode)); // set new testHttpStatusCode
         }

         // The blank option of the alternate select carries -9999 (see
         // selectAlternateHttpStatusCode). That value, a missing parameter, or any value below 100
         // clears the alternate code. For example, 302 is stored and -9999 becomes null.
         int alternateHttpStatusCode =request.getParameterAsInt("alternateHttpStatusCode");
         if (alternateHttpStatusCode>=100)
         {
            httpContentTest.setAlternateHttpStatusCode(alternateHttpStatusCode); 
         }
         else // if alternateHttpStatusCode == non selected status-code option in web-page
         {
            httpContentTest.setAlternateHttpStatusCode(null); 
         }

         
         // Only marks the bulk step here. It runs after the switch, and only when
         // verifyHttpStatusCode is also 1 and no reset was posted.
         boolean CK_applyAllAlternate=request.getParameterAsInt("applyAllAlternateToPrimaryHttpStatusCode")==1 ? true : false;
         if (CK_applyAllAlternate ) 
         {
            CK_applyAllAlternateToHttpStatusCode=true;
         }
         

         //--- content-type ---
         
         boolean CK_verifyMimeTypeBool=request.getParameterAsInt("verifyMimeType")==1 ? true : false;
         // The type is trimmed and uppercased before storing, so " text/html " becomes
         // "TEXT/HTML". The display code also shows it in uppercase.
         String  testMimeType         =request.getParameterString("testMimeType");
                 testMimeType         =testMimeType.trim().toUpperCase();
         // A ticked box with an empty or all-blank field is handled like an unticked box and
         // clears the content type test.
         if (CK_verifyMimeTypeBool==false || testMimeType.length()==0)
         {
            httpContentTest.setTestMimeType(null); // remove all tests
         }
         else
         {
            httpContentTest.setTestMimeType(testMimeType); // set new testMimeType
         }
         
         // This is the "disable for all" checkbox. The content type it applies to comes later from
         // the select verifyNoMimeTypeValue.
         boolean CK_applyAllMimeTest=request.getParameterAsInt("verifyNoMimeType")==1 ? true : false;
         if (CK_applyAllMimeTest)
         {
           CK_disableAllMimeTests=true;
         }
      }

      
      // Comes from the main form's radio buttons (values 1 to 3) or from the reset form's hidden
      // field (0).
      int testMethod=request.getParameterAsInt("testMethod");
      // A testMethod of -1 is treated as not submitted, the same convention as testStringOp1
      // below. The main form's Apply (update=1) enters this block without one, so that its other
      // edits are stored. The reset form always posts testMethod=0 so that a reset also enters it.
      // The CK_ResetAll check below then skips the switch, so a reset never applies the heuristic
      // test.
      if (testMethod!=-1 || request.getParameterAsInt("update")==1)
      {

         if (CK_ResetAll==0)
         {
            // Case values match the radio values. A main-form Apply with no radio chosen gives -1,
            // which matches no case, but the code still reaches setHttpContentTest, so the status
            // code and content type edits are stored.
            switch(testMethod)
            {
            case 0: // heuristic test
               // a complex content test algorithm
               httpContentTest.applyHeuristicTest(dataRecord.getHttpResponse());
               break;
            case 1: // string test
               {
                  //--- test string ---
                  String testString      =request.getParameterString("testString");
                  // When the plain field is empty, the string is taken from the parameter
                  // testStringB64 instead, decoded by Base64Decoder. The second string below
                  // follows the same rule.
                  if (testString.length()==0)
                  {
                    String testStringB64=request.getParameterString("testStringB64");
                    testString=new Base64Decoder(testStringB64,true).processString();
                  }
                  int    testStringOp1   =request.getParameterAsInt("testStringOp1");
                         // A missing operator defaults to 1, the value of the OR option in the
                         // select.
                         if (testStringOp1==-1) testStringOp1=1;
                  String testString2     =request.getParameterString("testString2");
                  if (testString2.length()==0)
                  {
                    String testString2B64=request.getParameterString("testString2B64");
                    testString2=new Base64Decoder(testString2B64,true).processString();
                  }

                  // Taken before applyStringTest changes the test, because the old pair is the
                  // search key for the bulk replace below.
                  String oldTestString    =new String(httpContentTest.getTestString());
                  String oldTestString2   =new String(httpContentTest.getTestString2());

                  httpContentTest.applyStringTest(testString,testStringOp1,testString2);
                  CK_applyAllReplaceString=request.getParameterAsInt("applyAllReplaceString")==1 ? true : false;
                  if (CK_applyAllReplaceString)
                  {
                    // Across all records, tests that use the old string pair get the new pair.
                    // This record was already changed by applyStringTest.
                    pan.replaceStringAllHttpContentTests(oldTestString,testString,oldTestString2,testString2);
                  }
               }
               break;
            case 2: // size test
               {
                  int     testSizeDeviation  =request.getParameterAsInt("testSizeDeviation");
                  // Holds either a plain byte count or a variable reference in the form {$name},
                  // which is how the page displays it.
                  String  sizeOrVar          =request.getParameter("sizeOrVar");
                  // -- modify settings for 1 data-record --
                  httpContentTest.applySizeTest(testSizeDeviation,sizeOrVar);
                  // -- modify settings for all data-records with the chosen status code and content type --
                  boolean CK_applyAllToTestSize=request.getParameterAsInt("applyAllTestSize")==1 ? true : false;
                  // Bulk size changes happen on the admin side, after this record's own test has
                  // been set.
                  if (CK_applyAllToTestSize ) 
                  {
                     // Other records are matched by the status code and content type chosen in
                     // this row, as in the "no test" branch.
                     int    responseCode=-9999;
                     // "[any]", in any letter case, keeps -9999. Any other value must parse as an
                     // integer, otherwise Integer.valueOf throws NumberFormatException, which
                     // leaves execute before setHttpContentTest.
                     String responseStr =request.getParameterString("applyAllTestSizeResponseCode").trim();
                     if (!responseStr.equalsIgnoreCase("[any]")) responseCode=Integer.valueOf(responseStr).intValue();
                     String contentType =request.getParameterString("applyAllTestSizeContentType").trim();
                     // The empty "no content type" option becomes null. The "[any]" option reaches
                     // the call as the literal text [any], while the status code is converted to
                     // -9999.
                     if (contentType.length()==0) contentType=null;
                     pan.setSizeAllHttpContentTestsStatusAndMime(testSizeDeviation,responseCode,contentType);
                  }
               }
               break;
            case 3: // no test
               // This record is disabled first, whether or not the bulk checkbox is ticked.
               httpContentTest.applyNoTest(); // disable
               {
                 CK_applyAllNoTest=request.getParameterAsInt("applyAllNoTest")==1 ? true : false;
                 if (CK_applyAllNoTest)
                 {
                    // -9999 is the status value sent for "[any]", the same convention as the size
                    // branch.
                    int    responseCode=-9999;
                    String responseStr =request.getParameterString("applyAllNoTestResponseCode").trim();
                    if (!responseStr.equalsIgnoreCase("[any]")) 
                    {
                      // Throws NumberFormatException for text that is neither "[any]" nor an
                      // integer.
                      responseCode=Integer.valueOf(responseStr).intValue();
                    }
                    String contentType =request.getParameterString("applyAllNoTestContentType").trim();
                           // Empty value, from the "no content type" option, is sent as null.
                           // "[any]" is passed on as text.
                           if (contentType.length()==0) contentType=null;
                    pan.disableAllHttpContentTestsStatusAndMime(responseCode,contentType);                   
                 }
               }
               break;
            }
            // Runs on every non-reset pass through this block. It stores the switch's change
            // together with the status code and content type edits from the update branch.
            pan.setHttpContentTest(id,httpContentTest);
            
          
            //-------------------------------------------------------------------------
            //--- alternate status code -----------------------------------------------
            //-------------------------------------------------------------------------
            if (CK_applyAllAlternateToHttpStatusCode && request.getParameterAsInt("verifyHttpStatusCode")==1 )
            {
              // change all alternate status codes for all other data-records with the same primary status code
              int oldStatusCode=request.getParameterAsInt("testHttpStatusCode");
              // Values are read from the request again, not from httpContentTest. For example,
              // primary 200 with alternate 302 sets 302 as the alternate for every record whose
              // primary code is 200. A blank alternate sends -9999.
              int newAlternateStatusCode=request.getParameterAsInt("alternateHttpStatusCode");
              pan.applySecondaryStatusForAllPrimaryStatus(oldStatusCode,newAlternateStatusCode);
            }
         }   
      
      
            //-------------------------------------------------------------------------
            //--- disable all content-type tests for a content type -------------------
            //-------------------------------------------------------------------------
            if (CK_disableAllMimeTests)
            {
              // The select for this value is built without the empty option, so it sends "[any]"
              // or one of the listed types, trimmed. It runs after setHttpContentTest, so a
              // content type test stored for this record in the same post can be disabled again if
              // it matches.
              pan.disableAllMimeTypeTests(request.getParameterString("verifyNoMimeTypeValue").trim());
            }
               
            //-------------------------------------------------------------------------
            //--- reset all tests -----------------------------------------------------
            //-------------------------------------------------------------------------
            if (request.getParameterAsInt("resetAll")==1)
            {
              // resetAll=1 comes from the reset form's default radio and resets only this record.
              pan.resetSingleHttpResponseTest(id);
            }
            if (request.getParameterAsInt("resetAll")==2)
            {
              // resetAll=2 resets in bulk. It uses the same "[any]" to -9999 mapping and the same
              // NumberFormatException on other non-numeric text as the bulk branches above.
              String  responseStr=request.getParameterString("resetAllStatusCode").trim();
              int     responseCode=-9999;
              if (responseStr.equalsIgnoreCase("[any]"))
              {
                responseCode=-9999; // any status code
              }
              else
              {
                responseCode=Integer.valueOf(responseStr).intValue();
              }
              // As in the other bulk calls, an empty value becomes null and "[any]" is sent as
              // text.
              String  contentType=request.getParameterString("resetAllContentType").trim();
              if(contentType.length()==0) 
              {
                contentType=null;
              }
              pan.resetAllHttpResponseTests(responseCode,contentType);                   
            }

            
            //--- refresh dataRecord after change ---
            displayListCache.reloadCacheFromProxySniffer();

            // The emitted script calls RefreshOpenerLater2 from the header, which reloads the
            // opener after 1000 ms.
            if (CK_CalledFromMainRecorderIframe==1)
            {
               htmlReloadMainWindow(response);
            }
            if (CK_CalledFromReviewContentTestIframe==1)
            {
               // Emits the same script as htmlReloadMainWindow, so with both flags set the opener
               // reload is scheduled twice.
               htmlReloadReviewContentTestIframe(response);
            }

            //--- after a reset wait 2 seconds, then load the data again
            if (CK_ResetAll!=0)
            {
               // The reset was sent to the admin side through pan, so the local objects still hold
               // the pre-reset values. Waiting 2000 ms and fetching again lets the page show the
               // reset settings. This blocks the request thread for the whole pause.
               Thread.currentThread();
               Thread.sleep(2*1000); // sleep 2 seconds
               //--- load data again ---
               dataRecord      =pan.getRecordVectorElementById(id);
               httpRequest     =dataRecord.getHttpRequest ();
               httpContentTest  =dataRecord.getHttpContentTest();
            }
      }
      
      //----------------------------------------------------
      //--- EVALUATE FORM - if any -- END ------------------
      //----------------------------------------------------


      //--- display URL -----------------------------------------------------

      if (httpRequest!=null)
      {
         // The summary table is written only when the record has a request.
         response.println("<TABLE BORDER=1 CELLPADDING=1 CELLSPACING=0 WIDTH=100%><TR BGCOLOR=\"#FDD963\" style=\"background-image:url(/syteto/webadmininterface/htdocs/resultBackground.gif)\"><TD>");
         response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=1>");
         response.println("<TR>");
         // The item number opens the details popup, and the page comment is escaped with
         // Lib.toHtmlText.
         response.println("<TD NOWRAP>&nbsp;<B>Item <A HREF=\"javascript:PopupWindowItemDetails('?displayIndex="+displayIndex+"')\">"+displayIndex+"</A> on Page #"+itemPageNumber+": "+Lib.toHtmlText(pageComment)+"</B></TD>");
         response.println("<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
         response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
         response.println("<TD NOWRAP><IMG SRC=\""+ARROW_BLACK_RIGHT_BIG+"\" WIDTH=16 HEIGHT=15 ALT=\"HTTP Request\"></TD>");
         // Method and URL are escaped before they are placed in the markup.
         response.println("<TD NOWRAP>&nbsp;<B>"+Lib.toHtmlText(httpRequest.getHttpMethod())+" "+Lib.toHtmlText(httpRequest.getUrl())+"</B></TD>");
         response.println("</TR></TABLE></TD>");
         response.println("</TR>");
         response.println("<TR>");
         response.println("<TD NOWRAP>&nbsp;</TD>");
         response.println("<TD><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
         response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=10 HEIGHT=1></TD>");
         response.println("<TD NOWRAP><IMG SRC=\""+ARROW_BLACK_LEFT_BIG+"\" WIDTH=16 HEIGHT=15 ALT=\"HTTP Response\"></TD>");
         // The short response text from SssiGetDataRecordDetails is inserted as returned.
         response.println("<TD NOWRAP>&nbsp;<B>"+SssiGetDataRecordDetails.getShortResponse(dataRecord)+"</B></TD>");
         response.println("</TR></TABLE></TD>");
         response.println("</TR>");
         response.println("</TABLE>");
         response.println("</TD></TR></TABLE>");
      }
         
      response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");


      //----------------------------------------------------
      //--- DISPLAY HTML ACTION-FORM -----------------------
      //----------------------------------------------------

      response.println("<FORM NAME=\"mainForm\" style=\"display: inline\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");

      // update=1 is what sends a post from this form into the update branch. The reset form does
      // not have this field.
      response.println("<INPUT TYPE=HIDDEN NAME=\"update\" VALUE=\"1\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"id\" VALUE=\""+id+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");

      // The caller flags are passed forward, so after Apply the page again schedules the opener
      // reload and writes the flags into the iframe URL.
      if (CK_CalledFromMainRecorderIframe==1)
      {
         response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromMainRecorderIframe\" VALUE=\"1\">");
      }

      if (CK_CalledFromReviewContentTestIframe==1)
      {
         response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromReviewContentTestIframe\" VALUE=\"1\">");
      }

      response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=2 WIDTH=99%>");

      //--- HTTP response status code --- primary status code
      int displayStatusCode=200;
      // The shown primary code is the stored test code, else the original code, else 200. With no
      // test and an original of 404, the select preselects 404.
      if (httpContentTest.getTestHttpStatusCode()!=null)
      {
         displayStatusCode=httpContentTest.getTestHttpStatusCode();
      }
      else if (httpContentTest.getOriginalHttpStatusCode()!=null)
      {
         displayStatusCode=httpContentTest.getOriginalHttpStatusCode();
      }

      //--- HTTP response status code --- alternate status code
      int displayAlternateStatusCode=-9999;
      // -9999 preselects the blank option of the alternate select, so with no stored alternate
      // nothing else is marked.
      if (httpContentTest.getAlternateHttpStatusCode()!=null)
      {
         displayAlternateStatusCode=httpContentTest.getAlternateHttpStatusCode();
      }

      //--- HTTP response status code line ---
      response.println("<TR>");
      // The box is checked exactly when a primary status test is stored, because a null test is
      // what the update branch writes for an unchecked box.
      response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"verifyHttpStatusCode\" VALUE=\"1\"" +checked(httpContentTest.getTestHttpStatusCode()!=null) +"></TD>");
      response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP><B>Verify HTTP Status Code</B></TD>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP>"+selectHttpStatusCode(displayStatusCode)+"</TD>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;<B>OR</B>&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP>"+selectAlternateHttpStatusCode(displayAlternateStatusCode)+"</TD>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
      // Focusing this checkbox also ticks verifyHttpStatusCode, because the server runs the bulk
      // alternate step only when that box is posted as 1.
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\"><INPUT TYPE=CHECKBOX NAME=\"applyAllAlternateToPrimaryHttpStatusCode\" VALUE=\"1\" onFocus=\"document.mainForm.verifyHttpStatusCode.checked=true;\"></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;Approve secondary status code for <B>all</B> URLs with same primary status code&nbsp;&nbsp;</TD>");
      response.println("</TR></TABLE></TD>");
      response.println("</TR>");

      //--- HTTP response content mime-type ---
      String displayMimeType="";
      // The field shows the stored test type, else the original type, both uppercased, else
      // nothing.
      if (httpContentTest.getTestMimeType()!=null)
      {
         displayMimeType=httpContentTest.getTestMimeType().toUpperCase();
      }
      else if (httpContentTest.getOriginalMimeType()!=null)
      {
        displayMimeType=httpContentTest.getOriginalMimeType().toUpperCase();
      }

      response.println("<TR>");
      // The two content type checkboxes untick each other on focus, but only in the browser. If
      // both are posted, the server sets this record's test and also runs the bulk disable.
      response.println("<TD NOWRAP><INPUT TYPE=\"CHECKBOX\" NAME=\"verifyMimeType\" VALUE=\"1\"" +checked(httpContentTest.getTestMimeType()!=null) +" onFocus=\"document.mainForm.verifyNoMimeType.checked=false;\"></TD>");
      response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP><B>Verify Content-Type</B></TD>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=46 MAXLENGTH=1024 NAME=\"testMimeType\" VALUE=\""+Lib.toHtmlText(displayMimeType)+"\" onFocus=\"document.mainForm.verifyMimeType.checked=true; document.mainForm.verifyNoMimeType.checked=false;\"></TD>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\"><INPUT TYPE=CHECKBOX NAME=\"verifyNoMimeType\" VALUE=\"1\" onFocus=\"document.mainForm.verifyMimeType.checked=false;\"></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;<B>Disable Content-Type Verification</B> for <B>all</B> URLs with with content type&nbsp;</TD>");
      // Passing false leaves out the "no content type" option, so the bulk disable always gets
      // "[any]" or a listed type.
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">"+selectContentType(displayListCache,dataRecord,"verifyNoMimeTypeValue","document.mainForm.verifyMimeType.checked=false; document.mainForm.verifyNoMimeType.checked=true;",false)+"</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");
      response.println("</TR></TABLE></TD>");
      response.println("</TR>");
      response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");


      //--- HTTP response content test ---

      response.println("<TR>");
      // The radios are written in the order 3, 2, 1, so in the onFocus scripts testMethod[0] is
      // "no test", [1] is size and [2] is string. Reordering these rows would break those scripts.
      response.println("<TD NOWRAP ROWSPAN=1 VALIGN=TOP><INPUT TYPE=\"RADIO\" NAME=\"testMethod\" VALUE=\"3\"" +checked(httpContentTest.getTestMethod()==3)+" onFocus=\"document.mainForm.applyAllTestSize.checked=false; document.mainForm.applyAllReplaceString.checked=false;\"></TD>");
      response.println("<TD NOWRAP HEIGHT=22 BGCOLOR=\"#CCCCCC\">");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      // selectedMarker puts an arrow image next to the method that is stored now, separate from
      // the radio the user may have clicked.
      response.println("<TD NOWRAP WIDTH=190>&nbsp;"+selectedMarker(httpContentTest.getTestMethod()==3)+"<B>Disable&nbsp;Content&nbsp;Verification</B></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\"VALIGN=TOP><INPUT TYPE=CHECKBOX NAME=\"applyAllNoTest\" VALUE=\"1\" onFocus=\"document.mainForm.testMethod[0].checked=true; document.mainForm.applyAllTestSize.checked=false; document.mainForm.applyAllReplaceString.checked=false;\"></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;Disable content verification for <B>all</B> URLs with HTTP status code&nbsp;</TD>");
      // Preselects the record's own status code, or 200 when it has no response. The onFocus
      // script also ticks the matching radio and checkbox.
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">"+selectResponseCode(displayListCache,dataRecord,"applyAllNoTestResponseCode","document.mainForm.testMethod[0].checked=true; document.mainForm.applyAllNoTest.checked=true; document.mainForm.applyAllTestSize.checked=false; document.mainForm.applyAllReplaceString.checked=false;")+"</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;<B>AND</B> content type&nbsp;</TD>");
      // Passing true adds the empty "no content type" option, which is preselected when the record
      // has no content type.
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">"+selectContentType (displayListCache,dataRecord,"applyAllNoTestContentType" ,"document.mainForm.testMethod[0].checked=true; document.mainForm.applyAllNoTest.checked=true; document.mainForm.applyAllTestSize.checked=false; document.mainForm.applyAllReplaceString.checked=false;",true)+"</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");
      response.println("</TR></TABLE>");
      response.println("</TD>");
      response.println("</TR>");
      response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");


      response.println("<TR>");
      // ROWSPAN 2 lets this radio span both the heading row and the size settings row below it.
      response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP><INPUT TYPE=\"RADIO\" NAME=\"testMethod\" VALUE=\"2\""  +checked(httpContentTest.getTestMethod()==2) +" onFocus=\"document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllReplaceString.checked=false;\"></TD>");
      response.println("<TD NOWRAP HEIGHT=22 BGCOLOR=\"#CCCCCC\">");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP WIDTH=190>&nbsp;"+selectedMarker(httpContentTest.getTestMethod()==2)+"<B>Verify Content by Size</B></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\" VALIGN=TOP><INPUT TYPE=CHECKBOX NAME=\"applyAllTestSize\" VALUE=\"1\" onFocus=\"document.mainForm.testMethod[1].checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllReplaceString.checked=false;\"></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;Apply &plusmn; size deviation for <B>all</B> URLs with HTTP status code&nbsp;</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">"+selectResponseCode(displayListCache,dataRecord,"applyAllTestSizeResponseCode","document.mainForm.testMethod[1].checked=true; document.mainForm.applyAllTestSize.checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllReplaceString.checked=false;")+"</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;<B>AND</B> content type&nbsp;</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">"+selectContentType (displayListCache,dataRecord,"applyAllTestSizeContentType","document.mainForm.testMethod[1].checked=true; document.mainForm.applyAllTestSize.checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllReplaceString.checked=false;",true)+"</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");
      response.println("</TR></TABLE>");
      response.println("</TD>");
      response.println("</TR>");

      response.println("<TR><TD NOWRAP BGCOLOR=\"#EEEEEE\">");
      // A variable name takes precedence over the fixed size. For a variable named len the field
      // shows {$len}. Otherwise it shows the number, such as 5120.
      String  testSizeVarName=httpContentTest.getTestSizeVarName();
      String  sizeOrVar="";
      if (testSizeVarName!=null)
      {
         sizeOrVar="{$"+testSizeVarName+"}";
      }
      else
      {
         sizeOrVar=""+httpContentTest.getTestSizeSize();
      }
      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;Size:&nbsp;&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=\"TEXT\" NAME=\"sizeOrVar\" VALUE=\""+Lib.toHtmlText(sizeOrVar)+"\" SIZE=12 MAXLENGTH=64 onFocus=\"document.mainForm.testMethod[1].checked=true;\"></TD>");
      response.println("<TD NOWRAP>&nbsp;Bytes&nbsp;&nbsp;</TD>");
      // The variable popup is told which field to fill through
      // parentTargetField=mainForm.sizeOrVar.
      response.println("<TD NOWRAP><A HREF=\"javascript:PopupDisplayVars('?displayIndex="+displayIndex+"&parentTargetField=mainForm.sizeOrVar')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Use Variable\"></A></TD>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;Deviation:&nbsp;</TD>");
      response.println("<TD NOWRAP><SELECT NAME=\"testSizeDeviation\" SIZE=\"1\" onFocus=\"document.mainForm.testMethod[1].checked=true;\">");
      // Marks the stored deviation among the fixed percentage options.
      displayContentTestSizeOptions(response,httpContentTest.getTestSizeDeviation());
      response.println("</SELECT></TD>");
      response.println("</TR></TABLE>");
      response.println("</TD></TR>");
      response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD></TR>");


      response.println("<TR>");
      // Third radio, so it is testMethod[2] in the onFocus scripts.
      response.println("<TD NOWRAP ROWSPAN=2 VALIGN=TOP><INPUT TYPE=\"RADIO\" NAME=\"testMethod\" VALUE=\"1\"" +checked(httpContentTest.getTestMethod()==1)+" onFocus=\"document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllTestSize.checked=false;\"></TD>");
      response.println("<TD NOWRAP HEIGHT=22 BGCOLOR=\"#CCCCCC\">");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP WIDTH=190>&nbsp;"+selectedMarker(httpContentTest.getTestMethod()==1)+"<B>Verify Content by Text String</B></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\" VALIGN=TOP><INPUT TYPE=CHECKBOX NAME=\"applyAllReplaceString\" VALUE=\"1\" onFocus=\"document.mainForm.testMethod[2].checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllTestSize.checked=false;\"></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;Apply new verification-string for <B>all</B> URLs with same (old) verification-string</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");

      //--- link to display an HTML response in the browser ---
      
      if (dataRecord.hasHttpResponse())
      {
         String contentType=dataRecord.getHttpResponse().getContentType();
         // The link is offered only for HTML content with a positive length. The lowercased prefix
         // test means "TEXT/HTML; charset=..." also matches.
         boolean okContent=contentType!=null && contentType.toLowerCase().startsWith("text/html") && dataRecord.getHttpResponse().getContentLength()>0;
         if (okContent)
         {
           // A window name that includes the id gives each item its own browser window, so opening
           // a second item does not replace the first.
           String browserWinName="displayContent"+id;
           String displayUrl2="javascript:PopupDisplayHtmlResponseContentInWebBrowser('?id="+id+"','"+browserWinName+"')";
           response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1><A HREF=\""+displayUrl2+ "\" TITLE=\"Display Web Page in Browser\"><B>Display Web Page</B></A></TD>");
         } 
      }
      
      response.println("</TR></TABLE>");
      response.println("</TD>");
      response.println("</TR>");
      response.println("<TR><TD NOWRAP BGCOLOR=\"#EEEEEE\">");

      response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=0 WIDTH=100%>");
      response.println("<TR><TD NOWRAP>&nbsp;&nbsp;String:&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      // The stored string is escaped so that quotes or markup in it cannot end the VALUE
      // attribute.
      response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=85 MAXLENGTH=1024 NAME=\"testString\" VALUE=\""+Lib.toHtmlText(httpContentTest.getTestString())+"\" onFocus=\"document.mainForm.testMethod[2].checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllTestSize.checked=false;\"></TD>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP><SELECT NAME=\"testStringOp1\" SIZE=1 onFocus=\"document.mainForm.testMethod[2].checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllTestSize.checked=false;\">");
      // Option values 1 and 2 are the operator codes passed to applyStringTest. If the stored code
      // is neither, no option is marked and the browser shows the first option, OR.
      response.println("<OPTION VALUE=\"1\""  +selected(httpContentTest.getTestStringOp1()==1)  +">OR</OPTION>");
      response.println("<OPTION VALUE=\"2\""  +selected(httpContentTest.getTestStringOp1()==2)+">AND</OPTION>");
      response.println("</SELECT></TD>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP><INPUT TYPE=TEXT SIZE=85 MAXLENGTH=1024 NAME=\"testString2\" VALUE=\""+Lib.toHtmlText(httpContentTest.getTestString2())+"\" onFocus=\"document.mainForm.testMethod[2].checked=true; document.mainForm.applyAllNoTest.checked=false; document.mainForm.applyAllTestSize.checked=false;\"></TD>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP><A HREF=\"javascript:PopupDisplayVars('?displayIndex="+displayIndex+"&parentTargetField=mainForm.testString')\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"Use Variable\"></A></TD>");
      response.println("</TR></TABLE></TD></TR>");
      response.println("<TR><TD NOWRAP COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4></TD></TR>");
      response.println("<TR><TD NOWRAP>&nbsp;</TD><TD NOWRAP>List of proposed test-strings:</TD></TR>");
      response.println("<TR><TD>&nbsp;</TD><TD NOWRAP WIDTH=\"100%\">");
      // The relative URL carries id, displayIndex and the caller flags to the iframe that lists
      // proposed strings.
      String iframeUrl="PopupModifyContentTestStringIframeWeblet?id="+id+"&displayIndex="+displayIndex;
      if (CK_CalledFromMainRecorderIframe==1)
      {
         iframeUrl  +="&calledFromMainRecorderIframe=1";
      }
      if (CK_CalledFromReviewContentTestIframe==1)       
      {
         iframeUrl  +="&calledFromReviewContentTestIframe=1";
      }

      response.println("<IFRAME SRC=\""+iframeUrl+"\" WIDTH=\"100%\" HEIGHT=\"190\" SCROLLING=\"yes\"  NAME=\"ModifyContentTestStringIframe\"></IFRAME>");
      response.println("</TD></TR>");
      response.println("</TABLE>");
      response.println("</TD></TR>");


      response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8></TD></TR>");

      //--- HTML command-buttons ---

      response.println("<TR><TD COLSPAN=2>");
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      // The only submit button of the main form, so every Apply posts all of its fields together.
      response.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" VALUE=\"Apply\"></TD>");
      response.println("</TR></TABLE>");
      response.println("</TD></TR>");
      response.println("<TR><TD COLSPAN=2><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");
     response.println("</TABLE>");
      response.println("</FORM>");


      response.println("<HR SIZE=1>");


      
      //----------------------------------------------------
      //--- DISPLAY HTML RESET-FORM ------------------------
      //----------------------------------------------------

      response.println("<FORM style=\"display: inline\" NAME=\"resetForm\" ACTION=\""+request.getRequest()+"\" METHOD=\"POST\">");

      // The reset form has no update field, so a reset never goes through the update branch.
      response.println("<INPUT TYPE=HIDDEN NAME=\"id\" VALUE=\""+id+"\">");
      response.println("<INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\""+displayIndex+"\">");
      // This hidden field is in a separate form, so it does not join the mainForm radio array that
      // the onFocus scripts index.
      response.println("<INPUT TYPE=HIDDEN NAME=\"testMethod\" VALUE=\""   +0    +"\">");

      if (CK_CalledFromMainRecorderIframe==1)
      {
         response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromMainRecorderIframe\" VALUE=\"1\">");
      }
      if (CK_CalledFromReviewContentTestIframe==1)
      {
         response.println("<INPUT TYPE=HIDDEN NAME=\"calledFromReviewContentTestIframe\" VALUE=\"1\">");
      }

      response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=0 BGCOLOR=\"#CCCCCC\">");
      response.println("<TR>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;<B>Reset Verification&nbsp;</B></TD>");
      // Checked by default, so a plain submit resets only this URL (resetAll=1).
      response.println("<TD NOWRAP><INPUT TYPE=RADIO NAME=\"resetAll\" VALUE=\"1\" CHECKED></TD>");
      response.println("<TD NOWRAP>for this URL&nbsp;&nbsp;&nbsp;&nbsp;</TD>");
      response.println("<TD NOWRAP><TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\"><INPUT TYPE=RADIO NAME=\"resetAll\" VALUE=\"2\"></TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;for <B>all</B> URLs with HTTP status code&nbsp;</TD>");
      // Unlike the main form's selects, these default to "[any]" rather than to the record's own
      // values.
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">"+selectResponseCodeDefaultAny(displayListCache,"resetAllStatusCode","document.resetForm.resetAll[1].checked=true;")+"</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;<B>AND</B> content type&nbsp;</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">"+selectContentTypeDefaultAny(displayListCache,"resetAllContentType","document.resetForm.resetAll[1].checked=true;",true)+"</TD>");
      response.println("<TD NOWRAP BGCOLOR=\"#96A8CB\">&nbsp;&nbsp;</TD>");
      response.println("</TR></TABLE></TD>");
      response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=20 HEIGHT=1></TD>");
      // Posts resetAll together with id, displayIndex, testMethod=0 and the caller flags.
      response.println("<TD NOWRAP><INPUT TYPE=\"SUBMIT\" class=\"smallFormText\" VALUE=\"Apply Default Settings\"></TD>");
      response.println("<TD NOWRAP>&nbsp;&nbsp;</TD>");
      response.println("</TR>");
      response.println("</TABLE>");

      response.println("</FORM>");

      // Closes the body and html elements that htmlHeader opened.
      htmlFooter(response);
   }


   /**
    * Reads the caller flags from the request itself rather than taking them as parameters, and
    * must run before anything else is written because it opens the HTML document.
    */
   private void htmlHeader(HttpRequest request, HttpResponse response,long id,int displayIndex,int loadTestIndex) throws IOException
   {

      int  CK_CalledFromMainRecorderIframe        =request.getParameterAsInt("calledFromMainRecorderIframe"         )==1 ? 1 : 0;
      int  CK_CalledFromReviewContentTestIframe   =request.getParameterAsInt("calledFromReviewContentTestIframe"    )==1 ? 1 : 0;

      response.println("<HTML>");
      response.println("<HEAD>");
      // The page declares ISO-8859-1 and an immediate expiry, so the browser should not reuse a
      // cached copy after an Apply.
      response.println("<META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\">");
      response.println("<META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");

      response.println("<TITLE>PRX: HTTP Response Verification for Item ["+displayIndex+"] / Test ["+loadTestIndex+"]</TITLE>");

      response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\">");

      response.println("</HEAD>");

      // The BODY tag comes from SssiGetHtmlBody, with link colours passed in.
      response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"",request));


      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      // Brings the popup to the front each time it loads, including after a post.
      response.println("window.focus();");

      response.println("function PopupWindowAboutProxySniffer() {");
      response.println("F = window.open(\"/syteto/webadmininterface/PopupAboutProxySniffer\", \"About\", \"width=620,height=680,resizable=yes,scrollbars=yes\");");
      response.println("}");

      response.println("function PopupHelp() {");
      response.println("F = window.open(\"/syteto/webadmininterface/htdocs/helpContentTestConfiguration.html\", \"Help\", \"width=530,height=590,resizable=yes,scrollbars=yes\");");
      response.println("}");

      response.println("function PopupNotImplemented() {");
      response.println("F = window.open(\"/syteto/webadmininterface/htdocs/PopupNotImplemented.html\", \"NotImplemented\", \"width=400,height=200,resizable=yes\");");
      response.println("}");


      response.println("");
      // Opens the item details page with the query string built in the summary row.
      response.println("function PopupWindowItemDetails(params) {");
      response.println("F = window.open(\"/syteto/webadmininterface/htdocs/dataRecordDetails.html\" + params, \"ItemDetails\", \"width=1100,height=830,resizable=yes,scrollbars=yes\");");
      response.println("}");

      // The target window name comes from the caller, which passes one name per record id.
      response.println("function PopupDisplayHtmlResponseContentInWebBrowser(params, target) {");
      response.println("F = window.open(\"/syteto/webadmininterface/DataRecordResponseContentDisplayBrowserWeblet\" + params, target, \"width=800,height=500,resizable=yes,scrollbars=yes\");");
      response.println("}");

      // Opens the variable list, which is told through params which field of this page to fill.
      response.println("function PopupDisplayVars(params) {");
      response.println("F = window.open(\"/syteto/webadmininterface/PopupModifyContentTestDisplayVarWeblet\" + params, \"ContentTestDisplayVarList\", \"width=500,height=600,resizable=yes,scrollbars=yes,status=no\");");
      response.println("}");

      // Called by the reload helpers. It reloads the opener window after 1000 ms.
      response.println("function RefreshOpenerLater2() {");
      response.println("window.setTimeout(\"window.opener.location.reload();\", 1000);");
      response.println("}");

      response.println("function PopupWindowClose() {");
      // Returns focus to the opener before closing, if the opener is still open.
      response.println("if (window.opener && !window.opener.closed) window.opener.focus();");
      response.println("window.close();");
      response.println("return false;");
      response.println("}");


      response.println("// -->");
      response.println("</script>");


      //----------------------------------------
      //--- Navigation Bar Begin -- top-bar-title
      //----------------------------------------
      
      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0><TR>");
      response.println("<TD NOWRAP><A HREF=\"javascript:PopupWindowAboutProxySniffer()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/ProxySnifferWebAdminLogo.gif\" WIDTH=135 HEIGHT=35 BORDER=0 TITLE=\"About Manufacturer, Version and License ...\"></A></TD>");
      response.println("<TD NOWRAP><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=40 HEIGHT=1 BORDER=0></TD>");
      response.println("<TD NOWRAP VALIGN=BOTTOM><SPAN CLASS=\"tit\">HTTP Response Verification for Item ["+displayIndex+"] / Test ["+loadTestIndex+"]</SPAN></TD>");
      response.println("<TD NOWRAP WIDTH=100% ALIGN=RIGHT>");

      //--- navigation layout top-bar-bottom-bar ---

      response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
      response.println("<TR>");

      // A plain GET link with no update or resetAll, so Refresh only redisplays the current
      // settings and the form branches do not run.
      String reloadUrl=request.getRequest()+"?id="+id+"&displayIndex="+displayIndex;

      if (CK_CalledFromMainRecorderIframe==1)
      {
         reloadUrl+="&calledFromMainRecorderIframe=1";
      }
      if (CK_CalledFromReviewContentTestIframe==1)
      {
         reloadUrl+="&calledFromReviewContentTestIframe=1";
      }

      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupHelp()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/help.gif\" WIDTH=31 HEIGHT=19 BORDER=0 TITLE=\"Help\"></A></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
      // Refresh link built from reloadUrl.
      response.println("<TD ALIGN=CENTER><A HREF=\""+reloadUrl+"\"><IMG SRC=\"/syteto/webadmininterface/htdocs/reload.gif\" TITLE=\"Refresh\" WIDTH=20 HEIGHT=15 BORDER=0></A></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      response.println("<TD ALIGN=CENTER><A HREF=\"javascript:PopupWindowClose()\"><IMG SRC=\"/syteto/webadmininterface/htdocs/close.gif\" TITLE=\"Close\" WIDTH=18 HEIGHT=18 BORDER=0></A></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      response.println("</TR>");
      response.println("<TR><TD COLSPAN=6><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD></TR>");

      response.println("<TR>");
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Help</SPAN></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=16 HEIGHT=1></TD>");
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Refresh</SPAN></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      response.println("<TD ALIGN=CENTER><SPAN CLASS=\"icontext\">Close</SPAN></TD>");
      response.println("<TD><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=8 HEIGHT=1></TD>");
      response.println("</TR>");
      response.println("</TABLE>");


      response.println("</TD>");
      response.println("</TR></TABLE>");

      //----------------------------------------
      //--- Navigation Bar End -----------------
      //----------------------------------------

      response.println("<HR SIZE=1>");

   }


   /**
    * Writes 13 options: 0, 2, 5, 10, 15, 20, then 30 to 90 in steps of 10. A stored deviation
    * outside this set, such as 25, gets no SELECTED, and the browser shows 0.
    */
   private void displayContentTestSizeOptions(HttpResponse response,int marked)
   {
      for(int i=0;i<=20;i+=5)
      {
         response.println("<OPTION VALUE=\""+i+"\"" +selected(marked==i)+">&plusmn; "+i+" %</OPTION>");
         // 2 is written straight after 0 so the list stays in ascending order.
         if (i==0)
         {
            response.println("<OPTION VALUE=\""+2+"\"" +selected(marked==2)+">&plusmn; "+2+" %</OPTION>");
         }
      }

      for(int i=30;i<=90;i+=10)
      {
         response.println("<OPTION VALUE=\""+i+"\"" +selected(marked==i)+">&plusmn; "+i+" %</OPTION>");
      }
   }


   private void htmlFooter(HttpResponse response)
   {
        response.println("</BODY>");
        response.println("</HTML>");
   }



   /**
    * Returns the attribute with a leading space, so callers can append it directly after the
    * previous attribute.
    */
   private static String checked(boolean CHECKED) 
   {
     if (!CHECKED) return "";
     return " CHECKED";
   }

   /**
    * Same pattern as checked, for OPTION elements.
    */
   private static String selected(boolean CHECKED)
   {
     if (!CHECKED) return "";
     return " SELECTED";
   }

   /**
    * Both images have the same 7 by 10 size, so the method labels stay aligned whether or not they
    * are marked.
    */
   private String selectedMarker(boolean selected)
   {
     if (selected)
       return "<IMG SRC=\"/syteto/webadmininterface/htdocs/smallSelect.gif\" WIDTH=7 HEIGHT=10>";
     else return "<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=7 HEIGHT=10>";

   }

 
   //------------------------------------------------------------------------------------------


   private void htmlReloadMainWindow(HttpResponse response)
   {
      // The script calls RefreshOpenerLater2, defined in htmlHeader, so this output only works
      // after the header has been written.
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("RefreshOpenerLater2();");
      response.println("// -->");
      response.println("</script>");
   }
   
   /**
    * Writes the same script as htmlReloadMainWindow.
    */
   private void htmlReloadReviewContentTestIframe(HttpResponse response)
   {
      response.println("<script type=\"text/javascript\">");
      response.println("<!--");
      response.println("RefreshOpenerLater2();");
      response.println("// -->");
      response.println("</script>");
   }

 
   //------------------------------------------------------------------------------------------


   private String selectHttpStatusCode(int marked)
   {
     // Builds the primary status select from codes 100 to 599, leaving out every code whose text
     // from HttpTestURL.httpStatusToString starts with "***". A marked code that was left out gets
     // no SELECTED.
     StringBuffer response=new StringBuffer(1024);
     response.append("<SELECT NAME=\"testHttpStatusCode\" onFocus=\"document.mainForm.verifyHttpStatusCode.checked=true;\">\r\n");
     for(int i=100;i<=599;i++)
     {
       String httpStatusText=HttpTestURL.httpStatusToString(i);
       // Skipped codes are simply not offered, so they cannot be posted from this select.
       if (httpStatusText.startsWith("***")) continue;
       response.append("<OPTION VALUE=\""+i+"\"" +selected(i==marked)+">"+i+"&nbsp;"+httpStatusText+"</OPTION>\r\n");
     }
     response.append("</SELECT>\r\n");
     return response.toString();
   }

   private String selectAlternateHttpStatusCode(int marked)
   {
     StringBuffer response=new StringBuffer(1024);
     response.append("<SELECT NAME=\"alternateHttpStatusCode\" onFocus=\"document.mainForm.verifyHttpStatusCode.checked=true;\">\r\n");
     // -9999 is the "no alternate" value. The update branch turns it into null because it is below
     // 100.
     int noAlternate=-9999;
     response.append("<OPTION VALUE=\""+noAlternate+"\"" +selected(noAlternate==marked)+">&nbsp;</OPTION>\r\n");
     for(int i=100;i<=599;i++)
     {
       String httpStatusText=HttpTestURL.httpStatusToString(i);
       if (httpStatusText.startsWith("***")) continue;
       response.append("<OPTION VALUE=\""+i+"\"" +selected(i==marked)+">"+i+"&nbsp;"+httpStatusText+"</OPTION>\r\n");
     }
     response.append("</SELECT>\r\n");
     return response.toString();
   }
 
   /**
    * The status code list comes from the cache. The record's status, or 200 when it has no
    * response, is preselected. If that code is not in the list, "[any]", the first option, is what
    * the browser shows.
    */
   private String selectResponseCode(DisplayListCache displayListCache,ProxyDataRecord dataRecord,String objectName,String onFocusCmd)
   {
     StringBuffer response=new StringBuffer(1024);

     int[] resposeStatusCodeList    =displayListCache.getResposeStatusCodeList(false);
     int     dataRecordStatusCode   =200;
     if (dataRecord.hasHttpResponse())
     {
       dataRecordStatusCode=dataRecord.getHttpResponse().getStatus();
     }
     response.append("<SELECT NAME=\""+objectName+"\" onFocus=\""+onFocusCmd+"\">");
     // "[any]" is the text that the bulk branches in execute map to -9999.
     response.append("<OPTION VALUE=\""+"[any]"+"\">[--- any ---]</OPTION>");
     for(int i=0;i<resposeStatusCodeList.length;i++)
     {
       response.append("<OPTION VALUE=\""+resposeStatusCodeList[i]+"\"" +selected(resposeStatusCodeList[i]==dataRecordStatusCode)+">"+resposeStatusCodeList[i]+" "+HttpTestURL.httpStatusToString(resposeStatusCodeList[i])+"</OPTION>");
     }
     response.append("</SELECT>");
     return response.toString();
   }

   /**
    * Same list as selectResponseCode, but always preselects "[any]" and does not use the record.
    */
   private String selectResponseCodeDefaultAny(DisplayListCache displayListCache,String objectName,String onFocusCmd)
   {
     StringBuffer response=new StringBuffer(1024);

     int[] resposeStatusCodeList    =displayListCache.getResposeStatusCodeList(false);
     response.append("<SELECT NAME=\""+objectName+"\" onFocus=\""+onFocusCmd+"\">");
     response.append("<OPTION VALUE=\""+"[any]"+"\" SELECTED>[--- any ---]</OPTION>");
     for(int i=0;i<resposeStatusCodeList.length;i++)
     {
       response.append("<OPTION VALUE=\""+resposeStatusCodeList[i]+"\">"+resposeStatusCodeList[i]+" "+HttpTestURL.httpStatusToString(resposeStatusCodeList[i])+"</OPTION>");
     }
     response.append("</SELECT>");

     return response.toString();
   }


   /**
    * The content types come from the cache and are matched to the record's type without regard to
    * case. Values are escaped but keep their case, while the labels are lowercased.
    */
   private String selectContentType(DisplayListCache displayListCache,ProxyDataRecord dataRecord,String objectName,String onFocusCmd,boolean displayNoMime)
   {
      StringBuffer response=new StringBuffer(1024);
      String[] resposeContentTypeList=displayListCache.getResposeContentTypeList();
      // Starts empty so that a record without a response or content type preselects the "no
      // content type" option when that option is shown.
      String   dataRecordContentType="";
      if (dataRecord.hasHttpResponse() && dataRecord.getHttpResponse().getContentType()!=null) 
      {
        dataRecordContentType=dataRecord.getHttpResponse().getContentType();
      }
      response.append("<SELECT NAME=\""+objectName+"\" onFocus=\""+onFocusCmd+"\">");
      response.append("<OPTION VALUE=\""+"[any]"     +"\">[--- any ---]</OPTION>");
      if(displayNoMime)
      {
        // The empty value is turned into null by the bulk branches in execute.
        response.append("<OPTION VALUE=\""+""+"\""+  selected(dataRecordContentType.length()==0)  +">[--- no content type ---]</OPTION>");
      }
      for(int i=0;i<resposeContentTypeList.length;i++)
      {
        response.append("<OPTION VALUE=\""+Lib.toHtmlText(resposeContentTypeList[i]) +"\""  +selected(resposeContentTypeList[i].equalsIgnoreCase(dataRecordContentType)) +">"+Lib.toHtmlText(resposeContentTypeList[i].toLowerCase())+"</OPTION>");
      }
      response.append("</SELECT>");

      return response.toString();
    }

   /**
    * Like selectContentType, but with "[any]" preselected and no record to match.
    */
   private String selectContentTypeDefaultAny(DisplayListCache displayListCache,String objectName,String onFocusCmd,boolean displayNoMime)
   {
      StringBuffer response=new StringBuffer(1024);
      String[] resposeContentTypeList=displayListCache.getResposeContentTypeList();
      response.append("<SELECT NAME=\""+objectName+"\" onFocus=\""+onFocusCmd+"\">");
      response.append("<OPTION VALUE=\""+"[any]"     +"\" SELECTED>[--- any ---]</OPTION>");
      if(displayNoMime)
      {
        response.append("<OPTION VALUE=\""+""+"\""  +">[--- no content type ---]</OPTION>");
      }
      for(int i=0;i<resposeContentTypeList.length;i++)
      {
        response.append("<OPTION VALUE=\""+Lib.toHtmlText(resposeContentTypeList[i]) +"\""  +">"+Lib.toHtmlText(resposeContentTypeList[i].toLowerCase())+"</OPTION>");
      }
      response.append("</SELECT>");
      return response.toString();
   }

}
