/*
 * Callback with a single onClose hook; ResourceCloser registers these per scope.
 */
package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.exceptions.XQueryException;

public interface QuerySynchronization {

  public void onClose() throws XQueryException;

}
