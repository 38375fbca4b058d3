/*
 * Immutable XQuery integer tokens in two forms. Values that fit a signed 64-bit long use
 * Conforming, larger ones use Jumbo, and each form has a Derived variant that carries a type
 * profile. The base class keeps a long in m_longValue, which every form fills. The BigInteger
 * overload of create picks the form by bit length, while the long overload always yields a
 * Conforming form. longValueExact succeeds for Conforming and throws for Jumbo, and serialize
 * prints either the long or the BigInteger to match.
 */
package oracle.xml.xquery.tokens.basic;

import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_IntegerToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public abstract class Basic_IntegerToken extends BEA_IntegerToken {

    

    public static IntegerToken create(long value, XQueryTypeProfile typeProfile) {
        // A long always fits, so no size check is needed on this path.
        return typeProfile == null ? new Conforming(value) : new DerivedConforming(value, typeProfile);
    }

    public static IntegerToken create(BigInteger value, XQueryTypeProfile typeProfile) {
        // bitLength excludes the sign bit, so 63 or fewer means the value lies in [-2^63, 2^63-1].
        // Long.MAX_VALUE and Long.MIN_VALUE both become Conforming, while 2^63 (bitLength 64)
        // becomes Jumbo.
        boolean fat = value.bitLength() > 63;
        return typeProfile == null ? (fat ? new Jumbo(value) : new Conforming(value))
                : (fat ? new DerivedJumbo(value, typeProfile) : new DerivedConforming(value, typeProfile));
    }

    protected Basic_IntegerToken(long value) {
        m_longValue = value;
    }

    public final long longValue() {
        return m_longValue;
    }

    /**
     * Package-private so that the nested classes read it directly. For Jumbo it holds only the low
     * 64 bits of the value.
     */
    final long m_longValue;

    private static class Conforming extends Basic_IntegerToken {

        Conforming(BigInteger value) {
            // Keeps the caller's BigInteger so getIntegerValue need not rebuild it. longValue() is
            // exact here because create has already checked the bit length.
            this(value.longValue());
            m_value = value;
        }

        Conforming(long value) {
            super(value);
        }

        /**
         * For tokens built from a long, the BigInteger is created on the first call under the
         * lock, and later calls return that same instance.
         */
        public synchronized BigInteger getIntegerValue() {
            if (m_value == null) {
                m_value = BigInteger.valueOf(longValue());
            }
            return m_value;
        }

        public long longValueExact() throws XQueryException {
            return m_longValue;
        }

        public String serialize() {
            return Long.toString(m_longValue);
        }

        private BigInteger m_value;
    }

    private static class Jumbo extends Basic_IntegerToken {

        Jumbo(BigInteger value) {
            // longValue() keeps only the low 64 bits, so 2^64 + 5 stores 5. m_value holds the full
            // value.
            super(value.longValue());
            m_value = value;
        }

        public BigInteger getIntegerValue() {
            return m_value;
        }

        public final long longValueExact() throws XQueryException {
            // Every Jumbo lies outside the long range, so this always throws the overflow error,
            // and the error carries the full value.
            throw XQueryDynamicException.NUM_OVER_OR_UNDERFLOW.create(m_value);
        }
        
        public String serialize() {
          // Prints all digits from the BigInteger, because the stored long is truncated.
          return m_value.toString();
        }

        private final BigInteger m_value;
    }

    private final static class DerivedConforming extends Conforming {

        DerivedConforming(BigInteger value, XQueryTypeProfile typeProfile) {
            super(value);
            m_typeProfile = typeProfile;
        }

        DerivedConforming(long value, XQueryTypeProfile typeProfile) {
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
            return context.getTypeManager().findType(getTypeQName());
        }

        private final XQueryTypeProfile m_typeProfile;
    }

    private final static class DerivedJumbo extends Jumbo {

        DerivedJumbo(BigInteger value, XQueryTypeProfile typeProfile) {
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
            return context.getTypeManager().findType(getTypeQName());
        }

        private final XQueryTypeProfile m_typeProfile;
    }

}
