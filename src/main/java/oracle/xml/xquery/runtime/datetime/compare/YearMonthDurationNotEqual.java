/*
 * Reports true when two duration tokens differ in their year-month part. The inherited comparison
 * iteration supplies the token pairs.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class YearMonthDurationNotEqual extends ComparisonIterator
{
    public YearMonthDurationNotEqual(Context ctx, Context init,
                                     TokenIterator[] iters)
    {
        super(ctx, init, iters);
    }


    public final boolean compare(Token a, Token b, XQueryCollator collator)
    {
        YearMonthDuration ymA = ((DurationToken)a).getDurationValue().getYearMonth();
        YearMonthDuration ymB = ((DurationToken)b).getDurationValue().getYearMonth();
        // Only the year-month parts are compared, so any day-time part of either duration has no
        // effect. A compareTo result of zero makes this return false.
        int cmp = ymA.compareTo(ymB);
        return cmp != 0;
    }
}
