/*
 * Wraps a Java string as a string token and is created only through create. Without a type
 * profile, create returns a plain token, and an empty string gets one shared instance. With a
 * profile, it returns the nested Derived token, which answers type questions from that profile.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.common.BEA_StringToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_StringToken extends BEA_StringToken {

    
    /**
     * Two tokens of this class match on their string values alone, so a Derived token and a plain
     * one holding the same text are equal. Any other object falls back to the superclass test.
     */
    public final boolean equals(Object o) {
        if (o instanceof Basic_StringToken)
            return m_value.equals(((Basic_StringToken)o).m_value);
        return super.equals(o);
    }

    
    final public String getStringValue() {
        return m_value;
    }


    static public StringToken create(String s, XQueryTypeProfile typeProfile) {
        // With no profile, "" always yields the shared EMPTY token and any other text gets a new
        // token. With a profile, a new Derived token is made even for "". A null string throws
        // NullPointerException at length() on the first path.
        if (typeProfile == null)
            return s.length() == 0? EMPTY : new Basic_StringToken(s);
        else
            return new Derived(s, typeProfile);
    }


    //
    // Protected
    //

    protected Basic_StringToken(String s) {
        m_value = s;
    }


    //
    // Private
    //

    final private String m_value;
    private static final StringToken EMPTY = new Basic_StringToken("");
    

    /**
     * Adds a type profile to the plain token. getTypeQName reads the name from the profile, and
     * getXQueryType looks that name up in the type manager of the context passed in, so the same
     * token can resolve differently under different contexts.
     */
    private static final class Derived extends Basic_StringToken {

        public QNameToken getTypeQName() {
            return getTypeProfile().getTypeQName();
        }


        public XQueryTypeProfile getTypeProfile() {
            return m_typeProfile;
        }


        public XQueryType getXQueryType(Context ctx) {
            return ctx.getTypeManager().findType(getTypeQName());
        }


        Derived(String s, XQueryTypeProfile typeProfile) {
            super(s);
            m_typeProfile = typeProfile;
        }
        
        private final XQueryTypeProfile m_typeProfile;
    }

}
