package oracle.xml.xquery.runtime.indexes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Sorted multimap whose lookup returns every value on one side of the probe key, for range
 * comparisons.
 */
public final class TreeListMap<K,V extends Comparable<V>> implements ListMap<K,V>
{
  // The operator to find the values of the key to return.
  enum LookupOp {
    HEAD,
    TAIL
  };

  /// The implementation.
  private final NavigableMap<K,List<V>> m_map;

  // the operation when getValues is invoked
  private final LookupOp m_lookupOp;
  // whether to consider the key-matches too
  private final boolean m_inclusive;

  // Should we sort the results?
  private final boolean m_sortValues;

  public TreeListMap(Comparator<K> comparator, LookupOp op, boolean inclusive, boolean sortValues)
  {
    m_map = new TreeMap<K,List<V>>(comparator);
    m_lookupOp = op;
    m_inclusive = inclusive;
    m_sortValues = sortValues;
  }

  @Override
  public void addValue(K key, V value)
  {
    List<V> values = m_map.get(key);
    if (values == null) {
      values = new ArrayList<V>();
      m_map.put(key, values);
    }

    values.add(value);
  }

  @Override
  public List<V> getValues(K key) {

    NavigableMap<K, List<V>> valuesSubMap = getValuesSubMap(key);

    // Null, not an empty list, signals no match, as with the other ListMaps.
    if (valuesSubMap.isEmpty())
      return null;

    // Estimate the list capacity from the number of keys and the size of the first entry.
    int size = valuesSubMap.size() * (1 + valuesSubMap.firstEntry().getValue().size());
    List<V> values = new ArrayList<V>(size);

    for (List<V> v : valuesSubMap.values())
      values.addAll(v);

    // Values from several keys come out in key order; sorting puts them in the values' own order.
    if (m_sortValues)
      Collections.sort(values);
    return values;
  }

  /**
   * Return the lower or upper part of the map according to m_lookupOp and m_inclusive.
   */
  private NavigableMap<K,List<V>> getValuesSubMap(K key) {

    switch (m_lookupOp) {
      case HEAD: return m_map.headMap(key, m_inclusive);
      case TAIL: return m_map.tailMap(key, m_inclusive);
      default:
        throw new IllegalArgumentException(String.valueOf(m_lookupOp));
    }
  }

  @Override
  public boolean isEmpty()
  {
    return m_map.isEmpty();
  }

  @Override
  public void clear()
  {
    m_map.clear();
  }

}
