/*
 * A labelled edge of the automaton made of a type and a target state. The constructor attaches it
 * to its source state, which it does not store.
 */
package oracle.xml.xquery.types;

import java.io.Serializable;

final class Transition implements Serializable {
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (o == null || o.getClass() != getClass())
      return false;
    Transition t = (Transition)o;
    // Equality and hashCode ignore the source, so a state's HashSet keeps at most one edge per
    // type and target.
    return m_toState.equals(t.m_toState) && m_node.equals(t.m_node);
  }

  public int hashCode() {
    return m_node.hashCode() + m_toState.hashCode();
  }
  @Override
  public String toString() {
    return m_node.toString() + " -> " + m_toState.toString();
  }
  Transition(State from, XQueryTypeNode type, State toTo) {
    assert from != null;
    assert type != null;
    assert toTo != null;
    m_node = type;
    m_toState = toTo;
    // Registration happens in the constructor, so creating a Transition is enough to add the edge.
    from.addTransition(this);
  }
  State toState() {
    return m_toState;
  }
  XQueryTypeNode type() {
    return m_node;
  }
  private static final long serialVersionUID = 8341470584251990315L;
  private final State m_toState;
  private XQueryTypeNode m_node;
}
