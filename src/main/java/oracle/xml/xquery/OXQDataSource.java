/*
 * Checks each property name against a fixed list and keeps the values in a Properties table
 * guarded by its own lock. Every new connection gets a copy of that table, so later changes do not
 * reach connections already open. Each connection pairs an engine-level XDBCConnection with an
 * OXQCConnection wrapper, and the wrapper is registered in the engine's context before it is
 * returned. Engine failures surface as XQException. The login timeout and log writer are kept
 * under the object's own monitor and are only stored and returned.
 */
package oracle.xml.xquery;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQDataSource;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbcimpl.XDBCConnection;
import oracle.xml.xquery.xqjimpl.OXQCConnection;
import oracle.xml.xquery.xqjimpl.OXQCUtils;

/**
 * Makes connections to the query engine running in this process. Its properties are the
 * connection properties of the engine, each "true" or "false".
 */
public class OXQDataSource implements XQDataSource {
    private static final String PREFIX = "http://xmlns.oracle.com/xdk/xquery/";

    /**
     * Names must match exactly, prefix included, because checkName tests membership with the
     * list's contains.
     */
    private static final List<String> PROPERTY_NAMES = Arrays.asList(
            PREFIX + "debug-mode",
            PREFIX + "dom-pass-through",
            PREFIX + "enable-async",
            PREFIX + "enable-non-xdm-updates",
            PREFIX + "federation-mode",
            PREFIX + "import-sharing",
            PREFIX + "langfeature-scripting-extension",
            PREFIX + "pessimistic-type-checking",
            PREFIX + "preserve-compiler-artifacts",
            PREFIX + "use-external-storage",
            PREFIX + "xquf-stream-put");

    private final Properties m_properties = new Properties();
    private PrintWriter m_logWriter;
    private int m_loginTimeout;

    public OXQDataSource() {
    }

    public XQConnection getConnection() throws XQException {
        try {
            Properties props;
            // The copy is made under the same lock that setProperty uses, and the connection built
            // here keeps only this copy.
            synchronized (m_properties) {
                props = new Properties();
                props.putAll(m_properties);
            }
            XDBCConnection xdbc = new XDBCConnection(props);
            OXQCConnection conn = new OXQCConnection(xdbc);
            // the functions bound to Java find the connection through the static context
            xdbc.getContext().setXQConnection(conn);
            return conn;
        } catch (XQueryException e) {
            throw OXQCUtils.createXQException(e);
        }
    }

    /**
     * A JDBC connection cannot back this engine.
     */
    public XQConnection getConnection(Connection con) throws XQException {
        throw OXQCUtils.createXQException("XQJ-0690");
    }

    /**
     * The engine has no users: the name and password are not used.
     */
    public XQConnection getConnection(String username, String passwd) throws XQException {
        return getConnection();
    }

    public String[] getSupportedPropertyNames() {
        // A fresh array is returned on each call, so callers who change it cannot alter the
        // accepted names.
        return PROPERTY_NAMES.toArray(new String[PROPERTY_NAMES.size()]);
    }

    public void setProperty(String name, String value) throws XQException {
        // The name is checked before the value, so an unknown name with a null value reports the
        // name error.
        checkName(name, "XQJ-0744");
        if (value == null) {
            throw OXQCUtils.createXQException("XQJ-0739");
        }
        synchronized (m_properties) {
            m_properties.setProperty(name, value);
        }
    }

    public String getProperty(String name) throws XQException {
        checkName(name, "XQJ-0737");
        synchronized (m_properties) {
            return m_properties.getProperty(name);
        }
    }

    public void setProperties(Properties props) throws XQException {
        if (props == null) {
            throw OXQCUtils.createXQException("XQJ-0654");
        }
        // propertyNames also yields names that come only from the table's defaults. Each entry
        // goes through setProperty one at a time with no rollback, so entries handled before a
        // rejected name stay set. A value that is not a String makes getProperty return null,
        // which setProperty rejects.
        Enumeration<?> names = props.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            setProperty(name, props.getProperty(name));
        }
    }

    public synchronized int getLoginTimeout() throws XQException {
        return m_loginTimeout;
    }

    public synchronized void setLoginTimeout(int seconds) throws XQException {
        m_loginTimeout = seconds;
    }

    public synchronized PrintWriter getLogWriter() throws XQException {
        return m_logWriter;
    }

    public synchronized void setLogWriter(PrintWriter out) throws XQException {
        m_logWriter = out;
    }

    private static void checkName(String name, String unknownCode) throws XQException {
        if (name == null) {
            throw OXQCUtils.createXQException("XQJ-0738");
        }
        // A null name gets the same code from every caller; only an unknown name gets the caller's
        // code, such as "XQJ-0744" from setProperty or "XQJ-0737" from getProperty.
        if (!PROPERTY_NAMES.contains(name)) {
            throw OXQCUtils.createXQException(unknownCode);
        }
    }
}
