/*
 * Holds a query id, its text and namespaces, and prepares the text at most once on a connection
 * shared by every SystemQuery, handing each caller the result of cloning the cached statement. The
 * shared connection is created on first use by getSystemConnection, and the namespaces are added
 * to the statement's static context before preparation. findById picks one query out of an array
 * by id.
 */
package oracle.xml.xquery.util;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.DriverManager;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbcimpl.XDBCConnection;

/**
 * <p>
 *   A SystemQuery caches a prepared system query together with its id and the
 *   namespaces declared for it.
 * </p>
 * 
 */
public final class SystemQuery {

  private static XDBCConnection SYSTEM_CONNECTION;
  
  private final String m_id;
  private final Namespace[] m_namespaces; // namespaces added to the static context
  private final String m_text; // query text
  private PreparedStatement m_stmt; // cached prepared statement
  
  public SystemQuery(final String id, final Namespace[] namespaces, final String text) {
    m_id = id;
    m_namespaces = namespaces;
    m_text = text;
  }

  /**
   * <p>Get the ID of this system query.</p>
   *
   * @return query ID
   */
  public String getId() {
      return m_id;
  }
  
  public synchronized PreparedStatement createStatement() throws XQueryException {
      try {
          // If preparation throws, m_stmt stays null, so a later call tries again.
          if (m_stmt == null) {
              XDBCConnection systemConnection = getSystemConnection();          
              Context ctx = systemConnection.createStatementContext(null, null);
              configureStaticContext(ctx);
              m_stmt = systemConnection.prepareStatement(new OXQEntity(m_text), ctx);
          }
      
          return m_stmt.cloneStatement();
      } catch (XQueryException e) {
          // Any XQueryException from connecting, preparing or cloning is rethrown wrapped as an
          // unexpected system error.
          throw XQuerySystemException.UNEXPECTED.create(e, new Object[0]);
      }
  }
  
  private void configureStaticContext(final Context ctx) {
      if (m_namespaces != null && m_namespaces.length > 0) {
          NamespaceContext nsContext = ctx.getNamespaceContext();
          for (Namespace ns : m_namespaces) {
              nsContext.addNamespace(ns);
          }
      }      
  }

  /**
   * Linear scan that returns the first query whose id matches, or null when none does.
   */
  public static SystemQuery findById(final SystemQuery[] queries, final String id) {
      for (SystemQuery sq : queries) {
          if (Pair.nullEquals(sq.getId(), id)) {
              return sq;
          }
      }
      
      return null;
  }
  
  /**
   * Class-level lock, separate from the instance lock held in createStatement, so two queries
   * preparing at once still create only one connection.
   */
  private synchronized static XDBCConnection getSystemConnection() throws XQueryException {
      if (SYSTEM_CONNECTION == null) {
          SYSTEM_CONNECTION = (XDBCConnection)DriverManager.getConnection();
      }
      return SYSTEM_CONNECTION;
  }
}
