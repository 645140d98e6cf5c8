/*
 * Holds the var sources in a list keyed by each source's getUniqueKey, found by a linear search.
 * setVarSource appends a source with a new key and puts one with a known key in the old source's
 * place. writeObject stores a version string, the count, then for each source its type number
 * followed by its own data. readObject uses that number to create the matching subclass before
 * letting it read its data.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** All sources of variable data of a recorded session, in the order they were added.
 */

public class ProxySnifferVarSourceHandler
{
    private Vector varSources = new Vector();
    
    
    public ProxySnifferVarSourceHandler(){}
    public ProxySnifferVarSourceDataInstance getVarSource(String uniqueKey)
    {
        for (int idx=0; idx<this.varSources.size(); idx++)
        {
            ProxySnifferVarSourceDataInstance varSource = (ProxySnifferVarSourceDataInstance) this.varSources.elementAt(idx);
            if (varSource.getUniqueKey().equals(uniqueKey)) return varSource;
        }
        return null;
    }
    public ProxySnifferVarSourceDataInstance[] getVarSources()
    {
        ProxySnifferVarSourceDataInstance[] ret = new ProxySnifferVarSourceDataInstance[this.varSources.size()];
        this.varSources.copyInto(ret);
        return ret;
    }
    /**
     * A source with the same unique key is replaced in its place, so changed settings of an input
     * file take effect.
     */
    public void setVarSource(ProxySnifferVarSourceDataInstance varSource)
    {
        ProxySnifferVarSourceDataInstance old = getVarSource(varSource.getUniqueKey());
        // indexOf finds the slot of the old instance, so the list keeps its order when a source is
        // replaced.
        if (old == null) this.varSources.addElement(varSource);
        else this.varSources.setElementAt(varSource, this.varSources.indexOf(old));
    }
    public void removeVarSource(String uniqueKey)
    {
        // With no source of that key, getVarSource gives null and nothing is removed.
        this.varSources.removeElement(getVarSource(uniqueKey));
    }
    
    
    /** Serializes this object: the count, then per source its type and its data.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        out.writeInt(this.varSources.size());
        for (int idx=0; idx<this.varSources.size(); idx++)
        {
            ProxySnifferVarSourceDataInstance varSource = (ProxySnifferVarSourceDataInstance) this.varSources.elementAt(idx);
            // The type is written before the data because readObject has to know which class to
            // create before that object can read its fields.
            out.writeInt(varSource.getSourceType());
            varSource.writeObject(out);
        }
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        ObjectTransfer.readObjectString(in); // class version
        // The previous list is dropped before reading, so an IOException partway through leaves
        // only the sources read so far.
        this.varSources = new Vector();
        int nr = in.readInt();
        for (int idx=0; idx<nr; idx++)
        {
            int sourceType = in.readInt();
            ProxySnifferVarSourceDataInstance varSource = null;
            switch (sourceType)
            {
                case 2: varSource = new ProxySnifferVarSourceTextfile(); break;
                case 4: varSource = new ProxySnifferVarSourceConstantValue(); break;
                case 5: varSource = new ProxySnifferVarSourceLoadtestPlugin(); break;
                // Only types 2, 4 and 5 can be read back; any other number ends the read here.
                default: throw new IOException("unknown var source type " + sourceType);
            }
            varSource.readObject(in);
            this.varSources.addElement(varSource);
        }
    }

} // ProxySnifferVarSourceHandler
