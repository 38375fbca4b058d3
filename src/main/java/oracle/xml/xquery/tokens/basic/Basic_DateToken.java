/*
 * Wraps a Date value in a token. The static create method returns the plain class when no type
 * profile is given, and the Derived subclass when one is given. Derived additionally keeps the
 * profile, reports its type name, and resolves that name to a type through a context.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_DateToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_DateToken extends BEA_DateToken {
    private final Date m_value;

    @Override
    public final Date getDateValue() {
        return m_value;
    }

    /**
     * A null profile gives the plain token; any other profile gives Derived, which therefore never
     * holds a null profile.
     */
    public static DateToken create(Date v,
                                   XQueryTypeProfile tp) {
        if (tp==null)
            return new Basic_DateToken(v);
        else
            return new Derived(v, tp);
    }

    protected Basic_DateToken(Date v) {
        m_value = v;
    }

    private static class Derived extends Basic_DateToken {
        private final XQueryTypeProfile m_typeProfile;

        Derived(Date v, XQueryTypeProfile tp) {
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
