package oracle.sql;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the session's time zone region table: a region id is an index into the sorted list
 * of the JDK's time zone ids, loaded into the table on demand.
 */
public class TIMEZONETAB {

    private static final String[] IDS;
    static {
        IDS = TimeZone.getAvailableIDs();
        Arrays.sort(IDS);
    }

    private final Map<Integer, TimeZone> m_zones = new HashMap<Integer, TimeZone>();

    /** whether the region must still be loaded with updateTable */
    public boolean checkID(int regionId) {
        return !m_zones.containsKey(regionId);
    }

    public void updateTable(Connection conn, int regionId) {
        if (regionId < 0 || regionId >= IDS.length)
            throw new IllegalArgumentException("Unknown time zone region " + regionId);
        // Connection unused here: the zone comes from the JDK, not the database.
        m_zones.put(regionId, TimeZone.getTimeZone(IDS[regionId]));
    }

    /** the region's offset in milliseconds at the calendar's time */
    public int getOffset(Calendar cal, int regionId) {
        TimeZone zone = m_zones.get(regionId);
        if (zone == null)
            throw new IllegalStateException("Time zone region " + regionId + " not loaded");
        return zone.getOffset(cal.getTimeInMillis());
    }
}
