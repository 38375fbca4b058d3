package oracle.xml.xquery.util;

import oracle.xml.xquery.xdbc.util.XQueryLogger;

/**
 * Supplies the logger that a product extension wants the processor to use.
 */
public interface LoggingProvider {

    /**
     * The processor logs through the returned logger. NullLogger.INSTANCE logs nothing.
     */
    XQueryLogger getLogger();
}
