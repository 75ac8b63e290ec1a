package unnamed;

import java.util.Hashtable;

/**
 * Stores transient session parameters.
 */
public final class SessionParams
{
    /**
     * Session reuse flag
     */ 
    public boolean reuse = false;

    /**
     * Session time stamp
     */
    public long timestamp = -1;

    /**
     * Session index.
     */
    public int sessionIndex = -1;

    /**
     * Index type
     */
    public int indexType = 1;

    /**
     * Loads parameter from key-value tuples.
     * @param meta Key-value tuples.
     */
    public final void loadFrom(Hashtable meta)
    {
        if (meta.containsKey("si"))
        {
            // Unparsable or absent values keep the defaults shown, for example -1 for the index.
            sessionIndex = NumberParser.parseInt((String) meta.get("si"), -1);
        }
        if (meta.containsKey("st"))
        {
            timestamp = NumberParser.parseLong((String) meta.get("st"), -1L);
        }
        if (meta.containsKey("sre"))
        {
            reuse = NumberParser.parseBoolean((String) meta.get("sre"), false);
        }
        if (meta.containsKey("sit"))
        {
            indexType = NumberParser.parseInt((String) meta.get("sit"), 1);
        }
    }

    /**
     * Generates string representation of this object.
     * @return String representation of this object.
     */
    public final String toParamString()
    {
        String result = "";
        // Output is empty unless the timestamp or index is positive. The check on result.length()
        // is always false at this point, because result is still empty.
        if (timestamp > 0 || sessionIndex > 0)
        {
            if (result.length() > 0)
            {
                result += ",";
            }

            result += "se=T";
            result += ",st=" + String.valueOf(timestamp);
            // si, sre and sit are written only when reuse is true, so sre always comes out as "T".
            // Example: timestamp 5 with reuse false gives "se=T,st=5".
            if (reuse)
            {
                result += ",si=" + String.valueOf(sessionIndex);
                result += ",sre=" + (reuse ? "T" : "F");
                result += ",sit=" + String.valueOf(indexType);
            }
        }
        return result;
    }
}
