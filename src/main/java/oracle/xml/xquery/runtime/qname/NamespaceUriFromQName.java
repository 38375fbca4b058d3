/*
 * Evaluates fn:namespace-uri-from-QName in execute. It reads the QName token from sub-iterator 0
 * and returns its namespace URI as an xs:anyURI token.
 */
package oracle.xml.xquery.runtime.qname;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:namespace-uri-from-QName($arg as xs:QName?) as xs:anyURI?: the namespace URI, the
 * zero-length URI when the QName has none.
 */
public final class NamespaceUriFromQName extends FunctionIterator
{
    public NamespaceUriFromQName(Context context, Context staticContext, TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    protected void init() throws XQueryException
    {
        super.init();
        // Only in debug runs, this checks that there is exactly one argument.
        if (XQRL.DEBUG_RUNTIME) assertArity(1, 1);
    }

    protected Token execute() throws XQueryException
    {
        QNameToken qname = (QNameToken)m_subIters[0].next();
        if (qname == null) {
            // An empty argument gives the empty sequence, which differs from a QName that has no
            // namespace.
            return null;
        }
        String uri = qname.getURI();
        // A QName in no namespace has a null URI here. It becomes "", so the result is the
        // zero-length URI, not the empty sequence.
        return m_tokenFactory.createURI(uri == null ? "" : uri);
    }
}
