/*
 * Returns the name part of a node's QName as a string, built on NodeName.execute. Where NodeName
 * yields nothing, as for an empty input or a text, comment or document node, the empty string is
 * returned instead.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Provides the <code>local-name</code> function.
 */

public class LocalName extends NodeName {

    public LocalName(Context rtctx, Context sctx, TokenIterator[] subIters) {
        super(rtctx, sctx, subIters);
    }

    protected final Token execute() throws XQueryException {
        Token res = super.execute();
        return res != null ? m_tokenFactory.createString(((QNameToken)res)
                .getName()) : BasicTokenFactory.EMPTY_STRING;
    }

}
