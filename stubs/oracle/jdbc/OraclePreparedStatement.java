package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.TIMESTAMPTZ;
import oracle.xdb.XMLType;

/**
 * Stand-in for the database driver's prepared statement: setters for the database's own types.
 */
public interface OraclePreparedStatement extends PreparedStatement {

    void setOPAQUE(int parameterIndex, XMLType value) throws SQLException;

    void setTIMESTAMPTZ(int parameterIndex, TIMESTAMPTZ value) throws SQLException;

    void setINTERVALYM(int parameterIndex, INTERVALYM value) throws SQLException;

    void setINTERVALDS(int parameterIndex, INTERVALDS value) throws SQLException;
}
