package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Base class for a source of variable data (input file, constant value, load test plug-in).
 */

public abstract class ProxySnifferVarSourceDataInstance
{
    /**
     * 2 = text file, 4 = constant value, 5 = load test plug-in: the handler reads a source back by
     * this type.
     */
    public abstract int getSourceType();
    /**
     * ProxySnifferVarSourceHandler finds and replaces sources by this key, so an equal key means
     * the same source.
     */
    public abstract String getUniqueKey();
    /**
     * The handler writes the source type before calling this, so it must not be written here
     * again.
     */
    public abstract void writeObject(DataOutputStream out) throws IOException;
    public abstract void readObject(DataInputStream in) throws IOException;

} // ProxySnifferVarSourceDataInstance
