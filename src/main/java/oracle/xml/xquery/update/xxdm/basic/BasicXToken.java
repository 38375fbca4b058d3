package oracle.xml.xquery.update.xxdm.basic;

import oracle.xml.xquery.tokens.common.BEA_Token;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;

/**
 * Base class for XTokens
 */
abstract class BasicXToken extends BEA_Token
    implements XToken
{
    protected int m_updateKind;
    protected XQueryType m_type;

    /**
     * The type is left unset here and resolved on first request, because resolving it needs a
     * Context that is not available at construction.
     */
    protected BasicXToken(int updateKind)
    {
        m_updateKind = updateKind;
        m_type = null;
    }

    protected abstract void setType(Context ctx);

    /**
     * Returns the XQueryType associated with this instance.
     *
     * @return the XQueryType associated with this instance
     */
    public XQueryType getXQueryType(Context ctx)
    {
        if (m_type == null) { setType(ctx); }
        return m_type;
    }

    /**
     * Returns the short value for the Token's kind.
     *
     * @return the short value for the Token kind.
     */
    public final short getKind()
    {
        return Token.Kind.X_TOKEN;
    }

    public int getUpdateKind()
    {
        return m_updateKind;
    }
}
