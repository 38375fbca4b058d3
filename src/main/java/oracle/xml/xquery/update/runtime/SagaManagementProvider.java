package oracle.xml.xquery.update.runtime;

/**
 * Provides the session-wide transaction management support.
 */
public interface SagaManagementProvider {

  /**
   * Retrieves the current saga manager for the current session. 
   * @return the session's saga manager.
   */
  SagaManager getSagaManager();
}
