/*
 * Wraps a Time value as a token and is created only through create. A null profile gives a plain
 * token. Otherwise create returns the nested Derived token, which keeps the profile and resolves
 * its type name and XQuery type through it and the caller's context.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.common.BEA_TimeToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_TimeToken extends BEA_TimeToken {

    
    public final Time getTimeValue() {
        return m_value;
    }


    public static TimeToken create(Time t, XQueryTypeProfile typeProfile) {
        // Unlike the string factory there is no shared instance: each call returns a new token,
        // and the Time is stored exactly as passed, including null.
        if (typeProfile == null)
            return new Basic_TimeToken(t);
        else
            return new Derived(t, typeProfile);
    }

    //
    // Protected
    //

    protected Basic_TimeToken(Time v) {
        m_value = v;
    }


    //
    // Private
    //

    private final Time m_value;
    

    /**
     * getTypeQName reads the name from the stored profile. getXQueryType looks that name up in the
     * type manager of the given context, so its result depends on the context passed.
     */
    private static final class Derived extends Basic_TimeToken {

        public QNameToken getTypeQName() {
            return getTypeProfile().getTypeQName();
        }

        
        public XQueryTypeProfile getTypeProfile() {
            return m_typeProfile;
        }


        public XQueryType getXQueryType(Context ctx) {
            return ctx.getTypeManager().findType(getTypeQName());
        }


        Derived(Time v, XQueryTypeProfile typeProfile) {
            super(v);
            m_typeProfile = typeProfile;
        }

        private final XQueryTypeProfile m_typeProfile;
    }

}
