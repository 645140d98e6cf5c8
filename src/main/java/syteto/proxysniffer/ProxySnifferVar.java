/*
 * Describes one session variable and keeps its lists of extractors and assigners, each without
 * duplicate unique keys. Adding goes through find, which compares unique keys, so adding a second
 * item with an existing key returns the stored one instead. The static helpers turn scope and
 * initial value codes into display text and check which pairs are allowed. writeObject and
 * readObject move the variable with all its extractors and assigners through a stream, each one
 * preceded by its type code so that readObject can build the right class.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** A variable of a recorded session: its scope and initial value, the extractors that give it a
 *  value, and the assigners that put the value into recorded requests.
 */

public class ProxySnifferVar
{
    /**
     * The scope numbers are those of the input file scopes (ProxySnifferVarSourceTextfile), so a
     * variable read from an input file has the scope of the file.
     */
    public final static int SCOPE_INNER_LOOP = 0;
    public final static int SCOPE_LOOP = 1;
    public final static int SCOPE_USER = 2;
    public final static int SCOPE_GLOBAL = 3;

    /**
     * Initial value codes run from 1 to 8 without gaps; isValidInitialValueType relies on that
     * range for the codes it does not list.
     */
    public final static int INITIAL_VALUE_CONSTANT = 1;
    public final static int INITIAL_VALUE_NULL = 2;
    public final static int INITIAL_VALUE_USER_COUNTER = 3;
    public final static int INITIAL_VALUE_LOOP_COUNTER = 4;
    public final static int INITIAL_VALUE_INNER_LOOP_COUNTER = 5;
    public final static int INITIAL_VALUE_SYSTEM_TIME = 6;
    public final static int INITIAL_VALUE_HOST_NAME = 7;
    public final static int INITIAL_VALUE_IP_ADDRESS = 8;

    private String name = null;
    private int scope = SCOPE_USER;
    private int initialValueType = INITIAL_VALUE_NULL;
    private String initialValue = null;
    /**
     * Both vectors hold data instance objects and are searched by find, which treats any item that
     * is not an extractor as an assigner.
     */
    private Vector varExtractors = new Vector();
    private Vector varAssigners = new Vector();
    
    
    public ProxySnifferVar(){}
    public ProxySnifferVar(String name, int scope, int initialValueType, String initialValue)
    {
        // new String on a null name throws NullPointerException, so the name must not be null; the
        // initial value may be null.
        this.name = new String(name);
        this.scope = scope;
        this.initialValueType = initialValueType;
        this.initialValue = initialValue;
    }
    public String getName() {return this.name;}
    public int getScope() {return this.scope;}
    public int getInitialValueType() {return this.initialValueType;}
    /**
     * The constant of INITIAL_VALUE_CONSTANT, else null.
     */
    public String getInitialValue() {return this.initialValue;}
    /**
     * Codes outside 0 to 3 give the text ???, as do codes outside 1 to 8 in
     * initialValueTypeToString.
     */
    public static String scopeToString(int scope)
    {
        switch (scope)
        {
            case SCOPE_INNER_LOOP: return "inner loop";
            case SCOPE_LOOP:       return "loop";
            case SCOPE_USER:       return "user";
            case SCOPE_GLOBAL:     return "global";
        }
        return "???";
    }
    public static String initialValueTypeToString(int initialValueType)
    {
        switch (initialValueType)
        {
            case INITIAL_VALUE_CONSTANT:           return "constant value";
            case INITIAL_VALUE_NULL:               return "null";
            case INITIAL_VALUE_USER_COUNTER:       return "current user counter";
            case INITIAL_VALUE_LOOP_COUNTER:       return "loop counter";
            case INITIAL_VALUE_INNER_LOOP_COUNTER: return "inner loop counter";
            case INITIAL_VALUE_SYSTEM_TIME:        return "system time milliseconds";
            case INITIAL_VALUE_HOST_NAME:          return "load source IP host name";
            case INITIAL_VALUE_IP_ADDRESS:         return "load source IP address";
        }
        return "???";
    }
    /**
     * The supported combinations of scope and initial value: user counters not for global vars,
     * loop counters only for global and user vars, inner loop counters only for inner loop vars,
     * the load source host name and address not for inner loop vars.
     */
    public static boolean isValidInitialValueType(int scope, int initialValueType)
    {
        // Restricted types return from their case; the constant, null and system time types fall
        // through to the range check and pass with any scope. For example scope loop (1) with loop
        // counter (4) gives false, scope inner loop (0) with system time (6) gives true, and type
        // 9 gives false.
        switch (initialValueType)
        {
            case INITIAL_VALUE_USER_COUNTER:       return scope != SCOPE_GLOBAL;
            case INITIAL_VALUE_LOOP_COUNTER:       return scope == SCOPE_GLOBAL || scope == SCOPE_USER;
            case INITIAL_VALUE_INNER_LOOP_COUNTER: return scope == SCOPE_INNER_LOOP;
            case INITIAL_VALUE_HOST_NAME:
            case INITIAL_VALUE_IP_ADDRESS:         return scope != SCOPE_INNER_LOOP;
        }
        return initialValueType >= INITIAL_VALUE_CONSTANT && initialValueType <= INITIAL_VALUE_IP_ADDRESS;
    }
    
    /**
     * An extractor with the same unique key is kept; the return value is the stored instance.
     */
    public ProxySnifferVarExtractorDataInstance addVarExtractor(ProxySnifferVarExtractorDataInstance varExtractor)
    {
        // Callers should go on with the returned instance, since a duplicate key leaves the
        // argument out of the vector: adding two extractors with the same key keeps the size at
        // one and returns the first.
        Object stored = find(this.varExtractors, varExtractor.getUniqueKey());
        if (stored != null) return (ProxySnifferVarExtractorDataInstance) stored;
        this.varExtractors.addElement(varExtractor);
        return varExtractor;
    }
    public ProxySnifferVarExtractorDataInstance[] getVarExtractors()
    {
        // copyInto fills a new array, so changes to the array do not touch the vector, but the
        // elements are shared.
        ProxySnifferVarExtractorDataInstance[] ret = new ProxySnifferVarExtractorDataInstance[this.varExtractors.size()];
        this.varExtractors.copyInto(ret);
        return ret;
    }
    /**
     * An assigner with the same unique key is kept; the return value is the stored instance.
     */
    public ProxySnifferVarAssignerDataInstance addVarAssigner(ProxySnifferVarAssignerDataInstance varAssigner)
    {
        Object stored = find(this.varAssigners, varAssigner.getUniqueKey());
        if (stored != null) return (ProxySnifferVarAssignerDataInstance) stored;
        this.varAssigners.addElement(varAssigner);
        return varAssigner;
    }
    public ProxySnifferVarAssignerDataInstance[] getVarAssigners()
    {
        ProxySnifferVarAssignerDataInstance[] ret = new ProxySnifferVarAssignerDataInstance[this.varAssigners.size()];
        this.varAssigners.copyInto(ret);
        return ret;
    }
    /**
     * Removes the extractor or assigner with this unique key.
     */
    public void removeVarExtractorOrAssigner(String uniqueKey)
    {
        // A key that is not found gives null to removeElement, which then removes nothing because
        // no null is ever added; an extractor and an assigner with the same key are both removed.
        this.varExtractors.removeElement(find(this.varExtractors, uniqueKey));
        this.varAssigners.removeElement(find(this.varAssigners, uniqueKey));
    }
    private static Object find(Vector extractorsOrAssigners, String uniqueKey)
    {
        for (int idx=0; idx<extractorsOrAssigners.size(); idx++)
        {
            Object item = extractorsOrAssigners.elementAt(idx);
            // Items that are not extractors are cast to the assigner type, so any other object in
            // either vector makes this throw ClassCastException.
            String key = (item instanceof ProxySnifferVarExtractorDataInstance) ? ((ProxySnifferVarExtractorDataInstance) item).getUniqueKey() : ((ProxySnifferVarAssignerDataInstance) item).getUniqueKey();
            // The first item with an equal key wins, compared case-sensitively by String.equals.
            if (key.equals(uniqueKey)) return item;
        }
        return null;
    }
    
    
    /** Serializes this object: the var data, then each extractor and assigner as type and data.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        ObjectTransfer.writeObjectString(out, this.name);
        out.writeInt(this.scope);
        out.writeInt(this.initialValueType);
        // The initial value goes through the binary string form, and readObject reads it with the
        // matching binary method.
        ObjectTransfer.writeObjectStringBinary(out, this.initialValue);
        // The loop runs over the getter's array copy, and each count is written before its items
        // so readObject knows when to stop.
        ProxySnifferVarExtractorDataInstance[] extractors = getVarExtractors();
        out.writeInt(extractors.length);
        for (int idx=0; idx<extractors.length; idx++)
        {
            // The type code written before each item is what the switch in readObject uses to pick
            // the class to build.
            out.writeInt(extractors[idx].getExtractorType());
            extractors[idx].writeObject(out);
        }
        ProxySnifferVarAssignerDataInstance[] assigners = getVarAssigners();
        out.writeInt(assigners.length);
        for (int idx=0; idx<assigners.length; idx++)
        {
            out.writeInt(assigners[idx].getAssignerType());
            assigners[idx].writeObject(out);
        }
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        ObjectTransfer.readObjectString(in); // class version
        this.name = ObjectTransfer.readObjectString(in);
        this.scope = in.readInt();
        this.initialValueType = in.readInt();
        this.initialValue = ObjectTransfer.readObjectStringBinary(in);
        // New vectors replace the current lists, so the extractors and assigners held before are
        // dropped and not merged.
        this.varExtractors = new Vector();
        // The loop counts down from the count read from the stream; zero or a negative count reads
        // no items.
        for (int nr=in.readInt(); nr>0; nr--)
        {
            ProxySnifferVarExtractorDataInstance extractor = null;
            int type = in.readInt();
            switch (type)
            {
                case ProxySnifferVarExtractorDataInstance.VAR_EXTRACTOR_FROM_TEXT_LINE_PATTERN: extractor = new ProxySnifferVarExtractorTextLinePattern(); break;
                case ProxySnifferVarExtractorDataInstance.VAR_EXTRACTOR_FROM_INPUT_FILE: extractor = new ProxySnifferVarExtractorInputFile(); break;
                case ProxySnifferVarExtractorDataInstance.VAR_EXTRACTOR_FROM_USER_INPUT_FIELD: extractor = new ProxySnifferVarExtractorUserInputField(); break;
                case ProxySnifferVarExtractorDataInstance.VAR_EXTRACTOR_FROM_LOADTEST_PLUGIN: extractor = new ProxySnifferVarExtractorLoadtestPlugin(); break;
                // An unknown type stops reading with an IOException; the fields read before it
                // keep their new values.
                default: throw new IOException("unknown var extractor type " + type);
            }
            // Each class reads its own data, which must follow the type code in the stream.
            extractor.readObject(in);
            this.varExtractors.addElement(extractor);
        }
        this.varAssigners = new Vector();
        for (int nr=in.readInt(); nr>0; nr--)
        {
            ProxySnifferVarAssignerDataInstance assigner = null;
            int type = in.readInt();
            switch (type)
            {
                case ProxySnifferVarAssignerDataInstance.VAR_ASSIGNER_REQUEST_FILE_TEXT_PATTERN: assigner = new ProxySnifferVarAssignerRequestFileTextPattern(); break;
                case ProxySnifferVarAssignerDataInstance.VAR_ASSIGNER_REQUEST_CONTENT_TEXT_PATTERN: assigner = new ProxySnifferVarAssignerRequestContentTextPattern(); break;
                case ProxySnifferVarAssignerDataInstance.VAR_ASSIGNER_REQUEST_HEADER: assigner = new ProxySnifferVarAssignerRequestHeader(); break;
                case ProxySnifferVarAssignerDataInstance.VAR_ASSIGNER_REQUEST_HEADER_TEXT_PATTERN: assigner = new ProxySnifferVarAssignerRequestHeaderTextPattern(); break;
                case ProxySnifferVarAssignerDataInstance.VAR_ASSIGNER_LOADTEST_PLUGIN: assigner = new ProxySnifferVarAssignerLoadtestPlugin(); break;
                // As with extractors, the assigner type codes must match those written by
                // writeObject.
                default: throw new IOException("unknown var assigner type " + type);
            }
            assigner.readObject(in);
            this.varAssigners.addElement(assigner);
        }
    }

} // ProxySnifferVar
