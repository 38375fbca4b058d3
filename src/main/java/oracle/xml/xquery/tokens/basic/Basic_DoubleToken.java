/*
 * Immutable XQuery double token holding a primitive double. create returns the plain class when
 * the type profile is null and the nested Derived subclass otherwise. Derived stores the profile
 * and takes both its type QName and, through the context's type manager, its XQueryType from that
 * profile.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_DoubleToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_DoubleToken extends BEA_DoubleToken {

    public static DoubleToken create(double value, XQueryTypeProfile typeProfile) {
        return typeProfile == null ? new Basic_DoubleToken(value) : new Derived(value, typeProfile);
    }

    protected Basic_DoubleToken(double value) {
        // The value is stored exactly as given, so NaN, the infinities and negative zero pass
        // through unchanged.
        m_value = value;
    }

    public final double getDoubleValue() {
        return m_value;
    }

    private final double m_value;

    private final static class Derived extends Basic_DoubleToken {

        Derived(double value, XQueryTypeProfile typeProfile) {
            super(value);
            m_typeProfile = typeProfile;
        }

        public QNameToken getTypeQName() {
            return getTypeProfile().getTypeQName();
        }

        public XQueryTypeProfile getTypeProfile() {
            return m_typeProfile;
        }

        public XQueryType getXQueryType(Context context) {
            // The type is looked up by QName on every call; no result is kept.
            return context.getTypeManager().findType(getTypeQName());
        }

        private final XQueryTypeProfile m_typeProfile;
    }

}
