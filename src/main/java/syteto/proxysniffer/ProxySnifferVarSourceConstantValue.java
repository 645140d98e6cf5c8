/*
 * Variable source that supplies one fixed string, with source type 4 and a key built from its
 * creation time in milliseconds. The key and value are written after a version tag and read back
 * in the same order, so a restored source keeps the key that extractors referenced.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Source for a data variable using a constant value.
 */

public class ProxySnifferVarSourceConstantValue extends ProxySnifferVarSourceDataInstance
{
    private long uniqueKey = -1;
    private String constantValue = null;
    
    
    public ProxySnifferVarSourceConstantValue(){}
    public ProxySnifferVarSourceConstantValue(String constantValue)
    {
        // The key is the wall-clock time at construction, so getUniqueKey returns "constantValue:"
        // followed by that millisecond count; the no-arg constructor leaves it at -1 until
        // readObject runs.
        this.uniqueKey = System.currentTimeMillis();
        if (constantValue != null)
        {
            this.constantValue = new String(constantValue);
        }
        else
        {
            this.constantValue = null;
        }
    }
    public int getSourceType() {return 4;}
    public String getUniqueKey()
    {
        return "constantValue:" + this.uniqueKey;
    }
    public String getConstantValue()
    {
        return this.constantValue;
    }
    
    /** Serializes this objects binary data.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        
        out.writeLong(this.uniqueKey);
        ObjectTransfer.writeObjectString(out, this.constantValue);
    }    
    
    /** Deserialize this objects binary data.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        ObjectTransfer.readObjectString(in);  // class version

        this.uniqueKey = in.readLong();
        this.constantValue = ObjectTransfer.readObjectString(in);
    }

} // ProxySnifferVarSourceConstantValue
