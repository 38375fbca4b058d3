/*
 * Wraps a GYearMonth value as a token and is created only through create. A null profile gives a
 * plain token. Otherwise create returns the nested Derived token, which keeps the profile and
 * resolves type name and XQuery type through it and the caller's context.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.datetime.GYearMonth;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.YearMonthToken;
import oracle.xml.xquery.tokens.common.BEA_YearMonthToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_YearMonthToken extends BEA_YearMonthToken {

    
    public final GYearMonth getGYearMonthValue() {
        return m_value;
    }


    public static YearMonthToken create(GYearMonth v, XQueryTypeProfile typeProfile) {
        // No shared instance exists here: each call returns a new token, and the GYearMonth is
        // stored as passed, including null.
        if (typeProfile == null)
            return new Basic_YearMonthToken(v);
        else
            return new Derived(v, typeProfile);
    }


    //
    // Protected
    //

    protected Basic_YearMonthToken(GYearMonth v) {
        m_value = v;
    }


    //
    // Private
    //

    private final GYearMonth m_value;
    

    /**
     * getTypeQName reads the name from the stored profile. getXQueryType looks that name up in the
     * type manager of the context passed in, so the same token can resolve to different types in
     * different contexts.
     */
    private static final class Derived extends Basic_YearMonthToken {

        public QNameToken getTypeQName() {
            return getTypeProfile().getTypeQName();
        }

        
        public XQueryTypeProfile getTypeProfile() {
            return m_typeProfile;
        }


        public XQueryType getXQueryType(Context ctx) {
            return ctx.getTypeManager().findType(getTypeQName());
        }


        Derived(GYearMonth v, XQueryTypeProfile typeProfile) {
            super(v);
            m_typeProfile = typeProfile;
        }

        private final XQueryTypeProfile m_typeProfile;
    }

}
