package oracle.xml.xquery.util;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * <p>
 * Comparator used when sorting items for XQuery evaluation.
 * </p>
 * 
 */
public interface XQRLComparator {
    /**
     * <p>
     * Callback to order two items.
     * </p>
     * 
     * @param o1
     *            first item
     * @param o2
     *            second item
     * @return an integer representing the order of o1 and o2
     * @throws XQueryException
     *             upon non-comparable items
     */
    int compare(Object o1, Object o2) throws XQueryException;
    
    /**
     * Like compare, this may throw for items that cannot be compared.
     */
    boolean equals(Object o1, Object o2) throws XQueryException;
}
