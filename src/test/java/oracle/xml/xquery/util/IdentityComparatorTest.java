/*
 * Checks that IdentityComparator keeps two distinct objects apart in a TreeSet even when
 * System.identityHashCode gives them the same value, so its ordering must not rest on that hash
 * alone.
 */
package oracle.xml.xquery.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class IdentityComparatorTest {

    @Test
    @SuppressWarnings("unchecked")
    public void distinctObjectsWithSameIdentityHashStayInSortedSet() {
        // Make plain objects until two share an identity hash code.
        Map<Integer, Object> seen = new HashMap<Integer, Object>();
        Object o = new Object();
        // Every object made is kept in the map, so it stays reachable; the loop ends when a new
        // object's hash already keys an earlier one.
        while (!seen.containsKey(System.identityHashCode(o))) {
            seen.put(System.identityHashCode(o), o);
            o = new Object();
        }
        Set<Object> set = new TreeSet<Object>(IdentityComparator.INSTANCE);
        set.add(seen.get(System.identityHashCode(o)));
        set.add(o);
        // A size of 2 shows the comparator did not report the two colliding objects as equal.
        assertEquals(2, set.size());
    }
}
