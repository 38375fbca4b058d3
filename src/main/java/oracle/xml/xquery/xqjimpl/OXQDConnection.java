package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQExpression;
import javax.xml.xquery.XQMetaData;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQStaticContext;

import org.xml.sax.InputSource;

public class OXQDConnection extends OXQDDataFactory  implements XQConnection {

  // The static context that is passed around.

  XQStaticContext      xqStaticContext;

  boolean               closed;

  Connection            xdbConn;
  XQMetaData            meta;
  

  // This is the actual connection created in the midtier

  XQConnection           xqMidtierConn;   

  public OXQDConnection( XQConnection conn) {
    xqMidtierConn = conn;
    // The static context is built from msg and qryHelper, which are inherited from
    // OXQDDataFactory.
    xqStaticContext = new OXQDStaticContext(msg, qryHelper);
    closed = false;
    meta = new OXQCMetaData(this);
    logWriter = null;

  }


  /**
   * Set the connection to use for the db operations 
   */

  public void setXDBConnection(Connection conn) {
    // Only the context held at this moment is switched; a context passed to setStaticContext later
    // is stored as given.
    xdbConn = conn;

    ((OXQDStaticContext)xqStaticContext).setToXDBConnection();
  }

  // access to connections. Package visible.

  Connection getXDBConnection() { return xdbConn; }
  /**
   * The mid-tier connection is returned even after close(); callers must check isClosed()
   * themselves.
   */
  XQConnection getXQMidtierConnection( ) { return xqMidtierConn; }

  public void close() throws XQException {

    // A second close() does nothing.
    if (isClosed()) return;
    try {
      // If closing the database connection throws, the mid-tier connection is left open and closed
      // stays false, so close() can be called again.
      if (xdbConn != null ) { xdbConn.close(); xdbConn = null; }
    }
    catch (Exception e ) { throw new XQException( e.getMessage()); }
    // The xqMidtierConn connection is the connection used to get the data 
    // from the mid-tier. Due to the close, this conn will be closed.

    if (xqMidtierConn != null ) xqMidtierConn.close();
    // This is set only after both connections have closed without an exception.
    closed = true;

  }

  /**
   * Transactions are not supported, so this method always throws, even when the connection is
   * open.
   */
  public void commit() throws XQException {
    throw new XQException(msg.getMessage0("XQJ-0659"));
  }

  /**
   * This always throws, whatever value is passed.
   */
  public void setAutoCommit(boolean autoCommit)  
    throws XQException {
      throw new XQException(msg.getMessage0("XQJ-0660"));
  }

  /**
   * This always throws; there is no auto-commit state to report.
   */
  public boolean getAutoCommit() throws XQException {
    throw new XQException(msg.getMessage0("XQJ-0660"));
  }


  public XQExpression createExpression() throws XQException {
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    // the XQExpression object takes a static context. 
    // In OXQDConnection, there's only one static context 
    // which is local to the connection
    XQStaticContext xqctx = getStaticContext();
    return new OXQDExpression(this, xqctx);
  }

  public XQExpression 
    createExpression(XQStaticContext jcontext) 
  throws XQException { 
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    if (jcontext == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));

    // Only this package's context can be cloned and used, so any other XQStaticContext
    // implementation is rejected.
    if (!(jcontext instanceof OXQDStaticContext )) 
      throw new XQException(msg.getMessage0("XQJ-0661"));

    //clone the context and pass the clone down to expression
    OXQDStaticContext oxdcontext = null;
    try {
      // create a clone context
      oxdcontext = (OXQDStaticContext)((OXQDStaticContext)jcontext).clone();
    } 
    catch (Exception e) {
      // Only the message is carried over, so the original exception and its stack trace are lost.
      throw new XQException(e.getMessage());
    }
                
    return new OXQDExpression(this, oxdcontext);
  }

  public XQMetaData getMetaData() throws XQException {
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    // The same metadata object, created in the constructor, is returned on every call.
    return meta;
  }

  /**
   * This never throws, so it is safe to call after close().
   */
  public boolean isClosed() { return closed; }


  public XQPreparedExpression 
    prepareExpression(String xquery) throws XQException {
    // The null check comes before the closed check, so a null query on a closed connection is
    // reported as XQJ-0653.
    if (xquery == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    // The Reader overload repeats both checks. The String overloads keep their own checks so they
    // fail before a StringReader is created.
    return prepareExpression(new StringReader(xquery));
  }

  public XQPreparedExpression 
    prepareExpressionXQueryX(String xquery) throws XQException {
    if (xquery == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    return prepareExpressionXQueryX(new StringReader(xquery));
  }

  public XQPreparedExpression 
    prepareExpression(String xquery, XQStaticContext jcontext)
  throws XQException {
    if (xquery == null || jcontext == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    return prepareExpression(new StringReader(xquery),jcontext);
  }

  public XQPreparedExpression 
    prepareExpressionXQueryX(String xquery, XQStaticContext jcontext)
  throws XQException {
    if (xquery == null || jcontext == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    return prepareExpressionXQueryX(new StringReader(xquery),jcontext);
  }

  public XQPreparedExpression 
    prepareExpression(Reader xqreader) 
  throws XQException{
    if (xqreader == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));

    //the XQPreparedExpression object takes a static context. 
    // In OXQDConnection, there's only one static context 
    // which is local to the connection
    return new OXQDPreparedExpression(new InputSource(xqreader), 
                                      this, getStaticContext(), false);
  }

  public XQPreparedExpression prepareExpressionXQueryX(Reader xqreader) 
    throws XQException{
    if (xqreader == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    // The final true marks the input as XQueryX rather than XQuery text.
    return new OXQDPreparedExpression(new InputSource(xqreader), 
                                      this, getStaticContext(), true);
  }

  public XQPreparedExpression 
    prepareExpression(Reader xqreader, XQStaticContext xqctx) 
  throws XQException{
    if (xqreader == null || xqctx == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    // This check is the same as in createExpression(XQStaticContext), but it reports XQJ-0654
    // instead of XQJ-0661.
    if (!(xqctx instanceof OXQDStaticContext )) {
      throw new XQException(msg.getMessage0("XQJ-0654"));
    }

    //clone the context and pass the clone down to prepared expression
    OXQDStaticContext oxdcontext = null;
    try {
      // create a clone context
      oxdcontext = (OXQDStaticContext)((OXQDStaticContext)xqctx).clone();
    } 
    catch (Exception e) {
      throw new XQException(e.getMessage());
    }

    return new OXQDPreparedExpression(new InputSource(xqreader), 
                                      this, oxdcontext, false);
  }

  public XQPreparedExpression 
  prepareExpressionXQueryX(Reader xqreader, XQStaticContext xqctx) 
  throws XQException {
    if (xqreader == null || xqctx == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    if (!(xqctx instanceof OXQDStaticContext )) {
      throw new XQException(msg.getMessage0("XQJ-0654"));
    }

    //clone the context and pass the clone down to prepared expression
    OXQDStaticContext oxdcontext = null;
    try {
      // create a clone context
      oxdcontext = (OXQDStaticContext)((OXQDStaticContext)xqctx).clone();
    } 
    catch (Exception e) {
      throw new XQException(e.getMessage());
    }

    return new OXQDPreparedExpression(new InputSource(xqreader), 
                                      this, oxdcontext, true);
  }

  public XQPreparedExpression 
    prepareExpression(InputStream xqis) 
  throws XQException{
    if (xqis == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));

    // the XQPreparedExpression object takes a static context. 
    // In OXQDConnection, there's only one static context 
    // which is local to the connection

    return new OXQDPreparedExpression(new InputSource(xqis), 
                                      this, getStaticContext(), false);
  }

  public XQPreparedExpression 
  prepareExpressionXQueryX(InputStream xqis) 
  throws XQException{
    if (xqis == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));

    // the XQPreparedExpression object takes a static context. 
    // In OXQDConnection, there's only one static context 
    // which is local to the connection

    return new OXQDPreparedExpression(new InputSource(xqis), 
                                          this, getStaticContext(), true);
  }

  public XQPreparedExpression 
    prepareExpression(InputStream xqis, XQStaticContext xqcontext) 
  throws XQException{
    if (xqis == null || xqcontext == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));

    if (!(xqcontext instanceof OXQDStaticContext )) {
      throw new XQException(msg.getMessage0("XQJ-0654"));
    } 

    //clone the context and pass the clone down to prepared expression
    OXQDStaticContext oxdcontext = null;
    try {
      // create a clone context
      oxdcontext = (OXQDStaticContext)((OXQDStaticContext)xqcontext).clone();
    } 
    catch (Exception e) {
      throw new XQException(e.getMessage());
    }
    return new OXQDPreparedExpression(new InputSource(xqis), 
                                      this, oxdcontext, false);
  }

  public XQPreparedExpression 
  prepareExpressionXQueryX(InputStream xqis, XQStaticContext xqcontext) 
  throws XQException{
    if (xqis == null || xqcontext == null) 
      throw new XQException(msg.getMessage0("XQJ-0653"));
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));

    if (!(xqcontext instanceof OXQDStaticContext )) {
      throw new XQException(msg.getMessage0("XQJ-0654"));
    } 

    //clone the context and pass the clone down to prepared expression
    OXQDStaticContext oxdcontext = null;
    try {
      // create a clone context
      oxdcontext = (OXQDStaticContext)((OXQDStaticContext)xqcontext).clone();
    } 
    catch (Exception e) {
      throw new XQException(e.getMessage());
    }
    return new OXQDPreparedExpression(new InputSource(xqis), 
                                      this, oxdcontext, true);
  }

  public XQStaticContext getStaticContext() throws XQException {
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    try {
      // Each call returns a fresh copy, so changes a caller makes to it never reach the
      // connection's own context. createExpression() and the prepare methods without a context
      // argument rely on this, so each expression gets its own copy.
      return (OXQDStaticContext)((OXQDStaticContext)xqStaticContext).clone();
    } 
    catch (Exception e) {
      throw new XQException(e.getMessage());
    }
  }

  public void setStaticContext(XQStaticContext jcontext) 
    throws XQException {
    if (isClosed()) 
      throw new XQException(msg.getMessage0("XQJ-0617"));
    // A null argument fails this instanceof test, so null is reported as XQJ-0661 here rather than
    // as XQJ-0653.
    if (!(jcontext instanceof OXQDStaticContext ))  
      throw new XQException(msg.getMessage0("XQJ-0661"));

    try { 
      // The caller's context is copied, so later changes to the caller's object do not affect this
      // connection.
      this.xqStaticContext = (OXQDStaticContext)((OXQDStaticContext)jcontext).clone();
      // The helper is rebuilt from the stored clone, not from the caller's object, so it matches
      // the context this connection now holds; doing this before the clone would build it from the
      // old context.
      this.qryHelper = ((OXQDStaticContext)this.xqStaticContext).createQueryStateDB();
    }
    catch (Exception e) {
      throw new XQException(e.getMessage());
    }

  }

  /**
   * Like commit(), this always throws.
   */
  public void rollback() throws XQException {
    throw new XQException(msg.getMessage0("XQJ-0662"));
  }


  // Returns the message table
  public static XQJMesg getMesg() {
    return msg;
  }



  // Prints an error with usage help and exits
  private static void printError(String s) 
  {
    System.out.println(" Oracle's XQuery implementation  ");
    System.out.println(" ------------------------------- ");
    System.out.println(" XQuery-Error:" + s);
    System.out.println("  ");
    System.out.println(" Call with ");
    System.out.println(" java oracle.xquery.OXQConnection ");
    System.out.println("  [-xqfile <filename>]   -- the xquery file name ");
    System.out.println("  [-baseurl <url>]       -- base url to use for file ");
    System.out.println("  [-debug ]   -- print out debugging information ");
    // This ends the whole JVM with status 1, not just the current call.
    System.exit(1);
  }

} // end of connection
