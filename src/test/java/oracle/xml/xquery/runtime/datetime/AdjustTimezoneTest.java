package oracle.xml.xquery.runtime.datetime;

import static org.junit.Assert.assertEquals;
import static oracle.xml.xquery.Fixtures.run;
import static oracle.xml.xquery.Fixtures.assertError;

import javax.xml.xquery.XQException;

import org.junit.Test;

public class AdjustTimezoneTest {

    /**
     * A value with a timezone is moved to the new one, one without gets it; the empty timezone
     * removes it, keeping the local value; the date is that of its midnight.
     */
    @Test
    public void adjustToTimezone() throws XQException {
        String tz = "xs:dayTimeDuration('-PT10H')";
        assertEquals("2002-03-07T07:00:00-10:00 2002-03-07T10:00:00-10:00 2002-03-07T10:00:00",
            run("adjust-dateTime-to-timezone(xs:dateTime('2002-03-07T10:00:00-07:00'), " + tz
                + "), adjust-dateTime-to-timezone(xs:dateTime('2002-03-07T10:00:00'), " + tz
                + "), adjust-dateTime-to-timezone(xs:dateTime('2002-03-07T10:00:00-07:00'), ())"));
        assertEquals("2002-03-06-10:00 2002-03-07",
            run("adjust-date-to-timezone(xs:date('2002-03-07-07:00'), " + tz
                + "), adjust-date-to-timezone(xs:date('2002-03-07-07:00'), ())"));
        assertEquals("07:00:00-10:00 10:00:00",
            run("adjust-time-to-timezone(xs:time('10:00:00-07:00'), " + tz
                + "), adjust-time-to-timezone(xs:time('10:00:00-07:00'), ())"));
        // without a timezone argument, the implicit one
        assertEquals("true", run("adjust-time-to-timezone(xs:time('10:00:00')) eq "
            + "adjust-time-to-timezone(xs:time('10:00:00'), implicit-timezone())"));
        assertError("FODT0003", "adjust-time-to-timezone(xs:time('10:00:00'), "
                    + "xs:dayTimeDuration('PT15H'))");
    }

    @Test
    public void dateTimeJoinsDateAndTime() throws XQException {
        assertEquals("1999-12-31T23:30:00+01:00",
            run("dateTime(xs:date('1999-12-31+01:00'), xs:time('23:30:00'))"));
        assertError("FORG0008",
                    "dateTime(xs:date('1999-12-31+01:00'), xs:time('23:30:00+02:00'))");
    }
}
