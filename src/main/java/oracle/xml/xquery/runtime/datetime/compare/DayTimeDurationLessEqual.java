/*
 * Compares two duration tokens on their day-time part only, returning true when the first is less
 * or equal. Both tokens are cast to DurationToken, so any other token type fails with
 * ClassCastException, and the result depends only on what getDayTime() returns.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DayTimeDurationLessEqual extends ComparisonIterator {
	    public DayTimeDurationLessEqual(Context context, Context dynamicContext, TokenIterator args[])
	    {
	        super(context, dynamicContext, args);
	    }
	    @Override
		public final boolean compare(Token t1, Token t2, XQueryCollator c) {
		return (     ((DurationToken)t1).getDurationValue().getDayTime().compareTo(
			     ((DurationToken)t2).getDurationValue().getDayTime()) <= 0);
		
  }
}
