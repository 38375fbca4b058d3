/*
 * Attribute update token: name, type profile and optional typed value are kept by
 * BasicXNamedNodeToken, and this class adds only the attribute xkind and the lookup of its
 * declared type.
 */
package oracle.xml.xquery.update.xxdm.basic;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.update.xxdm.XAttributeToken;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>The <tt>BasicXAttributeToken</tt> class extends the regular BasicXNamedNodeToken with update operations.</p>
 */
class BasicXAttributeToken extends BasicXNamedNodeToken
    implements XAttributeToken
{
    BasicXAttributeToken(QNameToken name,
                         XQueryTypeProfile typeProfile,
                         TokenBuffer typedValue,
                         int updateKind)
    {
        super(name, typeProfile, typedValue, updateKind);
    }

    /**
     * With a null context, or when the type manager finds no attribute declared for this name,
     * falls back to ANYATTRIBUTE; the result goes through changedItemOf and is cached in m_type.
     */
    protected void setType(Context ctx)
    {
        XQueryType type = null;
        if (ctx != null) { type = ctx.getTypeManager().findAttribute(getQName()); }
        if (type == null) { type = XQueryType.ANYATTRIBUTE; }
        m_type = XQueryType.changedItemOf(type);
    }

    public int getXKind()
    {
        return XKind.X_ATTRIBUTE;
    }
}
