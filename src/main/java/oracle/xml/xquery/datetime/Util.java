/*
 * Static helpers that format zero-padded numbers for the date and time classes, plus one that
 * builds a BigDecimal with trailing zeros trimmed.
 */
package oracle.xml.xquery.datetime;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class Util {
    /**
     * Pads to at least two digits; values of 100 or more print in full, and negatives throw.
     */
    static void append2(StringBuilder sb, int t) {
        if (t < 0)
            throw new IllegalArgumentException();

        if (t < 10)
            sb.append('0');

        sb.append(t);
    }

    /**
     * Left-pads the decimal string with zeros to at least four characters, e.g. 7 gives "0007";
     * negatives throw.
     */
    static void append4(StringBuilder sb, BigInteger t) {
        if (t.compareTo(BigInteger.ZERO) < 0)
            throw new IllegalArgumentException();

        String str = t.toString();
        for (int i = 0; i < 4 - str.length(); ++i)
            sb.append('0');

        sb.append(str);
    }

    // strips trailing decimal zeros from the mantissa; returns null for zero
    static BigDecimal minScaleBigDecimal(long mant, int scale) {
        BigDecimal retVal = null;

        if (mant != 0) {
            // Each step drops one zero and one scale digit, e.g. mant 1500 and scale 4 give 0.15,
            // while mant 1500 and scale 1 stop at scale 0 as 150.
            while (scale > 0 && (mant % 10) == 0) {--scale; mant /= 10;}
            retVal = BigDecimal.valueOf(mant, scale);
        }

        return retVal;
    }
}
