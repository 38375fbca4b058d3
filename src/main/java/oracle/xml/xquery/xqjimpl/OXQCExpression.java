package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQExpression;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQExpression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.PreparedStatement;

/**
 * <p>The <code>XQExpression</code> interface represents an execution environment 
 * for executing sequence expressions and updating expressions. According to the 
 * XQuery 1.0 specification <code>XQExpression</code> is the factory for the sequence 
 * expressions and updating expressions.</p>
 */

public final class OXQCExpression extends OXQCExpressionBase
  implements XQExpression
{
  /** 
   * The static context used to fully compile the query.
   */
  private final Context staticContextXDBC;
  
  /**
   * Constructs an <code>XQExpression</code> based on the <code>XQConnection</code> 
   * and the <code>OXQCStaticContext</code>.
   * 
   * @param connection <code>XQConnection</code> object, which is the factory for the 
   * <code>XQExpression</code>. 
   * @param staticContext Static context used to fully compile the query.  
   * @throws XQException Thrown if an error occurs during construction.  
   */
  OXQCExpression(OXQCConnection connection, OXQCStaticContext staticContext) throws XQException {
    super(connection, staticContext);
    // The XDBC context is created with no query entity here; executeQuery builds a new one for
    // each query.
    this.staticContextXDBC = connection.createExpressionContextXDBC(null, staticContext);
  }

  Context getStaticContextXDBC() {
    return staticContextXDBC;
  }
  
  /**
   * Executes command.
   *
   * @param command The command which is to be executed. The command should be 
   * enclosed within the Java string class (javax.lang.String). 
   * @throws XQException Always thrown since commands not are supported.
   */

  @Override
  public void executeCommand(String command) throws XQException
  {
    // Commands are not supported; both overloads always throw XQJ-0693.
    throw OXQCUtils.createXQException("XQJ-0693");
  }

  /**
   * Executes command.
   *
   * @param command The command which is to be executed. The command should be 
   * enclosed within the Java Reader class (javax.io.Reader). 
   * @throws XQException Always thrown since commands not are supported.
   */

  @Override
  public void executeCommand(Reader command) throws XQException
  {
    throw OXQCUtils.createXQException("XQJ-0693");
  }

  /**
   * Executes an expression.
   * 
   * @param query String (java.lang.String) containing the query to be executed.
   * @return XQResultSequence objects returned by methods for the sequence expressions and 
   * updating expressions.
   * @throws XQException Thrown with the java.lang.String class.
   * Exception thrown if the query can not be parsed or compiled.
   */

  @Override
  public XQResultSequence executeQuery(String query) throws XQException
  {
    return executeQuery(createOXQEntity(query));
  }

  /**
   * Executes an expression.
   * 
   * @param query Reader (java.io.Reader) containing the query to be executed.
   * @return XQResultSequence object containing the result sequence of the sequence expressions 
   * and updating expressions.
   * @throws XQException Thrown with the java.io.Reader class.
   * Exception thrown if the query can not be parsed or compiled.
   */

  @Override
  public XQResultSequence executeQuery(Reader query) throws XQException
  {
    return executeQuery(createOXQEntity(query));
  }

  /**
   * Executes an expression.
   *  
   * @param query InputStream containing the query to be executed.
   * @return XQResultSequence object containing the result sequence of the sequence expressions 
   * and updating expressions.
   * @throws XQException Exception thrown if the query can not be parsed or compiled.
   */

  @Override
  public XQResultSequence executeQuery(InputStream query) throws XQException
  {
    return executeQuery(createOXQEntity(query));
  }
  
  /**
   * A null query is rejected with XQJ-0651 before an entity is built around it.
   */
  private OXQEntity createOXQEntity(final Object query)
    throws XQException
  {
    doNotNullCheck(query);
    return new OXQEntity(query);
  }

  /**
   * 
   * @param query The query to execute.
   * @return The result sequence of the query.
   * @throws XQException Let through thrown XQExceptions
   */
  XQResultSequence executeQuery(OXQEntity query) throws XQException
  {
    // Fails before any state is touched if the expression is already closed.
    doOpenCheck(); // throws exception if closed.

    try
    {
      // reset statement to avoid reuse

      statement = null;
      // Any result sequence still open from a previous query is closed before the new one runs.
      closeCurrentResultSequence(true);
      // Repeated because this method can also be reached through the Oracle view without going
      // through createOXQEntity.
      doNotNullCheck(query);

      // create expression context XDBC

      Context contextXDBC;

      // Each query gets its own context derived from the shared static context, so settings made
      // for one run do not carry into the next.
      contextXDBC = oxqConn.createExpressionContextXDBC(query, xqStaticContext);

      // create PreparedStatement

      PreparedStatement stmt;

      stmt = oxqConn.prepareStatementXDBC(query, contextXDBC);

      execute(stmt);

      // Assigned only after execute returns, so statement never points to a statement that failed.
      statement = stmt;          // set statement only if succesful
      return sequence;           // execute populates sequence
    }
    catch (XQueryException e)
    {
      executionErrorCleanup();
      // Engine errors are cleaned up the same way as XQException and converted into an XQ query
      // exception.
      throw OXQCUtils.createXQQueryException(e);
    }
    catch (XQException our)
    {
      executionErrorCleanup();
      throw our;
    }
  }
  
  private void doNotNullCheck(Object o) throws XQException
  {
    if (o == null)
    {
      throw OXQCUtils.createXQException("XQJ-0651");
    }
  }

  @Override
  protected OXQExpressionView createOXQView()
  {
    return new OXQExpressionView();
  }

  class OXQExpressionView extends OXQExpressionBaseView 
  implements OXQExpression
  {
    OXQExpressionView()
    {
      super();
    }

    @Override
    public OXQCExpression getXQView()
    {
      return OXQCExpression.this;
    }

    @Override
    public XQResultSequence executeQuery(OXQEntity query)
      throws XQException
    {
      // Delegates to the outer expression so both views share the same state and checks.
      return getXQView().executeQuery(query);
    }
  }
}
