/*
 * Compares two duration tokens on their year-month part only, returning true when the first is
 * strictly less. Both tokens are cast to DurationToken, so any other token type fails with
 * ClassCastException, and the result depends only on what getYearMonth() returns.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class YearMonthDurationLess extends ComparisonIterator {
	    public YearMonthDurationLess(Context context, Context dynamicContext, TokenIterator args[])
	    {
	        super(context, dynamicContext, args);
	    }
	    @Override
		public final boolean compare(Token t1, Token t2, XQueryCollator c) {
		return (     ((DurationToken)t1).getDurationValue().getYearMonth().compareTo(
			     ((DurationToken)t2).getDurationValue().getYearMonth() ) < 0 );
		
    }
}
