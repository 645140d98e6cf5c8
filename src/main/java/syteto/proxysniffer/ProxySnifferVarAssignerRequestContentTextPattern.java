package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Assigner that puts the variable into the content of a recorded request: inside the given
 *  occurrence of the replace text (for example "id=5" of a form), the recorded value is replaced
 *  by the value of the variable.
 */

public class ProxySnifferVarAssignerRequestContentTextPattern extends ProxySnifferVarAssignerDataInstance
{
    private String replaceText = null;
    /**
     * 1 = first occurrence, 2 = second, ...; 0 = every occurrence.
     */
    private int replaceOccurrencePosition = 0;
    
    
    public ProxySnifferVarAssignerRequestContentTextPattern(){}
    public ProxySnifferVarAssignerRequestContentTextPattern(String varName, long dataRecordId, String recordedValue, String replaceText, int replaceOccurrencePosition)
    {
        super(varName, dataRecordId, recordedValue);
        // A null replaceText throws NullPointerException.
        this.replaceText = new String(replaceText);
        this.replaceOccurrencePosition = replaceOccurrencePosition;
    }
    public int getAssignerType()
    {
        return VAR_ASSIGNER_REQUEST_CONTENT_TEXT_PATTERN;
    }
    public String getUniqueKey()
    {
        // The type part comes from the runtime class, so subclasses that share this method still
        // get distinct keys. recordedValue is left out: "id", 17, "id=5", 1 gives
        // "id:17:20:id=5:1".
        return getVarName() + ":" + getDataRecordId() + ":" + getAssignerType() + ":" + this.replaceText + ":" + this.replaceOccurrencePosition;
    }
    public String getReplaceText(){return this.replaceText;}
    public int getReplaceOccurrencePosition(){return this.replaceOccurrencePosition;}
    
    /** Serializes this object.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        super.writeObject(out); // write super class data
        // Subclasses write their fields after replaceOccurrencePosition with no version string of
        // their own.
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        ObjectTransfer.writeObjectStringBinary(out, this.replaceText);
        out.writeInt(this.replaceOccurrencePosition);
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        super.readObject(in); // read super class data
        ObjectTransfer.readObjectString(in); // class version
        this.replaceText = ObjectTransfer.readObjectStringBinary(in);
        this.replaceOccurrencePosition = in.readInt();
    }

} // ProxySnifferVarAssignerRequestContentTextPattern
