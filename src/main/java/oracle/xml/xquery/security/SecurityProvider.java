package oracle.xml.xquery.security;

/**
 * An interface to create operators, contexts and filters.
 * <br/>
 * Security providers are used to configure and implement query operator behavior.
 * For some operators, filters for these operators are constructed using
 * the {@link FilterProvider} property.
 */
public interface SecurityProvider {
  /**
   * @return the filter provider
   */
  FilterProvider getFilterProvider();
  
  /**
   * @return the access controller
   */
  AccessController getAccessController();
  
  
  /**
   * @return the identity mapper
   */  
  IdentityMapper getIdentityMapper();
  
}
