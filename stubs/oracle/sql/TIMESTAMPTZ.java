package oracle.sql;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Stand-in for the database's timestamp with time zone. Its 13 bytes hold the UTC fields and the
 * offset: century+100, year of century+100, month, day, hour+1, minute+1, second+1, nanoseconds
 * (4 bytes big-endian), offset hours+20, offset minutes+60.
 */
public class TIMESTAMPTZ {

    private final byte[] m_bytes;

    /**
     * The connection is unused here, so a named zone is kept only as its offset at this instant;
     * the real class can store the region.
     */
    public TIMESTAMPTZ(Connection conn, Timestamp time, Calendar zone) {
        int offset = zone.getTimeZone().getOffset(time.getTime());
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(time.getTime());
        int year = utc.get(Calendar.YEAR);
        if (utc.get(Calendar.ERA) == GregorianCalendar.BC)
            year = -year;
        int nanos = time.getNanos();
        int minutes = offset / 60000;
        m_bytes = new byte[] {
            (byte) (year / 100 + 100), (byte) (year % 100 + 100),
            (byte) (utc.get(Calendar.MONTH) + 1), (byte) utc.get(Calendar.DAY_OF_MONTH),
            (byte) (utc.get(Calendar.HOUR_OF_DAY) + 1), (byte) (utc.get(Calendar.MINUTE) + 1),
            (byte) (utc.get(Calendar.SECOND) + 1),
            (byte) (nanos >>> 24), (byte) (nanos >>> 16), (byte) (nanos >>> 8), (byte) nanos,
            (byte) (minutes / 60 + 20), (byte) (minutes % 60 + 60) };
    }

    public TIMESTAMPTZ(byte[] bytes) {
        m_bytes = bytes;
    }

    public byte[] toBytes() {
        return m_bytes.clone();
    }

    /** the time as a calendar in its own fixed offset */
    public GregorianCalendar toCalendar() {
        int year = ((m_bytes[0] & 0xFF) - 100) * 100 + ((m_bytes[1] & 0xFF) - 100);
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        cal.clear();
        if (year <= 0) {
            cal.set(Calendar.ERA, GregorianCalendar.BC);
            year = -year;
        }
        int nanos = ((m_bytes[7] & 0xFF) << 24) | ((m_bytes[8] & 0xFF) << 16) | ((m_bytes[9] & 0xFF) << 8)
            | (m_bytes[10] & 0xFF);
        cal.set(year, (m_bytes[2] & 0xFF) - 1, m_bytes[3] & 0xFF, (m_bytes[4] & 0xFF) - 1,
                (m_bytes[5] & 0xFF) - 1, (m_bytes[6] & 0xFF) - 1);
        cal.set(Calendar.MILLISECOND, nanos / 1000000);
        int offset = (((m_bytes[11] & 0xFF) - 20) * 60 + ((m_bytes[12] & 0xFF) - 60)) * 60000;
        long millis = cal.getTimeInMillis();
        GregorianCalendar local = new GregorianCalendar(new SimpleTimeZone(offset, ""));
        local.setTimeInMillis(millis);
        return local;
    }
}
