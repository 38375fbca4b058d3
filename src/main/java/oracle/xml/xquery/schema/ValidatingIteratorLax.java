package oracle.xml.xquery.schema;

import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Stripped validating iterator used in lax mode.
 * 
 * @see ValidatingIterator
 * 
 *
 */
public class ValidatingIteratorLax 
extends ValidatingIterator
{
  /**
   * Public constructor.
   * 
   * @param a_dynamicContext The dynamic context used for evaluation of the 
   * 	iterator.
   * @param a_staticContext The static context of the query.
   * @param a_subIterators The sub iterators. 
   */
  public ValidatingIteratorLax(
      final Context a_dynamicContext,
      final Context a_staticContext,
      final TokenIterator[] a_subIterators)
  {
    // No element name is passed, so lax validation never has a top-level element name.
    super(a_dynamicContext, a_staticContext, a_subIterators);
  }
  
  /**
   * Specifies the lax validation mode.
   * 
   * @return the lax validation mode 
   */
  protected XMLValidator.ValidationMode getValidationMode() {
    // Only the mode differs from the strict iterator.
    return XMLValidator.ValidationMode.LAX;
  }
}
