/*
 * Variable source backed by a load test plug-in class. It stores the plug-in number, class name,
 * code bytes with their file modification time, the construct and execution scope codes, and an
 * optional URL data record id. It also collects, without duplicates, the keys of other variable
 * sources and the variable names it depends on. The key is fixed at construction from the current
 * time, and every field, including both dependency lists, round-trips through writeObject and
 * readObject in one fixed order.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** Source for a data variable using a plugin to generate the variable data.
 */

public class ProxySnifferVarSourceLoadtestPlugin extends ProxySnifferVarSourceDataInstance
{
    /**
     * A value of -1 leaves the number, key, modification time and record id unset until a
     * constructor, setter or readObject assigns them.
     */
    private int pluginNr = -1;
    private long pluginKey = -1;
    private String pluginClassName = null;
    private byte[] pluginCode = null;
    private long fileLastModified = -1;
    
    /**
     * These defaults match code 3 ("per loop") and code 5 ("URL") in the scope-to-string methods,
     * with execution before; only an object from the no-arg constructor keeps them, and only until
     * readObject runs.
     */
    private int constructScope = 3;
    private int execScope = 5;
    private boolean executedBefore = true;
    private long urlDataRecordId = -1;
    
    /**
     * Raw vectors holding only String elements, in insertion order; the getters cast each element
     * to String.
     */
    private Vector dependentVarSourceKeyVector = new Vector();
    private Vector dependentVarNameVector = new Vector();
    
    
    public ProxySnifferVarSourceLoadtestPlugin(){}
    
    public ProxySnifferVarSourceLoadtestPlugin(
        int pluginNr,
        String pluginClassName,
        int constructScope,
        int execScope,
        boolean executedBefore
      )
    {
        this.pluginNr = pluginNr;
        // The key is the construction time in milliseconds, giving keys such as "loadtest-plugin:"
        // followed by that count.
        this.pluginKey = System.currentTimeMillis();
        this.pluginClassName = new String(pluginClassName);
        this.constructScope = constructScope;
        this.execScope = execScope;
        this.executedBefore = executedBefore;
        // Without a URL data record, the id stays -1.
        this.urlDataRecordId = -1;
    }
    public ProxySnifferVarSourceLoadtestPlugin(
        int pluginNr,
        String pluginClassName,
        int constructScope,
        int execScope,
        boolean executedBefore,
        long urlDataRecordId
      )
    {
        this.pluginNr = pluginNr;
        this.pluginKey = System.currentTimeMillis();
        this.pluginClassName = new String(pluginClassName);
        this.constructScope = constructScope;
        this.execScope = execScope;
        this.executedBefore = executedBefore;
        this.urlDataRecordId = urlDataRecordId;
    }
    public void setPluginCode(byte[] pluginCode, long fileLastModified)
    {
        // Copies the bytes so that later changes to the caller's array do not alter the stored
        // code; pluginCode must not be null, since reading its length throws NullPointerException.
        this.pluginCode = new byte[pluginCode.length];
        System.arraycopy(pluginCode, 0, this.pluginCode, 0, pluginCode.length);
        this.fileLastModified = fileLastModified;
    }
    
    
    public int getSourceType() {return 5;}
    public void setPluginNr(int pluginNr){this.pluginNr = pluginNr;}
    public int getPluginNr(){return this.pluginNr;}
    public String getUniqueKey()
    {
        return "loadtest-plugin:" + this.pluginKey;
    }
    public String getPluginClassName(){return this.pluginClassName;}
    /**
     * Returns the stored array itself, not a copy, so writes by the caller change this source's
     * code.
     */
    public byte[] getPluginCode(){return this.pluginCode;}
    public long getFileLastModified(){return this.fileLastModified;}
    public int getConstructScope(){return this.constructScope;}
    public static String constructScopeToString(int constructScope)
    {
        switch (constructScope)
        {
            case 1:
              return "global";
            case 2:
              return "per user";
            case 3:
              return "per loop";
        }
        // Any code without a case, such as 0 or 4, is shown as "???".
        return "???";
    }
    public int getExecScope() {return this.execScope;}
    public static String execScopeToString(int execScope)
    {
        switch (execScope)
        {
            case 1:
              return "load test";
            case 2:
              return "user";
            case 3:
              return "loop";
            case 5:
              return "URL";
            case 6:
              return "every URL";
        }
        // Code 4 has no case and, like any other unlisted code, is shown as "???".
        return "???";
    }
    public boolean isExecutedBefore() {return this.executedBefore;}
    public static String executedBeforeToString(boolean executedBefore)
    {
        if (executedBefore)
          return "before / at start of";
        return "after / at end of";
    }
    public long getUrlDataRecordId() {return this.urlDataRecordId;}
    public void setDependentVarSourceKey(String dependentVarSourceKey)
    {
        // Null and empty keys are ignored, and a key equal to one already stored is not added
        // again; for example, adding "a", "b", "a" leaves ["a", "b"].
        if (dependentVarSourceKey == null) return;
        if (dependentVarSourceKey.length() == 0) return;
        // The duplicate check scans a fresh array copy of the vector, so each call takes time
        // linear in the number of stored keys.
        String[] dependent = getDependentVarSourceKeys();
        for (int idx=0; idx<dependent.length; idx++)
        {
            if (dependent[idx].compareTo(dependentVarSourceKey) == 0)
              return;
        }
        this.dependentVarSourceKeyVector.addElement(new String(dependentVarSourceKey));
    }
    public String[] getDependentVarSourceKeys()
    {
        // Builds a new array on each call, so callers can change it without affecting the stored
        // list.
        String[] ret = new String[this.dependentVarSourceKeyVector.size()];
        for (int idx=0; idx<this.dependentVarSourceKeyVector.size(); idx++)
        {
            ret[idx] = (String) this.dependentVarSourceKeyVector.elementAt(idx);
        }
        return ret;
    }
    /**
     * Applies the same null, empty and duplicate rules as setDependentVarSourceKey, to the list of
     * variable names.
     */
    public void setDependentVarName(String varName)
    {
        if (varName == null) return;
        if (varName.length() == 0) return;
        String[] dependent = getDependentVarNames();
        for (int idx=0; idx<dependent.length; idx++)
        {
            if (dependent[idx].compareTo(varName) == 0)
              return;
        }
        this.dependentVarNameVector.addElement(new String(varName));
    }
    public String[] getDependentVarNames()
    {
        String[] ret = new String[this.dependentVarNameVector.size()];
        for (int idx=0; idx<this.dependentVarNameVector.size(); idx++)
        {
            ret[idx] = (String) this.dependentVarNameVector.elementAt(idx);
        }
        return ret;
    }
    
    /** Serializes this object.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        // Writes fields in a fixed order that readObject repeats exactly; the two dependency
        // vectors come last, keys before names.
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        out.writeInt(this.pluginNr);
        out.writeLong(this.pluginKey);
        ObjectTransfer.writeObjectString(out, this.pluginClassName);
        ObjectTransfer.writeObjectByteArray(out, this.pluginCode);
        out.writeLong(this.fileLastModified);
        out.writeInt(this.constructScope);
        out.writeInt(this.execScope);
        out.writeBoolean(this.executedBefore);
        out.writeLong(this.urlDataRecordId);
        ObjectTransfer.writeObjectStringVector(out, this.dependentVarSourceKeyVector);
        ObjectTransfer.writeObjectStringVector(out, this.dependentVarNameVector);
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        ObjectTransfer.readObjectString(in); // class version
        this.pluginNr = in.readInt();
        this.pluginKey = in.readLong();
        this.pluginClassName = ObjectTransfer.readObjectString(in);
        this.pluginCode = ObjectTransfer.readObjectByteArray(in);
        this.fileLastModified = in.readLong();
        this.constructScope = in.readInt();
        this.execScope = in.readInt();
        this.executedBefore = in.readBoolean();
        this.urlDataRecordId = in.readLong();
        // The vectors read from the stream replace the existing lists rather than adding to them.
        this.dependentVarSourceKeyVector = ObjectTransfer.readObjectStringVector(in);
        this.dependentVarNameVector = ObjectTransfer.readObjectStringVector(in);
    }

} // ProxySnifferVarSourceLoadtestPlugin
