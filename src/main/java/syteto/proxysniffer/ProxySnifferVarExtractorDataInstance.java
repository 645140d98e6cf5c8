/*
 * Abstract base for a variable extractor: it holds the variable name, the key of the variable
 * source it reads from, and the value seen during recording. Subclasses supply the type code and
 * the unique key. extractorTypeToString maps the type code to a display label, and getVarSource
 * looks up the source object by key through a handler passed in by the caller. Subclasses
 * serialize by calling writeObject and readObject here first and then appending their own fields.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Base class for a variable data extractor.
 */

public abstract class ProxySnifferVarExtractorDataInstance
{
    private String varSourceKey = null;
    private String varName = null;
    private String recordedValue = null;

    /**
     * Type codes that subclasses return from getExtractorType and that extractorTypeToString turns
     * into labels; a code with no matching case there gets a null label.
     */
    public final static int VAR_EXTRACTOR_FROM_HTTP_REDIRECTION = 1;
    public final static int VAR_EXTRACTOR_FROM_HTML_FORM_ACTION = 10;
    public final static int VAR_EXTRACTOR_FROM_HTML_FORM_TARGET = 11;
    public final static int VAR_EXTRACTOR_FROM_HTML_FORM_ITEM = 12;
    public final static int VAR_EXTRACTOR_FROM_HTML_UNIQUE_HYPERLINK = 20;
    public final static int VAR_EXTRACTOR_FROM_TEXT_LINE_PATTERN = 21;
    public final static int VAR_EXTRACTOR_FROM_REDIRECTION_PATTERN = 22;
    public final static int VAR_EXTRACTOR_FROM_XML = 23;
    public final static int VAR_EXTRACTOR_FROM_RESPONSE_HEADER = 25;
    public final static int VAR_EXTRACTOR_FROM_INPUT_FILE = 30;
    public final static int VAR_EXTRACTOR_FROM_USER_INPUT_FIELD = 40;
    public final static int VAR_EXTRACTOR_FROM_JSESSION_ID = 50;
    public final static int VAR_EXTRACTOR_FROM_AMF_TREE_KEY = 60;
    public final static int VAR_EXTRACTOR_FROM_LOADTEST_PLUGIN = 70;
    public final static int VAR_EXTRACTOR_FROM_CONSTANT_VALUE = 90;

    
    /**
     * Leaves all three fields null until readObject fills them.
     */
    public ProxySnifferVarExtractorDataInstance(){}
    public ProxySnifferVarExtractorDataInstance(
        String varName, 
        String varSourceKey, 
        String recordedValue
      )
    {
        // varName and varSourceKey must be non-null because copying them throws
        // NullPointerException; a null recorded value is stored as an empty string instead.
        this.varName = new String(varName);
        this.varSourceKey = new String(varSourceKey);
        if (recordedValue != null)
        {
            this.recordedValue = new String(recordedValue);
        }
        else
        {
            this.recordedValue = "";
        }
    }
    public String getVarName() { return this.varName; }
    public String getVarSourceKey() { return this.varSourceKey; }
    public ProxySnifferVarSourceDataInstance getVarSource(ProxySnifferVarSourceHandler varSourceHandler)
    { 
        // A missing key gives null without consulting the handler; otherwise the result is
        // whatever the handler returns for the key.
        if (this.varSourceKey == null) return null;
        return (varSourceHandler.getVarSource(this.varSourceKey));
    }
    public String getRecordedValue() { return this.recordedValue; }
    public abstract int getExtractorType();
    public abstract String getUniqueKey();
    /**
     * Returns null for any code without a case, for example 0 or 24.
     */
    public String extractorTypeToString()
    {
        switch (getExtractorType())
        {
            case VAR_EXTRACTOR_FROM_HTTP_REDIRECTION:      return "HTTP Redirection";
            case VAR_EXTRACTOR_FROM_HTML_FORM_ACTION:      return "HTML Form Action";
            case VAR_EXTRACTOR_FROM_HTML_FORM_TARGET:      return "HTML Form Target";
            case VAR_EXTRACTOR_FROM_HTML_FORM_ITEM:        return "HTML Form Parameter";
            case VAR_EXTRACTOR_FROM_HTML_UNIQUE_HYPERLINK: return "HTML Hyperlink";
            case VAR_EXTRACTOR_FROM_TEXT_LINE_PATTERN:     return "Text Line Pattern";
            case VAR_EXTRACTOR_FROM_REDIRECTION_PATTERN:   return "HTTP Redirection Pattern";
            case VAR_EXTRACTOR_FROM_XML:                   return "XML Response Data";
            case VAR_EXTRACTOR_FROM_RESPONSE_HEADER:       return "HTTP Response Header Field";
            case VAR_EXTRACTOR_FROM_INPUT_FILE:            return "Input File";
            case VAR_EXTRACTOR_FROM_USER_INPUT_FIELD:      return "User Input Field";
            case VAR_EXTRACTOR_FROM_JSESSION_ID:           return "URL Rewrite Context";
            case VAR_EXTRACTOR_FROM_AMF_TREE_KEY:          return "AMF Response Data";
            case VAR_EXTRACTOR_FROM_LOADTEST_PLUGIN:       return "Load Test Plug-in";
            case VAR_EXTRACTOR_FROM_CONSTANT_VALUE:        return "Constant Value";
        }
        return null;
    }
    
    
    /** Serializes this object.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        // Field order here is the wire format: version tag, name, then source key and recorded
        // value in the binary string form. readObject must read in exactly this order, and
        // subclasses write their data after it.
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        ObjectTransfer.writeObjectString(out, this.varName);
        ObjectTransfer.writeObjectStringBinary(out, this.varSourceKey);
        ObjectTransfer.writeObjectStringBinary(out, this.recordedValue);
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        // Skipping the tag keeps reading aligned with writeObject; the tag itself does not change
        // how the fields are read.
        ObjectTransfer.readObjectString(in); // class version
        this.varName = ObjectTransfer.readObjectString(in);
        this.varSourceKey = ObjectTransfer.readObjectStringBinary(in);
        this.recordedValue = ObjectTransfer.readObjectStringBinary(in);
    }

} // ProxySnifferVarExtractorDataInstance
