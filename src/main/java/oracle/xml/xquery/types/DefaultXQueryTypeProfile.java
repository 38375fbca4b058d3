/*
 * Summarizes a schema type as a type name plus a byte of flags. The flags record a simple type,
 * mixed, empty or simple content, and derivation from ID, IDREF or IDREFS. A profile is built from
 * an XMLBeans SchemaType, from an XQueryType, or from a name and a ready flag byte. Each getter
 * tests one bit.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.tokens.QNameToken;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlID;
import org.apache.xmlbeans.XmlIDREF;
import org.apache.xmlbeans.XmlIDREFS;

public final class DefaultXQueryTypeProfile implements XQueryTypeProfile
{
    public DefaultXQueryTypeProfile(QNameToken qnameToken, SchemaType schemaType)
    {
        typeName = qnameToken;

        if (schemaType.isSimpleType()) {
            set(BIT_SIMPLE);
            // isAssignableFrom is true when schemaType is XmlID's type or derived from it; the
            // same holds for IDREF and IDREFS below.
            if (XmlID.type.isAssignableFrom(schemaType))
                set(BIT_ID);
            if (XmlIDREF.type.isAssignableFrom(schemaType))
                set(BIT_IDREF);
            if (XmlIDREFS.type.isAssignableFrom(schemaType))
                set(BIT_IDREFS);
		}
        else {
            // One content-type constant sets at most one of the three content bits, and
            // element-only content sets none.
            int ct = schemaType.getContentType();
            if (ct == SchemaType.MIXED_CONTENT)
                set(BIT_MIXED_CONTENT);
            if (ct == SchemaType.SIMPLE_CONTENT)
                set(BIT_SIMPLE_CONTENT);
            if (ct == SchemaType.EMPTY_CONTENT)
                set(BIT_EMPTY_CONTENT);
        }
    }

    public DefaultXQueryTypeProfile(XQueryType schemaType)
    {
        typeName = schemaType.bestName();

        if (schemaType.isSimple()) {
            set(BIT_SIMPLE);
            if (schemaType.isSubtypeOf(XQueryType.ID))
                set(BIT_ID);
            if (schemaType.isSubtypeOf(XQueryType.IDREF))
                set(BIT_IDREF);
            if (schemaType.isSubtypeOf(XQueryType.IDREFS))
                set(BIT_IDREFS);
		}
        else if (schemaType.isComplex()) {
            // On this path EMPTY_CONTENT is never set, simple-content and mixed bits are tested
            // independently, and a type that is neither simple nor complex gets no bits.
            if (schemaType.simpleType() != null)
                set(BIT_SIMPLE_CONTENT);
            if (schemaType.isMixed())
                set(BIT_MIXED_CONTENT);
        }
    }

    public DefaultXQueryTypeProfile(QNameToken qnameToken, byte f)
    {
        typeName = qnameToken;
        // The byte is taken as given, so getFlags from another profile recreates it, for example 9
        // meaning simple and simple content.
        flags = f;
    }

    public QNameToken getTypeQName()
    {
         return typeName;
    }

	public boolean isSimple()
	{
		return isSet(BIT_SIMPLE);
	}

	public boolean isMixedContent()
	{
		return isSet(BIT_MIXED_CONTENT);
	}

	public boolean isID()
	{
		return isSet(BIT_ID);
	}

	public boolean isIDREF()
	{
		return isSet(BIT_IDREF);
	}

	public boolean isIDREFS()
	{
		return isSet(BIT_IDREFS);
	}

	public boolean isEmptyContent()
	{
		return isSet(BIT_EMPTY_CONTENT);
	}

	public boolean isSimpleContent()
	{
		return isSet(BIT_SIMPLE_CONTENT);
	}

	public byte getFlags()
	{
		return flags;
	}

	private void set(int constant)
	{
        flags |= constant;
    }

    /**
     * bit(3) is 8; positions 0 to 6 give seven flags and keep the sign bit of the byte clear.
     */
    private static byte bit(int pos)
    {
        return (byte) (1 << pos);
    }

	private boolean isSet(int flag)
	{
        return (flag & flags) != 0;
    }

    /**
     * Starts at zero, and set only ever adds bits.
     */
    private byte flags;

    private QNameToken typeName;

    private static final byte BIT_SIMPLE = bit(0);
    private static final byte BIT_MIXED_CONTENT = bit(1);
    private static final byte BIT_EMPTY_CONTENT = bit(2);
    private static final byte BIT_SIMPLE_CONTENT = bit(3);
    private static final byte BIT_ID = bit(4);
    private static final byte BIT_IDREF = bit(5);
    private static final byte BIT_IDREFS = bit(6);
}
