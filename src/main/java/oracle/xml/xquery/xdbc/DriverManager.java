package oracle.xml.xquery.xdbc;

import java.util.Properties;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbcimpl.XDBCConnection;

/**
 * Opens connections to the query processor.
 */
public final class DriverManager
{
    /**
     * Only static factories; never instantiated.
     */
    private DriverManager()
    {
    }

    /**
     * Opens a connection with the default settings.
     */
    public static Connection getConnection() throws XQueryException
    {
        return new XDBCConnection();
    }

    /**
     * Opens a connection configured by the given properties (the
     * http://xmlns.oracle.com/xdk/xquery/... keys that {@link Connection}
     * names, such as scripting, federation mode or asynchronous evaluation).
     */
    public static Connection getConnection(Properties properties) throws XQueryException
    {
        // The properties are handed to the connection as they are; unknown keys are not checked
        // here.
        return new XDBCConnection(properties);
    }
}
