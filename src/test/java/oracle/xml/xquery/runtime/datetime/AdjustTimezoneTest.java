package oracle.xml.xquery.runtime.datetime;

import static org.junit.Assert.assertEquals;
import static oracle.xml.xquery.Fixtures.run;
import static oracle.xml.xquery.Fixtures.assertError;

import javax.xml.xquery.XQException;

import org.junit.Test;

public class AdjustTimezoneTest {

    /** Without a timezone argument the implicit one is taken; one beyond 14 hours is refused. */
    @Test
    public void adjustToImplicitTimezone() throws XQException {
        // The one-argument form must equal passing implicit-timezone() explicitly; PT15H is past
        // the 14-hour limit, so FODT0003.
        assertEquals("true", run("adjust-time-to-timezone(xs:time('10:00:00')) eq "
            + "adjust-time-to-timezone(xs:time('10:00:00'), implicit-timezone())"));
        assertError("FODT0003", "adjust-time-to-timezone(xs:time('10:00:00'), "
                    + "xs:dayTimeDuration('PT15H'))");
    }

    /**
     * A date with a timezone and a time without one give that timezone to the result; timezones
     * that differ raise FORG0008.
     */
    @Test
    public void dateTimeJoinsDateAndTime() throws XQException {
        assertEquals("1999-12-31T23:30:00+01:00",
            run("dateTime(xs:date('1999-12-31+01:00'), xs:time('23:30:00'))"));
        assertError("FORG0008",
                    "dateTime(xs:date('1999-12-31+01:00'), xs:time('23:30:00+02:00'))");
    }
}
