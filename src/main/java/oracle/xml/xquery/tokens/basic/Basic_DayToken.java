/*
 * Wraps a GDay value in an immutable XQuery day token. The static create factory returns the plain
 * class when the type profile is null and the nested Derived subclass otherwise. Derived keeps the
 * profile and answers every type question from it: the type QName comes from the profile, and the
 * XQueryType is found by looking that QName up in the context's type manager.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.datetime.GDay;
import oracle.xml.xquery.tokens.DayToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_DayToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_DayToken extends BEA_DayToken {

   

    public static DayToken create(GDay value, XQueryTypeProfile typeProfile) {
        // Null is the only thing that selects the plain class; any non-null profile yields
        // Derived.
        return typeProfile == null ? new Basic_DayToken(value) : new Derived(value, typeProfile);
    }
    
    protected Basic_DayToken(GDay gday) {
        m_value = gday;
    }

    @Override
    public final GDay getGDayValue() {
        return m_value;
    }

    private final GDay m_value;

    private final static class Derived extends Basic_DayToken {

        Derived(GDay dt, XQueryTypeProfile typeProfile) {
            super(dt);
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
            // The lookup runs on every call, and nothing is cached in the token.
            return context.getTypeManager().findType(getTypeQName());
        }

        private final XQueryTypeProfile m_typeProfile;
    }

}
