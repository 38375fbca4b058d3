/*
 * Wraps a URI string as a token and is created only through create. A null string is rejected, an
 * empty string without a profile maps to one shared token, and a profile selects the nested
 * Derived token, which answers type questions from it.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.common.BEA_URIToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_URIToken extends BEA_URIToken {

    
    final public String getURIValue() {
        return m_value;
    }


    static public URIToken create(String s, XQueryTypeProfile typeProfile) {
        // Null is rejected before the profile is looked at, so both the plain and the Derived
        // paths are guarded.
        if (s == null)
            throw new NullPointerException();
        // Without a profile, "" always returns the shared EMPTY token and other text gets a new
        // token. With a profile, a new Derived token is made even for "".
        if (typeProfile == null)
            return s.length() == 0? EMPTY : new Basic_URIToken(s);
        else
            return new Derived(s, typeProfile);
    }


    //
    // Protected
    //

    protected Basic_URIToken(String s) {
        m_value = s;
    }


    //
    // Private
    //

    final private String m_value;
    private static final URIToken EMPTY = new Basic_URIToken("");


    /**
     * getTypeQName reads the name from the stored profile. getXQueryType looks that name up in the
     * type manager of the given context, so the resolved type depends on the context passed in.
     */
    private static final class Derived extends Basic_URIToken {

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
