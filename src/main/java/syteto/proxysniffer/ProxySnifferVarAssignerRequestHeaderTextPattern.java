package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Assigner that puts the variable into the header of a recorded request: into the header line
 *  that contains the replace text.
 */

public class ProxySnifferVarAssignerRequestHeaderTextPattern extends ProxySnifferVarAssignerRequestContentTextPattern
{
    /**
     * Kept for the load test program, which applies it to the value (0 = the value as it is).
     */
    private int valueAction = 0;
    
    
    public ProxySnifferVarAssignerRequestHeaderTextPattern(){}
    public ProxySnifferVarAssignerRequestHeaderTextPattern(String varName, long dataRecordId, String recordedValue, String replaceText, int replaceOccurrencePosition, int valueAction)
    {
        super(varName, dataRecordId, recordedValue, replaceText, replaceOccurrencePosition);
        // valueAction is stored as given, with no range check.
        this.valueAction = valueAction;
    }
    public int getAssignerType()
    {
        return VAR_ASSIGNER_REQUEST_HEADER_TEXT_PATTERN;
    }
    public int getValueAction(){return this.valueAction;}
    
    /** Serializes this object.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        super.writeObject(out); // write super class data
        // This is written right after the content data with no version string, so a field added
        // here also shifts the layout that ProxySnifferVarAssignerRequestHeader reads.
        out.writeInt(this.valueAction);
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        super.readObject(in); // read super class data
        this.valueAction = in.readInt();
    }

} // ProxySnifferVarAssignerRequestHeaderTextPattern
