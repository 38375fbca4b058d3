/*
 * Equality test for two DateTime values that DateTimeComparison has already decoded and
 * timezone-aligned; true only when compareTo returns zero.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DateTimeEqual extends DateTimeComparison {
	public DateTimeEqual(Context context, Context dynamicContext, TokenIterator args[])
	{
		super(context, dynamicContext, args);
	}
	
    @Override
	protected boolean compare(DateTime d1, DateTime d2) {
		return (d1.compareTo(d2) == 0);
    }
}
