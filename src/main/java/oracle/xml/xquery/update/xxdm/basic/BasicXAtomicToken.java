/*
 * Wraps an AtomicToken together with an update kind. The type name and type profile are read
 * straight from the wrapped value, while the XQuery type is resolved lazily: the inherited
 * getXQueryType calls setType only while m_type is still null, then reuses the cached result.
 */
package oracle.xml.xquery.update.xxdm.basic;

import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.update.xxdm.XAtomicToken;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>The <tt>BasicXAtomicToken</tt> class extends the regular AtomicToken with update operations.</p>
 */
class BasicXAtomicToken extends BasicXToken implements XAtomicToken
{
    private AtomicToken m_value;

    BasicXAtomicToken(AtomicToken value, int updateKind)
    {
        super(updateKind);
        m_value = value;
    }

    /**
     * Looks up the wrapped value's type through the context's token type mapper; a miss throws
     * IllegalStateException carrying the value's canonical type name, otherwise the type is passed
     * through changedItemOf and cached.
     */
    protected void setType(Context ctx)
    {
        XQueryType type = ctx.getTokenTypeMapper().getXQueryType(m_value);
        if (type == null)
        {
            throw new IllegalStateException(m_value.getTypeQName().canonicalString());
        }
        m_type = XQueryType.changedItemOf(type);
    }

    public QualifiedName getTypeQName()
    {
        return m_value.getTypeQName();
    }

    public XQueryTypeProfile getTypeProfile()
   {
       return m_value.getTypeProfile();
   }

    public int getXKind()
    {
        return XKind.X_ATOMIC;
    }

    /** Returns the content.
     *  @return the contents
     */
    public AtomicToken getValue()
    {
        return m_value;
    }

    /**
     * Builds text such as "[X_ATOMIC MOD value]"; the value part and its leading space are left
     * out when m_value is null.
     */
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        sb.append(XKind.toString(getXKind()));
        sb.append(' ');
        sb.append(UpdateKind.toString(getUpdateKind()));
        if (m_value != null)
        {
            sb.append(' ');
            sb.append(m_value.toString());
        }
        sb.append(']');
        return sb.toString();
    }
}
