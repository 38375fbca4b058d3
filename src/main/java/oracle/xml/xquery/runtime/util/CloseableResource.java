/*
 * A resource that a resource closer releases; closing may fail with an XQueryException.
 */
package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.exceptions.XQueryException;

public interface CloseableResource
{
    void close() throws XQueryException;
}
