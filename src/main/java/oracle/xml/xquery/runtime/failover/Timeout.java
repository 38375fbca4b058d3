package oracle.xml.xquery.runtime.failover;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.audit.AuditProperties;
import oracle.xml.xquery.audit.AuditRecord;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.context.BasicExtension;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.runtime.concurrent.Async;
import oracle.xml.xquery.runtime.concurrent.Callable;
import oracle.xml.xquery.runtime.concurrent.Task;
import oracle.xml.xquery.runtime.concurrent.TaskExecutor;
import oracle.xml.xquery.runtime.concurrent.ThreadManagementProvider;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Runs sub-expression 0 on a separate task with a time limit and, on timeout or failure, yields an
 * alternative iterator instead. Timeout and failure outcomes are remembered across re-opens, so a
 * later open reuses the alternative without rerunning the expression or auditing again.
 */
public abstract class Timeout extends FirstOrderIterator {

  // state: iteration finished (or not yet opened)
  private static final int ST_DONE = 0;

  // state: open() called but fetchNext not yet (1st call)
  private static final int ST_FIRST = 1;

  // state: currently iterating over the result in 'next' (2nd call)
  private static final int ST_NEXT = 2;

  // the filler task hasn't completed yet
  private static final int NO_FILLER_YET = -1;

  // filler task timed-out before completion
  private static final int PRODUCER_TIMED_OUT = -2;

  // filler task did not complete normally
  private static final int PRODUCER_FAILED = -3;

  // filler task completed succesfully within the timeout
  private static final int SUCCESS = -4;

  private int m_state = ST_DONE; // state of iteration
  private FillBuffer m_filler; // contains the filler code.
  private Task m_fillTask; // handle to filler thread
  private TokenIterator m_resultIter; // result iterator.
  /**
   * Only clearFiller resets SUCCESS to NO_FILLER_YET; PRODUCER_TIMED_OUT and PRODUCER_FAILED
   * persist for the life of this iterator.
   */
  private int m_status = NO_FILLER_YET; // filler return status
  //
  private String m_label; // value of label or null if not present
  private Logger m_logger;

  /******************************************************************
   ** constructor stuff
   ******************************************************************/

  /**
   * Constructor
   */
  public Timeout(Context dynamicContext, Context staticContext,
                 TokenIterator[] subIters) {
    super(dynamicContext, staticContext, subIters);
    m_filler = null;
    if (XQRL.DEBUG_RUNTIME) {
      m_logger = Logger.getLogger(this.getClass().getName());
      m_logger.setLevel(Level.FINE);
      m_logger.fine("create");
    }
  }

  /******************************************************************
   ** default iterator method implementation
   ******************************************************************/

  @Override
  public void open() throws XQueryException {
    genericOpen();
    // Fails fast before any sub-iterator is opened if asynchronous execution is not enabled for
    // this query.
    Async.ensureAsyncEnabled(m_staticContext, m_sourceLoc);
    // Drops any filler left from a previous open, which also turns a prior SUCCESS back into
    // NO_FILLER_YET so the expression runs again.
    clearFiller();
    // Open sub-iterators lazily: Open All but the first (expression)
    for (int i = 1; i < m_subIters.length; ++i) // Open all but 1st
      if (m_subIters[i] != null)
        m_subIters[i].open();
    if (XQRL.DEBUG_RUNTIME) {
      this.assertArity(3, 5);
    }
    m_state = ST_FIRST;
  }

  @Override
  @SuppressWarnings("fallthrough")
  protected final Token fetchNext() throws XQueryException {
    switch (m_state) {
    case ST_DONE:
      return null;

    case ST_FIRST:
      // Read on every first fetch, even when a stored outcome skips scheduling, so the timeout
      // sub-iterator is always consumed once per open.
      int timeout = getTimeout(); // timeout in milliseconds
      if (m_status == PRODUCER_TIMED_OUT) { // there was a previous timeout,
                                            // auditing is already done
        m_fillTask = null;
        m_resultIter = getTimeoutIterator();
      }
      else if (m_status == PRODUCER_FAILED) { // there was a previous
                                              // exception, auditing already
                                              // done
        m_fillTask = null;
        m_resultIter = getErrorIterator();
      }
      else { // status is NO_FILLER_YET or SUCCESS

        // Only the first label token is read; the label is needed only for auditing.
        m_label =
            (getLabelIterator() == null) ? null
                : ((StringToken) getLabelIterator().next()).getStringValue();
        // start filling the buffer
        try {
          // Schedule task and stop task if it takes too long
          //
          m_filler = new FillBuffer();
          // init acquires the filler's mutex here, before scheduling, so stopAfter can only
          // acquire it again once call() releases it.
          m_filler.init(m_subIters[0]);
          long startSchedule = System.currentTimeMillis();
          BasicExtension extension =
              (BasicExtension) m_context.getProductExtension();
          ThreadManagementProvider thrProvider =
              extension != null ? extension.getThreadManagementProvider()
                  : null;
          TaskExecutor taskExecutor =
              thrProvider != null ? thrProvider.getTaskExecutor() : null;
          // reportUserError is expected to throw; otherwise scheduleTask below would dereference
          // null.
          if (taskExecutor == null) {
            reportUserError(XQuerySystemException.INVALID_CONTEXT);
          }

          m_fillTask = taskExecutor.scheduleTask(m_filler, timeout, m_context);

          if (m_fillTask != null) {
            // stop producer if it is not finished in time after Filltask is
            // scheduled
            int t = (int) (System.currentTimeMillis() - startSchedule);
            m_filler.stopAfter(timeout - t);
          }

          // Get result if we haven't already timed out 'on' taskSchedular
          // level
          int status = m_filler.getStatus();
          switch (status) {
          // INITIALIZED and RUNNING mean the filler had not finished when the wait ended, so they
          // count as a timeout just like TIMEOUT.
          case FillBuffer.INITIALIZED:
          case FillBuffer.RUNNING:
          case FillBuffer.TIMEOUT:
            m_status = PRODUCER_TIMED_OUT;
            auditTimeout(timeout);
            m_resultIter = getTimeoutIterator();
            break;
          case FillBuffer.DONE:
            m_status = SUCCESS;
            m_resultIter = (TokenIterator) m_fillTask.getResult();
            m_resultIter.open();
            break;
          case FillBuffer.HANDELED_EXCEPTION:
            m_status = PRODUCER_FAILED;
            auditException();
            m_resultIter = getErrorIterator();
            break;
          case FillBuffer.UNHANDELED_EXCEPTION:
            m_status = PRODUCER_FAILED;
            auditException();
            // getResult rethrows the filler's exception, so m_resultIter stays unset and the
            // ST_NEXT code below is not reached.
            m_fillTask.getResult(); // throws back the exception
            break;
          default:
            throw new IllegalStateException(status + "");
          }

        }
        catch (InterruptedException e1) {
          throw XQuerySystemException.RT_INTERRUPT.create(e1);
        }
        finally {
          // The task handle is never kept beyond this fetch, on success or failure.
          m_fillTask = null;
        }
      }
      m_state = ST_NEXT;
      // fall through
    case ST_NEXT:
      // On SUCCESS this iterates the buffered result; otherwise it iterates an alternative
      // sub-iterator, which open() already opened.
      Token t = m_resultIter.next();
      if (t == null)
        m_state = ST_DONE;
      return t;
    default:
      throw new IllegalStateException();
    }
  }

  /**
   * Return TimeoutIterator
   */
  protected abstract TokenIterator getTimeoutIterator();

  /**
   * Return ErrorIterator
   */
  protected abstract TokenIterator getErrorIterator();

  /**
   * Return the label iterator, or null if no label is given.
   */
  protected abstract TokenIterator getLabelIterator();

  @Override
  public void close() throws XQueryException {
    // Close sub-iterators lazily:
    // 1) Close All but the first (expression)
    for (int i = 1; i < m_subIters.length; ++i)
      if (m_subIters[i] != null)
        m_subIters[i].close();
    // 2) If success, ie using sub-expression, the result iterator has not been
    // closed yet.
    if (m_state != ST_NEXT && m_status == SUCCESS) { // case successful
      m_resultIter.close();
    }
    clearFiller();
    genericClose();
  }

  /**
   * Cleanup during open of execution process (also during close)
   */
  private void clearFiller() {
    if (m_filler != null) {
      m_filler.reset();
      m_filler = null;
      // Failure and timeout states survive so that a re-open goes straight to the matching
      // alternative.
      m_status = m_status == SUCCESS ? NO_FILLER_YET : m_status;
    }
  }

  /*******************************************************************
   ** implementation
   *******************************************************************/

  /**
   * Get the timeout value in ms and guarantee there is no more input left
   */
  private int getTimeout() throws XQueryException {
    // The timeout is converted exactly to an int in milliseconds; a value out of int range is left
    // to intValueExact to reject.
    IntegerToken timeout = (IntegerToken) m_subIters[1].next();
    int v = CompilerTools.intValueExact(timeout);
    if (XQRL.DEBUG_RUNTIME) {
      // The check for extra tokens runs only in debug builds.
      if (m_subIters[1].hasNext())
        throw new IllegalArgumentException();
    }
    return v;
  }

  /** Audit an exception that occured during filling the buffer. */
  private void auditException() {
    AuditEvent auditEvent = m_context.getAuditEvent();
    AuditRecord rec = new AuditRecord();
    auditCommon(auditEvent, rec);
    if (auditEvent.isAudited(AuditProperties.QUERY_FAILOVER_EXCEPTION)) {
      // Reached only after the filler failed, so setException has already stored the exception.
      Exception e = m_filler.getException();
      rec.add(AuditProperties.QUERY_FAILOVER_EXCEPTION, e.toString());
    }
    auditEvent.add(rec);
  }

  /** Audit a timeout occured during filling the buffer. */
  private void auditTimeout(int timeout) {
    AuditEvent auditEvent = m_context.getAuditEvent();
    AuditRecord rec = new AuditRecord();
    auditCommon(auditEvent, rec);
    if (auditEvent.isAudited(AuditProperties.QUERY_FAILOVER_TIMEOUT)) {
      // The recorded value is the full configured timeout, not the time remaining after
      // scheduling.
      rec.add(AuditProperties.QUERY_FAILOVER_TIMEOUT, new Integer(timeout));
    }
    auditEvent.add(rec);
  }

  /** Audit relevent info common for all failover functions. */
  private void auditCommon(AuditEvent auditEvent, AuditRecord rec) {
    if (auditEvent.isAudited(AuditProperties.QUERY_FAILOVER_LABEL)
        && m_label != null) {
      rec.add(AuditProperties.QUERY_FAILOVER_LABEL, m_label);
    }

    if (auditEvent.isAudited(AuditProperties.QUERY_FAILOVER_FUNCTION)) {
      rec.add(AuditProperties.QUERY_FAILOVER_FUNCTION,
          m_operator.getName().canonicalString());
    }

    if (auditEvent.isAudited(AuditProperties.QUERY_FAILOVER_SOURCEFILE)) {
      rec.add(AuditProperties.QUERY_FAILOVER_SOURCEFILE, m_sourceLoc.uri());
    }

    if (auditEvent.isAudited(AuditProperties.QUERY_FAILOVER_SOURCELINE)) {
      rec.add(AuditProperties.QUERY_FAILOVER_SOURCELINE, new Integer(m_sourceLoc
          .line()));
    }

    if (auditEvent.isAudited(AuditProperties.QUERY_FAILOVER_SOURCECOLUMN)) {
      rec.add(AuditProperties.QUERY_FAILOVER_SOURCECOLUMN, new Integer(m_sourceLoc
          .column()));
    }
  }

  /***************************************************************************
   ** FillBuffer code
   ***************************************************************************/

  /**
   * Class to handle the filling of buffer.
   */
  private static class FillBuffer implements Callable {
    private TokenIterator m_iter;
    private TokenBuffer m_buffer;
    private volatile boolean m_stop;
    private volatile int m_status;
    private Exception m_exception;
    private Semaphore m_mutex;
    private Logger m_logger;

    // Status value
    public static final int INITIALIZED = 0;
    public static final int RUNNING = 1;
    public static final int DONE = 2;
    public static final int TIMEOUT = 3;
    public static final int HANDELED_EXCEPTION = 4;
    public static final int UNHANDELED_EXCEPTION = 5;

    FillBuffer() {
      m_buffer = new TokenBuffer();
      m_mutex = new Semaphore(1);
      if (XQRL.DEBUG_RUNTIME) {
        m_logger = Logger.getLogger(this.getClass().getName());
        m_logger.setLevel(Level.FINE);
        m_logger.fine("create");
      }
    }

    void init(TokenIterator iter) throws InterruptedException {
      m_iter = iter;
      m_stop = false;
      m_status = INITIALIZED;
      if (XQRL.DEBUG_RUNTIME) {
        m_logger.fine("init");
      }
      // held until the filler releases it when call() ends
      m_mutex.acquire();
    }

    void stopAfter(int timeout) throws InterruptedException {
      if (XQRL.DEBUG_RUNTIME) {
        m_logger.fine("waiting max " + timeout + " ms for mutex");
      }

      // Acquiring the permit means call() has returned. A tryAcquire timeout may still race with
      // completion, so the status is re-checked under the same lock that call() uses to publish
      // DONE.
      if (!m_mutex.tryAcquire(timeout, TimeUnit.MILLISECONDS)) { // timed out
        synchronized (this) {
          if (m_status == DONE) { // Task finished within timeout
            return;
          }
          if (XQRL.DEBUG_RUNTIME) {
            m_logger.fine("stop");
          }
          stop();
        }
      }
      else {
        // The permit is returned so the semaphore is back to one free permit for the next init.
        m_mutex.release();
      }
    }

    void stop() {
      m_stop = true;
    }

    void reset() {
      m_buffer.clear();
    }

    int getStatus() {
      return m_status;
    }

    synchronized void setException(Exception e) {
      m_exception = e;
    }

    synchronized Exception getException() {
      return m_exception;
    }

    public Object call() throws XQueryException {
      Token t;
      m_status = RUNNING;
      try {
        try {
          m_iter.open();
          // m_stop is checked only between tokens, so a next() call that blocks is not interrupted
          // by stop.
          while ((t = m_iter.next()) != null && !m_stop) {
            if (XQRL.DEBUG_RUNTIME) {
              m_logger.fine("put " + t);
            }
            m_buffer.add(t);
          }
          // it might be that the timed out during the call to m_iter.close.
          // If so, the results
          // of the computation should be tossed/garbage collected. So,
          // synchronize,
          // and Return timeout iterator if stop was set by then.
          //
          synchronized (this) {
            if (XQRL.DEBUG_RUNTIME) {
              m_logger.fine("execution " + (m_stop ? "stopped" : "finished"));
            }
            if (!m_stop) {
              m_iter.close(); // allow release of resources
              m_status = DONE;
            }
            else {
              m_status = TIMEOUT;
            }
          }
        }
        catch (XQuerySystemException ex1) { // timed out, or a system error
            // Termination caused by this filler's own stop counts as a timeout; any other system
            // exception is recorded and rethrown.
            if( m_stop && ex1.equals(XQuerySystemException.RT_USER_TIMEOUT_TERMINATED)){
                m_status = TIMEOUT;
            }else{
                setException(ex1);
                m_status = UNHANDELED_EXCEPTION;
                throw ex1;
            }
        }
        catch (XQueryException ex1) { // We have got an unexpected exception.
          setException(ex1);
          m_status = HANDELED_EXCEPTION;
        }
        catch (RuntimeException ex) {
          // This is bad: System Exception
          setException(ex);
          m_status = UNHANDELED_EXCEPTION;
          throw ex;
        }

        if (m_status == DONE) {
          return MaterializedTokenStream.create().init(m_buffer)
              .createIterator();
        }
        // Buffered tokens from a stopped or failed run are discarded.
        reset();
        return null;
      }
      finally {
        // Releasing in finally wakes stopAfter on every exit path, including rethrown exceptions.
        m_mutex.release();
      }
    }
  }
}
