package oracle.xml.xquery.util;

import oracle.xml.xquery.exceptions.XQueryWarning;
import oracle.xml.xquery.exceptions.XQueryWarningListener;
import oracle.xml.xquery.xdbc.util.XQueryLogger;

/**
 * Writes each warning it is given to a logger at warning level, as the
 * warning's text (location, name and message).
 */
public class LogWarningListener implements XQueryWarningListener {

    private final XQueryLogger m_logger;

    public LogWarningListener(XQueryLogger logger) {
        m_logger = logger;
    }

    public void giveWarning(XQueryWarning warning) {
        // Checked first so the text is not built when the level is off. With NullLogger nothing is
        // ever written.
        if (m_logger.isWarningEnabled()) {
            m_logger.warning(warning.toString());
        }
    }
}
