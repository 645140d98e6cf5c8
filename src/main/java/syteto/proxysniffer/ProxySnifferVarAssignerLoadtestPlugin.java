/*
 * Describes the assignment of a variable, for one data record, from a load test plug-in source. It
 * stores that source's unique key and a parameter number beside the base assigner data.
 * Serialization appends a version tag, the source key and the number after the base class data,
 * and reading takes them back in that same order.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Assigner to define a variable from a loadtest plugin output parameter
 */

    
public class ProxySnifferVarAssignerLoadtestPlugin extends ProxySnifferVarAssignerDataInstance
{
    private String varSourceLoadtestPluginUniqueKey = null;
    private int inputParamNr = -1;
    
    
    public ProxySnifferVarAssignerLoadtestPlugin(){}
    public ProxySnifferVarAssignerLoadtestPlugin(String varName, long userDataRecordId, String varSourceUniqueKey, int inputParamNr)
    {
        super(varName, userDataRecordId, "");
        // The source key must not be null, because copying it throws NullPointerException.
        this.varSourceLoadtestPluginUniqueKey = new String(varSourceUniqueKey);
        this.inputParamNr = inputParamNr;
    }
    public int getAssignerType()
    {
        return 40;
    }
    public String getUniqueKey()
    {
        // Joins name, record id, type code, source key and parameter number with colons; for
        // example "sid", 7, 40, "loadtest-plugin:123" and 2 give "sid:7:40:loadtest-plugin:123:2".
        return getVarName() + ":" + getDataRecordId() + ":" + getAssignerType() + ":" + 
          this.varSourceLoadtestPluginUniqueKey + ":" + this.inputParamNr;
    }
    public String getVarSourceLoadtestPluginUniqueKey(){return this.varSourceLoadtestPluginUniqueKey;} 
    public int getInputParamNr(){return this.inputParamNr;}
    
    /** Serializes this object.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        super.writeObject(out); // write super class data
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        ObjectTransfer.writeObjectString(out, this.varSourceLoadtestPluginUniqueKey);
        out.writeInt(this.inputParamNr);
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        super.readObject(in); // read super class data
        // The tag is read and discarded so that the stream position matches what writeObject
        // produced.
        ObjectTransfer.readObjectString(in); // class version
        this.varSourceLoadtestPluginUniqueKey = ObjectTransfer.readObjectString(in);
        this.inputParamNr = in.readInt();
    }

} // ProxySnifferVarAssignerLoadtestPlugin
