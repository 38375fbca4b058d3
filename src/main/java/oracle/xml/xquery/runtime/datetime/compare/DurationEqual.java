/*
 * Tests two duration tokens for equality on the whole value from getDurationValue(), unlike the
 * day-time and year-month variants, which compare one part. True only when compareTo returns zero;
 * non-duration tokens fail the cast with ClassCastException.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DurationEqual extends ComparisonIterator {
    public DurationEqual(Context context, Context dynamicContext, TokenIterator args[])
	{
		super(context, dynamicContext, args);
	}
	
    @Override
	public final boolean compare(Token t1, Token t2, XQueryCollator c) throws XQueryException {
		return (     ((DurationToken)t1).getDurationValue().compareTo(
                     ((DurationToken)t2).getDurationValue()) == 0 );
		
    }
}
