package unnamed;

/**
 * Stream context used while writing: keeps track of the current
 * field name and element index, and reuses its child context.
 */
public final class WriteContext
    extends org.codehaus.jackson.c
{
    /*
    /**********************************************************************
    /* Simple instance reuse slot for the child context
    /**********************************************************************
     */

    private WriteContext child = null;

    /*
    /**********************************************************************
    /* Parent linkage, place holder for name
    /**********************************************************************
     */

    /**
     * Parent context for this context; null for root context.
     */
    private WriteContext parent;

    /**
     * Name of the field whose value is to be written; only used for
     * object contexts
     */
    private String currentName;
    
    /*
    /**********************************************************************
    /* Life-cycle
    /**********************************************************************
     */

    /**
     * @param type Type of this context: 0 for root, 1 for array, 2 for object
     * @param p Parent context, if any (null for root context)
     */
    private WriteContext(int type, WriteContext p) {
        // b starts at -1, meaning nothing has been written in this context yet; nextIndex relies
        // on that.
        a = type;
        parent = p;
        b = -1;
    }

    public static WriteContext createRoot() {
        return new WriteContext(0, null);
    }

    private final WriteContext reset(int type)
    {
        a = type;
        b = -1;
        currentName = null;
        return this;
    }
    
    /*
    /**********************************************************************
    /* Factory methods
    /**********************************************************************
     */

    public final WriteContext createChildArray()
    {
        WriteContext ctxt = child;
        if (ctxt == null) {
            // Each context keeps one child that is reused, so a child returned earlier is reset
            // when its parent opens the next nested array or object.
            child = ctxt = new WriteContext(1, this);
            return ctxt;
        }
        // Reset clears the name and index, so nothing carries over from the previous sibling.
        return ctxt.reset(1);
    }

    public final WriteContext createChildObject() 
    {
        WriteContext ctxt = child;
        if (ctxt == null) {
            child = ctxt = new WriteContext(2, this);
            return ctxt;
        }
        return ctxt.reset(2);
    }
    
    /*
    /**********************************************************************
    /* Accessors
    /**********************************************************************
     */

    public final WriteContext getParent() { return parent; }

    /*
    /**********************************************************************
    /* Extended API
    /**********************************************************************
     */

    /**
     * Method for setting name of the current context field (only
     * valid for Object contexts without a pending name)
     * 
     * @return 0 for the first field, 1 for a following field,
     *   4 if no field name can be written here
     */
    public final int setCurrentName(String name)
    {
        int status = 4;
        // Returns 4 in array or root contexts, and when a name is already pending (two names in a
        // row).
        if (a == 2 && currentName == null) {
            currentName = name;
            status = (b < 0) ? 0 : 1;
        }
        return status;
    }

    public final int nextIndex()
    {
        // Object context: 5 means a value arrived with no field name. Otherwise the pending name
        // is consumed and 2 is returned.
        if (a == 2) { // First, the simple return case:
            if (currentName == null) {
                // a field name has to be written first
                return 5;
            }
            currentName = null;
            ++b; // next for Object is either FIELD_NAME or something else
            return 2;
        }
        // Array context: 0 for the first element, 1 after that. Example: b goes -1 to 0 and
        // returns 0, then 0 to 1 and returns 1.
        if (a == 1) {
            int ix = b;
            ++b;
            return (ix < 0) ? 0 : 1;
        }
        // Root context: 0 for the first value, 3 for every later root-level value.
        ++b;
        return (b == 0) ? 0 : 3;
    }
    
    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder(64);
        if (a == 2) {
            sb.append('{');
            if (currentName != null) {
                sb.append('"');
                sb.append(currentName);
                sb.append('"');
            } else {
                sb.append('?');
            }
            sb.append('}');
        } else if (a == 1) {
            sb.append('[');
            sb.append(k());
            sb.append(']');
        } else {
            sb.append("/");
        }
        return sb.toString();
    }
    
}
