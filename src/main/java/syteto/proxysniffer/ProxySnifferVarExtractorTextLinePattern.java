package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Extractor to get variable data from a text line of a recorded response: the line found by the
 *  search text (or a line at an offset from it) is split into tokens at the delimiter characters,
 *  and the token with the given number (1 = first) is the value (see syteto.utils.TextLineTokenExtractor).
 */

public class ProxySnifferVarExtractorTextLinePattern extends ProxySnifferVarExtractorDataInstance
{
    private long dataRecordId = -1;
    private int searchPatternPosition = -1;
    private String searchPattern = null;
    private int lineOffset = 0;
    private String delimiterChars = null;
    private int tokenNumber = -1;
    
    
    /**
     * The -1 defaults mark the id, position and token number as unset until readObject fills them.
     */
    public ProxySnifferVarExtractorTextLinePattern(){}
    /**
     * @param dataRecordId id of the recorded response (ProxyDataRecord) the value is taken from
     */
    public ProxySnifferVarExtractorTextLinePattern(String varName, long dataRecordId, String recordedValue, int searchPatternPosition, String searchPattern, int lineOffset, String delimiterChars, int tokenNumber)
    {
        // The source key is built from the record id, so 17 gives "dataRecord:17".
        // ProxySnifferVarHandler.selectVarsAndExtractors finds this extractor only by that exact
        // string.
        super(varName, "dataRecord:" + dataRecordId, recordedValue);
        // The id is also kept as a number and serialized separately from the source key that the
        // base class stores.
        this.dataRecordId = dataRecordId;
        this.searchPatternPosition = searchPatternPosition;
        // A null searchPattern or delimiterChars throws NullPointerException.
        this.searchPattern = new String(searchPattern);
        this.lineOffset = lineOffset;
        this.delimiterChars = new String(delimiterChars);
        this.tokenNumber = tokenNumber;
    }
    public long getDataRecordId(){return this.dataRecordId;}
    public int getSearchPatternPosition(){return this.searchPatternPosition;}
    public String getSearchPattern(){return this.searchPattern;}
    public int getLineOffset(){return this.lineOffset;}
    public String getDelimiterChars(){return this.delimiterChars;}
    public int getTokenNumber(){return this.tokenNumber;}
    public int getExtractorType()
    {
        return VAR_EXTRACTOR_FROM_TEXT_LINE_PATTERN;
    }
    public String getUniqueKey()
    {
        // Every setting except the recorded value is in the key, so extractors that differ only in
        // recorded value share one key.
        return getVarName() + ":" + this.getExtractorType() + ":" + getVarSourceKey() + ":" + this.searchPatternPosition + ":" + this.searchPattern + ":" + 
          this.lineOffset + ":" + this.delimiterChars + ":" + this.tokenNumber;
    }
    
    /** Serializes this object.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        super.writeObject(out); // write super class data
        // The field order must match readObject exactly.
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        out.writeLong(this.dataRecordId);
        out.writeInt(this.searchPatternPosition);
        ObjectTransfer.writeObjectStringBinary(out, this.searchPattern);
        out.writeInt(this.lineOffset);
        ObjectTransfer.writeObjectStringBinary(out, this.delimiterChars);
        out.writeInt(this.tokenNumber);
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        super.readObject(in); // read super class data
        ObjectTransfer.readObjectString(in); // class version
        this.dataRecordId = in.readLong();
        this.searchPatternPosition = in.readInt();
        this.searchPattern = ObjectTransfer.readObjectStringBinary(in);
        this.lineOffset = in.readInt();
        this.delimiterChars = ObjectTransfer.readObjectStringBinary(in);
        this.tokenNumber = in.readInt();
    }

} // ProxySnifferVarExtractorTextLinePattern
