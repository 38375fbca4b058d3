/*
 * Shared base for attribute and element update tokens. It keeps the node name, type profile and
 * optional typed-value buffer, and reports the type name from the profile rather than from the
 * resolved XQuery type. toString writes a fixed header of xkind, update kind, name and type name,
 * then calls the appendContent hook, which subclasses override to add their own buffers.
 */
package oracle.xml.xquery.update.xxdm.basic;

import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * <p>The <tt>XNamedNodeToken</tt> class extends the regular Token with update operations.</p>
 */
abstract class BasicXNamedNodeToken extends BasicXToken
{
    /**
     * Name and type profile are asserted non-null in the constructor; m_typedValue may be null and
     * is read directly by BasicXElementToken.
     */
    protected QNameToken m_name;
    protected XQueryTypeProfile m_typeProfile;
    protected TokenBuffer m_typedValue;

    BasicXNamedNodeToken(QNameToken name,
                    XQueryTypeProfile typeProfile,
                    TokenBuffer typedValue,
                    int updateKind)
    {
        super(updateKind);
        assert (name != null && typeProfile != null);
        m_name = name;
        m_typeProfile = typeProfile;
        m_typedValue = typedValue;
    }

    public QNameToken getQName()
    {
        return m_name;
    }

    /**
     * Taken from the type profile, so it is available before setType runs; toString omits it when
     * null.
     */
    public QNameToken getTypeQName()
    {
        return getTypeProfile().getTypeQName();
    }

    public XQueryTypeProfile getTypeProfile()
    {
        return m_typeProfile;
    }

    /**
     * A null buffer yields EmptyIterator; elements override this to fall back on atomic children.
     */
    public TokenIterator getTypedValue()
    {
        return (m_typedValue != null) ? m_typedValue.iterator() : EmptyIterator.INSTANCE;
    }

    /**
     * Produces "[kind update name type content]", e.g. an unchanged attribute gives "[X_ATTRIBUTE
     * NON", its name, its type name, then one entry per typed value; getXKind comes from the
     * subclass.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        sb.append(XKind.toString(getXKind()));
        sb.append(' ');
        sb.append(UpdateKind.toString(getUpdateKind()));
        sb.append(' ');
        sb.append(getQName().canonicalString());
        QNameToken typeQName = getTypeQName();
        if (typeQName != null)
        {
            sb.append(' ');
            sb.append(typeQName.canonicalString());
        }
        appendContent(sb);
        sb.append(']');
        return sb.toString();
    }

    protected void appendContent(StringBuilder sb)
    {
        appendTokenBuffer(sb, m_typedValue);
    }

    /**
     * Appends each entry's toString preceded by a single space, in buffer order; a null buffer
     * appends nothing.
     */
    protected void appendTokenBuffer(StringBuilder sb, TokenBuffer tb)
    {
        if (tb != null)
        {
            for (int c = 0; c < tb.size(); ++c)
            {
                sb.append(' ');
                sb.append(tb.get(c).toString());
            }
        }
    }
}
