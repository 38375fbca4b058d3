/*
 * Combines the hash codes of a type tree's nodes with XOR, so the result does not depend on the
 * order in which nodes are visited. Named simple nodes and element or attribute nodes contribute
 * nonRecursiveHashCode, the composite kinds contribute nothing, and every other node contributes
 * hashCode. seenHashCodes lets each distinct value count only once. SeenSet is an identity-based
 * set that rejects null.
 */
package oracle.xml.xquery.types;

import java.util.AbstractSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This visitor computes a recursive hashcode.
 *
 */
final class RecursiveHashCodeVisitor extends XQueryTypeNode.Visitor
{
  private int hashCode;
  private final Set<Integer> seenHashCodes;

  /**
   * Instantiates a new RecursiveHashCodeVisitor instance.
   */
  RecursiveHashCodeVisitor()
  {
    super(true);
    // Installs an identity-based SeenSet as m_seen, so membership there is decided by reference
    // rather than by equals.
    m_seen = new SeenSet<>();
    this.seenHashCodes = new HashSet<Integer>();
  }
  
  /** Returns the hashcode accumulated so far. */
  int getHashCode()
  {
    return hashCode;
  }

  /**
   * See {@link XQueryTypeNode.Visitor#visit(XQueryTypeNode, int)} for the
   * method contract.
   * <p>
   * Note that this implementation always returns <code>xqnode</code>
   * referenced.
   */
  public XQueryTypeNode visit(XQueryTypeNode xqnode, int docOrder)
  {
    switch (xqnode.kind())
    {
      case XQueryTypeNode.Kind.SIMPLE:
        {
          final int hashCode = ((XQueryTypeNamedNode) xqnode).nonRecursiveHashCode();
          // A value already seen is skipped. Without this, a repeated value h would cancel out,
          // because h ^ h = 0.
          if (seenHashCodes.add(hashCode))
          {
            this.hashCode ^= hashCode;
          }
          break;
        }
      case XQueryTypeNode.Kind.COMPLEX:
      case XQueryTypeNode.Kind.STAR:
      case XQueryTypeNode.Kind.ALT:
      case XQueryTypeNode.Kind.SEQ:
      case XQueryTypeNode.Kind.SHUFFLE:
        // These kinds add nothing of their own; only the nodes beneath them contribute.
        break;
      case XQueryTypeNode.Kind.ATTRIBUTE:
      case XQueryTypeNode.Kind.ELEMENT:
        {
          final int hashCode =
            ((XQueryTypeElementOrAttributeNode) xqnode).nonRecursiveHashCode();
          if (seenHashCodes.add(hashCode))
          {
            this.hashCode ^= hashCode;
          }
          break;
        }
      default:
        {
          final int hashCode = xqnode.hashCode();
          if (seenHashCodes.add(hashCode))
          {
            this.hashCode ^= hashCode;
          }
          break;
        }
    }
        
    return xqnode;
  }
  private static class SeenSet<E> extends AbstractSet<E> implements Set<E> {
    
    private final Map<E, E> identityMap = new IdentityHashMap<E, E>();

    public Iterator<E> iterator() {
      return identityMap.keySet().iterator();
    }

    public int size() {
      return identityMap.size();
    }

    /**
     * Returns false for an element that is already present by reference. Because each stored value
     * is its own key, get returns non-null exactly in that case.
     */
    public boolean add(E e) {
      if (e == null) {
        throw new IllegalStateException();
      }
      if (identityMap.get(e) != null) {
        return false;
      }
      identityMap.put(e, e);
      return true;
    }
  }
}
