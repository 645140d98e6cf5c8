package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Base class for a variable assigner: puts the value of a variable into a recorded request.
 */

public abstract class ProxySnifferVarAssignerDataInstance
{
    /**
     * Base data shared by all assigners, serialized ahead of any subclass fields.
     */
    private String varName = null;
    private long dataRecordId = -1;
    private String recordedValue = null;

    /**
     * These numbers are part of the unique key of the text pattern and header assigners, so
     * changing one changes the key of every existing assigner of that type.
     */
    public final static int VAR_ASSIGNER_REQUEST_FILE_TEXT_PATTERN = 10;
    public final static int VAR_ASSIGNER_REQUEST_CONTENT_TEXT_PATTERN = 20;
    public final static int VAR_ASSIGNER_REQUEST_HEADER = 30;
    public final static int VAR_ASSIGNER_REQUEST_HEADER_TEXT_PATTERN = 31;
    public final static int VAR_ASSIGNER_LOADTEST_PLUGIN = 40;
    
    
    public ProxySnifferVarAssignerDataInstance(){}
    /**
     * @param dataRecordId id of the recorded request (ProxyDataRecord) that gets the value
     * @param recordedValue the value that stands in the recorded request
     */
    public ProxySnifferVarAssignerDataInstance(String varName, long dataRecordId, String recordedValue)
    {
        // A null varName throws NullPointerException. A null recordedValue is stored as the empty
        // string.
        this.varName = new String(varName);
        this.dataRecordId = dataRecordId;
        this.recordedValue = (recordedValue != null) ? recordedValue : "";
    }
    public String getVarName() { return this.varName; }
    public long getDataRecordId() { return this.dataRecordId; }
    public String getReordedValue() { return this.recordedValue; }
    public abstract int getAssignerType();
    public abstract String getUniqueKey();
    public String assignerTypeToString()
    {
        switch (getAssignerType())
        {
            case VAR_ASSIGNER_REQUEST_FILE_TEXT_PATTERN:    return "URL Text Pattern";
            case VAR_ASSIGNER_REQUEST_CONTENT_TEXT_PATTERN: return "Request Content Text Pattern";
            case VAR_ASSIGNER_REQUEST_HEADER:               return "HTTP Request Header Field";
            case VAR_ASSIGNER_REQUEST_HEADER_TEXT_PATTERN:  return "HTTP Request Header Text Pattern";
            case VAR_ASSIGNER_LOADTEST_PLUGIN:              return "Load Test Plug-in Input";
        }
        // An unknown type gives null, so any caller that shows this text must handle null.
        return null;
    }
    
    /**
     * @param occurrence 1 = first occurrence of the text, 2 = second, ...; 0 = any (the first)
     * @return the position of that occurrence of replaceText inside text, -1 if there is none
     */
    public static int findMatchTextIndex(String text, String replaceText, int occurrence)
    {
        // Each search resumes one character after the last match, so matches may overlap. In
        // "a=1&a=2" with "a=", occurrence 2 gives 4. Occurrence 0, 1 or a negative number gives
        // the first match.
        int index = text.indexOf(replaceText);
        for (int nr=1; nr<occurrence && index != -1; nr++)
        {
            index = text.indexOf(replaceText, index + 1);
        }
        return index;
    }
    
    
    /** Serializes this object.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        // Subclasses append their data directly after recordedValue, so this order is fixed for
        // readObject and for every subclass.
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        ObjectTransfer.writeObjectString(out, this.varName);
        out.writeLong(this.dataRecordId);
        ObjectTransfer.writeObjectStringBinary(out, this.recordedValue);
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        // The version is read but not checked.
        ObjectTransfer.readObjectString(in); // class version
        this.varName = ObjectTransfer.readObjectString(in);
        this.dataRecordId = in.readLong();
        this.recordedValue = ObjectTransfer.readObjectStringBinary(in);
    }

} // ProxySnifferVarAssignerDataInstance
