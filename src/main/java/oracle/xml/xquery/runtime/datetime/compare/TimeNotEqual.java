/*
 * Inequality test for two Time values already decoded and timezone-aligned by TimeComparison; true
 * whenever compareTo returns anything but zero.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class TimeNotEqual extends TimeComparison {
   public TimeNotEqual(Context context, Context dynamicContext, TokenIterator args[])
	{
		super(context, dynamicContext, args);
	}
	
    @Override
	protected boolean compare(Time d1, Time d2) {
		return (d1.compareTo(d2) != 0);
    }
}
