/*
 * Wraps a DateTime value in a token. The static create method returns the plain class when no type
 * profile is given, and the Derived subclass when one is given. Derived additionally keeps the
 * profile, reports the profile's type name, and resolves that name to a type through a context.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_DateTimeToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_DateTimeToken extends BEA_DateTimeToken {
    private final DateTime m_value;

    @Override
    public final DateTime getDateTimeValue() {
        return m_value;
    }

    /**
     * A null profile gives the plain token; any other profile gives Derived, so Derived always
     * holds a non-null profile.
     */
    public static DateTimeToken create(DateTime v,
                                       XQueryTypeProfile tp) {
        if (tp==null)
            return new Basic_DateTimeToken(v);
        else
            return new Derived(v, tp);
    }

    protected Basic_DateTimeToken(DateTime v) {
        m_value = v;
    }

    private static class Derived extends Basic_DateTimeToken {
        private final XQueryTypeProfile m_typeProfile;

        Derived(DateTime v, XQueryTypeProfile tp) {
            super(v);
            m_typeProfile = tp;
        }
        
        public QNameToken getTypeQName() {
            return getTypeProfile().getTypeQName();
        }
        
        public XQueryTypeProfile getTypeProfile() {
            return m_typeProfile;
        }


        /**
         * Looks the type up by name in the context's type manager on every call.
         */
        public XQueryType getXQueryType(Context context) {
            return context.getTypeManager().findType(getTypeQName());
        }
    }
}
