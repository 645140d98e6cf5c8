/*
 * Variable source that reads values from lines of a local text file and is identified by the file
 * name alone. It records a file scope code, a separate inner loop key, sequential or randomized
 * line order, an optional comment tag, a value delimiter, whether extracted values are trimmed,
 * and an end-of-file action. The text getters turn these codes into labels, with "???" for any
 * code they do not list. isValidFileName checks a name on its own. Serialization writes a version
 * tag and then the fields, and reading skips the trim flag for streams whose tag sorts below a
 * fixed version.
 */
package syteto.proxysniffer;

import syteto.utils.Lib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Source for a data variable using a local text file for data input.
 */

public class ProxySnifferVarSourceTextfile extends ProxySnifferVarSourceDataInstance
{
    public final static int LINE_ORDER_SEQUENTIAL = 1;
    public final static int LINE_ORDER_RANDOMIZED = 2;
    public final static int EOF_REOPEN_FILE = 1;
    public final static int EOF_STOP_LOAD_TEST = 2;


    private String fileName = null;
    /**
     * Defaults are file scope 2 ("new line per user"), trimming on, and -1 for line order and
     * end-of-file action, which their text getters show as "???" until set.
     */
    private int fileScope = 2;
    private String innerLoopUniqueKey = null;
    private int lineOrder = -1;
    private String commentTag = null;
    private String varDelimiter = null;
    private boolean trimExtractedVars = true;
    
    private int eofAction = -1;
    
    
    public ProxySnifferVarSourceTextfile(){}
    public ProxySnifferVarSourceTextfile(String fileName, 
                                         int fileScope,
                                         int lineOrder,
                                         String commentTag,
                                         String varDelimiter,
                                         boolean trimExtractedVars,
                                         int eofAction)
    {
        // fileName must not be null, since copying it throws NullPointerException; a null comment
        // tag or delimiter leaves that field null.
        this.fileName = new String(fileName);
        this.fileScope = fileScope;
        this.lineOrder = lineOrder;
        if (commentTag != null) this.commentTag = new String(commentTag);
        if (varDelimiter != null) this.varDelimiter = new String(varDelimiter);
        this.trimExtractedVars = trimExtractedVars;
        this.eofAction = eofAction;
    }
    
    
    public ProxySnifferVarSourceTextfile(String fileName, 
                                         int fileScope,
                                         int lineOrder,
                                         String commentTag,
                                         String varDelimiter,
                                         int eofAction)
    {
        this.fileName = new String(fileName);
        this.fileScope = fileScope;
        this.lineOrder = lineOrder;
        if (commentTag != null) this.commentTag = new String(commentTag);
        if (varDelimiter != null) this.varDelimiter = new String(varDelimiter);
        // Without the trim argument, trimming defaults to on.
        this.trimExtractedVars = true;
        this.eofAction = eofAction;
    }
    /**
     * The key must not be null, because copying it throws NullPointerException.
     */
    public void setInnerLoopUniqueKey(String innerLoopUniqueKey){this.innerLoopUniqueKey = new String(innerLoopUniqueKey);}
    public int getSourceType() {return 2;}
    /**
     * Two sources reading the same file name produce the same key, for example "file:users.txt".
     */
    public String getUniqueKey() {return "file" + ":" + this.fileName;}
    public String getFilename() {return this.fileName;}
    public String getFilenameAsJavaVar()
    {
        String javaFriendlyName = new String(this.fileName);
        // Only periods are replaced, so "users.txt" becomes "users_txt", while characters such as
        // '-' or spaces pass through unchanged.
        return (javaFriendlyName.replace('.', '_'));
    }
    
    public int getFileScope() {return this.fileScope;}
    public String getInnerLoopUniqueKey() {return this.innerLoopUniqueKey;}
    public String getFileScopeText() 
    {
        switch (this.fileScope)
        {
            // Codes 0 to 3 run from a new line for each inner loop up to one line shared globally;
            // any other value shows as "???".
            case 0: return "NL per inner loop"; 
            case 1: return "new line per loop"; 
            case 2: return "new line per user"; 
            case 3: return "global (one line)"; 
        }
        return "???";
    }
    
    public int getLineOrder() {return this.lineOrder;}
    public String getLineOrderText() 
    {
        switch (this.lineOrder)
        {
            case LINE_ORDER_SEQUENTIAL: return "sequential"; 
            case LINE_ORDER_RANDOMIZED: return "randomized"; 
        }
        return "???";
    }
    
    public void setLineOrder(int lineOrder){this.lineOrder = lineOrder;}
    public String getCommentTag() {return this.commentTag;}
    public void setCommentTag(String commentTag) 
    {
        if (commentTag == null) this.commentTag = null;
        else this.commentTag = new String(commentTag);
    }
    public String getVarDelimiter() {return this.varDelimiter;}
    /**
     * Null stays null and empty stays empty. The four single-character delimiters space, tab,
     * comma and semicolon get readable labels, and the entities for the first two render as
     * angle-bracketed words in HTML. Everything else, including longer delimiters, goes through
     * Lib.toHtmlText.
     */
    public String getVarDelimiterHtml()
    {
        if (this.varDelimiter == null) return null;
        if (this.varDelimiter.length() == 0) return "";
        if (this.varDelimiter.length() == 1)
        {
            char delim = this.varDelimiter.charAt(0);
            switch (delim)
            {
                case ' ': return "&#060;SPACE&#062;";
                case '\t': return "&#060;TAB&#062;";
                case ',': return ", (comma)";
                case ';': return "; (semi-colon)";
            }
        }
        return (Lib.toHtmlText(this.varDelimiter));
    }
    public void setVarDelimiter(String varDelimiter)
    {
        if (varDelimiter == null) this.varDelimiter = null;
        else this.varDelimiter = new String(varDelimiter);
    }
    public boolean trimExtractedVars() {return this.trimExtractedVars;}
    public void setTrimExtractedVars(boolean trimExtractedVars) {this.trimExtractedVars = trimExtractedVars;}

    public int getEofAction() {return this.eofAction;}
    public String getEofActionText() 
    {
        switch (this.eofAction)
        {
            case EOF_REOPEN_FILE: return "reopen file"; 
            case EOF_STOP_LOAD_TEST: return "stop load test"; 
        }
        return "???";
    }
    public void setEofAction(int eofAction) {this.eofAction = eofAction;} 
    
    
    /**
     * Accepts only names made of ASCII letters, digits, underscores and periods whose first period
     * is neither the first nor the last character. For example, "data.txt" and "a.b.c" pass, while
     * ".txt", "data.", "data" and "my file.txt" fail.
     */
    public static boolean isValidFileName(String fileName)
    {
        if (fileName == null) return false;
        if (fileName.length() == 0) return false;
        if (fileName.equalsIgnoreCase(".")) return false;
        if (fileName.equalsIgnoreCase("..")) return false;

        for (int idx=0; idx<fileName.length(); idx++)
        {
            char ch = fileName.charAt(idx);
            // The nested range tests let a character through if it is a digit, a lowercase or
            // uppercase letter, '_' or '.'; any other character, including non-ASCII letters,
            // rejects the name.
            if (ch < '0' || ch > '9')
            {
                if (ch < 'a' || ch > 'z')
                {
                    if (ch < 'A' || ch > 'Z')
                    {
                        if (ch != '_' && ch != '.') return false;
                    }
                }
            }
        }
        
        int firstPeriodPos = fileName.indexOf(".");
        // indexOf returns -1 when there is no period, so this test rejects both names without a
        // period and names that start with one.
        if (firstPeriodPos <= 0) return false;
        if (firstPeriodPos == fileName.length() - 1) return false;
        
        return true;
    }
    
    
    /** Serializes this objects binary data.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        // The order here must match readObject; the trim flag sits between the delimiter and the
        // end-of-file action.
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        
        ObjectTransfer.writeObjectString(out, this.fileName);
        out.writeInt(this.fileScope);
        ObjectTransfer.writeObjectString(out, this.innerLoopUniqueKey);
        out.writeInt(this.lineOrder);
        ObjectTransfer.writeObjectString(out, this.commentTag);
        ObjectTransfer.writeObjectString(out, this.varDelimiter);
        out.writeBoolean(this.trimExtractedVars);
        
        out.writeInt(this.eofAction);
    }    
    
    
    /** Deserialize this objects binary data.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        String version = ObjectTransfer.readObjectString(in);  // class version

        this.fileName = ObjectTransfer.readObjectString(in);
        this.fileScope = in.readInt();
        this.innerLoopUniqueKey = ObjectTransfer.readObjectString(in);
        this.lineOrder = in.readInt();
        this.commentTag = ObjectTransfer.readObjectString(in);
        this.varDelimiter = ObjectTransfer.readObjectString(in);
        // compareTo orders the tags as strings, character by character. For a tag sorting below
        // "V4.1-C", no boolean is read and trimExtractedVars keeps its current value, which is
        // true on an object from the no-arg constructor.
        if (version.compareTo("V4.1-C") >= 0)
        {
            this.trimExtractedVars = in.readBoolean();
        }
        this.eofAction = in.readInt();
    }

} // ProxySnifferVarSourceTextfile
