package oracle.xml.xquery.runtime.qname.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Compare for equality of QNames.  Identical QName have same namespace
 * URIs and local names.  The prefixes are ignored.
 */
public class QNameEqual extends ComparisonIterator
{

    public QNameEqual(Context context, Context staticContext, TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    public final boolean compare(Token token, Token token1, 
                                 XQueryCollator collator)
        throws XQueryException
    {
        // Both arguments must be QNameTokens or the cast throws. The collator is not used.
        return ((QNameToken)token).equals((QNameToken)token1);
    }

}//QNameEqual
