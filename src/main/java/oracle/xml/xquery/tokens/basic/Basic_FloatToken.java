/*
 * Immutable XQuery float token that stores a float narrowed from a double input. create returns
 * the plain class when the type profile is null and the nested Derived subclass otherwise. Derived
 * keeps the profile, reports its type QName, and resolves its XQueryType through the context's
 * type manager.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_FloatToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_FloatToken extends BEA_FloatToken {

    

    /**
     * create takes a double, and narrowing to float happens in the constructor.
     */
    public static FloatToken create(double value, XQueryTypeProfile typeProfile) {
        return typeProfile == null ? new Basic_FloatToken(value) : new Derived(value, typeProfile);
    }
    
    protected Basic_FloatToken(double value) {
        // The narrowing cast rounds to the nearest float. For example, 0.1 becomes
        // 0.100000001490116..., and a magnitude above Float.MAX_VALUE, such as 1e39, becomes
        // infinity.
        m_value = (float)value;
    }

    public final float getFloatValue() {
        return m_value;
    }

    private final float m_value;

    private final static class Derived extends Basic_FloatToken {

        public Derived(double value, XQueryTypeProfile typeProfile) {
            super(value);
            m_typeProfile = typeProfile;
        }

     

        @Override
        public QNameToken getTypeQName() {
            return getTypeProfile().getTypeQName();
        }

        @Override
        public XQueryTypeProfile getTypeProfile() {
            return m_typeProfile;
        }

        @Override
        public XQueryType getXQueryType(Context context) {
            // The type is resolved through the type manager on each call.
            return context.getTypeManager().findType(getTypeQName());
        }

        private final XQueryTypeProfile m_typeProfile;
    }

 

}
