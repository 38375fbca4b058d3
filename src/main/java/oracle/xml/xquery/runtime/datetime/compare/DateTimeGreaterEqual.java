/*
 * Greater-or-equal test for two DateTime values that DateTimeComparison has already decoded and
 * timezone-aligned; true when compareTo is zero or positive.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DateTimeGreaterEqual extends DateTimeComparison {
	public DateTimeGreaterEqual(Context context, Context dynamicContext, TokenIterator args[])
	{
		super(context, dynamicContext, args);
	}
	
    @Override
	protected boolean compare(DateTime d1, DateTime d2) {
		return (d1.compareTo(d2) >= 0);
    }
}
