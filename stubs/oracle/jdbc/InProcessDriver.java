/*
 * Where Oracle's driver opens a network session to the database server, this stub never leaves the
 * process and hands each accepted URL to the in-process database.
 */
package oracle.jdbc;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the database's JDBC driver, with the database server on this machine: it accepts
 * the URLs the XQJ data source builds,
 * {@code jdbc:<subprotocol>:<user>/<password>@<host>:<port>:<database>} or
 * {@code jdbc:<subprotocol>:<user>/<password>@//<host>:<port>/<service>}, and opens a session of
 * {@link InProcessDatabase} when the host is an address of this machine. Registered through
 * META-INF/services/java.sql.Driver.
 */
public class InProcessDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new InProcessDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** user, password, host, port, database or service of a URL of this driver; null otherwise */
    static String[] parse(String url) {
        // Any subprotocol is accepted here, whereas Oracle's driver accepts only URLs that start
        // with jdbc:oracle:.
        if (url == null || !url.startsWith("jdbc:"))
            return null;
        int at = url.lastIndexOf('@');
        if (at < 0)
            return null;
        String left = url.substring(0, at), right = url.substring(at + 1);
        int colon = left.lastIndexOf(':');
        int slash = left.indexOf('/', colon + 1);
        if (colon <= "jdbc:".length() || slash < 0)
            return null;
        String user = left.substring(colon + 1, slash), password = left.substring(slash + 1);
        String host, port, db;
        if (right.startsWith("//")) {
            int c = right.indexOf(':', 2), s = right.indexOf('/', 2);
            if (c < 0 || s < c)
                return null;
            host = right.substring(2, c);
            port = right.substring(c + 1, s);
            db = right.substring(s + 1);
        } else {
            String[] parts = right.split(":", -1);
            if (parts.length != 3)
                return null;
            host = parts[0];
            port = parts[1];
            db = parts[2];
        }
        if (user.length() == 0 || host.length() == 0 || db.length() == 0)
            return null;
        return new String[] { user, password, host, port, db };
    }

    public boolean acceptsURL(String url) {
        return parse(url) != null;
    }

    public Connection connect(String url, Properties info) throws SQLException {
        String[] parts = parse(url);
        if (parts == null)
            return null;
        int port;
        try {
            port = Integer.parseInt(parts[3]);
        } catch (NumberFormatException e) {
            throw new SQLException("Invalid port number: " + parts[3], "08001");
        }
        if (port < 1 || port > 65535)
            throw new SQLException("Invalid port number: " + parts[3], "08001");
        if (!isThisMachine(parts[2]))
            throw new SQLException("The database host " + parts[2] + " cannot be reached", "08001");
        // The password and the info properties go unused, whereas Oracle's driver checks the
        // password and can take the user and password from the properties.
        return InProcessDatabase.connect(parts[0], parts[4]);
    }

    private static boolean isThisMachine(String host) {
        try {
            for (InetAddress a : InetAddress.getAllByName(host))
                if (a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null)
                    return true;
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
