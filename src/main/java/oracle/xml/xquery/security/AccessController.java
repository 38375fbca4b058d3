package oracle.xml.xquery.security;

import javax.security.auth.Subject;
import javax.xml.namespace.QName;

import oracle.xml.xquery.audit.AuditEvent;

/**
 * Interface for access control.
 * AccessController contains methods to query about resource access. 
 * Possible results for resource access queries are DENY, PERMIT, NOTAPPLICABLE or INDETERMINATE.
 * If an access controller is to be used with multiple threads, implementations must be thread-safe.
 *
 */
public interface AccessController {
  
  /**
   * Result codes are compared as plain ints; each code has a matching string name for logging and
   * display.
   */
  public static final int DENY = 0;
  public static final String DENY_S = "DENY";
  public static final int PERMIT = 1;
  public static final String PERMIT_S = "PERMIT";
  public static final int NOTAPPLICABLE = 2;
  public static final String NOTAPPLICABLE_S = "NOTAPPLICABLE";
  public static final int INDETERMINATE = 3;
  public static final String INDETERMINATE_S = "INDETERMINATE";
  
  
  /**
   * When this returns false, callers should not rely on the query methods below to restrict
   * anything.
   */
  boolean isEnabled();
  
  /**
   * Returns whether DENY, PERMIT, NOTAPPLICABLE or INDETERMINATE access is granted to 
   * the function with the given qname and arity. 
   * @param fnName
   * @param arity
   * @param event an AuditEvent which may be used to log access results. May be null.
   * @return 
   */
  int queryFunctionAccess(QName fnName, int arity, AuditEvent event);

  /**
   * Reports whether the function with this name and arity is always subject to access checks,
   * whatever the result of a query.
   */
  boolean isAlwaysSecured(QName fnName, int arity);

  /**
   * Returns whether DENY, PERMIT, NOTAPPLICABLE or INDETERMINATE
   * is granted to access the resource from the URI. 
   * @param uri
   * @param type
   * @param event an AuditEvent which may be used to log access results. May be null.
   * @return 
   */
  int queryCustomResourceAccess(String uri, String type, AuditEvent event);

  /**
   * Returns whether DENY, PERMIT, NOTAPPLICABLE or INDETERMINATE access is granted to the resource.
   * @param uri
   * @param event an AuditEvent which may be used to log access results. May be null.
   * @return
   * @deprecated
   */
  @Deprecated
  int querySubmitResourceAccess(String uri, AuditEvent event);

  /**
   * Returns whether DENY, PERMIT, NOTAPPLICABLE or INDETERMINATE access is granted to the resource with the given URI for the provided action.
   * If action is null, returns over all actions. Example values for action could be "write" or "read".
   * @param uri
   * @param action
   * @return
   */
  int queryAccess(String uri, AuditEvent event, String action);

  /**
   * Checks if a user is assigned to the given role.
   * @param role
   * @return
   */  
  boolean isInRole(String role);

  /**
   * Checks if a user is assigned to the given group.
   * @param group
   * @return
   */
  boolean isInGroup(String group);

  /**
   * Identifies the user behind this controller; it may be unrelated to any JAAS subject returned
   * by getSubject().
   */
  String getUserId();
  
  /**
   * The subject of this access controller. May be null if the access controller was created at the provider level.
   * @return
   */
  Subject getSubject();
  
}
