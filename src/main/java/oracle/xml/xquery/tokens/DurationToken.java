package oracle.xml.xquery.tokens;

import oracle.xml.xquery.datetime.Duration;

/**
 * Atomic token for a duration value, returned as the package's Duration type.
 */
public interface DurationToken extends AtomicToken {
	/**
	 * Returns the <tt>oracle.xml.xquery.datetime.Duration</tt> value 
	 * for this token.
	 * @return the <tt>oracle.xml.xquery.datetime.Duration</tt> value for this token
	 **/
	public Duration getDurationValue();
}
