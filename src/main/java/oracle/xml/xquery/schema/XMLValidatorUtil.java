/*
 * Holds the XML Schema instance attribute names as QNameTokens, plus helpers that turn a Java
 * value into an AtomicToken for a type profile. Each helper checks whether the profile's type
 * QName is exactly its built-in type. If it is, the plain factory method is used. If not, as for a
 * user type derived from that built-in type, the profile is passed along so the token carries it.
 * For example, mapDecimal with an xs:decimal profile calls createDecimal(val), but with a profile
 * for a type restricting decimal it calls createDecimal(val, profile).
 */
package oracle.xml.xquery.schema;

import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.util.Namespace;

public final class XMLValidatorUtil
{
    /**
     * Instance attribute names built in the XSI namespace, so they match attributes such as
     * xsi:nil and xsi:type in that namespace.
     */
    public static final QNameToken XSI_NIL = Namespace.XSI_NS.createQName("nil");
    public static final QNameToken XSI_NO_NS_SCHEMA_LOC = Namespace.XSI_NS.createQName("noNamespaceSchemaLocation");
    public static final QNameToken XSI_SCHEMA_LOC = Namespace.XSI_NS.createQName("schemaLocation");
    public static final QNameToken XSI_TYPE = Namespace.XSI_NS.createQName("type");

    public static AtomicToken mapBase64Binary(byte[] val, XQueryTypeProfile profile, TokenFactory tFactory)
    {
        if (profile.getTypeQName().equals(XMLSchemaType.BASE64BINARY))
            return tFactory.createBase64(val);
        else
            return tFactory.createBase64(val, profile);
    }

    public static AtomicToken mapBoolean(boolean val, XQueryTypeProfile profile, TokenFactory tFactory)
    {
        if (profile.getTypeQName().equals(XMLSchemaType.BOOLEAN))
            return tFactory.createBoolean(val);
        else
            return tFactory.createBoolean(val, profile);
    }

    public static AtomicToken mapDecimal(BigDecimal val, XQueryTypeProfile profile, TokenFactory tFactory)
    {
        if (profile.getTypeQName().equals(XMLSchemaType.DECIMAL))
            return tFactory.createDecimal(val);
        else
            return tFactory.createDecimal(val, profile);
    }

    public static AtomicToken mapDouble(double val, XQueryTypeProfile profile, TokenFactory tFactory)
    {
        if (profile.getTypeQName().equals(XMLSchemaType.DOUBLE))
            return tFactory.createDouble(val);
        else
            return tFactory.createDouble(val, profile);
    }

    public static AtomicToken mapFloat(float val, XQueryTypeProfile profile, TokenFactory tFactory)
    {
        if (profile.getTypeQName().equals(XMLSchemaType.FLOAT))
            return tFactory.createFloat(val);
        else
            return tFactory.createFloat(val, profile);
    }

    public static AtomicToken mapHexBinary(byte[] val, XQueryTypeProfile profile, TokenFactory tFactory)
    {
        if (profile.getTypeQName().equals(XMLSchemaType.HEXBINARY))
            return tFactory.createHexBinary(val);
        else
            return tFactory.createHexBinary(val, profile);
    }

    /**
     * toBigInteger drops any fraction toward zero, so 12.9 becomes 12 and -3.7 becomes -3 before
     * the token is built.
     */
    public static AtomicToken mapInteger(BigDecimal val, XQueryTypeProfile profile, TokenFactory tFactory)
            throws XQueryException
    {
        BigInteger i = val.toBigInteger();
        if (profile.getTypeQName().equals(XMLSchemaType.INTEGER))
            return tFactory.createInteger(i);
        else
            return tFactory.createInteger(i, profile);
    }

    public static AtomicToken mapString(String val, XQueryTypeProfile profile, TokenFactory tFactory)
    {
        if (profile.getTypeQName().equals(XMLSchemaType.STRING))
            return tFactory.createString(val);
        else
            return tFactory.createString(val, profile);
    }

    /**
     * Compares against ANYURI, not a type named after the method; the factory's createURI calls
     * may throw XQueryException.
     */
    public static AtomicToken mapURI(String val, XQueryTypeProfile profile, TokenFactory tFactory)
            throws XQueryException
    {
        if (profile.getTypeQName().equals(XMLSchemaType.ANYURI))
            return tFactory.createURI(val);
        else
            return tFactory.createURI(val, profile);
    }

    /**
     * No instances; every member is static.
     */
    private XMLValidatorUtil()
    {
    }

}
