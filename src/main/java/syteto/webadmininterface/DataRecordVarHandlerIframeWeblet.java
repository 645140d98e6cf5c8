/*
 * Serves an administration page, shown inside an iframe, that lists and edits the load test
 * variables for one recorded record. Each request fetches the var handler and var source handler
 * from the admin connection. It finds the record either by its position in the recorded vector or
 * through the session's display list cache, then runs at most one action chosen by the action
 * parameter. Most actions take two passes. Without the apply parameter they print a form that
 * posts back to this page with index, displayIndex and action hidden; with apply they validate the
 * input, change the handlers and write them back with setVarHandler or setVarSourceHandler. After
 * a successful change the action is cleared, so the same request falls through to the table of
 * vars, their extractors, this record's assigners and the var sources. The static helpers build
 * the HTML pieces, print the input errors and warnings, and spread an assignment over every record
 * in the display list cache.
 */
package syteto.webadmininterface;
import syteto.femtowebserver.httpd.HttpRequest;
import syteto.femtowebserver.httpd.HttpResponse;
import syteto.femtowebserver.httpd.HttpdProperties;
import syteto.femtowebserver.httpd.HttpdWebletInterface;
import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.proxysniffer.ProxyDataRecord;
import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerDataInstance;
import syteto.proxysniffer.ProxySnifferVarAssignerLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestContentTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestFileTextPattern;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeader;
import syteto.proxysniffer.ProxySnifferVarAssignerRequestHeaderTextPattern;
import syteto.proxysniffer.ProxySnifferVarExtractorDataInstance;
import syteto.proxysniffer.ProxySnifferVarExtractorInputFile;
import syteto.proxysniffer.ProxySnifferVarExtractorLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarExtractorTextLinePattern;
import syteto.proxysniffer.ProxySnifferVarExtractorUserInputField;
import syteto.proxysniffer.ProxySnifferVarHandler;
import syteto.proxysniffer.ProxySnifferVarSourceDataInstance;
import syteto.proxysniffer.ProxySnifferVarSourceHandler;
import syteto.proxysniffer.ProxySnifferVarSourceLoadtestPlugin;
import syteto.proxysniffer.ProxySnifferVarSourceTextfile;
import syteto.prxutils.GenericPluginClassLoader;
import syteto.utils.Base64Decoder;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;
import syteto.utils.TextLineTokenExtractor;
import syteto.utils.TextLineTokenExtractorItem;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.net.URLEncoder;

// The var handler of a URL (?index=<record vector index> or ?displayIndex=): defines variables
// (stand-alone, from input files, user input fields, load test plug-ins or extracted from a
// response), assigns them to requests, and renders the error, warning and help messages.
public class DataRecordVarHandlerIframeWeblet
implements HttpdWebletInterface {
    /**
     * Handles one request: runs the requested action, then renders the var table unless a form, an
     * error or a warning ended the page first. Every return path writes the closing tags, either
     * through htmlFooter or through formEnd, so the page opened by htmlHeader is always closed
     * when execute returns normally.
     */
    public void execute(HttpRequest request, HttpResponse response, HttpdProperties properties) throws Exception {
        // The handlers are fetched once per request from the admin connection. Every change made
        // below is followed by the matching set call on cmd, which sends the modified handler
        // back.
        ProxyAdminNetCmd cmd = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort);
        ProxySnifferVarHandler varHandler = cmd.getVarHandler();
        ProxySnifferVarSourceHandler varSourceHandler = cmd.getVarSourceHandler();
        // The display list cache is restored from the session. It supplies the record for
        // displayIndex here, and it is also the list of records that the assign-to-all-URLs
        // helpers walk through.
        DisplayListCache displayListCache = new DisplayListCache();
        displayListCache.getFromSession(request);
        int index = request.getParameterAsInt("index");
        int displayIndex = request.getParameterAsInt("displayIndex");
        DisplayListCacheItem item = displayListCache.get(displayIndex);
        // -1 means not given for both indexes. An explicit index wins and loads the record from
        // the recorded vector; otherwise the record comes from the cache item at displayIndex. prd
        // stays null when neither yields a record.
        ProxyDataRecord prd = (index != -1) ? cmd.getRecordVectorElement(index) : (item == null) ? null : item.getProxyDataRecord();
        // recordId is -1 when there is no record; otherwise it is stored in every new assigner,
        // extractor and plug-in source, and the table compares it with their record ids to mark
        // what belongs to this URL.
        long recordId = (prd == null) ? -1 : prd.getId();
        // Action and var name are trimmed, so blanks typed around a name are ignored. An action
        // that matches no branch simply shows the var table.
        String action = request.getParameterString("action").trim();
        String varName = request.getParameterString("varName").trim();
        int scope = request.getParameterAsInt("varScope");
        // apply is present only when a form built by formEnd is submitted, because its submit
        // button carries that name. A plain link to an action therefore shows the form, and the
        // submit carries the action out.
        boolean apply = request.getParameter("apply") != null;
        String self = request.getRequest();
        // selfParams is this page's path with both record indexes. It is the back link of every
        // form and the base of every menu and delete link below, and it is passed through
        // escapeAttr wherever it goes into an attribute.
        String selfParams = self + "?index=" + index + "&displayIndex=" + displayIndex;
        // These hidden fields make a submitted form come back to the same record and the same
        // action; the action text is escaped because it comes from the request.
        String hidden = "<INPUT TYPE=HIDDEN NAME=\"index\" VALUE=\"" + index + "\"><INPUT TYPE=HIDDEN NAME=\"displayIndex\" VALUE=\"" + displayIndex + "\"><INPUT TYPE=HIDDEN NAME=\"action\" VALUE=\"" + escapeAttr(action) + "\">";
        // The scope select maps the values 3, 2, 1 and 0 to global, user, loop and inner loop. It
        // preselects the posted scope or, when none was posted (-1), the user scope, and several
        // forms reuse the same markup.
        String scopeSelect = select("varScope", new String[] {"3", "2", "1", "0"}, new String[] {"global", "user", "loop", "inner loop"}, "" + ((scope == -1) ? ProxySnifferVar.SCOPE_USER : scope));
        // The header must be written before any form or message, since it opens the body and
        // defines the script functions that later links and buttons call.
        htmlHeader(request, response, index, displayIndex);

        // Assigning needs a record with a request. Without one, this branch is skipped and the
        // page shows only the var table.
        if (action.equals("assignVarMenu") && prd != null && prd.hasHttpRequest()) {
            ProxySnifferVar[] vars = varHandler.getVars();
            // At least one var must exist before anything can be assigned; otherwise a hint page
            // explains how vars are created, and the request ends there.
            if (vars.length == 0) {
                displayErrorNotEnoughVarsDefind(request, response, 1, index, displayIndex);
                htmlFooter(response);
                return;
            }
            // 1 = URL, 2 = request content, 3 = header field, 4 = header line; a parameter of a form (21) or of a multipart content (12) is in the content
            int target = request.getParameterAsInt("assignTarget");
            // Without an explicit target, a request that carries no varAssignerType defaults to
            // the URL (1) and any other to the request content (2). A form parameter opened with
            // varAssignerType 21, for example, starts with target 2.
            if (target == -1) {
                target = (request.getParameterAsInt("varAssignerType") == -1) ? 1 : 2;
            }
            // The recorded value arrives either in clear text from this menu's own form or
            // Base64-encoded for a URL from the link that opens the menu. The clear parameter wins
            // when both are present.
            String recordedValue = request.getParameter("recordedValue");
            if (recordedValue == null) {
                recordedValue = Base64Decoder.decodeForCGI(request.getParameterString("recordedValueB64"));
            }
            String replaceText = request.getParameter("replaceText");
            // For a form parameter (type 21) the default replace text is name=value, which ties
            // the match to that parameter: assignParamName sid and recorded value 4711 give
            // sid=4711. In every other case the recorded value alone is searched.
            if (replaceText == null) {
                replaceText = (request.getParameterAsInt("varAssignerType") == 21) ? request.getParameterString("assignParamName") + "=" + recordedValue : recordedValue;
            }
            String fieldName = request.getParameterString("headerFieldName").trim();
            // A missing occurrence means the first match (1). A posted negative number is raised
            // to 0, which the form describes as all occurrences.
            int occurrence = (request.getParameter("replaceOccurrence") == null) ? 1 : Math.max(request.getParameterAsInt("replaceOccurrence"), 0);
            // First pass: shows the assign form with the var names sorted and the current choices
            // preselected, then ends the page through formEnd.
            if (!apply) {
                String[] varNames = varHandler.getVarNames();
                Lib.sortStringArray(varNames);
                formStart(response, "Assign Var to this URL", self, hidden, selfParams);
                response.println(formRow("Var:", select("varName", varNames, varNames, varName)));
                response.println(formRow("Assign to:", select("assignTarget", new String[] {"1", "2", "3", "4"}, new String[] {"URL path and query", "request content", "header field", "header line"}, "" + target)));
                response.println(formRow("Header Field Name:", textInput("headerFieldName", fieldName, 20) + " (header field only)"));
                response.println(formRow("Replace Text:", textInput("replaceText", replaceText, 50) + " (empty: whole header field value)"));
                response.println(formRow("Recorded Value:", textInput("recordedValue", recordedValue, 50) + " (replaced inside the replace text)"));
                response.println(formRow("Occurrence:", textInput("replaceOccurrence", "" + occurrence, 3) + " (1 = first, 0 = all)"));
                // The browser sends allUrls only when the box is ticked, and only then does the
                // fan-out after apply run.
                response.println(formRow("&nbsp;", "<INPUT TYPE=CHECKBOX NAME=\"allUrls\" VALUE=\"1\"> also assign to all other URLs that contain the replace text"));
                formEnd(response, "Assign Var");
                return;
            }
            // A header field assignment needs a field name, and every other target needs a
            // non-empty replace text. An unknown var name also fails. The error's Continue button
            // leads back to the var table without an action.
            ProxySnifferVar var = varHandler.getVar(varName);
            if (var == null || ((target == 3) ? fieldName.length() == 0 : replaceText.length() == 0)) {
                displayVarHandlerInputError(request, response, "var, replace text or header field name missing.", self);
                htmlFooter(response);
                return;
            }
            // The target picks the assigner class. For a header field the assign method is 1 when
            // the replace text is empty, which the form labels as the whole header field value,
            // and 2 otherwise. Any target other than 1, 2 or 3 falls through to the header line
            // assigner.
            ProxySnifferVarAssignerDataInstance assigner = (target == 1) ? new ProxySnifferVarAssignerRequestFileTextPattern(varName, recordId, recordedValue, replaceText, occurrence)
                : (target == 2) ? new ProxySnifferVarAssignerRequestContentTextPattern(varName, recordId, recordedValue, replaceText, occurrence)
                : (target == 3) ? new ProxySnifferVarAssignerRequestHeader(varName, recordId, recordedValue, fieldName, (replaceText.length() == 0) ? 1 : 2, replaceText, occurrence, 0)
                : new ProxySnifferVarAssignerRequestHeaderTextPattern(varName, recordId, recordedValue, replaceText, occurrence, 0);
            // The assigner for this record is added first. The optional fan-out below then adds
            // assigners for the records in the display list cache whose requests match, each
            // carrying that record's own id.
            var.addVarAssigner(assigner);
            if (request.getParameter("allUrls") != null) {
                switch (target) {
                    case 1: assignVarToAllHttpRequestFileTextPattern(displayListCache, varHandler, varName, recordedValue, replaceText, occurrence); break;
                    case 2: assignVarToAllHttpRequestContentTextPattern(displayListCache, varHandler, varName, recordedValue, replaceText, occurrence); break;
                    // For the two header targets the helpers receive the assigner itself and copy
                    // its field name, method, replace text, occurrence and value action into each
                    // new assigner.
                    case 3: assignVarToAllHttpRequestHeader(displayListCache, varHandler, (ProxySnifferVarAssignerRequestHeader) assigner); break;
                    default: assignVarToAllHttpRequestHeaderTextPattern(displayListCache, varHandler, (ProxySnifferVarAssignerRequestHeaderTextPattern) assigner);
                }
            }
            // The handler is written back before the warning check, so the assignment is kept even
            // when a warning ends the page.
            cmd.setVarHandler(varHandler);
            if (displayVarWarning(request, response, var)) {
                htmlFooter(response);
                return;
            }
            // Clearing the action stops this request from matching any later branch and lets it
            // fall through to the var table.
            action = "";
        }

        // Extracting needs a record with a response. The token extraction below runs on both
        // passes, so the form can preview the recorded value before anything is saved.
        if (action.equals("extractVarMenu") && prd != null && prd.hasHttpResponse()) {
            int position = request.getParameterAsInt("tokenSearchPatternPosition");
            String pattern = request.getParameterString("tokenSearchPattern");
            // Defaults used until the form is posted: line offset 0 (the located line) and the
            // delimiter characters shown here. A missing token number stays -1 and is shown as an
            // empty field.
            int lineOffset = (request.getParameter("tokenVarExtractLineOffset") == null) ? 0 : request.getParameterAsInt("tokenVarExtractLineOffset");
            String delimiters = (request.getParameter("tokenDelimiterChars") == null) ? "\"'=<>&;" : request.getParameter("tokenDelimiterChars");
            int tokenNumber = request.getParameterAsInt("tokenNumber");
            // The extractor works on the response content as trimmed text lines. Its single item
            // holds the search position (1 starts with, 2 contains, 3 ends with), the pattern, the
            // line offset, the delimiters and the token number. After extractTokens the item holds
            // the token and its line number, or a null token when nothing matched.
            TextLineTokenExtractor tokenExtractor = new TextLineTokenExtractor(prd.getHttpResponse().getTrimmedContentStringVector());
            TextLineTokenExtractorItem tokenItem = new TextLineTokenExtractorItem(position, pattern, lineOffset, delimiters, tokenNumber);
            tokenExtractor.addTokenExtractorItem(tokenItem);
            tokenExtractor.extractTokens();
            if (!apply) {
                displayHintExtractVarFromTextLinePattern(response);
                response.println(xxxImg(1, 12) + "<BR>");
                // The hidden varExtractorType 21 keeps the extractor type of the menu link on
                // every re-post of this form.
                formStart(response, "Extract Var from Text Line Pattern", self, hidden + "<INPUT TYPE=HIDDEN NAME=\"varExtractorType\" VALUE=\"21\">", selfParams);
                response.println(formRow("Var Name:", textInput("varName", varName, 20) + " " + scopeSelect));
                response.println(formRow("Text Line:", select("tokenSearchPatternPosition", new String[] {"1", "2", "3"}, new String[] {"starts with text", "contains text", "ends with text"}, "" + ((position == -1) ? 2 : position))));
                response.println(formRow("Search Text:", textInput("tokenSearchPattern", pattern, 50)));
                response.println(formRow("Extract Var on:", textInput("tokenVarExtractLineOffset", "" + lineOffset, 3) + " (0 = located line, 1 = next line, -1 = line before)"));
                response.println(formRow("Token Delimiters:", textInput("tokenDelimiterChars", delimiters, 20)));
                // The show tokens link calls PopupTextLineTokens from htmlHeader, which reads
                // these fields by name from the first form of the page. The field names here must
                // therefore match that script.
                response.println(formRow("Extract Token No.:", textInput("tokenNumber", (tokenNumber == -1) ? "" : "" + tokenNumber, 3) + " <A HREF=\"javascript:PopupTextLineTokens()\">[show tokens]</A>"));
                // The preview appears only once a search text has been entered. The token is
                // escaped with Lib.toHtmlText because it comes from recorded response data.
                if (pattern.length() > 0) {
                    response.println(formRow("Recorded Value:", (tokenItem.getToken() == null) ? "<FONT COLOR=\"RED\">[not found]</FONT>" : "<FONT COLOR=\"BLUE\">" + Lib.toHtmlText(tokenItem.getToken()) + "</FONT> (line " + tokenItem.getLineNumber() + ")"));
                }
                formEnd(response, "Extract Var");
                return;
            }
            // Saving requires a token found with the posted settings, because that token becomes
            // the recorded value of the new extractor.
            if (tokenItem.getToken() == null) {
                displayVarHandlerInputError(request, response, "the token was not found in the response content.", self);
                htmlFooter(response);
                return;
            }
            // checkNewVarName prints its own error page, so only the footer is left to write here.
            if (!checkNewVarName(request, response, varHandler, varName, scope)) {
                htmlFooter(response);
                return;
            }
            // addVar returns the var, which then receives a text line extractor tied to this
            // record's id. The var has no initial value because its value comes from the response.
            varHandler.addVar(new ProxySnifferVar(varName, scope, ProxySnifferVar.INITIAL_VALUE_NULL, null)).addVarExtractor(new ProxySnifferVarExtractorTextLinePattern(varName, recordId, tokenItem.getToken(), position, pattern, lineOffset, delimiters, tokenNumber));
            cmd.setVarHandler(varHandler);
            action = "";
        }

        // Unlike assigning and extracting, the input file menu does not need a record.
        if (action.equals("setInputFile")) {
            String fileName = request.getParameterString("inputFile").trim();
            if (!apply) {
                // The candidates come from the current project directory. A file to preselect can
                // be passed Base64-encoded for a URL; when none is passed, nothing matches and the
                // browser shows the first file.
                String[] inputFiles = doDirectoryLoopupForInputFiles(request);
                String preSelected = Base64Decoder.decodeForCGI(request.getParameterString("preSelectedInputFileB64"));
                // The new file link opens the directory navigator in a new window. It passes
                // returnToVarHandler, the display index and the project directory Base64-encoded,
                // and the whole URL is escaped before it goes into the HREF.
                String newFileUrl = "/syteto/webadmininterface/PopupDirectoryNavigatorTextFileWeblet?action=newFile&returnToVarHandler=true&dataRecordDetailsDisplayIndex=" + displayIndex + "&selectDirB64=" + Base64Encoder.encodeForCGI(nullToBlank(WebUserContextFilter.getWebUserContext(request).getCurrentProjectDirectory()));
                formStart(response, "Input File", self, hidden, selfParams);
                response.println(formRow("Input File:", select("inputFile", inputFiles, inputFiles, preSelected) + " <A HREF=\"" + escapeAttr(newFileUrl) + "\" TARGET=\"_blank\">[new file]</A>"));
                response.println(formRow("New Line per:", scopeSelect));
                response.println(formRow("Line Order:", select("lineOrder", new String[] {"1", "2"}, new String[] {"sequential", "randomized"}, "1")));
                response.println(formRow("At End of File:", select("eofAction", new String[] {"1", "2"}, new String[] {"reopen file", "stop load test"}, "1")));
                response.println(formRow("Comment Tag:", textInput("commentTag", "#", 5)));
                response.println(formRow("Delimiter:", textInput("varDelimiter", ",", 5) + " <INPUT TYPE=CHECKBOX NAME=\"trimValues\" VALUE=\"1\" CHECKED> trim values"));
                response.println(formRow("Extract Var:", textInput("varName", "", 20) + " from column " + textInput("lineColumn", "1", 3)));
                formEnd(response, "Apply");
                return;
            }
            // A file is required, but the var name is optional: a file source without an extracted
            // var is accepted, and a name is checked only when one is given.
            if (fileName.length() == 0) {
                displayVarHandlerInputError(request, response, "no input file selected.", self);
                htmlFooter(response);
                return;
            }
            if (varName.length() > 0 && !checkNewVarName(request, response, varHandler, varName, scope)) {
                htmlFooter(response);
                return;
            }
            // The source stores the file name, the posted scope (shown as new line per), line
            // order, comment tag, delimiter, trim flag and end of file action. It is stored first,
            // so its unique key exists before an extractor refers to it.
            ProxySnifferVarSourceTextfile source = new ProxySnifferVarSourceTextfile(fileName, scope, request.getParameterAsInt("lineOrder"), request.getParameterString("commentTag"), request.getParameterString("varDelimiter"), request.getParameter("trimValues") != null, request.getParameterAsInt("eofAction"));
            varSourceHandler.setVarSource(source);
            cmd.setVarSourceHandler(varSourceHandler);
            if (varName.length() > 0) {
                // The extractor reads the given column of each line from the source with this
                // unique key, and the var gets the same scope as the file source. deleteVarSource
                // later finds this var through that key.
                varHandler.addVar(new ProxySnifferVar(varName, scope, ProxySnifferVar.INITIAL_VALUE_NULL, null)).addVarExtractor(new ProxySnifferVarExtractorInputFile(varName, source.getUniqueKey(), request.getParameterAsInt("lineColumn")));
                cmd.setVarHandler(varHandler);
            }
            action = "";
        }

        // Stand alone vars use the javaVarName parameter rather than varName, which lets the
        // invalid initial value error post the name back under that field.
        if (action.equals("askCreateNewVar")) {
            String javaVarName = request.getParameterString("javaVarName").trim();
            int initialValueType = request.getParameterAsInt("initialValueType");
            if (!apply) {
                // The initial value types are offered as the numbers 1 to 8, each labelled by
                // initialValueTypeToString. A posted type is preselected; -1 selects none, so the
                // browser shows the first option.
                String[] typeValues = new String[8];
                String[] typeLabels = new String[8];
                for (int i = 0; i < 8; i++) {
                    typeValues[i] = "" + (i + 1);
                    typeLabels[i] = ProxySnifferVar.initialValueTypeToString(i + 1);
                }
                formStart(response, "Define Stand Alone Var", self, hidden, selfParams);
                response.println(formRow("Var Name:", textInput("javaVarName", javaVarName, 20) + " " + scopeSelect));
                response.println(formRow("Initial Value:", select("initialValueType", typeValues, typeLabels, "" + initialValueType) + " " + textInput("initialValue", "", 30) + " (constant value)"));
                formEnd(response, "Define Var");
                return;
            }
            // The name is checked before the scope and type combination, so a bad name is reported
            // first.
            if (!checkNewVarName(request, response, varHandler, javaVarName, scope)) {
                htmlFooter(response);
                return;
            }
            // Not every initial value type is allowed for every scope. The error page shows the
            // table of supported combinations and leads back to this form.
            if (!ProxySnifferVar.isValidInitialValueType(scope, initialValueType)) {
                displayVarHandlerInvalidInitialValueTypeError(request, response, scope, initialValueType);
                htmlFooter(response);
                return;
            }
            // Only the constant type keeps the typed initial value; every other type is stored
            // with null as its value.
            varHandler.addVar(new ProxySnifferVar(javaVarName, scope, initialValueType, (initialValueType == ProxySnifferVar.INITIAL_VALUE_CONSTANT) ? request.getParameterString("initialValue") : null));
            cmd.setVarHandler(varHandler);
            action = "";
        }

        // A user input field always creates a global var, whatever scope was posted, and it needs
        // no record.
        if (action.equals("askUserInputField")) {
            if (!apply) {
                formStart(response, "User Input Field (asked at the start of the load test)", self, hidden, selfParams);
                response.println(formRow("Var Name:", textInput("varName", varName, 20) + " [global var]"));
                response.println(formRow("Label:", textInput("inputLabel", "", 40)));
                response.println(formRow("Default Value:", textInput("defaultValue", "", 40)));
                formEnd(response, "Add User Input Field");
                return;
            }
            if (!checkNewVarName(request, response, varHandler, varName, ProxySnifferVar.SCOPE_GLOBAL)) {
                htmlFooter(response);
                return;
            }
            // The var starts without a value; its extractor keeps the label and default value
            // entered in the form.
            varHandler.addVar(new ProxySnifferVar(varName, ProxySnifferVar.SCOPE_GLOBAL, ProxySnifferVar.INITIAL_VALUE_NULL, null)).addVarExtractor(new ProxySnifferVarExtractorUserInputField(varName, request.getParameterString("inputLabel"), request.getParameterString("defaultValue")));
            cmd.setVarHandler(varHandler);
            action = "";
        }

        if (action.equals("askLoadtestPlugin")) {
            // The plug-in is resolved from the posted class name on both passes, but it is only
            // used after apply.
            GenericPluginClassLoader plugin = WebAdmin.loadPlugin(request.getParameterString("pluginClassName"));
            int constructScope = request.getParameterAsInt("constructScope");
            if (!apply) {
                // The form lists the plug-ins returned by WebAdmin.loadPluginList, by class name.
                // The input var list starts with an empty entry, so the user can choose no input
                // var.
                GenericPluginClassLoader[] plugins = WebAdmin.loadPluginList();
                String[] pluginNames = new String[plugins.length];
                for (int i = 0; i < plugins.length; i++) {
                    pluginNames[i] = plugins[i].getClassName();
                }
                String[] varNames = varHandler.getVarNames();
                String[] inputVarNames = new String[varNames.length + 1];
                inputVarNames[0] = "";
                System.arraycopy(varNames, 0, inputVarNames, 1, varNames.length);
                // The title names the plug-in directory, which is also where the class file is
                // read from after apply.
                formStart(response, "Load Test Plug-in (" + WebAdmin.PLUGINDIR + " directory)", self, hidden, selfParams);
                response.println(formRow("Plug-in:", select("pluginClassName", pluginNames, pluginNames, "")));
                response.println(formRow("Construct:", select("constructScope", new String[] {"1", "2", "3"}, new String[] {"global", "per user", "per loop"}, "3")));
                response.println(formRow("Execute:", select("executedBefore", new String[] {"1", "0"}, new String[] {"before / at start of", "after / at end of"}, "1") + " " + select("execScope", new String[] {"1", "2", "3", "5", "6"}, new String[] {"load test", "user", "loop", "URL", "every URL"}, "5")));
                response.println(formRow("Input Parameter:", "no. " + textInput("inputParamNr", "1", 3) + " from var " + select("inputVarName", inputVarNames, inputVarNames, "")));
                response.println(formRow("Output Parameter:", "no. " + textInput("outputParamNr", "1", 3) + " into var " + textInput("varName", "", 20)));
                formEnd(response, "Add Plug-in");
                return;
            }
            // the output parameter is a var of the scope in which the plug-in is constructed: global (1), user (2) or loop (3)
            if (plugin == null || (varName.length() > 0 && !checkNewVarName(request, response, varHandler, varName, 4 - constructScope))) {
                // The name check runs only when a plug-in was found and an output var was named,
                // and it prints its own error; only the missing plug-in message is printed here.
                // Construct scope 1, 2 or 3 becomes var scope 3, 2 or 1 through 4 -
                // constructScope, which matches the values of the scope select.
                if (plugin == null) {
                    displayVarHandlerInputError(request, response, "no load test plug-in selected.", self);
                }
                htmlFooter(response);
                return;
            }
            // Plug-in sources are numbered in sequence, and other source kinds are not counted:
            // with two plug-in sources already defined, the new one gets number 3.
            int pluginNr = 1;
            ProxySnifferVarSourceDataInstance[] sources = varSourceHandler.getVarSources();
            for (int i = 0; i < sources.length; i++) {
                pluginNr += (sources[i] instanceof ProxySnifferVarSourceLoadtestPlugin) ? 1 : 0;
            }
            // The source records the class name, construct scope, exec scope, whether it runs
            // before or after, and this record's id.
            ProxySnifferVarSourceLoadtestPlugin source = new ProxySnifferVarSourceLoadtestPlugin(pluginNr, plugin.getClassName(), constructScope, request.getParameterAsInt("execScope"), request.getParameterAsInt("executedBefore") == 1, recordId);
            // The class file is looked up in the plug-in directory under the tests path by its
            // simple name: a.b.MyPlugin gives MyPlugin.class, and a name without a dot is used
            // whole because lastIndexOf returns -1. If the file cannot be read, readAllBytes
            // throws and execute ends before this branch writes anything back.
            File classFile = new File(WebAdmin.getMyTestsPath() + File.separator + WebAdmin.PLUGINDIR, plugin.getClassName().substring(plugin.getClassName().lastIndexOf('.') + 1) + ".class");
            source.setPluginCode(Files.readAllBytes(classFile.toPath()), classFile.lastModified());
            // When the chosen input name matches a var, the source records it as its dependent
            // var. That var also gets an assigner that feeds it into the given input parameter,
            // keyed by the source so that deleteVarSource can find it again.
            ProxySnifferVar inputVar = varHandler.getVar(request.getParameterString("inputVarName"));
            if (inputVar != null) {
                source.setDependentVarName(inputVar.getName());
                inputVar.addVarAssigner(new ProxySnifferVarAssignerLoadtestPlugin(inputVar.getName(), recordId, source.getUniqueKey(), request.getParameterAsInt("inputParamNr")));
            }
            // The output var is created only when a name was given. It gets the scope derived from
            // the construct scope and an extractor that reads the given output parameter from this
            // source.
            if (varName.length() > 0) {
                varHandler.addVar(new ProxySnifferVar(varName, 4 - constructScope, ProxySnifferVar.INITIAL_VALUE_NULL, null)).addVarExtractor(new ProxySnifferVarExtractorLoadtestPlugin(request.getParameterAsInt("outputParamNr"), varName, source.getUniqueKey()));
            }
            // Both handlers are written back, because this branch changes both the sources and the
            // vars.
            varSourceHandler.setVarSource(source);
            cmd.setVarSourceHandler(varSourceHandler);
            cmd.setVarHandler(varHandler);
            action = "";
        }

        // The key of the extractor, assigner or source to delete arrives Base64-encoded. The
        // delete actions run directly from their links and have no form pass.
        String uniqueKey = Base64Decoder.decodeForCGI(request.getParameterString("uniqueKeyB64"));
        if (action.equals("deleteVar")) {
            varHandler.removeVar(varName);
            cmd.setVarHandler(varHandler);
        }
        // Deleting one extractor or assigner is skipped when the var name is unknown. Afterwards
        // the var is checked again, since removing an extractor can leave the var unused, only
        // assigned, or assigned before it is extracted.
        if (action.equals("deleteItem") && varHandler.getVar(varName) != null) {
            varHandler.getVar(varName).removeVarExtractorOrAssigner(uniqueKey);
            cmd.setVarHandler(varHandler);
            if (displayVarWarning(request, response, varHandler.getVar(varName))) {
                htmlFooter(response);
                return;
            }
        }
        if (action.equals("deleteVarSource")) {
            // the vars read from the source go with it, and so do the assigners of a plug-in's input
            varHandler.selectVarsAndExtractors(uniqueKey);
            // selectVarsAndExtractors marks what belongs to the source key, and every var that
            // owns one of the selected extractors is removed by name.
            ProxySnifferVarExtractorDataInstance[] extractors = varHandler.getSelectedVarExtractors();
            for (int i = 0; i < extractors.length; i++) {
                varHandler.removeVar(extractors[i].getVarName());
            }
            // The var list is read again after those removals, so only the remaining vars are
            // scanned for plug-in assigners that point at the deleted source.
            ProxySnifferVar[] vars = varHandler.getVars();
            for (int i = 0; i < vars.length; i++) {
                ProxySnifferVarAssignerDataInstance[] assigners = vars[i].getVarAssigners();
                for (int j = 0; j < assigners.length; j++) {
                    if (assigners[j] instanceof ProxySnifferVarAssignerLoadtestPlugin && ((ProxySnifferVarAssignerLoadtestPlugin) assigners[j]).getVarSourceLoadtestPluginUniqueKey().equals(uniqueKey)) {
                        vars[i].removeVarExtractorOrAssigner(assigners[j].getUniqueKey());
                    }
                }
            }
            // The source itself is removed last, and then both handlers are written back.
            varSourceHandler.removeVarSource(uniqueKey);
            cmd.setVarSourceHandler(varSourceHandler);
            cmd.setVarHandler(varHandler);
        }

        //
        // the var handler of the URL: all vars with the extractors that give them a value and the assigners of this URL, and the var sources
        //
        response.println("<B>Var Handler</B>" + ((prd != null && prd.hasHttpRequest()) ? ": " + prd.getHttpRequest().getHttpMethod() + " " + Lib.toHtmlText(prd.getHttpRequest().getUrl()) : "") + "<BR>");
        response.println(xxxImg(1, 6) + "<BR>");
        // Every menu link appends its action to the escaped selfParams. The assign link appears
        // only for a record with a request, and the extract link only for a record whose response
        // is ASCII content.
        String menuUrl = escapeAttr(selfParams + "&action=");
        response.print("<A HREF=\"" + menuUrl + "askCreateNewVar\">Stand Alone Var</A> | <A HREF=\"" + menuUrl + "setInputFile\">Input File</A> | <A HREF=\"" + menuUrl + "askUserInputField\">User Input Field</A> | <A HREF=\"" + menuUrl + "askLoadtestPlugin\">Load Test Plug-in</A>");
        if (prd != null && prd.hasHttpRequest()) {
            response.print(" | " + varIcon(menuUrl + "assignVarMenu", "Assign Var to this URL"));
        }
        if (prd != null && prd.hasHttpResponse() && prd.getHttpResponse().isAsciiContent()) {
            // menuUrl is already escaped, so the extra parameter is joined with &amp; rather than
            // a bare &.
            response.print(" " + varIconExtract(menuUrl + "extractVarMenu&amp;varExtractorType=21", "Extract Var from Text Line Pattern"));
        }
        response.println("<BR>" + xxxImg(1, 8) + "<BR>");
        response.println("<TABLE BORDER=0 CELLPADDING=2 CELLSPACING=1>");
        response.println("<TR BGCOLOR=\"#CCCCCC\"><TD>&nbsp;</TD><TD NOWRAP><B>Var</B></TD><TD NOWRAP><B>Scope</B></TD><TD NOWRAP><B>Value from</B></TD><TD NOWRAP><B>Assigned to this URL</B></TD><TD NOWRAP><B>All URLs</B></TD></TR>");
        // Vars are listed sorted by name.
        ProxySnifferVar[] vars = varHandler.getVars();
        ProxySnifferVarHandler.sortByName(vars);
        for (int i = 0; i < vars.length; i++) {
            // Each row's links append the var name and an action to selfParams, and each URL is
            // escaped only where it goes into an HREF.
            String varUrl = selfParams + "&varName=" + vars[i].getName() + "&action=";
            StringBuffer from = new StringBuffer();
            // The value-from column starts with the initial value, unless the var's type is
            // INITIAL_VALUE_NULL.
            if (vars[i].getInitialValueType() != ProxySnifferVar.INITIAL_VALUE_NULL) {
                from.append("initial value: " + ProxySnifferVar.initialValueTypeToString(vars[i].getInitialValueType()) + " " + Lib.toHtmlText(nullToBlank(vars[i].getInitialValue())) + "<BR>");
            }
            ProxySnifferVarExtractorDataInstance[] extractors = vars[i].getVarExtractors();
            for (int j = 0; j < extractors.length; j++) {
                // Only a text line extractor carries a record id, and it gets the black arrow when
                // that record is this one. An input file extractor also shows its column. Each
                // extractor gets a delete link carrying its Base64 key.
                boolean thisUrl = (extractors[j] instanceof ProxySnifferVarExtractorTextLinePattern) && ((ProxySnifferVarExtractorTextLinePattern) extractors[j]).getDataRecordId() == recordId;
                String column = (extractors[j] instanceof ProxySnifferVarExtractorInputFile) ? " column " + ((ProxySnifferVarExtractorInputFile) extractors[j]).getLineColumn() : "";
                from.append((thisUrl ? arrowBlackLeftImg("extracted from this URL") + " " : "") + extractors[j].extractorTypeToString() + " " + Lib.toHtmlText(extractors[j].getVarSourceKey()) + column + " '" + Lib.toHtmlText(extractors[j].getRecordedValue()) + "' " + smallDelete(escapeAttr(varUrl + "deleteItem&uniqueKeyB64=" + Base64Encoder.encodeForCGI(extractors[j].getUniqueKey())), "Delete Var Extractor") + "<BR>");
            }
            StringBuffer to = new StringBuffer();
            ProxySnifferVarAssignerDataInstance[] assigners = vars[i].getVarAssigners();
            for (int j = 0; j < assigners.length; j++) {
                // The assigned column lists only this record's assigners, while the last column
                // counts every assigner of the var. A var assigned to three requests, one of them
                // this one, shows one entry and 3 assignments.
                if (assigners[j].getDataRecordId() == recordId) {
                    to.append(arrowRedRightImg(assigners[j].assignerTypeToString()) + " " + assigners[j].assignerTypeToString() + " '" + Lib.toHtmlText(assigners[j].getReordedValue()) + "' " + smallDelete(escapeAttr(varUrl + "deleteItem&uniqueKeyB64=" + Base64Encoder.encodeForCGI(assigners[j].getUniqueKey())), "Delete Var Assignment") + "<BR>");
                }
            }
            response.println("<TR BGCOLOR=\"#EEEEEE\"><TD VALIGN=TOP>" + deleteVarImg(escapeAttr(varUrl + "deleteVar")) + "</TD><TD VALIGN=TOP><B>" + vars[i].getName() + "</B></TD><TD VALIGN=TOP NOWRAP>[" + ProxySnifferVar.scopeToString(vars[i].getScope()) + " var]</TD><TD VALIGN=TOP>" + from + "</TD><TD VALIGN=TOP>" + to + "</TD><TD VALIGN=TOP NOWRAP>" + assigners.length + " assignments</TD></TR>");
        }
        // When there are no vars, one row spanning all six columns says so.
        if (vars.length == 0) {
            response.println("<TR><TD COLSPAN=6><FONT COLOR=\"RED\"><B>[no variables defined]</B></FONT></TD></TR>");
        }
        response.println("</TABLE>");
        // The var sources are listed under the table, each with a delete link for deleteVarSource.
        // Input files also get a test icon that opens PopupTestInputFile with the Base64 key, and
        // plug-ins show their construct and exec settings. Other source kinds print nothing.
        ProxySnifferVarSourceDataInstance[] sources = varSourceHandler.getVarSources();
        for (int i = 0; i < sources.length; i++) {
            String keyB64 = Base64Encoder.encodeForCGI(sources[i].getUniqueKey());
            String deleteUrl = escapeAttr(selfParams + "&action=deleteVarSource&uniqueKeyB64=" + keyB64);
            if (sources[i] instanceof ProxySnifferVarSourceTextfile) {
                ProxySnifferVarSourceTextfile file = (ProxySnifferVarSourceTextfile) sources[i];
                response.println(deleteFileImg(deleteUrl) + " " + fileTestIcon("javascript:PopupTestInputFile('" + keyB64 + "')") + " Input File <B>" + Lib.toHtmlText(file.getFilename()) + "</B>: " + file.getFileScopeText() + ", " + file.getLineOrderText() + ", delimiter " + nullToBlank(file.getVarDelimiterHtml()) + ", at end of file " + file.getEofActionText() + "<BR>");
            }
            if (sources[i] instanceof ProxySnifferVarSourceLoadtestPlugin) {
                ProxySnifferVarSourceLoadtestPlugin plugin = (ProxySnifferVarSourceLoadtestPlugin) sources[i];
                response.println(deleteLoadtestPluginImg(deleteUrl) + " Load Test Plug-in <B>" + Lib.toHtmlText(plugin.getPluginClassName()) + "</B>: constructed " + ProxySnifferVarSourceLoadtestPlugin.constructScopeToString(plugin.getConstructScope()) + ", executed " + ProxySnifferVarSourceLoadtestPlugin.executedBeforeToString(plugin.isExecutedBefore()) + " " + ProxySnifferVarSourceLoadtestPlugin.execScopeToString(plugin.getExecScope()) + "<BR>");
            }
        }
        htmlFooter(response);
    }
    /**
     * Opens the page and defines the popup functions that links on it call. PopupTextLineTokens
     * has this record's index and displayIndex filled in on the server and reads every other value
     * from the first form of the page.
     */
    private static void htmlHeader(HttpRequest request, HttpResponse response, int index, int displayIndex) {
        response.println("<HTML><HEAD><META HTTP-EQUIV=\"CONTENT-TYPE\" CONTENT=\"text/html;charset=iso-8859-1\"><META HTTP-EQUIV=\"EXPIRES\" CONTENT=\"0\">");
        response.println("<LINK REL=\"stylesheet\" TYPE=\"text/css\" HREF=\"/syteto/webadmininterface/htdocs/format.css\"><TITLE>PRX: Var Handler</TITLE></HEAD>");
        response.println(SssiGetHtmlBody.htmlBody("LINK=\"#0000FF\" VLINK=\"#0000FF\"", request));
        response.println("<script type=\"text/javascript\">");
        response.println("<!--");
        response.println("function PopupWindowVarFinder() { F = window.open(\"/syteto/webadmininterface/DataRecordVarFinderPopupWeblet\", \"VarFinder\", \"width=1010,height=600,resizable=yes,scrollbars=yes\"); }");
        response.println("function PopupWindowSearchInsideRecordedData() { F = window.open(\"/syteto/webadmininterface/PopupSearchRecordedDataWeblet\", \"SearchInsideRecordedData\", \"width=780,height=450,resizable=yes,scrollbars=yes\"); }");
        response.println("function PopupTestInputFile(keyB64) { F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerTestInputFileWeblet?uniqueKeyB64=\" + keyB64, \"TestInputFile\", \"width=1010,height=600,resizable=yes,scrollbars=yes\"); }");
        // the token popup takes the search text and the delimiters Base64-encoded for a URL (UTF-8, URL-safe alphabet, no padding)
        response.println("function base64ForCGI(s) { return btoa(unescape(encodeURIComponent(s))).replace(/\\+/g, '-').replace(/\\//g, '_').replace(/=+$/, ''); }");
        // Each popup opens a named window, so clicking the same link again reuses the window with
        // that name.
        response.println("function PopupTextLineTokens() { f = document.forms[0]; F = window.open(\"/syteto/webadmininterface/DataRecordVarHandlerTextLineTokenWeblet?index=" + index + "&displayIndex=" + displayIndex + "&tokenSearchPatternPosition=\" + f.tokenSearchPatternPosition.value + \"&tokenSearchPattern=\" + base64ForCGI(f.tokenSearchPattern.value) + \"&tokenVarExtractLineOffset=\" + f.tokenVarExtractLineOffset.value + \"&tokenDelimiterChars=\" + base64ForCGI(f.tokenDelimiterChars.value) + \"&tokenNumber=\" + f.tokenNumber.value, \"TextLineToken\", \"width=500,height=500,resizable=yes,scrollbars=yes\"); }");
        response.println("// -->");
        response.println("</script>");
    }
    /**
     * Closes the body and the document opened by htmlHeader.
     */
    private static void htmlFooter(HttpResponse response) {
        response.println("</BODY></HTML>");
    }
    // Starts the form of a var handler menu; its fields follow as rows of a table.
    private static void formStart(HttpResponse response, String title, String action, String hidden, String backUrl) {
        // The back arrow leads to backUrl, the var table of the same record. The form posts to the
        // page path, and its values travel in the hidden fields and the form's own inputs.
        response.println(arrowBlueLeftImg(escapeAttr(backUrl), "Back") + " <B>" + title + "</B><BR>" + xxxImg(1, 6) + "<BR>");
        response.println("<FORM NAME=\"selectCgiForm\" ACTION=\"" + escapeAttr(action) + "\" METHOD=\"POST\">" + hidden);
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
    }
    /**
     * The submit button is named apply, which is what makes execute take the second pass. formEnd
     * also closes the page, so callers return right after calling it.
     */
    private static void formEnd(HttpResponse response, String buttonLabel) {
        response.println("</TABLE>" + xxxImg(1, 6) + "<BR><INPUT TYPE=\"SUBMIT\" NAME=\"apply\" VALUE=\"" + buttonLabel + "\" class=\"smallFormText\"></FORM>");
        htmlFooter(response);
    }
    private static String formRow(String label, String input) {
        return("<TR><TD NOWRAP>" + label + "</TD><TD NOWRAP>" + input + "</TD></TR>");
    }
    /**
     * The value is escaped, and null is shown as an empty field, so posted or recorded text can be
     * put back into the field.
     */
    private static String textInput(String name, String value, int size) {
        return("<INPUT TYPE=TEXT NAME=\"" + name + "\" VALUE=\"" + escapeAttr(nullToBlank(value)) + "\" SIZE=" + size + ">");
    }
    // A select box: values[i] is shown as labels[i].
    private static String select(String name, String[] values, String[] labels, String selectedValue) {
        // values and labels must have the same length, because labels[i] is read for each value.
        // Only the option whose value exactly equals selectedValue is marked; if none matches, the
        // browser shows the first option.
        StringBuffer ret = new StringBuffer("<SELECT NAME=\"" + name + "\">");
        for (int i = 0; i < values.length; i++) {
            ret.append("<OPTION VALUE=\"" + escapeAttr(values[i]) + "\"" + selected(values[i].equals(selectedValue)) + ">" + Lib.toHtmlText(labels[i]) + "</OPTION>");
        }
        return(ret.append("</SELECT>").toString());
    }
    // Shows a name error and returns false if no var of this name and scope can be defined.
    private static boolean checkNewVarName(HttpRequest request, HttpResponse response, ProxySnifferVarHandler varHandler, String varName, int scope) {
        String destURL = request.getRequest();
        // The checks run in this order, and the first failure prints its error: empty name,
        // invalid characters, keyword, then an existing var with a different scope. An existing
        // var with the same name and the same scope passes. Each error's Continue button posts to
        // the page path.
        if (varName.length() == 0) {
            displayVarHandlerNoVarNameError(request, response, destURL);
        } else if (!ProxySnifferVarHandler.isValidVarName(varName)) {
            displayVarHandlerInvNameException(request, response, destURL);
        } else if (ProxySnifferVarHandler.isJavaKeyword(varName)) {
            displayVarHandlerKeywordException(request, response, varName, destURL);
        } else if (varHandler.getVar(varName) != null && varHandler.getVar(varName).getScope() != scope) {
            displayVarHandlerDupScopeException(request, response, destURL);
        } else {
            return(true);
        }
        return(false);
    }
    // After a change of a var without initial value: shows a warning and returns true if the var
    // is never used, only assigned, or assigned to a URL before (or of) the response it is extracted from.
    private static boolean displayVarWarning(HttpRequest request, HttpResponse response, ProxySnifferVar var) {
        ProxySnifferVarExtractorDataInstance[] extractors = var.getVarExtractors();
        ProxySnifferVarAssignerDataInstance[] assigners = var.getVarAssigners();
        // extractedAt becomes the smallest record id among the text line extractors, and every
        // other extractor counts as -1. An input file extractor therefore lowers it to -1, and
        // then no assigner with a record id of 0 or more is flagged.
        long extractedAt = Long.MAX_VALUE;
        for (int i = 0; i < extractors.length; i++) {
            extractedAt = Math.min(extractedAt, (extractors[i] instanceof ProxySnifferVarExtractorTextLinePattern) ? ((ProxySnifferVarExtractorTextLinePattern) extractors[i]).getDataRecordId() : -1);
        }
        boolean wrongOrder = false;
        for (int i = 0; i < assigners.length; i++) {
            // An assigner on the record the var is extracted from also counts as wrong, since a
            // request is sent before its response: an extraction at record 17 flags assigners at
            // 12 and 17 but not at 18.
            wrongOrder |= assigners[i].getDataRecordId() <= extractedAt;
        }
        // A var with an initial value never warns, even though the order was computed above.
        // Otherwise the unused, only-assigned and wrong-order cases are tested in that order.
        if (var.getInitialValueType() != ProxySnifferVar.INITIAL_VALUE_NULL) {
            return(false);
        } else if (extractors.length == 0 && assigners.length == 0) {
            displayVarHandlerUnusedVar(request, response);
        } else if (extractors.length == 0) {
            displayVarHandlerHasOnlyAssigner(request, response);
        } else if (wrongOrder) {
            displayVarHandlerWrongAssignerOrder(request, response);
        } else {
            return(false);
        }
        return(true);
    }
    // Shown when a var should be assigned but no (or not enough) vars are defined yet.
    private void displayErrorNotEnoughVarsDefind(HttpRequest request, HttpResponse response, int requiredVars, int index, int displayIndex) {
        // With requiredVars 1, which is what execute passes, the text reads no; any value above 1
        // makes it read not enough.
        String amountText = "no";
        if (requiredVars > 1) {
            amountText = "not enough";
        }
        String requestPath = escapeAttr(request.getRequest());
        // The back link keeps both indexes. The links below carry only displayIndex, so index
        // arrives as -1 and execute finds the record through the display list cache. The path is
        // escaped once here and reused.
        String backUrl = requestPath + "?index=" + index + "&displayIndex=" + displayIndex;
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        response.println("<TR>");
        response.println("<TD NOWRAP WIDTH=100%><B><FONT COLOR=\"RED\">Input Error: unable to assign var</FONT></B></TD>");
        response.println("<TD ALIGN=RIGHT><A HREF=\"" + backUrl + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedLeft13x15.gif\" WIDTH=13 HEIGHT=15 BORDER=0 TITLE=\"Back\"></A></TD>");
        response.println("<TD>&nbsp;</TD>");
        response.println("</TR><TR>");
        response.println("<TD NOWRAP COLSPAN=3><B>Currently there are " + amountText + " variables<BR>defined.</B></TD>");
        response.println("</TR>");
        response.println("</TABLE>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.print("<SPAN class=\"smallFormText\">");
        response.print("<B>Hint:</B> Variables <B>must first be extracted or defined</B>.<BR>");
        response.print("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
        response.print("Variables can be extracted or defined:<BR>");
        String userInputUrl = requestPath + "?displayIndex=" + displayIndex + "&action=askUserInputField";
        String inputFileUrl = requestPath + "?displayIndex=" + displayIndex + "&action=setInputFile";
        String newVarUrl = requestPath + "?displayIndex=" + displayIndex + "&action=askCreateNewVar";
        // The Var Finder and Search Overall links call the popup functions defined in htmlHeader.
        String varFinderUrl = "javascript:PopupWindowVarFinder()";
        String searchUrl = "javascript:PopupWindowSearchInsideRecordedData()";
        String pluginUrl = requestPath + "?displayIndex=" + displayIndex + "&action=askLoadtestPlugin";
        response.println("<TABLE BORDER=0 CELLPADDING=1 CELLSPACING=1>");
        response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding <A HREF=\"" + userInputUrl + "\" class=\"smallFormText\">User Input Fields</A>.</TD></TR>");
        response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding <A HREF=\"" + inputFileUrl + "\" class=\"smallFormText\">Input Files</A> and extracting variables from the data lines.</TD></TR>");
        response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by defining <A HREF=\"" + newVarUrl + "\" class=\"smallFormText\">Stand Alone Variables</A> with an initial value.</TD></TR>");
        response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by extracting values from the response of a previous URL call - by clicking on a var extract icon <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12>. Note: to detect the first occurrence of a session-var - for example an order number - you can use the <A HREF=\"" + varFinderUrl + "\" class=\"smallFormText\">Var Finder</A> menu or the <A HREF=\"" + searchUrl + "\" class=\"smallFormText\">Search Overall</A> menu.</TD></TR>");
        response.println("<TR><TD NOWRAP VALIGN=TOP class=\"smallFormText\">-&nbsp;</TD><TD VALIGN=TOP class=\"smallFormText\">by adding <A HREF=\"" + pluginUrl + "\" class=\"smallFormText\">Load Test Plug-Ins</A> which contain plug-in output parameter.</TD></TR>");
        response.println("</TABLE>");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=12><BR>");
        response.println("<B>After that</B>, variables can be assigned to URL calls by clicking on a var assign icon <IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12>.");
        response.print("</SPAN>");
    }
    private static String allParamsToCGI(HttpRequest request) {
        StringBuffer ret = new StringBuffer();
        String paramNames[] = request.getParameterNames();
        for (int i = 0; i < paramNames.length; i++) {
            if (ret.length() == 0) {
                ret.append("?");
            } else {
                ret.append("&");
            }
            ret.append(paramNames[i]);
            ret.append("=");
            ret.append(URLEncoder.encode(request.getParameterString(paramNames[i])));
        }
        return(ret.toString());
    }
    /**
     * & is replaced first so the entities added afterwards are not escaped again: a"b<c becomes
     * a&quot;b&lt;c. A null argument becomes the text null through String.valueOf.
     */
    private static String escapeAttr(String s) {
        return(String.valueOf(s).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
    }
    private static String nullToBlank(String s) {
        if (s == null) {
            return("");
        } 
        return(s);
    }
    private static String checked(boolean b) {
        if (b) {
            return(" CHECKED");
        }
        return("");
    }
    private static String selected(boolean b) {
        if (b) {
            return(" SELECTED");
        }
        return("");
    }
    /**
     * Emits the XXXXXX.gif image at the given width and height; the pages place it between blocks
     * with heights such as 6, 8 and 12.
     */
    private static String xxxImg(int width, int height) {
        return("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=" + width + " HEIGHT=" + height + " BORDER=0 ALT=\"\">");
    }
    private static String arrowBlackLeftImg(String title) {
        return("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">");
    }
    private static String arrowBlueLeftImg(String title) {
        return("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">");
    }
    /**
     * The same arrow image wrapped in a link; formStart uses it as the back link, with an href
     * that is already escaped.
     */
    private static String arrowBlueLeftImg(String href, String title) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlueLeft.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>");
    }
    private static String arrowBlackRightImg(String title) {
        return("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowBlackRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">");
    }
    private static String arrowRedRightImg(String title) {
        return("<IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\">");
    }
    private static String arrowRedRightImg(String href, String title) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/arrowRedRight.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"" + title + "\"></A>");
    }
    /**
     * The delete images differ only in their tooltip, and their callers pass an href that is
     * already escaped.
     */
    private static String deleteVarImg(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Var\"></A>");
    }
    private static String deleteFileImg(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Input File Declaration\"></A>");
    }
    private static String deleteUserInputImg(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete User Input Field\"></A>");
    }
    private static String deleteLoadtestPluginImg(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/notOkRed.gif\" WIDTH=11 HEIGHT=10 BORDER=0 TITLE=\"Delete Load Test Plug-in\"></A>");
    }
    private static String varExtractDetails(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Extract Details\"></A>");
    }
    private static String varAssignDetails(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Var Assign Details\"></A>");
    }
    private static String fileDetails(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify Input File Properties\"></A>");
    }
    private static String userInputDetails(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"Modify User Input Field\"></A>");
    }
    private static String loadtestPluginDetails(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDetails.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"View Load Test Plugin\"></A>");
    }
    private static String fileTestIcon(String href) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallExecAgentTest.gif\" WIDTH=14 HEIGHT=11 BORDER=0 TITLE=\"Verify Input File Parsing\"></A>");
    }
    /**
     * Used for single extractors and assigners; callers pass an href that execute has already
     * escaped.
     */
    private static String smallDelete(String href, String title) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/smallDelete.gif\" WIDTH=11 HEIGHT=11 BORDER=0 TITLE=\"" + title + "\"></A>");
    }
    private static String varIcon(String href, String title) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandler12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>");
    }
    private static String varIconExtract(String href, String title) {
        return("<A HREF=\"" + href + "\"><IMG SRC=\"/syteto/webadmininterface/htdocs/varHandlerExtract12x12.gif\" WIDTH=12 HEIGHT=12 BORDER=0 TITLE=\"" + title + "\"></A>");
    }
    /**
     * Prints the message and a Continue button that posts both indexes back to destURL with no
     * action, which reloads the var table of the same record. The indexes are printed as numbers,
     * so they need no escaping.
     */
    private static void displayVarHandlerInputError(HttpRequest request, HttpResponse response, String errStr, String destURL) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> " + errStr + "<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(destURL) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }
    /**
     * The three warnings are printed after the change has already been written back; Continue only
     * returns to the var table of the same record.
     */
    private static void displayVarHandlerUnusedVar(HttpRequest request, HttpResponse response){
        response.println("<B><FONT COLOR=RED>Var Handler Warning - Unused Var:</B></FONT><BR>var never extracted and never assigned.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(request.getRequest()) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerWrongAssignerOrder(HttpRequest request, HttpResponse response){
        response.println("<B><FONT COLOR=RED>Warning - Invalid Var Handler Usage:</B></FONT><BR>var assigned before extracted. Please correct this situation.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(request.getRequest()) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerHasOnlyAssigner(HttpRequest request, HttpResponse response){
        response.println("<B><FONT COLOR=RED>Warning - Invalid Var Handler Usage:</B></FONT><BR>var assigned but never extracted. Please correct this situation.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(request.getRequest()) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\">");
        response.println("</FORM>");
    }
    /**
     * Printed by checkNewVarName when a var with the same name already exists with a different
     * scope.
     */
    private static void displayVarHandlerDupScopeException(HttpRequest request, HttpResponse response, String destURL) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> duplicate var declaration with different scope.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(destURL) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerNoVarNameError(HttpRequest request, HttpResponse response, String destURL) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> var name required.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(destURL) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }
    private static void displayVarHandlerInvNameException(HttpRequest request, HttpResponse response, String destURL) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> invalid var name.<BR>&nbsp;<BR>");
        response.println("Valid characters for a var name are only '0'..'9', 'A'..'Z', 'a'..'z' and '_'. The first character must be a letter.<BR>&nbsp;<BR>");
        response.println("Please choose another var name.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(destURL) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }
    /**
     * The name shown here has already passed isValidVarName, since checkNewVarName tests the
     * characters before the keyword.
     */
    private static void displayVarHandlerKeywordException(HttpRequest request, HttpResponse response, String keyword, String destURL) {
        response.println("<B><FONT COLOR=RED>Input Error:</B></FONT> \"<FONT COLOR=\"blue\"><B>" + keyword + "</B></FONT>\" is a reserved keyword.<BR>&nbsp;<BR>");
        response.println("Please choose another var name.<P>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(destURL) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }
    /**
     * Unlike the other errors, Continue posts the action askCreateNewVar together with the name
     * and without apply, so the stand alone var form comes back with the name filled in. Scope and
     * type are not posted back, so the form falls back to the user scope and the first type.
     */
    private static void displayVarHandlerInvalidInitialValueTypeError(HttpRequest request, HttpResponse response, int scope, int initialValueType) {
        response.println("<B><FONT COLOR=RED>Input Error:</FONT></B> initial value<BR>");
        response.println("<B>" + ProxySnifferVar.initialValueTypeToString(initialValueType) + "</B><BR>");
        response.println("not supported for <B>[" + ProxySnifferVar.scopeToString(scope) + " var]</B><BR>&nbsp;<BR>");
        displayVarHandlerInvalidInitialValueTypeInfo(response);
        response.println("&nbsp;<BR>");
        response.println("<FORM style=\"display: inline\" ACTION=\"" + escapeAttr(request.getRequest()) + "\" METHOD=\"POST\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"index\" VALUE=\"" + request.getParameterAsInt("index") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"displayIndex\" VALUE=\"" + request.getParameterAsInt("displayIndex") + "\">");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"action\" VALUE=\"askCreateNewVar\">");
        // the request value is escaped before it is echoed into the attribute
        String javaVarName = String.valueOf(request.getParameterString("javaVarName")).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        response.println("<INPUT TYPE=\"HIDDEN\" NAME=\"javaVarName\" VALUE=\"" + javaVarName + "\">");
        response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
        response.println("<INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\" class=\"smallFormText\">");
        response.println("</FORM>");
    }

  // Displays a table of the supported combinations of var scope and initial value.
  private static void displayVarHandlerInvalidInitialValueTypeInfo(final HttpResponse response) {
    response.println("<SPAN class=\"smallFormText\">Supported combinations of var scope and initial values are:</SPAN><BR>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=4><BR>");
    // The cells come in these variants: a check mark alone, a check mark with footnote 1, 2 or 3
    // explained under the table, or a dash for a combination that is not supported.
    final String tdDepend1 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&nbsp;</TD>";
    final String tdDepend2 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup1;&nbsp;</TD>";
    final String tdDepend3 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup2;&nbsp;</TD>";
    final String tdDepend4 = "<TD NOWRAP>&nbsp;<IMG SRC=\"/syteto/webadmininterface/htdocs/okBlack.gif\" WIDTH=12 HEIGHT=10>&sup3;&nbsp;</TD>";
    final String tdDependers = "<TD ALIGN=CENTER>-</TD>";
    // The columns are G, U, L and IL, as the legend below spells out, and each row is one initial
    // value type.
    response.println("<TABLE BORDER=1 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>Initial Value</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>G</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>U</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>L</B>&nbsp;</TD>");
    response.println("<TD NOWRAP ALIGN=CENTER class=\"smallFormText\" BGCOLOR=\"#CCCCCC\">&nbsp;<B>IL</B>&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;constant value&nbsp;</TD>");
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;null&nbsp;</TD>");
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;current user counter&nbsp;</TD>");
    response.println(tdDependers);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;loop counter&nbsp;</TD>");
    response.println(tdDepend2);
    response.println(tdDepend3);
    response.println(tdDependers);
    response.println(tdDependers);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;inner loop counter&nbsp;</TD>");
    response.println(tdDependers);
    response.println(tdDependers);
    response.println(tdDependers);
    response.println(tdDepend1);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;system time milliseconds&nbsp;</TD>");
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println(tdDepend1);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP host name&nbsp;</TD>");
    response.println(tdDepend1);
    response.println(tdDepend4);
    response.println(tdDepend4);
    response.println(tdDependers);
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;load source IP address&nbsp;</TD>");
    response.println(tdDepend1);
    response.println(tdDepend4);
    response.println(tdDepend4);
    response.println(tdDependers);
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR><TD class=\"smallFormText\"><B>G</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[global var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>U</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[user var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>L</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[loop var]</TD></TR>");
    response.println("<TR><TD class=\"smallFormText\"><B>IL</B></TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;[inner loop var]</TD></TR>");
    response.println("</TABLE>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=8><BR>");
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0>");
    response.println("<TR><TD>&sup1;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter over all users</TD></TR>");
    response.println("<TR><TD>&sup2;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;loop counter per user</TD></TR>");
    response.println("<TR><TD>&sup3;</TD><TD NOWRAP class=\"smallFormText\">&nbsp;=&nbsp;multihomed support included</TD></TR>");
    response.println("</TABLE>");
  }

  // Assigns the var to all HTTP requests whose ASCII content contains the replace text.
  private static void assignVarToAllHttpRequestContentTextPattern(final DisplayListCache pdrDisplayListCache, final ProxySnifferVarHandler pxsnifVarHandler, final String varName, final String reorderedValue, final String replaceText, int replaceOccurrencePosition) {
    ProxySnifferVar globalVar = pxsnifVarHandler.getVar(varName);
    DisplayListCacheItem[] displayItems = pdrDisplayListCache.getItemList();
    for (int i = 0; i < displayItems.length; i++) {
      // Only HTTP records with a request are examined. Requests without a content type, without
      // content, with multipart/form-data content or with non-ASCII content are skipped before the
      // text is searched.
      if (displayItems[i].getProxyDataRecord().isDataTypeHttpData() && displayItems[i].getProxyDataRecord().hasHttpRequest()) {
        syteto.proxysniffer.HttpRequest httpRequest = displayItems[i].getProxyDataRecord().getHttpRequest();
        String contentType = httpRequest.getContentType();
        if (contentType != null && httpRequest.getContentLength() > 0 && !contentType.equalsIgnoreCase("multipart/form-data")) {
          if (httpRequest.isAsciiContent()) {
            // findMatchTextIndex returns -1 when the replace text is not found at the given
            // occurrence. Each match adds an assigner with the same settings but the matching
            // record's id.
            if (ProxySnifferVarAssignerRequestContentTextPattern.findMatchTextIndex(httpRequest.getContentString(), replaceText, replaceOccurrencePosition) != -1) {
              ProxySnifferVarAssignerRequestContentTextPattern varAssignerRequestContentPattern = (ProxySnifferVarAssignerRequestContentTextPattern) globalVar.addVarAssigner(new ProxySnifferVarAssignerRequestContentTextPattern(varName, displayItems[i].getProxyDataRecord().getId(), reorderedValue, replaceText, replaceOccurrencePosition));
            }
          }
        }
      }
    }
  }

  // Assigns the var to all HTTP requests whose URI contains the replace text.
  private static void assignVarToAllHttpRequestFileTextPattern(final DisplayListCache pdrDisplayListCache, final ProxySnifferVarHandler pxsnifVarHandler, final String varName, final String reorderedValue, final String replaceText, int replaceOccurrencePosition) {
    ProxySnifferVar globalVar = pxsnifVarHandler.getVar(varName);
    DisplayListCacheItem[] displayItems = pdrDisplayListCache.getItemList();
    for (int i = 0; i < displayItems.length; i++) {
      if (displayItems[i].getProxyDataRecord().isDataTypeHttpData() && displayItems[i].getProxyDataRecord().hasHttpRequest()) {
        // The replace text is searched in the request URI at the given occurrence. A match adds an
        // assigner that copies the settings and takes that record's id.
        if (ProxySnifferVarAssignerRequestFileTextPattern.findMatchTextIndex(displayItems[i].getProxyDataRecord().getHttpRequest().getUri(), replaceText, replaceOccurrencePosition) != -1) {
          ProxySnifferVarAssignerRequestFileTextPattern varAssignerRequestFilePattern = (ProxySnifferVarAssignerRequestFileTextPattern) globalVar.addVarAssigner(new ProxySnifferVarAssignerRequestFileTextPattern(varName, displayItems[i].getProxyDataRecord().getId(), reorderedValue, replaceText, replaceOccurrencePosition));
        }
      }
    }
  }

  // Assigns the var to all HTTP requests having the given header field (assign methods 1 and 2).
  private static void assignVarToAllHttpRequestHeader(final DisplayListCache pdrDisplayListCache, final ProxySnifferVarHandler pxsnifVarHandler, final ProxySnifferVarAssignerRequestHeader varAssignerRequestHeader) {
    ProxySnifferVar globalVar = pxsnifVarHandler.getVar(varAssignerRequestHeader.getVarName());
    DisplayListCacheItem[] displayItems = pdrDisplayListCache.getItemList();
    for (int i = 0; i < displayItems.length; i++) {
      if (displayItems[i].getProxyDataRecord().isDataTypeHttpData() && displayItems[i].getProxyDataRecord().hasHttpRequest()) {
        // A record qualifies only when its request has the named header field. Method 1 then
        // assigns to every such record, while method 2 also needs the replace text inside the
        // field value.
        String httpHeaderFieldValue = displayItems[i].getProxyDataRecord().getHttpRequest().getHeaderField(varAssignerRequestHeader.getFieldName());
        if (httpHeaderFieldValue != null) {
          if (varAssignerRequestHeader.getAssignMethod() == 1) {
            ProxySnifferVarAssignerRequestHeader varAssigner = (ProxySnifferVarAssignerRequestHeader) globalVar.addVarAssigner(new ProxySnifferVarAssignerRequestHeader(varAssignerRequestHeader.getVarName(), displayItems[i].getProxyDataRecord().getId(), varAssignerRequestHeader.getReordedValue(), varAssignerRequestHeader.getFieldName(), varAssignerRequestHeader.getAssignMethod(), varAssignerRequestHeader.getReplaceText(), varAssignerRequestHeader.getReplaceOccurrencePosition(), varAssignerRequestHeader.getValueAction()));
          }
          if (varAssignerRequestHeader.getAssignMethod() == 2) {
            boolean doIt = false;
            int index = ProxySnifferVarAssignerRequestHeader.findMatchTextIndex(httpHeaderFieldValue, varAssignerRequestHeader.getReplaceText(), varAssignerRequestHeader.getReplaceOccurrencePosition());
            // With occurrence 0 the match index must be above 0. With any other occurrence a match
            // at 0 or later counts, and -1 means no match.
            if (varAssignerRequestHeader.getReplaceOccurrencePosition() == 0) {
              if (index > 0) {
                doIt = true;
              }
            } else if (index >= 0) {
              doIt = true;
            }
            if (doIt) {
              ProxySnifferVarAssignerRequestHeader varAssigner = (ProxySnifferVarAssignerRequestHeader) globalVar.addVarAssigner(new ProxySnifferVarAssignerRequestHeader(varAssignerRequestHeader.getVarName(), displayItems[i].getProxyDataRecord().getId(), varAssignerRequestHeader.getReordedValue(), varAssignerRequestHeader.getFieldName(), varAssignerRequestHeader.getAssignMethod(), varAssignerRequestHeader.getReplaceText(), varAssignerRequestHeader.getReplaceOccurrencePosition(), varAssignerRequestHeader.getValueAction()));
            }
          }
        }
      }
    }
  }

  // Auto variable assignment for all HTTP requests containing specific header/value pairs.
  private static void assignVarToAllHttpRequestHeaderTextPattern(final DisplayListCache pdrDisplayListCache, final ProxySnifferVarHandler pxsnifVarHandler, final ProxySnifferVarAssignerRequestHeaderTextPattern varAssignerStatementHeaderText) {
    ProxySnifferVar varER = pxsnifVarHandler.getVar(varAssignerStatementHeaderText.getVarName());
    DisplayListCacheItem[] displayItems = pdrDisplayListCache.getItemList();
    for (int i = 0; i < displayItems.length; i++) {
      if (displayItems[i].getProxyDataRecord().isDataTypeHttpData() && displayItems[i].getProxyDataRecord().hasHttpRequest()) {
        // hasHeaderFieldTextPattern looks for the replace text in the request's header fields. The
        // copy keeps the template's occurrence and value action and takes the matching record's
        // id.
        if (displayItems[i].getProxyDataRecord().getHttpRequest().hasHeaderFieldTextPattern(varAssignerStatementHeaderText.getReplaceText())) {
          ProxySnifferVarAssignerRequestHeaderTextPattern varAssigner = (ProxySnifferVarAssignerRequestHeaderTextPattern) varER.addVarAssigner(new ProxySnifferVarAssignerRequestHeaderTextPattern(varAssignerStatementHeaderText.getVarName(), displayItems[i].getProxyDataRecord().getId(), varAssignerStatementHeaderText.getReordedValue(), varAssignerStatementHeaderText.getReplaceText(), varAssignerStatementHeaderText.getReplaceOccurrencePosition(), varAssignerStatementHeaderText.getValueAction()));
        }
      }
    }
  }

  // Auto variable assignment for all HTTP requests containing specific header/value pairs.
  private static void assignVarToAllHttpRequestHeaderTextPattern(final DisplayListCache pdrDisplayListCache, final ProxySnifferVarHandler pxsnifVarHandler, final String varName, final String reorderedValue, final String replaceText) {
    ProxySnifferVar varER = pxsnifVarHandler.getVar(varName);
    DisplayListCacheItem[] displayItems = pdrDisplayListCache.getItemList();
    for (int i = 0; i < displayItems.length; i++) {
      if (displayItems[i].getProxyDataRecord().isDataTypeHttpData() && displayItems[i].getProxyDataRecord().hasHttpRequest()) {
        if (displayItems[i].getProxyDataRecord().getHttpRequest().hasHeaderFieldTextPattern(replaceText)) {
          ProxySnifferVarAssignerRequestHeaderTextPattern varAssigner = (ProxySnifferVarAssignerRequestHeaderTextPattern) varER.addVarAssigner(new ProxySnifferVarAssignerRequestHeaderTextPattern(varName, displayItems[i].getProxyDataRecord().getId(), reorderedValue, replaceText, 0, 0));
        }
      }
    }
  }

  /**
   * Builds a var name from the ASCII letters and digits of text and drops every other character:
   * order-id 42 gives orderid42. Without force2Unique that name is returned unless it is a
   * keyword, and the handler is not consulted. With force2Unique it is returned only if no var has
   * it and it is not a keyword. Otherwise _1, _2 and so on are appended until the handler has no
   * var of that name.
   */
  public static String getDefaultVarName(final String text, boolean force2Unique, final ProxySnifferVarHandler pxsnifVarHandler) {
    StringBuffer varNameMaker = new StringBuffer();

    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch >= 'A' && ch <= 'Z') {
        varNameMaker.append(ch);
      } else if (ch >= 'a' && ch <= 'z') {
        varNameMaker.append(ch);
      } else if (ch >= '0' && ch <= '9') {
        varNameMaker.append(ch);
      }
    }

    String varName = varNameMaker.toString();
    while (varName.startsWith("_")) {
      varName = varName.substring(1);
    }

    /* check on unique */
    if (!force2Unique && !ProxySnifferVarHandler.isJavaKeyword(varName)) {
      return varName;
    } else if (pxsnifVarHandler.getVar(varName) == null  && !ProxySnifferVarHandler.isJavaKeyword(varName)) {
      return varName;
    }

    // With force2Unique and a var sessID already defined, sessID_1 is returned when no var of that
    // name exists yet.
    for (int i = 1; ; i++) {
      String newVarName = varName + "_" + i;
      if (pxsnifVarHandler.getVar(newVarName) == null) {
        return newVarName;
      }
    }
  }

  // Returns varName itself if unused, otherwise the first unused of varName_2, varName_3, ...
  private static String getNewVarName(final ProxySnifferVarHandler pxsnifVarHandler, final String varName) {
    String newVarName = varName;

    // With x and x_2 both taken, the loop stops at x_3.
    for (int i = 2; pxsnifVarHandler.getVar(newVarName) != null; i++) {
      newVarName = varName + "_" + i;
    }

    return newVarName;
  }

  /**
   * Offers the file names in the current project directory as input file candidates. It returns
   * none when no project directory is set, or when that directory does not exist or is not a
   * directory. Otherwise it returns each name that isValidFileName accepts and that ends with none
   * of the listed extensions, in the order listFiles returns them.
   */
  private String[] doDirectoryLoopupForInputFiles(final HttpRequest httpRequest) {
    Vector vCandidate = new Vector();
    final String currentProjectDirectory = WebUserContextFilter.getWebUserContext(httpRequest).getCurrentProjectDirectory();
    if (currentProjectDirectory == null) {
      return new String[0];
    }
    File projectFolder = new File(currentProjectDirectory);

    if (projectFolder.exists()) {
      if (projectFolder.isDirectory()) {
        final File[] files = projectFolder.listFiles();
        for (int i = 0; i < files.length; i++) {
          if (ProxySnifferVarSourceTextfile.isValidFileName(files[i].getName()) == true) {
            // Lowercasing makes the extension test case-insensitive: Data.CSV is kept and
            // Image.GIF is skipped.
            String fileNameLowercase = files[i].getName().toLowerCase();
            // check on file extension to skip
            if (fileNameLowercase.endsWith(".class")
                || fileNameLowercase.endsWith(".java")
                || fileNameLowercase.endsWith(".zip")
                || fileNameLowercase.endsWith(".xml")
                || fileNameLowercase.endsWith(".prxres")
                || fileNameLowercase.endsWith(".prxdat")
                || fileNameLowercase.endsWith(".prxscn")
                || fileNameLowercase.endsWith(".exe")
                || fileNameLowercase.endsWith(".bat")
                || fileNameLowercase.endsWith(".pdf")
                || fileNameLowercase.endsWith(".doc")
                || fileNameLowercase.endsWith(".docx")
                || fileNameLowercase.endsWith(".gif")
                || fileNameLowercase.endsWith(".jpg")
                || fileNameLowercase.endsWith(".bmp")
                || fileNameLowercase.endsWith(".dll")
                || fileNameLowercase.endsWith(".jar")
              ) {
              // these files are not offered as input file
              continue;
            }
            vCandidate.addElement(files[i].getName());
          }
        }
      }
    }
    
    // The names are copied from the Vector into an array for the select box of the input file
    // form.
    String[] arrInputFiles = new String[vCandidate.size()];
    for (int i = 0; i < vCandidate.size(); i++) {
      arrInputFiles[i] = (String) vCandidate.elementAt(i);
    }

    return arrInputFiles;
  }

  /**
   * Prints a fixed worked example above the text line extractor form: a response line, the search
   * text, offset, delimiters and token number, and the recorded value and line number they lead
   * to, all as static text.
   */
  private static void displayHintExtractVarFromTextLinePattern(final HttpResponse response) {
    response.println("<SPAN class=\"smallFormText\"><B>Hint:</B> this Var Extractor searches a unique text pattern inside the HTTP response content. The retrieved line will divided into fragments (tokens) which are separated by one of the token delimiter characters. The value of the extracted variable is determined by the token number.</SPAN><BR>");
    response.println("<IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=16><BR>");
    response.println("<CENTER><TABLE BORDER=1 CELLPADDING=4 CELLSPACING=0 style=\"border-collapse: collapse; border-color: #505050;\"><TR><TD>");
    String styleLabel = "border-width: 1px; border-color: #707070; border-style: solid; padding-top: 0px; padding-bottom: 0px; padding-left: 4px; padding-right: 4px; white-space:nowrap;";
    response.println("<TABLE BORDER=0 CELLPADDING=0 CELLSPACING=0 style=\"border-collapse: collapse; color: #000000;\">");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"#303030\"><B>Example:</B></FONT></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Line 46 of the HTTP Response Content contains:&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\"><FONT COLOR=\"RED\">... call(&quot;listener?sessID=5668BC9D&quot;, ...</FONT></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Extract Parameters:</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=2></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">Text Line:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">contains text</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" WIDTH=100%>&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">Search Text:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">(&quot;listener?sessID</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">Extract Var on:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">located line</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">Token Delimiters:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">=&quot;</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">Extract Token No.:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\" BGCOLOR=\"#F0F0F0\" style=\"" + styleLabel + "\">3</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3><IMG SRC=\"/syteto/webadmininterface/htdocs/XXXXXX.gif\" WIDTH=1 HEIGHT=10></TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD COLSPAN=3 class=\"smallFormText\">Result:</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">Recorded Value:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">5668BC9D</FONT></TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("<TR>");
    response.println("<TD NOWRAP class=\"smallFormText\">Extracted on Line:</TD>");
    response.println("<TD NOWRAP class=\"smallFormText\"><FONT COLOR=\"BLUE\">46</FONT></TD>");
    response.println("<TD NOWRAP class=\"smallFormText\">&nbsp;</TD>");
    response.println("</TR>");
    response.println("</TABLE>");
    response.println("</TD></TR></TABLE></CENTER>");
  }
}
