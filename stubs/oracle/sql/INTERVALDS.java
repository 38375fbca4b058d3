package oracle.sql;

import java.math.BigDecimal;

/**
 * Stand-in for the database's day-to-second interval, from its "[-]days hours:minutes:seconds"
 * text.
 */
public class INTERVALDS {

    private final BigDecimal m_seconds;

    public INTERVALDS(String text) {
        String s = text.trim();
        boolean negative = s.startsWith("-");
        if (negative)
            s = s.substring(1);
        String[] dayTime = s.split(" ");
        String[] hms = dayTime[1].split(":");
        BigDecimal secs = BigDecimal.valueOf(Long.parseLong(dayTime[0]) * 86400 + Long.parseLong(hms[0]) * 3600
                                             + Long.parseLong(hms[1]) * 60).add(new BigDecimal(hms[2]));
        m_seconds = negative ? secs.negate() : secs;
    }

    /** the interval in seconds */
    public BigDecimal getSeconds() {
        return m_seconds;
    }
}
