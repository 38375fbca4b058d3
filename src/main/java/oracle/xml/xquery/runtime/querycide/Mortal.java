package oracle.xml.xquery.runtime.querycide;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Something that can die.  
 * In our case it is used to allow the sequence iterators to free and
 * release resources, before disappearing. 
 */
public interface Mortal
{
  /**
   * Commits suicide, upon natural cause. 
   * <p>
   * This instance becomes a shallow shell.
   * 
   * @param reason
   *            An Exception describing the reason for the death.
   */
  void die(XQueryException reason);
  
}
