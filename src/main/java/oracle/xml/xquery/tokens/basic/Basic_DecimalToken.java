/*
 * Holds a BigDecimal as an immutable XQuery decimal token, built either directly or from an
 * integer token's BigInteger value. Each create overload returns the plain class for a null type
 * profile and the nested Derived subclass otherwise. Derived keeps the profile, reports the
 * profile's type QName, and resolves its XQueryType by looking that QName up in the context's type
 * manager.
 */
package oracle.xml.xquery.tokens.basic;

import java.math.BigDecimal;

import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_DecimalToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_DecimalToken extends BEA_DecimalToken {

   

    public static DecimalToken create(IntegerToken integer, XQueryTypeProfile typeProfile) {
        return typeProfile == null ? new Basic_DecimalToken(integer) : new Derived(integer, typeProfile);
    }

    public static DecimalToken create(BigDecimal value, XQueryTypeProfile typeProfile) {
        return typeProfile == null ? new Basic_DecimalToken(value) : new Derived(value, typeProfile);
    }

    protected Basic_DecimalToken(BigDecimal value) {
        m_value = value;
    }

    protected Basic_DecimalToken(IntegerToken integer) {
        // The integer token's BigInteger becomes a decimal with scale zero, so an integer 42 is
        // stored as 42 with no fractional digits. Only the value is kept, not the integer token
        // itself.
        this(new BigDecimal(integer.getIntegerValue()));
    }

    public final BigDecimal getDecimalValue() {
        return m_value;
    }

    private final BigDecimal m_value;

    /**
     * Derived repeats both constructor forms so that either input, an integer token or a
     * BigDecimal, can carry a type profile.
     */
    private final static class Derived extends Basic_DecimalToken {

        Derived(IntegerToken integer, XQueryTypeProfile typeProfile) {
            super(integer);
            m_typeProfile = typeProfile;
        }

        Derived(BigDecimal value, XQueryTypeProfile typeProfile) {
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
            // The type is resolved from the profile's QName on each call rather than stored.
            return context.getTypeManager().findType(getTypeQName());
        }

        private final XQueryTypeProfile m_typeProfile;
    }

}
