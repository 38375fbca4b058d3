package oracle.xml.xquery.security;

import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.xdbc.Context;

/**
 * FilterProvider instances may be created through SecurityProvider instances.
 * They are responsible for constructing filter operators and obtaining
 * security contexts.
 * <p>
 * These objects may be used to obtain objects required to implement Table
 * Security.
 * </p>
 */
public interface FilterProvider {
  /**
   * Returns the security context.
   *
   * @return the security context
   */
  Context getSecurityContext();
  
  /**
   * Returns the access control filter for the given object.
   * @param input the object for which a security filter is to be returned
   * @return the security filter
   */
  Operator getAccessControlFilter(Operator input);
}
