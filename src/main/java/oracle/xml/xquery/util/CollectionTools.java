package oracle.xml.xquery.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionTools {

    /**
     *  Returns a collection that contains the set difference of s1 - s2 
     */
    public static <T> Set<T> difference(Collection<T> s1, Collection<T> s2) {
        // The result is a new HashSet, so duplicates in s1 appear once and its order is not kept.
        // Each lookup uses s2.contains, whose cost depends on s2's type.
        Set<T> set = new HashSet<T>();
        for (T i : s1) {
            if (!s2.contains(i)) {
                set.add(i);
            }
        }
        return set;
    }
    
    
    /**
     *  Returns {@code true} iff {@code collection} contains at least one element
     *  from {@code items}.
     */
    public static <T> boolean containsAny(Collection<T> collection, Collection<T> items) {
        // An empty items collection gives false.
        for (T i: items) {
            if (collection.contains(i)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns a new List containing one item
     */
    public static <T> List<T> newList(T item) {
        List<T> list = new ArrayList<T>(1);
        list.add(item);
        return list;
    }

    /**
     * Returns a new List containing two items
     */
    public static <T> List<T> newList(T item1, T item2) {
        List<T> list = new ArrayList<T>(2);
        list.add(item1);
        list.add(item2);
        return list;
    }

    /**
     * Returns a new List containing three items
     */
    public static <T> List<T> newList(T item1, T item2, T item3) {
        List<T> list = new ArrayList<T>(3);
        list.add(item1);
        list.add(item2);
        list.add(item3);
        return list;
    }
    
    /**
     * Returns a new List containing four items
     */
    public static <T> List<T> newList(T item1, T item2, T item3, T item4) {
      List<T> list = new ArrayList<T>(4);
      list.add(item1);
      list.add(item2);
      list.add(item3);
      list.add(item4);
      return list;
    }

    /**
     * Returns a new List containing five items
     */
    public static <T> List<T> newList(T item1, T item2, T item3, T item4,
                                      T item5) {
        List<T> list = new ArrayList<T>(5);
        list.add(item1);
        list.add(item2);
        list.add(item3);
        list.add(item4);
        list.add(item5);
        return list;
    }

    /**
     * Returns a new List whose item is always the same item, of size count
     */
    public static <T> List<T> newList(T item, int count) {
        // A negative count throws IllegalArgumentException from the ArrayList constructor. Every
        // slot holds the same reference.
        List<T> list = new ArrayList<T>(count);
        for (int i = 0; i < count; i++) {
            list.add(item);
        }
        return list;
    }

    public static <T> Set<T> unmodifiableSet(T ... items) {
        // An empty call returns the shared empty set, and duplicate items collapse into one.
        return items.length > 0
                ? Collections.unmodifiableSet(new HashSet<T>(Arrays.asList(items)))
                : Collections.<T>emptySet();
    }

    public static <K, V> Map<K, V> unmodifiableMap(Pair<K, V> ... pairs) {
        if (pairs.length == 0) {
            return Collections.emptyMap();
        }
        Map<K, V> map = new HashMap<K, V>();
        for (Pair<K, V> pair : pairs) {
            // When keys repeat, the last pair wins.
            map.put(pair.first(), pair.second());
        }
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> unmodifiableMap(Map<K, V> map) {
        // A null or empty map gives the shared empty map. Otherwise the result is a read-only
        // view, so later changes to the given map still show through.
        return map != null && !map.isEmpty() 
                ? Collections.unmodifiableMap(map) 
                : Collections.<K, V>emptyMap();
    }

    public static <T> Map<String, T> unmodifiableToStringMap(T ... items) {
        if (items.length == 0) {
            return Collections.emptyMap();
        }
        Map<String, T> map = new HashMap<String, T>();
        for (T item : items) {
            // Keys come from toString(), so items with the same text overwrite each other and the
            // last one wins. A null item throws.
            map.put(item.toString(), item);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Sorts the given array ascending.
      * 
    * @param array
    *            the array to sort 
    * @return returns the array passed in after sorting it in place. 
    */
    public static char[] sort(char[] array) {
        Arrays.sort(array);
        return array;
    }

    /**
     * The String halves of the pairs are ignored, and duplicate firsts collapse.
     */
    public static <T> Set<T> keySet(Collection<Pair<T, String>> ... collections) {
        Set<T> set = new HashSet<T>();
        for (Collection<Pair<T, String>> collection : collections) {
            for (Pair<T, String> pair : collection) {
                set.add(pair.first());
            }
        }
        return set;
    }

}
