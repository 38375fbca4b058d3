/*
 * Wraps a GMonth value in an immutable XQuery month token. create returns the plain class when the
 * type profile is null and the nested Derived subclass otherwise. Derived keeps the profile,
 * answers its type QName from it, and finds its XQueryType through the context's type manager
 * using that QName.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.datetime.GMonth;
import oracle.xml.xquery.tokens.MonthToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_MonthToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_MonthToken extends BEA_MonthToken {

  

    public static MonthToken create(GMonth value, XQueryTypeProfile typeProfile) {
        // Only a null profile selects the plain class; any non-null profile yields Derived.
        return typeProfile == null ? new Basic_MonthToken(value) : new Derived(value, typeProfile);
    }
    
    protected Basic_MonthToken(GMonth value) {
        m_value = value;
    }

    @Override
    public final GMonth getGMonthValue() {
        return m_value;
    }

    private final GMonth m_value;

    private final static class Derived extends Basic_MonthToken {

        Derived(GMonth value, XQueryTypeProfile typeProfile) {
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
            // The type is looked up on every call rather than stored.
            return context.getTypeManager().findType(getTypeQName());
        }

        private final XQueryTypeProfile m_typeProfile;
    }


}
