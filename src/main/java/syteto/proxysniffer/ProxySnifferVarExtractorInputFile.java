package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Extractor to get variable data from a column of an input file (ProxySnifferVarSourceTextfile).
 */

public class ProxySnifferVarExtractorInputFile extends ProxySnifferVarExtractorDataInstance
{
    /**
     * 1 = first column of a line.
     */
    private int lineColumn = -1;
    
    
    /**
     * lineColumn stays -1 until readObject sets it.
     */
    public ProxySnifferVarExtractorInputFile(){}
    public ProxySnifferVarExtractorInputFile(String varName, String varSourceKey, int lineColumn)
    {
        // The recorded value is always the empty string for this extractor.
        super(varName, varSourceKey, "");
        this.lineColumn = lineColumn;
    }
    public int getLineColumn(){return this.lineColumn;}
    public int getExtractorType()
    {
        return VAR_EXTRACTOR_FROM_INPUT_FILE;
    }
    public String getUniqueKey()
    {
        // Both source key and column are in the key, so one variable can have a separate extractor
        // for each column of each file.
        return getVarName() + ":" + this.getExtractorType() + ":" + getVarSourceKey() + ":" + this.lineColumn;
    }
    
    /** Serializes this object.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        super.writeObject(out); // write super class data
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        out.writeInt(this.lineColumn);
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        super.readObject(in); // read super class data
        ObjectTransfer.readObjectString(in); // class version
        this.lineColumn = in.readInt();
    }

} // ProxySnifferVarExtractorInputFile
