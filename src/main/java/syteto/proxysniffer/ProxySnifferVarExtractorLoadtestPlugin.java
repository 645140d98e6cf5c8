/*
 * Extractor subclass that takes a variable value from one numbered output parameter of a load test
 * plug-in source, always with an empty recorded value. It serializes the base data first, then its
 * own version tag and the parameter number.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Extractor to get variable data from a loadtest plugin parameter
 */

    
public class ProxySnifferVarExtractorLoadtestPlugin extends ProxySnifferVarExtractorDataInstance
{
    private int outputParameterNr = -1;
    
    
    public ProxySnifferVarExtractorLoadtestPlugin(){}
    public ProxySnifferVarExtractorLoadtestPlugin(
        int outputParameterNr,
        String varName, 
        String varSourceKey
      )
    {
        super(varName, varSourceKey, "");
        this.outputParameterNr = outputParameterNr;
    }
    public int getOutputParameterNr(){return this.outputParameterNr;}
    public int getExtractorType()
    {
        return VAR_EXTRACTOR_FROM_LOADTEST_PLUGIN;
    }
    public String getUniqueKey()
    {
        // Example: name "token", source key "loadtest-plugin:123" and parameter 0 give
        // "token:70:loadtest-plugin:123:0".
        return getVarName() + ":" + this.getExtractorType() + ":" + getVarSourceKey() + ":" + this.outputParameterNr;
    }
    
    /** Serializes this object.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        super.writeObject(out); // write super class data
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        out.writeInt(this.outputParameterNr);
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        super.readObject(in); // read super class data
        // Discarding the tag keeps the following readInt aligned with the int written after it.
        ObjectTransfer.readObjectString(in); // class version
        this.outputParameterNr = in.readInt();
    }

} // ProxySnifferVarExtractorLoadtestPlugin
