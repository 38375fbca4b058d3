/*
 * Checks timezone adjustment and removal on xs:time values and the joining of a date and a time
 * into a dateTime. Most cases run query text through the run and assertError helpers. The removal
 * case instead drives a RemoveTimezoneFromTime iterator by hand over two token buffers, one for
 * the time and one for the timezone argument, so an absent timezone is passed as an empty
 * sequence.
 */
package oracle.xml.xquery.runtime.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static oracle.xml.xquery.Fixtures.run;
import static oracle.xml.xquery.Fixtures.assertError;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.junit.Test;

public class AdjustTimezoneTest {

    /** Without a timezone argument the implicit one is taken; one beyond 14 hours is refused. */
    @Test
    public void adjustToImplicitTimezone() throws XQException {
        // Both sides use the same implicit timezone, so the result is true whatever that timezone
        // is.
        assertEquals("true", run("adjust-time-to-timezone(xs:time('10:00:00')) eq "
            + "adjust-time-to-timezone(xs:time('10:00:00'), implicit-timezone())"));
        assertError("FODT0003", "adjust-time-to-timezone(xs:time('10:00:00'), "
                    + "xs:dayTimeDuration('PT15H'))");
    }

    /** An empty timezone keeps the value's own local time; one beyond 14 hours is refused. */
    @Test
    public void removeTimezoneReadsTheTimezoneArgumentAsAdjustDoes() throws XQueryException {
        // The hour field is 8 with a +2 hour offset, which the trailing comment reads as 10:00
        // local; removing the timezone must give back 10, not 8.
        Time ten = new Time(8, 0, 0, 0, new DayTimeDuration(2, 0)); // 10:00:00+02:00
        assertEquals("10:00:00", removeTimezone(ten, null));
        try {
            removeTimezone(ten, new DayTimeDuration(15, 0));
            fail();
        } catch (XQueryException e) {
            assertEquals("FODT0003", e.getQName().getName());
        }
    }

    /**
     * A null tz leaves the timezone buffer empty; the token factory is set before open, and close
     * runs in finally even if next throws.
     */
    private static String removeTimezone(Time t, DayTimeDuration tz) throws XQueryException {
        BasicTokenFactory tf = BasicTokenFactory.INSTANCE;
        TokenBuffer value = new TokenBuffer(), timezone = new TokenBuffer();
        value.add(tf.createTime(t));
        if (tz != null) {
            timezone.add(tf.createDayTimeDuration(tz));
        }
        RemoveTimezoneFromTime it = new RemoveTimezoneFromTime(null, null,
            new TokenIterator[] { value.iterator(), timezone.iterator() });
        it.setTokenFactory(tf);
        it.open();
        try {
            return ((TimeToken) it.next()).getTimeValue().toString();
        } finally {
            it.close();
        }
    }

    /**
     * A time without a timezone takes the date's +01:00, but a +02:00 time against a +01:00 date
     * is refused with FORG0008.
     */
    @Test
    public void dateTimeJoinsDateAndTime() throws XQException {
        assertEquals("1999-12-31T23:30:00+01:00",
            run("dateTime(xs:date('1999-12-31+01:00'), xs:time('23:30:00'))"));
        assertError("FORG0008",
                    "dateTime(xs:date('1999-12-31+01:00'), xs:time('23:30:00+02:00'))");
    }
}
