package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Static helper for reading the $timezone argument of the timezone functions, with range
 * validation.
 */
public class TimezoneHelper {
    /** min valid timezone offset */
    private static final DayTimeDuration MIN_TZ = new DayTimeDuration(-14,0);
    /** max valid timezone offset */
    private static final DayTimeDuration MAX_TZ = new DayTimeDuration(+14,0);

    /**
     * Reads the $timezone argument and returns the <code>DayTimeDuration</code> corresponding to it.
     * This function enforces min/max timezone.
     * <p>Throws an exception if $timezone is outside the valid range</p>
     * <p>If $timezone is the empty sequence, null is returned</p>
     * <p>Without a $timezone argument, the timezone of the context is returned</p>
     */
    public static final DayTimeDuration getTimezone(TokenIterator[] args, Context context) throws XQueryException {
        // Exactly two arguments means $timezone was supplied; any other count falls back to the
        // context timezone.
        if (args.length == 2) {
            DurationToken tok = (DurationToken) args[1].next();

            // An empty $timezone sequence gives null, which callers must treat as meaning no
            // timezone.
            if(tok==null)
                return null;

            // Only the day-time part is used as the offset; any year-month part is ignored.
            DayTimeDuration tz = tok.getDurationValue().getDayTime();

            // The offset must lie between -14 and +14 hours inclusive and be whole minutes. So
            // +14:00 is accepted, while +14:01, -15:00 or PT5H0M30S throws. Only the supplied
            // argument is checked, never the context timezone.
            if (tz.compareTo(MIN_TZ) < 0 || tz.compareTo(MAX_TZ) >0 || tz.getSeconds().signum() != 0) {
                throw XQueryDynamicException.BAD_TIMEZONE.create(tz);
            }

            // Returned as read, with no normalization of its minutes.
            return tz; 
        }
        else
            return context.getTimeZone();
    }
}
