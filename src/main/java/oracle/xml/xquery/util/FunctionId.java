package oracle.xml.xquery.util;

import javax.xml.namespace.QName;

/**
 * This class is used to represent function identifiers.  It is 
 * used such that this representation can be used consistently 
 * throughout the processor.
 * 
 *
 */

public class FunctionId {
    
    /**
     * Equality and hashing use only this string, so ids whose strings differ do not match even if
     * their parts would.
     */
    private final String _id;

    private final QName _fid;
    
    private final int _arity;
    
    private static final char _separator = ':';

    private static final char _qnsep_end = '}'; 

    private static final char _qnsep_start = '{'; 
    
    /**
     * Creates an internal function identifier from the given QName, and arity
     * 
     * @param name
     *            The Qname of the function
     * @param arity
     *            the arity of the function
     */
    
    public FunctionId(QName name, int arity) {
        StringBuilder buf = new StringBuilder();
        if (name != null) {
            // An empty namespace still writes "{}", for example "{}f:2", so this id is not equal
            // to one built from "f" with arity 2.
            if (name.getNamespaceURI() != null) {
                buf.append(_qnsep_start).append(name.getNamespaceURI()).append(_qnsep_end).append(name.getLocalPart());
            } else {
                buf.append(name.getLocalPart());
            }
        }
        buf.append(_separator);
        buf.append(arity);
        _id = buf.toString();
        _fid = name;
        _arity = arity;
    }
    
    
    
    /**
     * Creates a function identifier from an <code>id</code> string.
     * 
     * @param id
     *            The id string This isn't checked for validity.  This is assumed
     *            to be well formed.
     * @throws IllegalArgumentException
     *             if id is null or less than 1 character
     */
    
    public FunctionId(String id) {
        if ((id == null) || (id.length()<1)) {
            throw new IllegalArgumentException("Invalid function id");
        }
        // The last ':' is used, so a prefixed name such as "p:f:2" keeps "p:f" as the name.
        int separator = id.lastIndexOf(_separator);
        if (separator < 1) {
            // With no separator the arity substring starts past the end and Integer.valueOf fails,
            // so the id must end in ":arity".
            separator = id.length();
        }
        _fid = parseQName(id.substring(0,separator));
        // A non-numeric arity throws NumberFormatException.
        _arity = Integer.valueOf(id.substring(separator+1, id.length()));        
        _id = id;
        
    }
    
    
    /**
     * Creates a function id from a function name string
     * 
     * @param name
     *            The name of the function
     * @param arity
     *            the arity of the function
     */
    
    public FunctionId(String name, int arity) {
        StringBuilder buf = new StringBuilder();
        buf.append(name);
        buf.append(_separator);
        buf.append(arity);
        _id = buf.toString();
        _fid = parseQName(name);
        _arity = arity;
    }

    /**
     * 
     * @return the id for the FunctionId. The form is
     *         {namespace-uri}local:arity
     */

    public String toString() {
        return _id;
    }

    /**
     * 
     * @return the id for the FunctionId The form is {namespace-uri}local:arity
     */

    public String id() {
        return _id;
    }
    
    /**
     * 
     * @return the QName for this FunctionId
     */

    public QName name() {
        return _fid;
    }

    /**
     * 
     * @return the arity for this FunctionId
     */

    public int arity() {
        return _arity;
    }

    public int hashCode() {
        return _id.hashCode();
    }
    
    /**
     * An overload, so it is chosen only when the argument's static type is FunctionId. The result
     * matches equals(Object).
     */
    public boolean equals(FunctionId f) {    
        return ((f != null) && (this._id.equals(f._id))); 
    }
    
    public boolean equals(Object o) {
        if (o == this){
            return true;
        } else if ((o == null) || !(o instanceof FunctionId)) {
            return false;
        } else {
            return this._id.equals(((FunctionId)o)._id); 
        }   
    }
    
    /* 
     * Parses a name of the form {namespace-uri}local, splitting at the
     * last '}'. A name without it becomes a QName with no namespace.
     */
    
    private QName parseQName(String arg1) {
        
        int spot = arg1.lastIndexOf(_qnsep_end);       
        // The position is compared with 1 because a '}' at position 0 leaves no room for '{'. In
        // that case the whole text becomes a local name with no namespace.
        if (spot < 1) {
            return new QName(arg1);
        } 
        // Assumes the text starts with '{' and drops that first character without checking it.
        String  resultArray0 = arg1.substring(1, spot);
        String  resultArray1 = arg1.substring(spot+1,arg1.length());
        return new QName(resultArray0,resultArray1);
     }
         
}
