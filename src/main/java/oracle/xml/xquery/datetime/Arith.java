/*
 * Integer helpers for date and time arithmetic: floor quotient and modulo over plain and bounded
 * ranges, the length of a month in a given year, and adding a duration to a date-time held as
 * seven int fields. The month-length rule depends on the bounded helpers, and the duration
 * addition uses all of them. Months and years are added first and the time fields are carried from
 * fraction up to hour. The day is then clamped and carried across month ends.
 */
package oracle.xml.xquery.datetime;

import java.math.BigInteger;

final class Arith {

    static final BigInteger MAX_INT = BigInteger.valueOf((long)Integer.MAX_VALUE);
    /**
     * Indexes into the seven-slot int arrays read and written by addDurationToDatetime: year,
     * month, day, hour, minute, second and fraction of second.
     */
    static final int CY = 0;
    static final int M = 1;
    static final int D = 2;
    static final int h = 3;
    static final int m = 4;
    static final int s = 5;
    static final int fs = 6;
    static final int hh = 0;
    static final int mm = 1;
    /**
     * A fraction-of-second field counts units of 10^-7 s, so adding past 10000000 of them carries
     * one second.
     */
    static final int fractionsPerSecond = 10000000; // 10^7
    static final int secondsPerMinute = 60;
    static final BigInteger SECONDS_PER_MINUTE =
        BigInteger.valueOf(secondsPerMinute);
    static final int minutesPerHour = 60;
    static final BigInteger MINUTES_PER_HOUR =
        BigInteger.valueOf(minutesPerHour);
    static final int hoursPerDay = 24;
    static final BigInteger HOURS_PER_DAY = BigInteger.valueOf(hoursPerDay);
    static final int monthsPerYear = 12;
    static final BigInteger MONTHS_PER_YEAR = BigInteger.valueOf(monthsPerYear);
    /**
     * Derived from fractionsPerSecond through logarithms; the int cast truncates the double toward
     * zero.
     */
    static final int digits = (int)(Math.log(fractionsPerSecond) / Math.log(10.));

    /**
     * Floor division, not Java's truncating division: fQuotient(-1, 60) is -1 where -1 / 60 is 0.
     */
    static int fQuotient(int x, int y) {
        return (int)Math.floor(((double)x / y));
    }

    /**
     * Goes through doubleValue, so the BigInteger is rounded to a double before the floor is
     * taken.
     */
    private static long fQuotient(BigInteger x, long y) {
        return (long)Math.floor(((double)x.doubleValue() / y));
    }

    /**
     * Paired with fQuotient so that x == fQuotient(x, y) * y + modulo(x, y); for positive y the
     * result is in [0, y), e.g. modulo(-1, 60) is 59.
     */
    static int modulo(int x, int y) {
        return x - fQuotient(x, y) * y;
    }

    private static BigInteger modulo(BigInteger x, long y) {
        return x.subtract(BigInteger.valueOf(fQuotient(x, y) * y));
    }

    /**
     * Bounded variant: shifts x into a 0-based range first. Month 13 gives quotient 1 (one year of
     * carry) and month 0 gives quotient -1.
     */
    static int fQuotient(int x, int minValue, int maxValue) {
        return fQuotient(x - minValue, maxValue - minValue);
    }

    /**
     * Wraps x into [minValue, maxValue): modulo(13, 1, 13) is 1 and modulo(0, 1, 13) is 12.
     */
    static int modulo(int x, int minValue, int maxValue) {
        return modulo(x - minValue, maxValue - minValue) + minValue;
    }

    /**
     * Out-of-range months are wrapped and their carry is applied to the year. Month 14 of 2023
     * becomes February of 2024, which is divisible by 4 but not by 100, so 29 is returned.
     */
    static int maximumDayInMonthFor(BigInteger yearValue, int monthValue) {
        switch (modulo(monthValue, 1, 13)) {
        case 2:

            // leap year: divisible by 400, or divisible by 4 but not by 100
            BigInteger y = yearValue.add(BigInteger.valueOf(fQuotient(monthValue, 1, 13)));
            // Negative years are shifted up by one before the leap test, so year -1 is tested as
            // 0, which is divisible by 400 and therefore leap.
            if (y.compareTo(BigInteger.ZERO) == -1) {
                y = y.add(BigInteger.ONE);
            }
            return (modulo(y, 400L).compareTo(BigInteger.ZERO) == 0 ||
                    (modulo(y, 100L).compareTo(BigInteger.ZERO) != 0 && 
                     modulo(y, 4L).compareTo(BigInteger.ZERO) == 0)) ? 29 : 28;
        case 4:
        case 6:
        case 9:
        case 11:
            return 30;
        default:
            return 31;
        }
    }

    /**
     * Fields are combined in a fixed order: months and years, then fraction, second, minute and
     * hour, each carrying its floor quotient into the next. The day is clamped to the new month
     * and the day loop runs last, because month lengths depend on the final year and month.
     */
    private static void addDurationToDatetime(int[] baseArr, int[] durationArr, int[] result)
    {
        //year
	    BigInteger base_cy = BigInteger.valueOf(baseArr[CY]);
        int d_cy = durationArr[CY];
        //month
        int base_M = baseArr[M];
        int d_M = durationArr[M];
        //day
        int base_D = baseArr[D];
        int d_D = durationArr[D];
        //hour
        int base_h = baseArr[h];
        int d_h = durationArr[h];
        //minute
        int base_m = baseArr[m];
        int d_m = durationArr[m];
        //second
        int base_s = baseArr[s];
        int d_s = durationArr[s];
        //fraction of second
        int base_fs = baseArr[fs];
	    int d_fs = durationArr[fs];
	    // years and months
	    int temp = base_M + d_M;
        int month = modulo(temp, 1, 13);
        BigInteger tempBigInt;
        int cy = fQuotient(temp, 1, 13);
	    tempBigInt = base_cy.add(BigInteger.valueOf(d_cy)).add(BigInteger.valueOf(cy));

        // days, hours, minutes, seconds and fractions of second
        temp = base_fs + d_fs;
        int fraction = modulo(temp, fractionsPerSecond);
        temp = base_s + d_s + fQuotient(temp, fractionsPerSecond);
        int second = modulo(temp, secondsPerMinute);
        temp = base_m + d_m + fQuotient(temp, secondsPerMinute);
        int mi = modulo(temp, minutesPerHour);
        temp = base_h + d_h + fQuotient(temp, minutesPerHour);
        int hour = modulo(temp, hoursPerDay);
        // The base day is clamped to the target month before days are added, so January 31 plus
        // one month gives February 28 or 29, and a day below 1 becomes 1.
        int day = (base_D > maximumDayInMonthFor(tempBigInt, month))?
            maximumDayInMonthFor(tempBigInt, month): ((base_D<1)? 1: base_D);

        int carry = fQuotient(temp, hoursPerDay);
        temp = day + d_D + carry;

        // Determine effect of date overflow or underflow. Underflow begins with
        // the appropriate day of the preceding month; overflow becomes the
        // appropriate day of the following month.
        // step determines if operation is an overflow or underflow.
        int step = 1;

        // Each pass moves one month and rechecks against the new month's length, so a day total of
        // several months' worth needs several iterations.
        while ((temp < 1) || (temp > maximumDayInMonthFor(tempBigInt, month))) {
            if (temp < 1) {
                // preceding month
                 temp += (maximumDayInMonthFor(tempBigInt, month - 1));
                 step = -1;
            } else {
                // following month
                temp -= (maximumDayInMonthFor(tempBigInt, month));
                step = 1;
            }

            int monthTemp = month + step;
	        month = modulo(monthTemp, 1, 13);
            // The month step's floor quotient moves the year when the month wraps past December or
            // before January.
            tempBigInt = tempBigInt.add(BigInteger.valueOf(fQuotient(monthTemp, 1, 13)));
        }

        result[CY] = tempBigInt.intValue();
        result[M] = month;
        result[D] = temp;
        result[h] = hour;
        result[m] = mi;
        result[s] = second;
        result[fs] = fraction;
        return;
    }
}
