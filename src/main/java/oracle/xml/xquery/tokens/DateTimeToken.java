package oracle.xml.xquery.tokens;

import oracle.xml.xquery.datetime.DateTime;

/**
 * Atomic token for a dateTime value, returned as the package's DateTime type.
 */
public interface DateTimeToken extends AtomicToken {
	/**
	 * Returns the <tt>oracle.xml.xquery.datetime.DateTime</tt> value for this token.
	 * @return the <tt>oracle.xml.xquery.datetime.DateTime</tt> value
	 **/	
	public DateTime getDateTimeValue();
}
