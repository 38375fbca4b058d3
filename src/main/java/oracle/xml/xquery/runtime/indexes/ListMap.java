package oracle.xml.xquery.runtime.indexes;

import java.util.List;

// A map that supports more than one object for each key.
public interface ListMap<K,V>
{
  /**
   * Several values may be stored under the same key.
   */
  void addValue(K key, V value);

  /**
   * Returns null when nothing matches.
   */
  List<V> getValues(/* NULLABLE */K key);
  
  boolean isEmpty();
  void clear();
}
