package oracle.xml.xquery.schema;

import java.util.Set;

/**
 * Internal interface providing a method to check whether an xml schema item like an xml schema
 * declaration, type or composition group is recursive or not.
 */
interface XMLSchemaRecursive
{
  /**
   * visited holds declarations on the current traversal. Implementations cache their result, so
   * the answer depends on the first call.
   */
  public boolean isRecursive(Set visited);
}
