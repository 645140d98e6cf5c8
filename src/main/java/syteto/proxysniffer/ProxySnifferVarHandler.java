/*
 * Keeps ProxySnifferVar objects with unique names, found by a linear search over the list. addVar
 * relies on getVar so that a new variable is appended only when no variable of that name exists.
 * selectVarsAndExtractors gathers the extractors of one var source, which getSelectedVarExtractors
 * then returns, so it must run first. Static helpers sort variables by name and check names
 * against an identifier pattern and the Java keyword list. writeObject and readObject store and
 * rebuild the variables as a version string, a count and each variable's own data.
 */
package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/** All variables of a recorded session, in the order they were defined.
 */

public class ProxySnifferVarHandler
{
    /**
     * Matched exactly and case-sensitively by isJavaKeyword, so "class" is found but "Class" is
     * not; the literals true, false and null are in the list as well.
     */
    private final static String[] JAVA_KEYWORDS = {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "false", "final", "finally",
        "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
        "native", "new", "null", "package", "private", "protected", "public", "return", "short", "static",
        "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient", "true", "try",
        "void", "volatile", "while"};

    /**
     * Holds no null: addVar calls getName on its argument before adding it, and readObject adds
     * only variables it creates itself.
     */
    private Vector vars = new Vector();
    /**
     * Filled only by selectVarsAndExtractors and empty until that runs; writeObject does not store
     * it.
     */
    private Vector selectedVarExtractors = new Vector();
    
    
    public ProxySnifferVarHandler(){}
    /**
     * @return the variable of this name, null if there is none
     */
    public ProxySnifferVar getVar(String name)
    {
        for (int idx=0; idx<this.vars.size(); idx++)
        {
            ProxySnifferVar var = (ProxySnifferVar) this.vars.elementAt(idx);
            if (var.getName().equals(name)) return var;
        }
        return null;
    }
    public ProxySnifferVar[] getVars()
    {
        ProxySnifferVar[] ret = new ProxySnifferVar[this.vars.size()];
        this.vars.copyInto(ret);
        return ret;
    }
    public String[] getVarNames()
    {
        String[] ret = new String[this.vars.size()];
        for (int idx=0; idx<ret.length; idx++)
        {
            ret[idx] = ((ProxySnifferVar) this.vars.elementAt(idx)).getName();
        }
        return ret;
    }
    /**
     * A variable of the same name is kept; the return value is the stored instance.
     */
    public ProxySnifferVar addVar(ProxySnifferVar var)
    {
        ProxySnifferVar stored = getVar(var.getName());
        // Duplicate name: the argument is dropped, and the caller must go on with the returned
        // instance.
        if (stored != null) return stored;
        this.vars.addElement(var);
        return var;
    }
    public void removeVar(String name)
    {
        // If no variable has the name, getVar gives null, and since the list holds no null,
        // nothing is removed.
        this.vars.removeElement(getVar(name));
    }
    public static void sortByName(ProxySnifferVar[] vars)
    {
        Arrays.sort(vars, new Comparator() {
            public int compare(Object object1, Object object2) {
                // Sorts the array in place by String.compareTo, which puts upper case before lower
                // case, so "Zip" comes ahead of "age".
                return ((ProxySnifferVar) object1).getName().compareTo(((ProxySnifferVar) object2).getName());
            }
        });
    }
    public static boolean isJavaKeyword(String name)
    {
        return Arrays.asList(JAVA_KEYWORDS).contains(name);
    }
    /**
     * Only '0'..'9', 'A'..'Z', 'a'..'z' and '_', and the first character a letter.
     */
    public static boolean isValidVarName(String name)
    {
        // Keywords such as "int" pass this test; "a1" matches, while "_id", "1a" and the empty
        // string fail.
        return name.matches("[A-Za-z][A-Za-z0-9_]*");
    }
    
    /**
     * Selects the extractors that take their value from this var source (getSelectedVarExtractors).
     */
    public void selectVarsAndExtractors(String varSourceKey)
    {
        // Each call starts a new list, so no extractor of an earlier var source is kept; the order
        // is by variable, then by extractor within it.
        this.selectedVarExtractors = new Vector();
        for (int idx=0; idx<this.vars.size(); idx++)
        {
            ProxySnifferVarExtractorDataInstance[] extractors = ((ProxySnifferVar) this.vars.elementAt(idx)).getVarExtractors();
            for (int nr=0; nr<extractors.length; nr++)
            {
                if (extractors[nr].getVarSourceKey().equals(varSourceKey)) this.selectedVarExtractors.addElement(extractors[nr]);
            }
        }
    }
    public ProxySnifferVarExtractorDataInstance[] getSelectedVarExtractors()
    {
        ProxySnifferVarExtractorDataInstance[] ret = new ProxySnifferVarExtractorDataInstance[this.selectedVarExtractors.size()];
        this.selectedVarExtractors.copyInto(ret);
        return ret;
    }
    
    
    /** Serializes this object: the count, then each variable.
     */
    public void writeObject(DataOutputStream out) throws IOException
    {
        ObjectTransfer.writeObjectString(out, "V4.2-A"); // class version
        out.writeInt(this.vars.size());
        for (int idx=0; idx<this.vars.size(); idx++)
        {
            ((ProxySnifferVar) this.vars.elementAt(idx)).writeObject(out);
        }
    }    
    
    
    /** Deserializes this object.
     */
    public void readObject(DataInputStream in) throws IOException
    {
        ObjectTransfer.readObjectString(in); // class version
        this.vars = new Vector();
        // Counts down from the stored count; each variable is appended without the name check that
        // addVar makes.
        for (int nr=in.readInt(); nr>0; nr--)
        {
            ProxySnifferVar var = new ProxySnifferVar();
            var.readObject(in);
            this.vars.addElement(var);
        }
    }

} // ProxySnifferVarHandler
