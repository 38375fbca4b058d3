/*
 * Represents one state of a type automaton: its accepting or dead status, its outgoing Transition
 * objects and an id drawn from a shared counter. Transitions register themselves through
 * addTransition, which drops duplicates and clears the cached type-to-targets map that
 * typeStateMap builds lazily. Graph helpers walk the transitions for reachability, compute
 * closures over EMPTY_SEQ transitions and compare states pairwise for equivalence, using Pair to
 * hold two states in id order.
 */
package oracle.xml.xquery.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class State implements Serializable {
  @Override
  public String toString() {
    // Uses the identity hash code, since State does not override hashCode; accepting states end in
    // @ and dead states in X.
    return "State(" + hashCode() + ')' + (m_state == STATE_ACCEPTING ? "@" : (m_state == STATE_DEAD ? "X" : ""));
  }

  State() {
    // Ids come from one static counter, so no two states share an id, which gives Pair a stable
    // order.
    m_id = ID_GENERATOR.incrementAndGet();
  }

  State(XQueryTypeNFA nfa) {
    this();
    nfa.addState(this);
  }

  void addTransition(Transition transition) {
    assert transition != null;
    // Transition equality is by type and target, so a repeated transition is not added and the
    // cache stays intact.
    if (m_transitions.add(transition))
      invalidateCache();
  }

  /**
   * Determines which {@link Transition types} that aren't covered by
   * immediate transitions from this state, and if such are found, adds
   * a transition to the designated state (which if null is created as
   * a declared {@link #isDead() dead} state).
   *
   * @param typesNotRequiringTarget types to check against the existing transitions
   * @param designatedTarget the dead state to use, or null
   * @return designatedTarget, or a newly created dead state if one was needed.
   */
  State addTransitionsToDeadState(
      Set typesNotRequiringTarget, State designatedTarget) {
    // Taken once before the loop, so the argument's types are compared only with the transitions
    // present on entry.
    Set alreadyMappedTypes = typeStateMap().keySet();

    next: for (Iterator i
        = typesNotRequiringTarget.iterator(); i.hasNext();) {
      XQueryTypeNode type = (XQueryTypeNode)i.next();
      if (alreadyMappedTypes.contains(type))
        continue next;

      // still subtype?
      for (Iterator ii = alreadyMappedTypes.iterator(); ii.hasNext();)
        if (type.isSubtypeOf((XQueryTypeNode)ii.next()))
          continue next;
      // The dead state is created only for the first uncovered type and then shared by the later
      // ones; it is not added to any automaton here.
      if (designatedTarget == null) {
        designatedTarget = new State();
        designatedTarget.setDead();
      }
      new Transition(this, type, designatedTarget);
    }
    return designatedTarget;
  }

  /**
   * Depth-first search over all outgoing transitions regardless of type; visited is shared across
   * the whole search, so each state is expanded at most once and cycles end.
   */
  boolean canReach(State t, Set visited) {
    assert t != null;
    if (this == t)
      return true;
    if (visited.add(this))
      for (Iterator i = transitions().iterator(); i.hasNext();) {
        Transition transition = (Transition)i.next();
        if (transition.toState().canReach(t, visited))
          return true;
      }
    return false;
  }

  /**
   * Same search as canReach, stopping at the first accepting state instead of a given target.
   */
  boolean canReachAccepting(Set visited) {
    if (isAccepting())
      return true;
    if (visited.add(this))
      for (Iterator i = transitions().iterator(); i.hasNext();) {
        Transition transition = (Transition)i.next();
        if (transition.toState().canReachAccepting(visited))
          return true;
      }
    return false;
  }

  /**
   * Adds to visited every non-dead state reachable breadth-first through chains of EMPTY_SEQ
   * transitions (compared by identity); the caller reads the closure from visited. A dead start
   * state is expanded without being added, and a non-dead start already in visited is skipped.
   */
  void eClose(Set visited) {
    if (isDead() || visited.add(this)) {
      Set reachable = new HashSet();
      Set targets = new HashSet();
      reachable.add(this);
      for (; !reachable.isEmpty();) {
        // Swaps the sets: targets becomes the current frontier, and reachable, emptied at the end
        // of the previous round, collects the next one.
        Set branch = targets;
        targets = reachable;
        reachable = branch;
        for (Iterator i = targets.iterator(); i.hasNext();) {
          State state = (State)i.next();
          for (Iterator j = state.transitions().iterator(); j.hasNext();) {
            Transition transition = (Transition)j.next();
            State target = transition.toState();
            if (!target.isDead())
              if (transition.type() == XQueryTypeNode.EMPTY_SEQ)
                if (visited.add(target))
                  reachable.add(target);
          }
        }
        targets.clear();
      }
    }
  }

  boolean isAccepting() {
    return m_state == STATE_ACCEPTING;
  }

  boolean isAcceptingAs(State t) {
    // A dead state counts as non-accepting here.
    return isAccepting() ? t.isAccepting() : !t.isAccepting();
  }

  boolean isDead() {
    return m_state == STATE_DEAD;
  }

  /**
   * Pairs found not to be distinguishable are recorded in 'distinguished';
   * 'unchecked' collects the pairs already visited to avoid infinite recursion.
   */
  boolean isDistinguishableFrom(
      State t, Set unchecked, Set distinguished) {
    // Cheap checks first: differing acceptance or a different number of transitions settles the
    // answer without recursion.
    if (!isAcceptingAs(t))
      return true;
    if (transitions().size() != t.transitions().size())
      return true;

    // Pair orders its states by id, so the same two states give the same pair in either argument
    // order.
    final Pair pair = new Pair(this, t);
    if (distinguished.contains(pair))
      return false;

    Map targetTypes = t.typeStateMap();

    // Only the first state in each target set is compared. Example: if both states go to s1 and s2
    // on the same type, the pair (s1, s2) is checked recursively; if t has no transition on that
    // type, the states are distinguishable.
    for (Iterator i = typeStateMap().entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      State target = (State)
        ((Set)entry.getValue()).iterator().next();

      State tTarget = null;
      Object tAddTypes
        = targetTypes.get(entry.getKey());
      if (tAddTypes != null) {
        tTarget = (State)
          ((Set)tAddTypes).iterator().next();
      }

      // A target pair already in unchecked is treated as not distinguishing, which stops recursion
      // around cycles.
      if (tTarget == null
          || (unchecked.add(new Pair(target, tTarget))
              && target.isDistinguishableFrom(tTarget, unchecked, distinguished)))
        return true;
    }
    // No transition told the states apart, so the pair is cached and later calls return false at
    // once.
    distinguished.add(pair);
    return false;
  }

  void setAccepting(boolean accepting) {
    // Setting a dead state to non-accepting leaves it dead, but setting it accepting replaces the
    // dead status.
    if (accepting != isAccepting())
      m_state = accepting ? STATE_ACCEPTING : STATE_NONACCEPTING;
  }

  void setDead() {
    m_state = STATE_DEAD;
  }

  Set transitions() {
    return m_transitions;
  }

  /**
   * Lazily built map from transition type to target states; it is
   * invalidated whenever a transition is added.
   */
  synchronized Map<XQueryTypeNode, Set<State>> typeStateMap() {
    // The field is transient, so after deserialization the map is rebuilt on first use; callers
    // receive the cached map itself, not a copy.
    if (m_typeStateMap == null) {
      m_typeStateMap = new HashMap();
      Set transitions = transitions();
      for (Iterator i = transitions.iterator(); i.hasNext();) {
        Transition transition = (Transition)i.next();
        XQueryTypeNode type = transition.type();
        Set states = (Set)m_typeStateMap.get(type);
        if (states == null) {
          states = new HashSet(1);
          m_typeStateMap.put(type, states);
        }
        states.add(transition.toState());
      }
    }
    return m_typeStateMap;
  }

  /**
   * Pair of states whose first element has the smaller id; both setters throw, so its contents
   * cannot be changed through them.
   */
  final static class Pair extends oracle.xml.xquery.util.Pair {

    public void setFirst(Object s1) {
      throw new UnsupportedOperationException();
    }
    public void setSecond(Object s2) {
      throw new UnsupportedOperationException();
    }

    Pair(State p1, State p2) {
      super(min(p1, p2), max(p1, p2));
    }

    boolean isAccepting() {
      return s1().isAccepting() && s2().isAccepting();
    }

    State s1() {
      return (State)first();
    }
    State s2() {
      return (State)second();
    }

    private static State max(State p1, State p2) {
      return p1.m_id > p2.m_id ? p1 : p2;
    }
    private static State min(State p1, State p2) {
      // With equal ids min returns p1 and max returns p2, so a pair of a state with itself holds
      // it twice.
      return p1.m_id <= p2.m_id ? p1 : p2;
    }
  }

  private void invalidateCache() {
    m_typeStateMap = null;
  }

  static final private AtomicLong ID_GENERATOR
    = new AtomicLong();
  private static final long serialVersionUID = 2508109720066926881L;
  private final long m_id;

  private static final int STATE_DEAD = -1;
  private static final int STATE_NONACCEPTING = 0;
  private static final int STATE_ACCEPTING = 1;

  private int m_state;
  private final Set m_transitions;
  private transient Map<XQueryTypeNode, Set<State>> m_typeStateMap;

  {
    // Runs before each constructor body, so every state starts non-accepting with an empty
    // transition set.
    m_state = STATE_NONACCEPTING;
    m_transitions = new HashSet();
  }
}
