package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Assigner that puts the variable into a header field of a recorded request.
 */

public class ProxySnifferVarAssignerRequestHeader extends ProxySnifferVarAssignerRequestHeaderTextPattern
{
    /**
     * 1 = the variable is the whole value of the field, 2 = it replaces the recorded value inside
     * the given occurrence of the replace text in the field's value.
     */
    public final static int ASSIGN_FIELD_VALUE = 1;
    public final static int ASSIGN_FIELD_VALUE_TEXT_PATTERN = 2;

    private String fieldName = null;
    /**
     * The no-arg constructor keeps this default until readObject sets the field.
     */
    private int assignMethod = ASSIGN_FIELD_VALUE;
    
    
    public ProxySnifferVarAssignerRequestHeader(){}
    public ProxySnifferVarAssignerRequestHeader(String varName, long dataRecordId, String recordedValue, String fieldName, int assignMethod, String replaceText, int replaceOccurrencePosition, int valueAction)
    {
        super(varName, dataRecordId, recordedValue, replaceText, replaceOccurrencePosition, valueAction);
        // A null fieldName or replaceText throws NullPointerException.
        this.fieldName = new String(fieldName);
        this.assignMethod = assignMethod;
    }
    public int getAssignerType()
    {
        return VAR_ASSIGNER_REQUEST_HEADER;
    }
    public String getUniqueKey()
    {
        // This extends the content assigner's key, whose type part is 30 here, with the field name
        // and assign method. valueAction is not part of the key.
        return super.getUniqueKey() + ":" + this.fieldName + ":" + this.assignMethod;
    }
    public String getFieldName(){return this.fieldName;}
    public int getAssignMethod(){return this.assignMethod;}
    
    /** Serializes this object.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        // The stream holds base data, content data, valueAction, fieldName, then assignMethod.
        // readObject must read them in that order.
        super.writeObject(out); // write super class data
        ObjectTransfer.writeObjectString(out, this.fieldName);
        out.writeInt(this.assignMethod);
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        super.readObject(in); // read super class data
        this.fieldName = ObjectTransfer.readObjectString(in);
        this.assignMethod = in.readInt();
    }

} // ProxySnifferVarAssignerRequestHeader
