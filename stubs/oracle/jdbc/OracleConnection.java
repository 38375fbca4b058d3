package oracle.jdbc;

import java.sql.Connection;

/**
 * Stand-in for the database driver's connection interface: a JDBC connection that gives the
 * physical session under it.
 */
public interface OracleConnection extends Connection {

    oracle.jdbc.internal.OracleConnection physicalConnectionWithin();
}
