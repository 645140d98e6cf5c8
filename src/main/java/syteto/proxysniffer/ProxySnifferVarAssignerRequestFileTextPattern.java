package syteto.proxysniffer;

/** Assigner that puts the variable into the URL (path and query) of a recorded request, in the
 *  same way as the content text pattern assigner does in the content.
 */

public class ProxySnifferVarAssignerRequestFileTextPattern extends ProxySnifferVarAssignerRequestContentTextPattern
{
    public ProxySnifferVarAssignerRequestFileTextPattern(){}
    public ProxySnifferVarAssignerRequestFileTextPattern(String varName, long dataRecordId, String recordedValue, String replaceText, int replaceOccurrencePosition)
    {
        super(varName, dataRecordId, recordedValue, replaceText, replaceOccurrencePosition);
    }
    /**
     * Only the type differs. The serialized data is the same as that of the content assigner and
     * carries no type.
     */
    public int getAssignerType()
    {
        return VAR_ASSIGNER_REQUEST_FILE_TEXT_PATTERN;
    }

} // ProxySnifferVarAssignerRequestFileTextPattern
