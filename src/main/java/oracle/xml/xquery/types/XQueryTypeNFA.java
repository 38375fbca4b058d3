/*
 * Builds and edits a finite automaton over XQuery type nodes, kept as a list of State objects.
 * Index 0 is the start state and the last entry is treated as the end state. Each method that
 * changes the list ends by calling invalidateCache, which resets the cached hash code and empties
 * the set of transition types that types() rebuilds on demand. buildTypeRelationMap works out
 * which of a set of types intersect, or are subtypes of each other, and addTypeTransitions uses
 * such a map to add extra transitions to every state. makeStatePairs builds the product of the
 * states of two automata inside a third one.
 */
package oracle.xml.xquery.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class XQueryTypeNFA implements Serializable {
  // version number
  private static final long serialVersionUID = -1608108908367034028L;
  /**
   * Selects the relation used by buildTypeRelationMap: INTERSECT relates two types through a
   * non-null intersection node, SUBTYPE through the subtype relation, and any other value makes
   * that method throw once it compares two types.
   */
  protected static final int INTERSECT = 1;
  protected static final int SUBTYPE   = 2;

  /**
   * Raw list of State; startState reads index 0 and endState the last index, so both throw on an
   * empty list.
   */
  private ArrayList        m_states;
  protected transient int         m_hashCode;
  /**
   * Transient, so it is null after deserialization; types() creates it when first needed.
   */
  private transient Set<XQueryTypeNode> m_types;
  
  /**
   * Equality and hashing are unsupported, so an NFA cannot be compared with equals or used as a
   * key in a hash-based collection.
   */
  public boolean equals(Object o) { throw new UnsupportedOperationException(); }

  public int hashCode() { throw new UnsupportedOperationException(); }
  
  public final String toString() {
    StringBuilder sb = new StringBuilder();

    // Each state is printed after a dashed separator line, followed by its outgoing transitions,
    // one per line and indented by two spaces.
    for (State state : (ArrayList<State>) m_states) {
      sb.append("----------------\n" + state.toString() + '\n');
      Iterator iter = state.transitions().iterator();

      while (iter.hasNext()) {
        sb.append("  " + iter.next().toString() + '\n');
      }
    }
    
    return sb.toString();
  }

  // empty NFA
  XQueryTypeNFA() { this(true); }

  // copy DFA as an NFA 
  XQueryTypeNFA(XQueryTypeDFA dfa) { setStates(((XQueryTypeDFA)dfa.clone()).states()); }

  final void appendStatesOf(XQueryTypeNFA nfa) {
    // Adds nfa's State objects by reference, so both automata then hold the same states; if nfa
    // has states, its end state becomes this list's last entry.
    m_states.addAll(nfa.m_states);
    invalidateCache();
  }

  final synchronized void addState(State state) {
    // The first state added becomes the start state; each later one goes to index 1, so the start
    // stays first and the last entry stays last, e.g. [S, E] plus X gives [S, X, E].
    if (m_states.isEmpty()) {
      m_states.add(state);
    } else {
      (m_states).add(1, state);
    }
    
    invalidateCache();
  }
  
  // for each state,
  //   for each type of leaving transitions,
  //     go thru map matching related types of it
  //     in 'most specific' mode, if a transition for a matched type already exists, keep the more specific one
  //     (in any case) add the fitting transition to current
  protected final void addTypeTransitions(Map<XQueryTypeNode,Set> typeMap, boolean mostSpecific) {
    // Records, for each matched type, the source transition type that currently wins, so that
    // later transitions can be compared against it in most-specific mode.
    Map               tree2type = new HashMap();
    Map<XQueryTypeNode,State>  added     = new HashMap();
    Map<Set,State>             found     = new HashMap();
    
    // for all states
    for (State state: (ArrayList<State>) m_states) {
      // The three work maps apply to one state at a time; clearing them keeps the matches of one
      // state from reaching the next.
      tree2type.clear();
      added.clear();
      found.clear();
      
      // for each transition from that state
      for (Transition t: (Set<Transition>) state.transitions()) {
        final Set t2s = typeMap.get(t.type());
        
        if (t2s == null || t2s.isEmpty()) {
          continue;
        }
        
        // add transition for each new (match) type
        if (mostSpecific) {
          for (XQueryTypeNode match: (Set<XQueryTypeNode>)t2s) {
            if (!added.containsKey(match)) {
              added.put(match, t.toState());
              tree2type.put(match, t.type());
            } else {
              XQueryTypeNode matchtype = (XQueryTypeNode)tree2type.get(match);
              // Keeps the more specific source: with transitions A to s1 and B to s2, both related
              // to M, and B a subtype of A, M maps first to s1 and then to s2; if neither type is
              // a subtype of the other, the first one seen stays.
              if (t.type().isSubtypeOf(matchtype)) {
                added.put(match, t.toState());
                tree2type.put(match, t.type());
              }
            }
          }
        } else {
          // The key is the related-type set itself, so two transitions with equal sets collapse
          // into one entry and the later target wins.
          found.put(t2s, t.toState());
        }
      }

      if (mostSpecific) {
        for (Map.Entry<XQueryTypeNode,State> e: added.entrySet()) {
          XQueryTypeNode type  = e.getKey();
          
          // A transition is added only when the state has no typeStateMap entry for that type, so
          // an existing transition for a matched type is kept.
          if (!state.typeStateMap().containsKey(type)) {
            State           state2 = e.getValue();
            new Transition(state, type, state2);
          }
        }
      } else {
        for (Map.Entry<Set,State> e: found.entrySet()) {
          final Set intersection = e.getKey();
          final State state2 = e.getValue();
          for (XQueryTypeNode type2: (Set<XQueryTypeNode>)intersection) {
            // Every type in the set gets a transition to the same target, with no check for an
            // existing one.
            new Transition(state, type2, state2);
          }
        }
      }
    }

    invalidateCache();
  }

  final State endState() {
    return (State) m_states.get(m_states.size() - 1);
  }

  final void insertStatesOf(XQueryTypeNFA nfa) {
    // Inserts after the start state, so this list's start and end keep their places; the list must
    // not be empty, because ArrayList rejects index 1 on an empty list.
    m_states.addAll(1,nfa.m_states);
    invalidateCache();
  }

  final void removeState(int i) {
    m_states.remove(i);
    invalidateCache();
  }
  
  //--------------------------------------------------------
  // Getters / setters
  //--------------------------------------------------------
  final void setStates(ArrayList states) { m_states = states; invalidateCache(); }

  final State startState() { return (State) m_states.get(0); }

  final ArrayList states() { return m_states; }

  final synchronized Set<XQueryTypeNode> types() {
    // An empty cached set is taken to mean not yet computed, so an automaton whose only
    // transitions are EMPTY_SEQ rescans all its states on every call.
    if (m_types == null) { m_types = new HashSet<XQueryTypeNode>(); }
    if (m_types.isEmpty()) {
      XQueryTypeNode t;
      for (State s: (ArrayList<State>) m_states)
        for (Transition t1: (Set<Transition>)s.transitions()) {
          t=t1.type();
          // EMPTY_SEQ transitions are left out of the collected set.
          if (t != XQueryTypeNode.EMPTY_SEQ)
            m_types.add(t);
        }
      }
      
      return m_types;
  }
  
  
  //--------------------------------------------------------
  // Constructor
  //--------------------------------------------------------
  protected XQueryTypeNFA(boolean init) {
    m_states = new ArrayList();

    // Both states are built with this NFA; the end state is marked accepting and the start state
    // is not.
    if (init) {
      State start = new State(this);
      State end   = new State(this);
      end.setAccepting(true);
    }
  }
  
  //--------------------------------------------------------
  // Non-trivial methods
  //--------------------------------------------------------

  // pattern test: empty --> end (epsilon)
  protected final boolean isEmptyType() {
    // Matches only the shape of the empty-sequence type: exactly two states, a non-accepting start
    // whose single transition is labelled EMPTY_SEQ (compared by identity), and an accepting end.
    if (m_states.size() != 2) {
      return false;
    }

    if (!startState().isAccepting() && endState().isAccepting()) {
      Set trans = startState().transitions();
      if (trans.size() != 1) {
        return false;
      }
      return ((Transition)trans.toArray()[0]).type() ==
             XQueryTypeNode.EMPTY_SEQ;
    }
    
    return false;
  }

  // create a 2-dimensional map of all combinations of nfa1 and nfa2 states
  protected static Map makeStatePairs(XQueryTypeNFA nfa1,
                                      XQueryTypeNFA nfa2,
                                      XQueryTypeNFA nfa3) {
    Map map = new HashMap();

    // Creates one new nfa3 state for each pair of states, accepting as the pair decides; with 3
    // and 4 states this gives 12 entries keyed by State.Pair.
    for (int i1 = 0; i1 < nfa1.m_states.size(); ++i1) {
      for (int i2 = 0; i2 < nfa2.m_states.size(); ++i2) {
        State state1 = (State)nfa1.m_states.get(i1);
        State state2 = (State)nfa2.m_states.get(i2);
        State.Pair pair = new State.Pair(state1, state2);
        State state = new State(nfa3);
        state.setAccepting(pair.isAccepting());
        map.put(pair, state);
      }
    }
    
    return map;
  }

  // maps each type to the set of related types (intersections or subtypes);
  //   returns null if no two types are related
  protected static Map<XQueryTypeNode,Set> buildTypeRelationMap(Set<XQueryTypeNode> alltypes, int type) {
    boolean                            hasempty  = true;
    Map<XQueryTypeNode,Set> typemap = new HashMap();
    
    // Each type is compared only with the types already in the map, so every unordered pair is
    // seen once and no type is compared with itself.
    for (XQueryTypeNode t1: alltypes) {
      // construct similar-typemap
      Set<XQueryTypeNode> stype = new HashSet();

      //test for all types.. match or not
      for (Map.Entry<XQueryTypeNode,Set> e: typemap.entrySet()) {
        XQueryTypeNode t2 = e.getKey();

        switch (type) {
          case INTERSECT:
            // A non-null intersection is recorded on both sides, in the earlier type's set and in
            // the new type's set.
            XQueryTypeNode i1  = t1.intersectNode(t2);
            if (i1 != null) {
              e.getValue().add(i1);
              stype.add(i1);
              hasempty = false;
            }
            
            break;
          case SUBTYPE:
            // Each key's set collects its subtypes among the other types: for {A, B} with B a
            // subtype of A, the result is {A: {B}, B: {}} in either iteration order.
            if (t2.isSubtypeOf(t1)) {
              stype.add(t2);
              hasempty = false;
            } else if (t1.isSubtypeOf(t2)) {
              e.getValue().add(t1);
              hasempty = false;
            }
            
            break;
          default:
            // Reached only from the second type onward, so an invalid selector with zero or one
            // type returns null instead of throwing.
            throw new IllegalArgumentException();
        }
      }
      
      typemap.put(t1, stype);
    }

    // Null when no pair was related, which includes inputs of zero or one type.
    return hasempty ? null : typemap;
  }
  
  private final void invalidateCache() {
    m_hashCode = 0; 
    if (m_types != null)
      m_types.clear();
  }

}
