package oracle.xml.xquery.runtime.indexes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// An implementation of a Prefix-tree for strings.
// The search is case-sensitive and the order of similar strings is not necessarily the order they were entered.
public final class PrefixTree<V> implements ListMap<Object, V> {

  /**
   * Radix-tree node; sibling keys never share a first character, which lets findNode pick one
   * child per step.
   */
  private static class Node<ValueType> implements Map.Entry<String,List<ValueType>> {

  // a NULLCHAR is needed to "attach" nodes that "exactly match" a search-key
    private static int NULLCHAR = Integer.MAX_VALUE;

    List<ValueType> m_values;
    String m_key;
    List<Node<ValueType>> m_children;

    Node(String key, List<ValueType> values) {
      m_key = key;
      m_values = values;
      m_children = new ArrayList<Node<ValueType>>();
    }

    Node(String key) {
      this(key, null);
    }

    //
    // Entry-interface
    //

    public List<ValueType> getValue() {
      return m_values;
    }

    public List<ValueType> setValue(List<ValueType> value) {
      m_values = value;
      return m_values;
    }

    public String getKey() {
      return m_key;
    }

    void setKey(String key) {
      m_key = key;
    }

    public boolean containsKey(String key) {
      return findNode(key) != null;
    }

    //
    // ListMap-like methods
    //

    // Return the values of the node matching the given key and of all its descendants
    //

    // @param key the key to retrieve the values for.
    //                only strings are supported.
    public List<ValueType> getValues(/* NULLABLE */String key) {
      Node<ValueType> n;
      if (firstChar(key) == NULLCHAR)
        n = this;
      else
        n = findNode(key);

      if (n == null)
        return null;

      List<ValueType> values = new ArrayList<ValueType>();
      n.addValue(values);
      return values;
    }

    public void addChild(Node<ValueType> child) {
      String childKey = child.getKey();
      int firstChar = firstChar(childKey);

      // A child that shares its first character must be merged with the new child to keep siblings
      // distinct.
      for (int i = 0; i < m_children.size(); i++) {
        Node<ValueType> n = m_children.get(i);
        if (firstChar == firstChar(n.getKey())) {
          splitNode(n, i, child);
          return;
        }
      }
      m_children.add(child);
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      toString(sb, 1);
      return sb.toString();
    }

    private void toString(StringBuilder sb, int tab) {
      for (int i = 0; i < tab * 4; i++)
        sb.append(' ');
      sb.append(m_key + ":" + m_values + "\n");
      for (Node<ValueType> n : getChildren()) {
        n.toString(sb, tab + 1);
      }
    }

    // pass through the values from top to bottom
    private void addValue(List<ValueType> values) {
      if (m_values != null)
        values.addAll(m_values);
      for (Node<ValueType> n : m_children)
        n.addValue(values);
    }

    // return node matching key.
    //
    // first go through this nodes' children;
    // if their is a match, search the matching child for a matching value.
    private Node<ValueType> findNode(String key) {
      int firstChar = firstChar(key);

      for (Node<ValueType> n : m_children) {
        int firstCharChilds = firstChar(n.getKey());
        if (firstCharChilds != firstChar)
          continue;
        if (firstCharChilds == NULLCHAR)
          return n;

        int ssize = getSimilaritySize(key, n.getKey());
        // When the whole key is consumed inside this child, the child's subtree holds every
        // extension of the key.
        if (ssize == key.length())
          return n;
        // the key diverges from the child's key before the child's key ends
        if (ssize < n.getKey().length())
          return null;
        return n.findNode(key.substring(ssize));
      }
      return null;
    }

    public List<Node<ValueType>> getChildren() {
      return m_children;
    }

    // Split a child with a key that matches this nodes' key

    private void splitNode(Node<ValueType> n, int i, Node<ValueType> child) {
      String key1 = n.getKey();
      String key2 = child.getKey();

      // Example: with "abc" and "abd", ssize=2, so a new node "ab" gets children "c" and "d".
      int ssize = getSimilaritySize(key1, key2);
      if (ssize == key1.length() && ssize == key2.length()) {
        // change the node to any of the childs and copy the values
        if (n.getValue() == null)
          n.setValue(child.getValue());
        else
          n.getValue().addAll(child.getValue());
      }
      else if (ssize == key1.length()) {
        // The existing key is a prefix: the new child is pushed down with the rest of its key.
        child.setKey(key2.substring(ssize));
        n.addChild(child);
        assert child.getKey().length() > 0;
      }
      else if (ssize == key2.length()) {
        // The new key is a prefix: the new child takes over the slot and adopts the old node.
        m_children.set(i, child);
        n.setKey(key1.substring(ssize));
        child.addChild(n);
        assert n.getKey().length() > 0;
      }
      else {
        String newnodekey = key1.substring(0, ssize);
        Node<ValueType> nnew = new Node<ValueType>(newnodekey);
        m_children.set(i, nnew);

        child.setKey(key2.substring(ssize));
        n.setKey(key1.substring(ssize));

        nnew.addChild(child);
        nnew.addChild(n);
        assert child.getKey().length() > 0;
        assert n.getKey().length() > 0;
        assert nnew.getKey().length() > 0;
      }
    }
    
    private int getSimilaritySize(String s1, String s2) {
      int r = 0; 
      for (int i = 0; i < Math.min(s1.length(), s2.length()); i++) {
        char c1 = s1.charAt(i);
        char c2 = s2.charAt(i);
        if (c1 != c2)
          break;
        r = i + 1;
      }
      return r;
    }

    private int firstChar(String text) {
      if (text == null || text.length() == 0)
        return NULLCHAR;
      return (int) text.charAt(0);
    }

    
  }

  private Node<V> m_root;
  
  {
    // The root has a null key and is never compared by key; only its children are.
    m_root = new Node<V>(null);
  }

  public PrefixTree() {
  }

  //
  // ListMap-interface
  //
  
  public void clear() {
    m_root = new Node<V>(null);
  }

  public boolean isEmpty() {
    return m_root.getChildren().size() == 0; 
  }

  /**
   * Each value becomes its own node; addChild merges it into a shared prefix where one exists.
   */
  public void addValue(Object key, V value) {
    List<V> values = new ArrayList<V>();
    values.add(value);
    // Keys must be Strings, otherwise a ClassCastException is thrown.
    m_root.addChild(new Node<V>((String)key, values));
  } 

  public List<V> getValues(Object key) {
    return m_root.getValues((String)key);
  }

  @Override
  public String toString() {
    return m_root.toString();
  }

}
