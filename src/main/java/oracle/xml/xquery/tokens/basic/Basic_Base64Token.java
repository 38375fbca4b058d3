/*
 * Holds base64Binary bytes for a token, built either from a byte array or from a string of octets.
 * The static create methods choose the class: with no type profile they return the plain token,
 * and with a profile they return the nested Derived subclass, which also keeps that profile and
 * reports its type name. The byte array is stored as passed and handed back from getBase64Value.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_Base64Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_Base64Token extends BEA_Base64Token {
    private final byte[] m_value;

    @Override
    public final byte[] getBase64Value() {
        return m_value;
    }

    /**
     * A null profile yields the plain token; any other profile yields Derived, so Derived never
     * holds a null profile.
     */
    public static Base64Token create(byte[] v, XQueryTypeProfile tp) {
        if (tp==null)
            return new Basic_Base64Token(v);
        else
            return new Derived(v, tp);
    }

    public static Base64Token create(String v, XQueryTypeProfile tp) {
        if (tp==null)
            return new Basic_Base64Token(v);
        else
            return new Derived(v, tp);
    }

    protected Basic_Base64Token(byte[] v) {
        m_value = v;
    }

    protected Basic_Base64Token(String v) {
        char[] chars = v.toCharArray();
        m_value = new byte[chars.length];
        for (int i=0; i<chars.length; i++)
                m_value[i] = (byte)chars[i];
    }

    private static final class Derived extends Basic_Base64Token {
        private final XQueryTypeProfile m_typeProfile;

        Derived(byte[] v, XQueryTypeProfile tp) {
            super(v);
            m_typeProfile = tp;
        }
        
        Derived(String v, XQueryTypeProfile tp) {
            super(v);
            m_typeProfile = tp;
        }
        
        /**
         * Relies on create passing a non-null profile here.
         */
        public QNameToken getTypeQName() {
            return getTypeProfile().getTypeQName();
        }
        
        public XQueryTypeProfile getTypeProfile() {
            return m_typeProfile;
        }

        /**
         * Looks the type up by name in the context's type manager on every call, with no caching.
         */
        public XQueryType getXQueryType(Context context) {
            return context.getTypeManager().findType(getTypeQName());
        }
    }

}
