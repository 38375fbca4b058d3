/*
 * Compares two time tokens: both are cast to TimeToken, aligned so that a timezone present on only
 * one side is matched by giving the other the context timezone, then handed to a subclass's
 * compare(Time, Time). The token-level method is final, so subclasses only map the compareTo
 * result to a boolean.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class TimeComparison extends ComparisonIterator 
{
	public TimeComparison(Context context, Context dynamicContext, TokenIterator args[])
	{
		super(context, dynamicContext, args);
	}
	
    @Override
	public final boolean compare(Token t1, Token t2, XQueryCollator c) throws XQueryException 
	{
		Time d1 = ((TimeToken)t1).getTimeValue();
		Time d2 = ((TimeToken)t2).getTimeValue();
		
		// if only one value has a timezone, the other gets the context's implicit timezone
		if (d1.getTimezone() == null) {
			// When both values lack a timezone, or both have one, no adjustment is made.
			if (d2.getTimezone() != null) {
				d1 = d1.adjustToTimezone(m_context.getTimeZone());
			}
		}
		else if (d2.getTimezone() == null) {
			d2 = d2.adjustToTimezone(m_context.getTimeZone());
		}
		
		return compare(d1, d2);
    }
	
	protected abstract boolean compare(Time d1, Time d2);
}
