/*
 * Wraps a GYear value as a token and is created only through create. A null profile gives a plain
 * token. Otherwise create returns the nested Derived token, which keeps the profile and resolves
 * type name and XQuery type through it and the caller's context.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.datetime.GYear;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.YearToken;
import oracle.xml.xquery.tokens.common.BEA_YearToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_YearToken extends BEA_YearToken {

    
    public final GYear getGYearValue() {
        return m_value;
    }


    public static YearToken create(GYear v, XQueryTypeProfile typeProfile) {
        // Each call returns a new token, and the GYear is stored as passed, including null.
        if (typeProfile == null)
            return new Basic_YearToken(v);
        else
            return new Derived(v, typeProfile);
    }


    //
    // Protected
    //

    protected Basic_YearToken(GYear v) {
        m_value = v;
    }


    //
    // Private
    //

    private final GYear m_value;
    

    /**
     * getTypeQName reads the name from the stored profile. getXQueryType looks that name up in the
     * type manager of the given context, so its result depends on that context.
     */
    private static final class Derived extends Basic_YearToken {

        public QNameToken getTypeQName() {
            return getTypeProfile().getTypeQName();
        }

        
        public XQueryTypeProfile getTypeProfile() {
            return m_typeProfile;
        }


        public XQueryType getXQueryType(Context ctx) {
            return ctx.getTypeManager().findType(getTypeQName());
        }


        Derived(GYear v, XQueryTypeProfile typeProfile) {
            super(v);
            m_typeProfile = typeProfile;
        }

        private final XQueryTypeProfile m_typeProfile;
    }

}
