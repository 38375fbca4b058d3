package oracle.sql;

/**
 * Stand-in for the database's year-to-month interval, from and to its "[-]years-months" text.
 */
public class INTERVALYM {

    private final int m_months;

    public INTERVALYM(String text) {
        String s = text.trim();
        boolean negative = s.startsWith("-");
        if (negative)
            s = s.substring(1);
        int dash = s.indexOf('-');
        int months = Integer.parseInt(s.substring(0, dash)) * 12 + Integer.parseInt(s.substring(dash + 1));
        m_months = negative ? -months : months;
    }

    /** the interval in months */
    public int getMonths() {
        return m_months;
    }
}
