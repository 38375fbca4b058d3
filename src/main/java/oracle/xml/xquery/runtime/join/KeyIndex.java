package oracle.xml.xquery.runtime.join;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Equality index for the index joins: the key values of every item of one side, per key pair,
 * and for the first pair a map from value to the items having it. Two items match when for
 * every pair some key value of the one equals some key value of the other.
 */
final class KeyIndex {

    /** keys[p][i]: the values of pair p for item i. */
    private final List<List<Object>>[] m_keys;
    /**
     * Only the first pair is hashed. The other pairs are checked only against the candidates the
     * first pair yields.
     */
    private final Map<Object, List<Integer>> m_first = new HashMap<Object, List<Integer>>();

    KeyIndex(List<List<Object>>[] keys) {
        m_keys = keys;
        // With no pairs the map stays empty, so isEmpty is true.
        if (keys.length > 0) {
            List<List<Object>> first = keys[0];
            for (int i = 0; i < first.size(); i++) {
                // An item is listed under each of its first-pair values. An item with no values is
                // under none of them, so it matches nothing.
                for (Object k : first.get(i)) {
                    List<Integer> l = m_first.get(k);
                    if (l == null) {
                        l = new ArrayList<Integer>(2);
                        m_first.put(k, l);
                    }
                    l.add(Integer.valueOf(i));
                }
            }
        }
    }

    boolean isEmpty() {
        return m_first.isEmpty();
    }

    /**
     * The items, in ascending order, matching an item whose values per pair are probe.
     */
    List<Integer> probe(List<List<Object>> probe) {
        // The set removes items reached through several values, including an item listed twice for
        // a repeated value, and keeps them in ascending order.
        TreeSet<Integer> candidates = new TreeSet<Integer>();
        // Assumes at least one pair.
        for (Object k : probe.get(0)) {
            List<Integer> l = m_first.get(k);
            if (l != null) {
                candidates.addAll(l);
            }
        }
        List<Integer> result = new ArrayList<Integer>(candidates.size());
        for (Integer c : candidates) {
            boolean all = true;
            // Checking stops at the first pair with no common value.
            for (int p = 1; p < m_keys.length && all; p++) {
                all = intersects(probe.get(p), m_keys[p].get(c.intValue()));
            }
            if (all) {
                result.add(c);
            }
        }
        return result;
    }

    private static boolean intersects(List<Object> a, List<Object> b) {
        for (Object x : a) {
            // Relies on equals, so equal values must give equal key objects.
            if (b.contains(x)) {
                return true;
            }
        }
        return false;
    }
}
