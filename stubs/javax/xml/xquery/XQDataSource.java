// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Properties;

/** A factory for connections, set up through named properties. */
public interface XQDataSource {
    XQConnection getConnection() throws XQException;

    XQConnection getConnection(Connection con) throws XQException;

    XQConnection getConnection(String username, String passwd) throws XQException;

    int getLoginTimeout() throws XQException;

    PrintWriter getLogWriter() throws XQException;

    String[] getSupportedPropertyNames();

    void setProperty(String name, String value) throws XQException;

    String getProperty(String name) throws XQException;

    void setProperties(Properties props) throws XQException;

    void setLoginTimeout(int seconds) throws XQException;

    void setLogWriter(PrintWriter out) throws XQException;
}
