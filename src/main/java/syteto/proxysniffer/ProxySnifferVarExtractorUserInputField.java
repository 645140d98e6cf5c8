package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Extractor to get variable data from a field that the user fills in when the load test starts;
 *  the recorded value is the field's default value.
 */

public class ProxySnifferVarExtractorUserInputField extends ProxySnifferVarExtractorDataInstance
{
    private String label = null;
    
    
    public ProxySnifferVarExtractorUserInputField(){}
    public ProxySnifferVarExtractorUserInputField(String varName, String label, String defaultValue)
    {
        // All user input fields share the source key "userInputField", so selecting that key picks
        // every one of them. The default value becomes the recorded value.
        super(varName, "userInputField", defaultValue);
        // A null label throws NullPointerException.
        this.label = new String(label);
    }
    public String getLabel(){return this.label;}
    public int getExtractorType()
    {
        return VAR_EXTRACTOR_FROM_USER_INPUT_FIELD;
    }
    public String getUniqueKey()
    {
        // The key holds only name and type, so two user input extractors of one variable get the
        // same key whatever their labels.
        return getVarName() + ":" + this.getExtractorType();
    }
    
    /** Serializes this object.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        super.writeObject(out); // write super class data
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        ObjectTransfer.writeObjectString(out, this.label);
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        super.readObject(in); // read super class data
        ObjectTransfer.readObjectString(in); // class version
        this.label = ObjectTransfer.readObjectString(in);
    }

} // ProxySnifferVarExtractorUserInputField
