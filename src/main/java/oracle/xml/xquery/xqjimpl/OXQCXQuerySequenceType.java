package oracle.xml.xquery.xqjimpl;

import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * An XQJ sequence type over an engine type (item type and quantifier) and the static context
 * whose type manager knows it.
 */
public class OXQCXQuerySequenceType implements XQSequenceType {
    private final XQueryType m_type;
    private final Context m_context;

    OXQCXQuerySequenceType(XQueryType type, Context context) {
        m_type = type;
        m_context = context;
    }

    /**
     * The sequence type of an engine type. A type of exactly one item gives an item type.
     */
    public static XQSequenceType createType(XQueryType type, Context context) {
        // Only a type of exactly one item, other than the empty sequence, becomes an item type.
        // Callers can then test for XQItemType. Every other quantifier stays a sequence type.
        if (!XQueryType.EMPTY_SEQ.equals(type) && type.quantifier() == XQueryType.QUANT_ONE) {
            return new OXQCXQueryItemType(type, context);
        }
        return new OXQCXQuerySequenceType(type, context);
    }

    /**
     * The engine type of a sequence type of this implementation.
     *
     * @throws IllegalArgumentException for a type of another implementation
     */
    public static XQueryType getXQueryType(XQSequenceType type) {
        // An item type of this implementation is checked first because it carries its engine type
        // itself rather than in m_type.
        if (type instanceof OXQCXQueryItemType) {
            return ((OXQCXQueryItemType) type).getXQueryType();
        }
        if (type instanceof OXQCXQuerySequenceType) {
            return ((OXQCXQuerySequenceType) type).m_type;
        }
        throw new IllegalArgumentException(String.valueOf(type));
    }

    /**
     * The engine type of a sequence type, as known to the type manager of the given context.
     *
     * @throws XQueryException if that context does not know the type
     */
    public static XQueryType getTranslatedType(XQSequenceType type, Context context) throws XQueryException {
        // The type is looked up by its foreign type in the given context's type manager, so a type
        // made under another context can be used here. A null result means that context does not
        // know the type.
        XQueryType found = CompilerTools.findByForeignType(context.getTypeManager(), getXQueryType(type));
        if (found == null) {
            throw XQueryTypeException.TYPE_NOT_FOUND.create(type.toString());
        }
        return found;
    }

    public XQItemType getItemType() {
        // The empty sequence has no item type, so null is returned for it.
        if (XQueryType.EMPTY_SEQ.equals(m_type)) {
            return null;
        }
        return new OXQCXQueryItemType(m_type.primeType(), m_context);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash code use only the engine type. Two types from different contexts
        // with equal engine types are equal.
        return o instanceof OXQCXQuerySequenceType && m_type.equals(((OXQCXQuerySequenceType) o).m_type);
    }

    @Override
    public int hashCode() {
        return m_type.hashCode();
    }

    @Override
    public String toString() {
        return m_type.toString();
    }
}
