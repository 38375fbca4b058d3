package oracle.xml.xquery.runtime.memory;

import java.util.logging.Logger;

/**
 * The logger of the memory and temporary file management.
 */
public final class LogManager
{
    /**
     * Named after the package, so the package's logging level controls these messages.
     */
    private static final Logger LOGGER = Logger.getLogger(LogManager.class.getPackage().getName());

    private LogManager()
    {
    }

    /** Logs a message at FINE level. */
    public static void fine(String message)
    {
        LOGGER.fine(message);
    }
}
