/*
 * Wraps a Duration value in an immutable XQuery duration token. create returns the plain class
 * when the type profile is null and the nested Derived subclass otherwise. Derived keeps the
 * profile, takes its type QName from it, and finds its XQueryType by looking that QName up in the
 * context's type manager.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.datetime.Duration;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_DurationToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_DurationToken extends BEA_DurationToken {

    public static DurationToken create(Duration value, XQueryTypeProfile typeProfile) {
        // A null profile is the only case that yields the plain class.
        return typeProfile == null ? new Basic_DurationToken(value) : new Derived(value, typeProfile);
    }
    
    protected Basic_DurationToken(Duration value) {
        m_value = value;
    }

    @Override
    public final Duration getDurationValue() {
        return m_value;
    }

    private final Duration m_value;

    /**
     * This Derived is protected and not final, so subclasses of Basic_DurationToken can refer to
     * it by type. Only code in this package can reach its package-private constructor.
     */
    protected static class Derived extends Basic_DurationToken {

        Derived(Duration value, XQueryTypeProfile typeProfile) {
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
            return context.getTypeManager().findType(getTypeQName());
        }

        private final XQueryTypeProfile m_typeProfile;
    }


}
