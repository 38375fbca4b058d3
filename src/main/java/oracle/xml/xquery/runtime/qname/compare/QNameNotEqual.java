/*
 * Tests QName inequality in a comparison iterator: compare negates QNameToken.equals on the two
 * operands and ignores the collator.
 */
package oracle.xml.xquery.runtime.qname.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Tests for QName inequality, comparing
 * namespace URIs and localNames but ignoring prefixes.
 */
public class QNameNotEqual extends ComparisonIterator
{

    public QNameNotEqual(Context context, Context staticContext, TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    public final boolean compare(Token token, Token token1, 
                                 XQueryCollator collator)
        throws XQueryException
    {
        // Both operands are cast to QNameToken, so any other token type throws ClassCastException
        // here.
        return !((QNameToken)token).equals((QNameToken)token1);
    }

}//QNameNotEqual
