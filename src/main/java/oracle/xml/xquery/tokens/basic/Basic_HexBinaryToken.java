/*
 * Immutable XQuery hexBinary token holding a byte array, created either from bytes or from a
 * string. Each create overload returns the plain class for a null type profile and the nested
 * Derived subclass otherwise. Derived keeps the profile, answers its type QName from it, and looks
 * up its XQueryType by that QName in the context's type manager.
 */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.HexBinaryToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.common.BEA_HexBinaryToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;

public class Basic_HexBinaryToken extends BEA_HexBinaryToken {

    

    public static HexBinaryToken create(byte[] value, XQueryTypeProfile typeProfile) {
        return typeProfile == null ? new Basic_HexBinaryToken(value) : new Derived(value, typeProfile);
    }

    public static HexBinaryToken create(String lexicalValue, XQueryTypeProfile typeProfile) {
        return typeProfile == null ? new Basic_HexBinaryToken(lexicalValue) : new Derived(lexicalValue, typeProfile);
    }

    protected Basic_HexBinaryToken(byte[] value) {
        // The array is stored as passed, and getHexBinaryValue returns that same array. Writes
        // made through either reference therefore change the token's value.
        m_value = value;
    }

    protected Basic_HexBinaryToken(String hexString) {
        // Each char becomes one byte holding only its low 8 bits, so the array is as long as the
        // string. For example, "0A" gives the two bytes 0x30 and 0x41. A null string throws
        // NullPointerException here.
        char[] chars = hexString.toCharArray();
        m_value = new byte[chars.length];
        for (int i = 0; i < chars.length; ++i) {
            m_value[i] = (byte)chars[i];
        }
    }

    public final byte[] getHexBinaryValue() {
        return m_value;
    }

    private final byte[] m_value;

    private final static class Derived extends Basic_HexBinaryToken {

        Derived(byte[] value, XQueryTypeProfile typeProfile) {
            super(value);
            m_typeProfile = typeProfile;
        }

        /**
         * Derived repeats both constructor forms so that bytes or a string can each carry a type
         * profile.
         */
        Derived(String hexString, XQueryTypeProfile typeProfile) {
            super(hexString);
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
