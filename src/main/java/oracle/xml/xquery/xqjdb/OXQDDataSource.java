/*
 * Wraps a fresh OXQDataSource and adds the database settings needed to attach a JDBC connection to
 * each XQuery connection it hands out. Settings arrive through setProperty or setProperties, using
 * the names from getSupportedPropertyNames, or through the bean-style setters at the end.
 * getConnection reads them to build a JDBC URL and asks OXQDUtils for the database connection.
 * That connection is attached to an OXQDConnection wrapping a connection from the inner data
 * source. Driver, user, password, server and port are required, plus either dbname or serviceName.
 * The login timeout and log writer are only stored and returned; getConnection does not read them.
 */
package oracle.xml.xquery.xqjdb;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQDataSource;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.xqjimpl.OXQDConnection;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDUtils;

public class OXQDDataSource implements XQDataSource {

    /**
     * Seconds as passed to setLoginTimeout, 0 by default; kept only so getLoginTimeout can return
     * it.
     */
    private int     timeout   = 0;
    private        PrintWriter logWriter = null;
    private        String      driver    = null;
    private        String      username  = null;
    private        String      password  = null;
    private        String      server    = null;
    private        String      port      = null;
    private        String      dbname    = null;
    private        String      serviceName  = null;
    /**
     * Built once in the constructor; every getConnection call asks it for a new base connection,
     * which the returned OXQDConnection wraps.
     */
    private        XQDataSource    xqDataSource = null;

    public OXQDDataSource(){
        xqDataSource = new OXQDataSource();
    }

    @Override
    public XQConnection getConnection() throws XQException {
        // Passes the fields set through the dbusername and dbpassword properties, so a null in
        // either makes the call below throw XQJ-0740.
        return getConnection(username, password);
    }

    /**
     * Connects with the given credentials in place of the dbusername and dbpassword properties.
     */
    public XQConnection getConnection(String username, String password) throws XQException  {

        try{
            OXQDConnection xqConnection = new OXQDConnection(xqDataSource.getConnection());
            // The checks use the username and password parameters rather than the fields; a null
            // in any of these five values ends the call with message XQJ-0740.
            if ((driver == null) || (username == null) || (password == null) ||
                (server == null) || (port == null)){
                throw new XQException(
                OXQDConnection.getMesg().getMessage0("XQJ-0740"));
            }
            // Construct the JDBC connection string using the driver information
            // With a database name:
            //  <driver>:<user>/<password>@<server>:<port>:<dbname>
            // Otherwise with a service name:
            //  <driver>:<user>/<password>@//<server>:<port>/<service name>
            String connectionString;
            // dbname takes priority over serviceName when both are set. Example: driver
            // "jdbc:oracle:thin", user "u", password "p", server "host", port "1521", dbname "db"
            // gives "jdbc:oracle:thin:u/p@host:1521:db".
            if (dbname != null) {
                connectionString = new String(driver + ":" + username + "/" +
                 password + "@" + server + ":" + port + ":" + dbname);
            } else {
                // Reached only when dbname is null; with serviceName "svc" and the values above
                // the URL is "jdbc:oracle:thin:u/p@//host:1521/svc". With neither name set the
                // call fails with XQJ-0740.
                if (serviceName != null) {
                    connectionString = new String(driver + ":" + username +
                     "/" + password + "@//" + server + ":" + port + "/" + serviceName);
                } else {
                    throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0740"));
                }
            }

            try {
                // Any failure while opening the database connection is rethrown as an XQException
                // carrying only the original message.
                xqConnection.setXDBConnection(OXQDUtils.getConnection(null,connectionString));
            }
            catch(Exception ex) {
                throw new XQException(ex.getMessage());
            }
            return xqConnection; 
        }
        catch(Exception ex){
            // This outer catch also receives the XQExceptions thrown above, so callers always get
            // a new XQException built from the message text alone.
            throw new XQException(ex.getMessage());
        }
    }

    /**
     * Always throws XQJ-0690; connections can only be built from the stored properties, never from
     * a caller's JDBC Connection.
     */
    public XQConnection getConnection(Connection connection) throws XQException {
        throw new XQException(
        OXQDConnection.getMesg().getMessage0("XQJ-0690"));
    }

    public synchronized int getLoginTimeout() throws XQException {
        return timeout;
    }

    public synchronized PrintWriter getLogWriter() throws XQException {
        // by default log messages are off
        return logWriter;
    }

    /**
     * These are the only names setProperty and getProperty accept; note they differ from the field
     * names, such as "dbserver" for server.
     */
    public String[] getSupportedPropertyNames() {
        return new String[] {"driver","dbusername","dbpassword","dbserver","dbport","dbname","serviceName" };
    }

    /**
     * A null name throws XQJ-0738, a null value for a known name throws XQJ-0739, and an unknown
     * name throws XQJ-0744. The bean setters below, by contrast, accept null.
     */
    public void setProperty(String propertyName, String value) throws XQException {
        if (propertyName == null) {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0738"));
        } else if (propertyName.equals("driver")) {
            if (value == null) {
                throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0739"));
            } else {
                this.driver = value;
            }
        } else if (propertyName.equals("dbusername")) {
            if (value == null) {
                throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0739"));
            } else {
                this.username = value;
            }
        } else if (propertyName.equals("dbpassword")) {
            if (value == null) {
                throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0739"));
            } else {
                this.password = value;
            }
        } else if (propertyName.equals("dbserver")) {
            if (value == null) {
                throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0739"));
            } else {
                this.server = value;
            }
        } else if (propertyName.equals("dbport")) {
            if (value == null) {
                throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0739"));
            } else {
                this.port = value;
            }
        } else if (propertyName.equals("dbname")) {
            if (value == null) {
                throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0739"));
            } else {
                this.dbname = value;
            }
        } else { 
          if (propertyName.equals("serviceName")) {
            if (value == null) {
                throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0739"));
            } else {
                this.serviceName = value;
            }
          } else {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0744"));
          }
        }
    }

    /**
     * An unknown name throws XQJ-0737, while a known but unset property returns null.
     */
    public String getProperty(String propertyName) throws XQException {
        if (propertyName == null) {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0738"));
        } else if (propertyName.equals("driver")) {
            return this.driver;
        } else if (propertyName.equals("dbusername")) {
            return this.username;
        } else if (propertyName.equals("dbpassword")) {
            return this.password;
        } else if (propertyName.equals("dbserver")) {
            return this.server;
        } else if (propertyName.equals("dbport")) {
            return this.port;
        } else if (propertyName.equals("dbname")) {
            return this.dbname;
        } else if (propertyName.equals("serviceName")) {
            return this.serviceName;
        } else {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0737"));
        }
    }

    /**
     * A null argument throws XQJ-0654 and an empty one changes nothing. Entries are applied one by
     * one, so the first bad entry throws while the entries set before it stay in place.
     */
    public void setProperties(Properties props) throws XQException {
        if (props == null) {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654"));
        } else if (props.isEmpty() == true) {
            return;
        } else { 
            Enumeration e = props.propertyNames();
            while (e.hasMoreElements()) {
                // propertyNames also yields keys from the Properties' defaults, so default entries
                // are applied as well.
                String propertyName = (String)e.nextElement();
                setProperty(propertyName,props.getProperty(propertyName));
            }    
        }
    }

    public synchronized void setLoginTimeout(int seconds) throws XQException {
        timeout = seconds;
    }

    public synchronized void setLogWriter(PrintWriter out) throws XQException {
        this.logWriter = out;
    }

    public String getDriver(){
        return driver;
    }
    /**
     * These setters store the value unchecked; setting null clears a required value, and
     * getConnection then rejects it.
     */
    public void setDriver(String driver){
        this.driver = driver;
    }
    public String getDBUserName(){
        return username;
    }
    public void setDBUserName(String username){
        this.username = username;
    }
    public String getDBPassword(){
        return password;
    }
   public void setDBPassword(String password){
        this. password =  password;
    }
    public String getDBServer(){
        return server;
    }
    public void setDBServer(String server){
        this.server = server;
    }
    public String getDBPort(){
        return port;
    }
    public void setDBPort(String port){
        this.port = port;
    }
    public String getDBName() {
        return dbname;
    }
    /**
     * A non-null dbname makes getConnection use the host:port:dbname form whatever serviceName
     * holds.
     */
    public void setDBName(String dbname){
        this.dbname = dbname;
    }
    public String getServiceName(){
       return serviceName;
    }
    public void setServiceName(String serviceName){
       this.serviceName = serviceName;
    }
}
