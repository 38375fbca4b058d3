package oracle.xml.xquery.util;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * A one-pass iteration over objects that ends with null, so a loop reads
 * {@code while ((o = it.next()) != null)}.
 */
public interface ObjectIterator {

    /**
     * Returns the next object, or null when there are no more.
     */
    Object next() throws XQueryException;
}
