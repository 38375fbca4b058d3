package oracle.jdbc.internal;

import java.sql.SQLException;

import oracle.sql.TIMEZONETAB;

/**
 * Stand-in for the database driver's physical session: its character set id and its time zone
 * region table.
 */
public interface OracleConnection extends oracle.jdbc.OracleConnection {

    short getDbCsId() throws SQLException;

    TIMEZONETAB getTIMEZONETAB() throws SQLException;
}
