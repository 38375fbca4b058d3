/*
 * Element update token that adds attribute and child buffers and a nilled flag to the named-node
 * state. Its typed value comes from an explicit buffer when that is non-empty, otherwise from the
 * children when all of them are atomic tokens. Its type is found by element name through the
 * context's type manager, and its toString lists attributes, children and typed values in that
 * order.
 */
package oracle.xml.xquery.update.xxdm.basic;

import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.update.xxdm.XAtomicToken;
import oracle.xml.xquery.update.xxdm.XElementToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * <p>The <tt>BasicXElementToken</tt> class extends the regular BasicXNamedNodeToken with update operations.</p>
 */
class BasicXElementToken extends BasicXNamedNodeToken
    implements XElementToken
{
    /**
     * Either buffer may be null; getAttributes and getChildren then return EmptyIterator instead
     * of failing.
     */
    private TokenBuffer m_attributes;
    private TokenBuffer m_children;
    /**
     * Must not be null, as the constructor asserts; the factory supplies a false boolean token
     * when the caller gives none.
     */
    private XAtomicToken m_nilled;

    BasicXElementToken(QNameToken name,
                       XQueryTypeProfile typeProfile,
                       TokenBuffer attributes,
                       TokenBuffer children,
                       TokenBuffer typedValue,
                       int updateKind,
                       XAtomicToken nilled)
    {
        super(name, typeProfile, typedValue, updateKind);
        assert nilled != null;
        m_attributes = attributes;
        m_children = children;
        m_nilled = nilled;
    }

    /**
     * An explicit non-empty typed value wins; otherwise children count only if every one is
     * X_ATOMIC. Children [atomic 1, atomic 2] are returned as is, [atomic 1, element] gives an
     * empty iterator, and an empty but non-null child buffer passes the loop and returns its own
     * empty iterator.
     */
    public TokenIterator getTypedValue()
    {
        // prefer already assigned typed values
        if (m_typedValue != null && m_typedValue.size() != 0)
        {
            return m_typedValue.iterator();
        }
        // allow atomic values in simple element content
        if (m_children == null) { return EmptyIterator.INSTANCE; }
        for (int c = 0; c < m_children.size(); ++c)
        {
            // Every child must be an XToken; any other entry makes this cast throw
            // ClassCastException.
            XToken kid = (XToken)m_children.get(c);
            if (kid.getXKind() != XKind.X_ATOMIC) { return EmptyIterator.INSTANCE; }
        }
        return m_children.iterator();
    }

    /**
     * Same lookup as for attributes but by element declaration, falling back to ANYELEMENT when
     * the context is null or nothing is found.
     */
    protected void setType(Context ctx)
    {
        XQueryType type = null;
        if (ctx != null) { type = ctx.getTypeManager().findElement(getQName()); }
        if (type == null) { type = XQueryType.ANYELEMENT; }
        m_type = XQueryType.changedItemOf(type);
    }

    public int getXKind()
    {
        return XKind.X_ELEMENT;
    }

    public XAtomicToken getNilled()
    {
        return m_nilled;
    }

    public TokenIterator getAttributes()
    {
        return (m_attributes != null) ? m_attributes.iterator() : EmptyIterator.INSTANCE;
    }

    public TokenIterator getChildren()
    {
        return (m_children != null) ? m_children.iterator() : EmptyIterator.INSTANCE;
    }

    /**
     * Overrides the base hook so toString shows attributes, then children, then typed values, each
     * entry preceded by a space; null buffers add nothing.
     */
    protected void appendContent(StringBuilder sb)
    {
        appendTokenBuffer(sb, m_attributes);
        appendTokenBuffer(sb, m_children);
        appendTokenBuffer(sb, m_typedValue);
    }
}
