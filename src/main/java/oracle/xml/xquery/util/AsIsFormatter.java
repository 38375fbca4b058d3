package oracle.xml.xquery.util;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a log record as its bare message followed by a newline, without
 * attaching any extra information to the message.
 * 
 */
public final class AsIsFormatter extends Formatter {
    @Override
    public String format(LogRecord record) {
        // Only getMessage() is used, so level, time and any parameters of the record are left out.
        return record.getMessage() + "\n"; 
    }
}
