package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.exceptions.XQuerySystemException;

/**
 * Manager for resource and synchronized object allocations
 * during query execution.
 */
public interface ResourceCloser extends CloseableResource{

  /**
   * Scoping of querys: methods of ResourceCloser
   * reference this scope either to the current
   * scope (w/o specifying the scope) or the root
   * scope.
   */
  public static enum Scope { ROOT, CURRENT };

  /**
   * Opens the ressource closer for computation.
   * @exception IllegalStateException, if a previous open()
   *                             has not yet been closed
   */
  public void open() throws IllegalStateException;

  /**
   * open must be called before
   * compution starts to
   * register all allocations with the corresponding scope.
   */
  public void open(boolean newScope) 
    throws IllegalStateException;

  /** open a new scope w/o {@link #open}ing it
   */
  public void beginScope() throws XQuerySystemException;

  /**
   * Ends the scope opened by beginScope; calls are expected to pair in nesting order.
   */
  public void endScope();

  /**
   * Forces closing of the scope and
   * closes all resources associated to it.
   */
  public void close();

  /**
   * The reopen flag lets a caller close all resources and open the closer again in one call.
   */
  public void close(boolean reopen);

  public boolean isClosed();

  /**
   * Overloads without a Scope apply to the current scope; Scope.ROOT targets the outermost one.
   */
  public void registerResource(CloseableResource r)
		  throws XQuerySystemException ;

  public void registerResource(CloseableResource r, Scope s)
		  throws XQuerySystemException ;

  public void registerResource(CloseableResource[] r)
		  throws XQuerySystemException ;

  public void registerResource(CloseableResource[] r, Scope s)
		  throws XQuerySystemException ;

  public void registerSynchronization(QuerySynchronization r)
		  throws XQuerySystemException ;

  public void registerSynchronization(QuerySynchronization r, Scope s)
		  throws XQuerySystemException ;

  public void registerSynchronization(QuerySynchronization[] r)
		  throws XQuerySystemException ;

  public void registerSynchronization(
                                  QuerySynchronization[] r, Scope s)
		  throws XQuerySystemException ;

  /**
   * Returns a resource registered in the given scope that matches the class.
   */
  public <T extends CloseableResource> T
    getResourceByClass(Class<T> cls, Scope s)
    throws XQuerySystemException;
    
  public <T extends CloseableResource> T
    getResourceByClass(Class<T> cls)
    throws XQuerySystemException;
  
  public <T extends QuerySynchronization> T
    getSynchronizationByClass(Class<T> cls)
    throws XQuerySystemException;
  
  public <T extends QuerySynchronization> T
    getSynchronizationByClass(Class<T> cls, Scope s)
    throws XQuerySystemException;

  public void deregisterResource(CloseableResource r);

  public void deregisterResource(CloseableResource r, Scope s);

  public void deregisterResource(CloseableResource[] r);

  public void deregisterResource(CloseableResource[] r, Scope s);

  public void deregisterSynchronization(QuerySynchronization r);

  public void deregisterSynchronization(QuerySynchronization r, Scope s);

  public void deregisterSynchronization(QuerySynchronization[] r);

  public void deregisterSynchronization(
                      QuerySynchronization[] r, Scope s);

  public void closeResource(CloseableResource r);

  public void closeResource(CloseableResource r, Scope s);

  public void closeResource(CloseableResource[] r);

  public void closeResource(CloseableResource[] r, Scope s);

  public void closeSynchronization(QuerySynchronization r);

  public void closeSynchronization(QuerySynchronization r, Scope s);

  public void closeSynchronization(QuerySynchronization[] r);

  public void closeSynchronization(QuerySynchronization[] r, Scope s);

}
