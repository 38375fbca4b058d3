/*
 * Wraps a GMonthDay value in an immutable XQuery month-day token. create returns the plain class
 * when the type profile is null and the nested Derived subclass otherwise. Derived stores the
 * profile, reports the profile's type QName, and resolves its XQueryType by looking that QName up
 * in the context's type manager.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.datetime.GMonthDay;
import oracle.xml.xquery.tokens.MonthDayToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_MonthDayToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_MonthDayToken extends BEA_MonthDayToken {

   

    public static MonthDayToken create(GMonthDay value, XQueryTypeProfile typeProfile) {
        // Only a null profile selects the plain class; any other profile yields Derived.
        return typeProfile == null ? new Basic_MonthDayToken(value) : new Derived(value, typeProfile);
    }
    
    protected Basic_MonthDayToken(GMonthDay gmonthDay) {
        m_value = gmonthDay;
    }

    public final GMonthDay getGMonthDayValue() {
        return m_value;
    }

    private final GMonthDay m_value;

    private final static class Derived extends Basic_MonthDayToken {

        Derived(GMonthDay dt, XQueryTypeProfile typeProfile) {
            super(dt);
            m_typeProfile = typeProfile;
        }

        public QNameToken getTypeQName() {
            return getTypeProfile().getTypeQName();
        }

        public XQueryTypeProfile getTypeProfile() {
            return m_typeProfile;
        }

        public XQueryType getXQueryType(Context context) {
            // The type is found by QName on every call, and nothing is cached.
            return context.getTypeManager().findType(getTypeQName());
        }

        private final XQueryTypeProfile m_typeProfile;
    }

}
