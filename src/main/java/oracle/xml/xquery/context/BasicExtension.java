/*
 * Declares an extension point that supplies logging, thread, memory, caching, auditing, security
 * and saga-management providers, along with a saga context that callers can both read and replace.
 */
package oracle.xml.xquery.context;

import oracle.xml.xquery.audit.DataAuditProvider;
import oracle.xml.xquery.cache.CachingProvider;
import oracle.xml.xquery.runtime.concurrent.ThreadManagementProvider;
import oracle.xml.xquery.runtime.memory.MemoryManagementProvider;
import oracle.xml.xquery.security.SecurityProvider;
import oracle.xml.xquery.update.runtime.SagaContext;
import oracle.xml.xquery.update.runtime.SagaManagementProvider;
import oracle.xml.xquery.util.LoggingProvider;

public interface BasicExtension {
  
  public LoggingProvider getLoggingProvider();
  public ThreadManagementProvider getThreadManagementProvider();
  public MemoryManagementProvider getMemoryManagementProvider();
  public CachingProvider getCachingProvider();
  public DataAuditProvider getAuditingProvider();
  public SecurityProvider getSecurityProvider();
  public SagaManagementProvider getSagaManagementProvider();

  /**
   * The saga context is the only member with a setter; the providers can only be read through this
   * interface.
   */
  public SagaContext getSagaContext();
  public void setSagaContext(SagaContext ctx);
}
