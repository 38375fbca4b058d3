/*
 * Keeps a HashMap from each key to an ArrayList of values, creating the list on the first addValue
 * for that key; getValues hands back that stored list itself, or null for a key never added.
 */
package oracle.xml.xquery.runtime.indexes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HashListMap<K,V> implements ListMap<K,V>
{
  private final Map<K,List<V>> m_map;

  public HashListMap()
  {
    m_map = new HashMap<K,List<V>>();
  }

  public void addValue(K key, V value)
  {
    List<V> values = m_map.get(key);
    if (values == null) {
      values = new ArrayList<V>();
      m_map.put(key, values);
    }

    values.add(value);
  }

  public List<V> getValues(K key)
  {
    return m_map.get(key);
  }

  public boolean isEmpty()
  {
    return m_map.isEmpty();
  }

  public void clear()
  {
    m_map.clear();
  }


}
