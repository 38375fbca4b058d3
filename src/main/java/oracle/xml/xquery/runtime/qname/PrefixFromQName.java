/*
 * Evaluates fn:prefix-from-QName in execute. It reads the QName token from sub-iterator 0 and
 * returns its prefix as a string typed xs:NCName.
 */
package oracle.xml.xquery.runtime.qname;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:prefix-from-QName($arg as xs:QName?) as xs:NCName?: the prefix, none when the QName has
 * none.
 */
public final class PrefixFromQName extends FunctionIterator
{
    public PrefixFromQName(Context context, Context staticContext, TokenIterator[] subIters)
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
            // An empty argument gives the empty sequence.
            return null;
        }
        String prefix = qname.getPrefix();
        // A null prefix and an empty prefix both count as no prefix and give the empty sequence.
        // For example, "a:b" gives "a", while "b" gives (). Otherwise the prefix is typed
        // xs:NCName.
        return (prefix == null || prefix.length() == 0) ? null
            : m_tokenFactory.createString(prefix, XQueryType.NCNAME.profile());
    }
}
