/*
 * Lets callers supply their own equality test for two objects.
 */
package oracle.xml.xquery.util;

public interface EqualsComparator {
    public boolean equals(Object o1, Object o2);
}
