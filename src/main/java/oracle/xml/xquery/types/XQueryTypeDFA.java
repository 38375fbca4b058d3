package oracle.xml.xquery.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.WeakHashMap;

import oracle.xml.xquery.util.Pair;

/**
 * Deterministic finite automata.
 * <p> This class represents one non-extended DFA.
 * States always have only one outgoing transition for each type.
 */
final class XQueryTypeDFA extends XQueryTypeNFA implements Cloneable {
  /**
   * Only the structure of states and transitions is serialized. The identity, the caches and the
   * emptiness flag are transient and rebuilt by readResolve.
   */
  private static final long serialVersionUID = 2607261340226881814L;

  /**
   * Three-valued cache for isEmpty(): EMPTY_UNKNOWN until computed, then EMPTY_TRUE or
   * EMPTY_FALSE. Any constructor that installs new states resets it to EMPTY_UNKNOWN.
   */
  private transient short m_isEmpty;

  private transient Identity m_identity;
  /**
   * Keyed by the other DFA's Identity inside a synchronized WeakHashMap. An entry is held only
   * while that Identity is still strongly reachable, so caching a result does not keep the other
   * DFA alive.
   */
  private transient Map<Identity, Boolean> m_subtypeCache;
  private transient Map<Identity, XQueryType> m_intersectCache;

  private static final short EMPTY_UNKNOWN = 0;
  private static final short EMPTY_FALSE = -1;
  private static final short EMPTY_TRUE = 1;

  private static final boolean DEBUG = false;

  /**
   * Deep copy that keeps the state order, so index 0 stays the start state. States are copied in a
   * first pass because a transition may target a state that comes later in the list.
   */
  public Object clone() {
    XQueryTypeDFA copy = new XQueryTypeDFA();
    Map stateMap = new HashMap();
    ArrayList copyStates = new ArrayList(states().size());
    for (State state: (ArrayList<State>)states()) {
      State copyState = new State();
      copyState.setAccepting(state.isAccepting());
      stateMap.put(state,copyState);
      copyStates.add(copyState);
    }
    for (State state: (ArrayList<State>)states()) {
      State copyState = (State)stateMap.get(state);
      for (Transition transition: (Set<Transition>)state.transitions()) {
        State copyToState = (State)stateMap.get(transition.toState());
        // The Transition constructor attaches itself to copyState, so its return value is not
        // needed.
        new Transition(copyState,transition.type(),copyToState);
      }
    }
    copy.setStates(copyStates);
    // Throws if the copied start state has no transitions, so a DFA with no outgoing paths cannot
    // be cloned.
    copy.validate(true);
    return copy;
  }

  /**
   * The cheap checks come first: state count, start acceptance and start fan-out. Only when they
   * all match does it pay for the two subset tests that decide language equality.
   */
  public boolean equals(Object object) {
    if (object == this) return true;
    if (object == null || object.getClass() != getClass()) return false;
    XQueryTypeDFA other = (XQueryTypeDFA)object;
    if (states().size() != other.states().size()) return false;
    State thisStart = startState();
    State otherStart = other.startState();
    if (!thisStart.isAcceptingAs(otherStart))   return false;
    Set thisTransitions = thisStart.transitions();
    Set otherTransitions = otherStart.transitions();
    if (thisTransitions.size() != otherTransitions.size())  return false;

    return (isSubsetOf(other) && other.isSubsetOf(this));
  }

  /**
   * XOR is order independent, so the iteration order of the transition set does not change the
   * result. A computed value of 0 is indistinguishable from "not cached" and is recomputed on each
   * call.
   */
  public int hashCode() {
    // The hash code for DFA is computed based on the transitions out from start state.
    int hashCode = m_hashCode;
    if (hashCode == 0) {
      if (states().size() > 0) {
        Set startTransitions = startState().transitions();
        for (Transition transition: (Set<Transition>)startTransitions)
          hashCode ^= transition.type().hashCode();
      }
      else             // when DFA is empty this algorithms breaks down.
        hashCode = types().size();  // so for empty hashcode use size of symbols
      m_hashCode = hashCode;
    }
    return m_hashCode;
  }

  /**
   * Convenience DFA using eNFAtoDFA.
   */
  XQueryTypeDFA(XQueryTypeNFA nfa) {
    this(nfa,false);
  }

  /**
   * Returns null instead of an empty DFA when the languages are disjoint or the product has no
   * start transitions. Callers must handle null.
   */
  static XQueryTypeDFA intersect(final XQueryTypeDFA sa1,
                                 final XQueryTypeDFA sa2) {
    XQueryTypeDFA mergedDfa = intersectNonMinimal(sa1,sa2);
    return ((mergedDfa == null || mergedDfa.isEmpty()) ? null : mergedDfa.minimize());
  }

  /**
   * The language of this DFA is a subset of sa's exactly when the product "this accepts and sa
   * does not" accepts nothing. The early return catches the empty sequence, accepted here but not
   * by sa, without building the product.
   */
  boolean isSubsetOf(XQueryTypeDFA sa) {
    if (sa == this) return true;
    if (startState().isAccepting() && !sa.startState().isAccepting()) return false;
    // Works on clones because addTypeTransitions changes the automata, and neither operand may be
    // altered.
    XQueryTypeDFA thisCopy = (XQueryTypeDFA)this.clone();
    XQueryTypeDFA otherCopy = (XQueryTypeDFA)sa.clone();
    Set relevantTypes = new LinkedHashSet();
    relevantTypes.addAll(thisCopy.types());
    relevantTypes.addAll(otherCopy.types());
    Map groups = buildTypeRelationMap(relevantTypes,2);
    if (groups != null) {
      thisCopy.addTypeTransitions(groups,true);
      otherCopy.addTypeTransitions(groups,true);
    }
    // Transitions of this DFA without a match in the other one lead here.
    State deadState = new State();
    deadState.setDead();
    return intersectionDFA(thisCopy,otherCopy,deadState,true).isEmpty();
  }

  /**
   * Converts the finite automaton back into a regular expression type.
   * @return an instance of <code>XQueryTypeNode</code> that matches exactly
   *      what the finite automaton matches.
   */
  XQueryTypeNode toTree() {    // -> transform into RegularExpr
    // Works on a clone because state elimination destroys the automaton. Parallel transitions are
    // merged first so that each ordered pair of states has at most one edge, which
    // transitionType() relies on.
    XQueryTypeDFA clone = (XQueryTypeDFA)this.clone();
    clone.mergeTransitions();
    clone.validate(true);

    // The basic idea of the algorithm is that we iteratively eliminate
    // states from the DFA until only the start state and accepting
    // states remain, and then combine the remaining paths.

    // Create sets of preds. and succ. states for each state.
    Map<State, Map<State, XQueryTypeNode>> predecessors = clone.predecessorsMap();
    Map<State, Set<State>> successors = clone.successorsMap();

    XQueryTypeNode result = null;

    // If the start state is accepting, the remaining accepting states
    // are eliminated as well.
    boolean iterate = clone.startState().isAccepting();
    while (true) {
      // pick state to eliminate
      int victimIndex = chooseStateToEliminate(clone);

      // Index 0 means only the start state and accepting states remain. From here each accepting
      // state adds one alternative to the result.
      if (victimIndex == 0) {
        boolean done = false;

        // if more than one state remained
        while (! done) {
          int numStates = clone.states().size();
          // Here index 1 is the only accepting state besides the start. RSUTSU gives the paths
          // from the start that end in it.
          if (numStates == 2) {  // start state and one accepting state
            // RSUTSU
            result = XQueryTypeAltNode.of(clone.computeRSUTSU(),
                                                    result);
            if (iterate) {  // try to remove next
              eliminateState((State)clone.states().get(1),
                             predecessors,successors);
              clone.removeState(1);
            }
            else  // all done!
              done = true;
          } else if (numStates == 1) {  // just start state
            // R = Kleene star of start state
            result = XQueryTypeAltNode.of(
                     XQueryTypeStarNode.of(
                                        transitionType(clone.startState(),
                                                       clone.startState())),
                     result);
            done = true;
          } else if (numStates > 2) {
            // RSUTSU over the start state and the last state of a copy.
            XQueryTypeDFA cc = (XQueryTypeDFA)clone.clone();
            Map<State, Map<State, XQueryTypeNode>> ccPreds = cc.predecessorsMap();
            Map<State, Set<State>> ccSuccs = cc.successorsMap();
            for (int i = numStates-2; i > 0; --i) {
              eliminateState((State)cc.states().get(i),ccPreds,ccSuccs);
              cc.removeState(i);
            }
            // RSUTSU
            result = XQueryTypeAltNode.of(cc.computeRSUTSU(),result);

            // Eliminate the last state and continue with the rest.
            eliminateState((State)clone.states().get(numStates-1),
                           predecessors, successors);
            clone.removeState(numStates-1);
          } else
            throw new IllegalStateException("Cannot have less than 1 state!");
        }
        // Nothing was added only when no alternative was built. In that case the type is the empty
        // sequence.
        return (result != null ? result : XQueryTypeNode.EMPTY_SEQ);
      }

      eliminateState((State)clone.states().get(victimIndex),predecessors,successors);
      clone.removeState(victimIndex);
    }
  }

  /**
   * Returns null when no result has been cached for dfa.
   */
  Boolean getIsSubtypeCached(XQueryTypeDFA dfa) {
    return m_subtypeCache.get(dfa.m_identity);
  }

  void cacheIsSubtype(XQueryTypeDFA dfa, Boolean isSubtype) {
    m_subtypeCache.put(dfa.m_identity, isSubtype);
  }

  XQueryType getIntersection(XQueryTypeDFA dfa) {
    return m_intersectCache.get(dfa.m_identity);
  }

  void cacheIntersection(XQueryTypeDFA dfa, XQueryType intersection) {
    m_intersectCache.put(dfa.m_identity, intersection);
  }

  /**
   * Creates empty DFA.
   */
  XQueryTypeDFA() {
    super(false);
    readResolve();
    m_isEmpty = EMPTY_UNKNOWN;
  }

  /**
   * @param nfa NFA used to create DFA. In addition if nfa=DFA, then DFA is used directly.
   */
  private XQueryTypeDFA(XQueryTypeNFA nfa, boolean assumeCompatible) {
    super(false);
    readResolve();

    // An empty type keeps its states unchanged, with no subset construction and no minimization.
    if (nfa.isEmptyType())
      setStates(nfa.states());
    else {
      if (nfa instanceof XQueryTypeDFA) {
        setStates(nfa.states());
        if (!assumeCompatible)
          setStates(minimize().states());
      }
      else {
        setStates(eNFAtoDFA(nfa,assumeCompatible).states());
        if (!assumeCompatible)
          setStates(minimize().states());
      }
    }

    m_isEmpty = EMPTY_UNKNOWN;
  }

  private static boolean anyAccepting(Set ec) {
    for (State s: (Set<State>)ec)
      if (s.isAccepting()) return true;
    return false;
  }

  /**
   * Picks the non-start, non-accepting state with the fewest transitions.
   * @return its index, or 0 if there is none.
   */
  private int chooseStateToEliminate(XQueryTypeDFA dfa) {
    int currentBest = 0;
    int currentBestNumTransitions = 0;
    int numStates = dfa.states().size();

    for (int i=1; i < numStates; ++i) {
      State state = (State)dfa.states().get(i);
      if (! state.isAccepting()) {
        int numTransitions = state.transitions().size();
        if (numTransitions == 1)
          return i;
        // currentBest == 0 marks "none found yet", which works because index 0, the start state,
        // is never a candidate.
        if (((currentBest == 0) || (numTransitions < currentBestNumTransitions))) {
          currentBest = i;
          currentBestNumTransitions = numTransitions;
        }
      }
    }
    return currentBest;
  }

  /**
   * The DFA should have 2 states, the start (non accepting) and the other, the accepting state.
   * @return an instance of <code>XQueryTypeNode</code> that matches the paths
   *      from the start state to the accepting state (RS,U,TS,U), including
   *      the loops on both states.
   */
  private XQueryTypeNode computeRSUTSU() {
    assert this.states().size() == 2;
    assert ((State)this.states().get(1)).isAccepting();
    State state0 = startState();
    State state1 = endState();

    XQueryTypeNode ra = null;  XQueryTypeNode rsts = null;
    XQueryTypeNode ts = null;  XQueryTypeNode rs = null;

    Set ss = state0.transitions();
    Iterator it = ss.iterator();
    while (it.hasNext()) {
      Transition t = (Transition)it.next();
      if (t.toState() == state0 && ts == null)       ts = t.type();
      else if (t.toState() == state1 && rsts == null)  rsts = t.type();
      else {
        throw new IllegalStateException(
                  "Found transition from start state to state: " + t.toState());
      }
    }

    Set fs = state1.transitions();
    it = fs.iterator();
    while (it.hasNext()) {
      Transition t = (Transition)it.next();
      if (t.toState() == state0 && rs == null)  rs = t.type();
      else if (t.toState() == state1 && ra == null)  ra = t.type();
      else
           throw new IllegalStateException(
                     "Found transition from end state to state: " + t.toState());
    }

    XQueryTypeNode RS = XQueryTypeSeqNode.of(rsts,XQueryTypeStarNode.of(ra));
    XQueryTypeNode nss = XQueryTypeStarNode.of(
                         XQueryTypeAltNode.of(ts, XQueryTypeSeqNode.of(RS,rs)));

    // RS is null only when there is no start-to-end edge. Then only the start loop is left.
    return (RS == null ? nss : XQueryTypeSeqNode.of(nss,RS));
  }

  /**
   * Whenever eliminating a state, make a new transition from each pred. state
   * to each succ. state of the eliminated state.  Combine the relevant
   * transition types appropriately.
   * i.e. R(q1,q) S(q,q)* T(q,q2) | R(q1,q2)
   */
  static private void eliminateState(State state,
                                  Map<State, Map<State, XQueryTypeNode>> predecessors,
                                  Map<State, Set<State>> successors) {
    Map predsMap = (Map)predecessors.get(state);
    assert predsMap != null;

    XQueryTypeNode loop = XQueryTypeStarNode.of(transitionType(state,state));

    // Keyed by the new type with the target state as value. Two different types for the same
    // target therefore yield two separate transitions.
    Map bypasses = new HashMap();
    for (Map.Entry predsEntry: (Set<Map.Entry>)predsMap.entrySet()) {
      State pred = (State) predsEntry.getKey();
      XQueryTypeNode predsEntryType = (XQueryTypeNode) predsEntry.getValue();
      Set predsSucc = (Set) successors.get(pred);
      assert predsSucc != null;

      // Create the new transitions from this predecessor state with
      // any later state pointed to by the state being eliminated.
      bypasses.clear();
      for (Transition tr: (Set<Transition>)state.transitions()) {
        State succ = tr.toState();
        if (succ == state) continue;

        XQueryTypeNode newtr =
                XQueryTypeSeqNode.of(predsEntryType,
                                 XQueryTypeSeqNode.of(loop,tr.type()));

        // If there is already a transition from the predecessor
        // state to this later state, put that transition as an
        // alternative type.
        XQueryTypeNode edge;
        if (predsSucc.contains(succ) || succ == pred)
          edge = transitionType(pred,succ);
        else
          edge = null;

        bypasses.put(XQueryTypeAltNode.of( newtr, edge), succ);
      }

      // Remove the transitions of pred to state and to the successors of state.
      Set predsOut = pred.transitions();
      Set eliminatedSuccs = (Set)successors.get(state);
      // Old edges from pred to the eliminated state and to its successors are dropped. The
      // replacement edges built above already include the old pred-to-successor types as
      // alternatives.
      for (Iterator tr = predsOut.iterator(); tr.hasNext(); ) {
        State succState = ((Transition)tr.next()).toState();
        if (succState.equals(state) ||
            eliminatedSuccs.contains(succState)) {
          tr.remove();
        }
      }

      // Add new transitions and preds. for the new transitions.
      for (Map.Entry bypEntry: (Set<Map.Entry>)bypasses.entrySet()) {
        State bypState = (State)bypEntry.getValue();
        XQueryTypeNode bypType = (XQueryTypeNode)bypEntry.getKey();
        new Transition(pred, bypType, bypState);
        // A bypass back to pred itself becomes a self loop. Self loops are read by transitionType
        // and kept out of the predecessor and successor maps.
        if (pred != bypState) {
          // Self loops are not recorded as predecessors.
          ((Map)predecessors.get(bypState)).put(pred, bypType);
          predsSucc.add(bypState);
        }
      }
      // Remove state from the successors of the pred'.
      predsSucc.remove(state);
    }

    // Remove state from predecessors of succ(state)
    for (Map predsPred: predecessors.values())
      predsPred.remove(state);           // removes state from pred(succ) for each succ.

    // Remove state mapping from predecessors and successors
    predecessors.remove(state);
    successors.remove(state);
  }

  /**
   * Subset construction: each DFA state stands for one epsilon-closed set of NFA states. HashSet
   * equality lets the same set found along different paths map to the same DFA state.
   */
  private static XQueryTypeDFA eNFAtoDFA(XQueryTypeNFA nfa, boolean assumeCompatible) {
    // Overlapping types are first split into related groups, so that a given input resolves to a
    // single outgoing type per state. This is done only when the caller has not already done it.
    if(!assumeCompatible) {
      Map groups = buildTypeRelationMap(nfa.types(),2);
      if (groups != null) nfa.addTypeTransitions(groups,false);
    }

    XQueryTypeDFA dfa  = new XQueryTypeDFA();

    HashSet start = new HashSet();
    nfa.startState().eClose(start);

    new State(dfa).setAccepting(anyAccepting(start));
    Map stateMap = new HashMap();
    // The start closure is created first, so it becomes state 0, the start state of the DFA.
    stateMap.put(start,dfa.startState());

    Stack stack = new Stack();
    stack.push(start);

    while (! stack.empty()) {
      Set ec = (Set)stack.pop();
      State dfaState = (State)stateMap.get(ec);
      // The first stage:  Compute the union of eClosures for
      // each transition type out of the states in ec.
      Map typeTargetMap = new HashMap();
      for (Iterator it = ec.iterator(); it.hasNext(); ) {
        State eState = (State)it.next();
        for (Iterator tr=eState.transitions().iterator();tr.hasNext();) {
          Transition t = (Transition)tr.next();
          // Ignore empty-sequence transitions and dead targets
          if  (t.type() == XQueryTypeNode.EMPTY_SEQ || t.toState().isDead()) continue;

          Set typeTarget = (Set)typeTargetMap.get(t.type());
          if (typeTarget == null) {
            typeTarget = new HashSet();
            typeTargetMap.put(t.type(),typeTarget);
          }
          // Targets reached by the same type from different NFA states in ec are unioned into one
          // closure. This keeps one transition per type in the DFA.
          t.toState().eClose(typeTarget);
        }
      }
      // Add transitions from current state
      for (Map.Entry entry: (Set<Map.Entry>)typeTargetMap.entrySet()) {
        Set   typeTarget = (Set)entry.getValue();
        // A closure that is already in stateMap must not be modified after this point, because it
        // is used as a hash key.
        State dfaState2  = (State)stateMap.get(typeTarget);
        if (dfaState2 == null) {
          dfaState2 = new State(dfa);
          if (anyAccepting(typeTarget)) dfaState2.setAccepting(true);
            stateMap.put(typeTarget, dfaState2);
          stack.push(typeTarget);
        }
        Transition t = new Transition(dfaState,
                                      (XQueryTypeNode)entry.getKey(),
                                      dfaState2);
      }
    }
    return dfa;
  }

  private static XQueryTypeDFA intersectNonMinimal(XQueryTypeDFA sa1,
                                                 XQueryTypeDFA sa2) {
    XQueryTypeDFA intersectedDFA;
    sa1.validate(true);  sa2.validate(true);
    Set relevantTypes = new HashSet();
    relevantTypes.addAll(sa1.types());
    relevantTypes.addAll(sa2.types());
    // When groups is null, no types need to be split, and the DFAs can be intersected directly.
    // Otherwise each operand is converted to an NFA, split, intersected, and determinized again
    // without minimization.
    Map groups = buildTypeRelationMap(relevantTypes,1);
    if (groups == null) {
      // no intersecting types, no conversions needed.
      intersectedDFA = intersectionDFA(sa1,sa2,null,false);
    } else {
      XQueryTypeNFA sn1 = new XQueryTypeNFA(sa1);
      XQueryTypeNFA sn2 = new XQueryTypeNFA(sa2);
      sn1.addTypeTransitions(groups,false);
      sn2.addTypeTransitions(groups,false);
      XQueryTypeNFA merged = intersectionNFA(sn1,sn2);
      intersectedDFA = new XQueryTypeDFA(merged,true);
    }
    return (intersectedDFA.validate(false) ? intersectedDFA : null);
  }

  /**
   * Synchronized so that concurrent callers compute and publish the cached flag only once per
   * state.
   */
  private boolean isEmpty() {
    synchronized (this) {
      if (m_isEmpty == EMPTY_UNKNOWN) {
        HashSet seen = new HashSet();
        m_isEmpty = startState().canReachAccepting(seen) ?
                    EMPTY_FALSE : EMPTY_TRUE;
      }
      return (m_isEmpty == EMPTY_TRUE);
    }
  }

  /**
   * Collapses parallel edges from one state to the same target into a single alternation edge.
   * Later state elimination looks up only one type per ordered pair.
   */
  private void mergeTransitions() {
    Set    transitionsToRemove = new HashSet();
    Map    transitionsToAdd    = new HashMap();
    Object t1, t2;
    State s;

    for (Iterator it = states().iterator(); it.hasNext(); ) {
      s = (State)it.next();

      transitionsToRemove.clear();
      transitionsToAdd.clear();

      for (Iterator it1 = s.transitions().iterator(); it1.hasNext(); ) {
        t1 = it1.next();
        // A transition already folded into a merge is skipped, so each group of parallel edges is
        // merged once, starting from its first member.
        if (transitionsToRemove.contains(t1)) continue;
        State tgt1 = ((Transition)t1).toState();
        for (Iterator it2 = s.transitions().iterator(); it2.hasNext(); ) {
          t2 = it2.next();
          if (t1 != t2 && tgt1 == ((Transition)t2).toState()) {
            {
              XQueryTypeNode newType = (XQueryTypeNode)transitionsToAdd.get(tgt1);
              if (newType == null)
              {
                Transition st1 = (Transition)t1;
                Transition st2 = (Transition)t2;
                transitionsToAdd.put(tgt1,
                    XQueryTypeAltNode.of(
                        st1.type(),
                        st2.type()));
                transitionsToRemove.add(t1);
                transitionsToRemove.add(t2);
              } else {
                transitionsToAdd.put(tgt1,
                    XQueryTypeAltNode.of(newType, ((Transition)t2).type()));
                transitionsToRemove.add(t2);
              }
            }
          }
        }
      }
      s.transitions().removeAll(transitionsToRemove);
      for (Iterator it3 = transitionsToAdd.entrySet().iterator(); it3.hasNext(); ) {
        Map.Entry entry = (Map.Entry)it3.next();
        Transition t = new Transition(s, (XQueryTypeNode)entry.getValue(), (State)entry.getKey());
      }
    }
  }

  /**
    * Phase 1, find the pairs of non-distinguishable states.
    * Phase 2, merge them into classes and build the DFA over the classes,
    * then remove transitions whose type is a subtype of a parallel one.
    */
  private XQueryTypeDFA minimize() {
    validate(true);

    Set nonDistinguishable = new HashSet();
    Set seenPairs = new HashSet();

    // phase 1
    for (int index1=0;index1<states().size()-1;index1++)
      for (int index2=index1+1;index2<states().size();index2++) {
        State s1, s2;
        s1 = (State)states().get(index1);
        s2 = (State)states().get(index2);
        seenPairs.clear();
        // Records into nonDistinguishable every pair found equivalent. seenPairs is cleared for
        // each pair so that cycle detection stays local to one comparison.
        s1.isDistinguishableFrom(s2, seenPairs, nonDistinguishable);
      }

    if (nonDistinguishable.isEmpty())
      return this;       // Cannot remove states

    // phase 2
    Map<State, Set<State>> equivalenceSet = new HashMap();
    for (Iterator itState = states().iterator(); itState.hasNext(); ) {
      State s = (State)itState.next();
      Set st = new HashSet();
      st.add(s);
      equivalenceSet.put(s,st);
    }

    for (Iterator itPair = nonDistinguishable.iterator(); itPair.hasNext(); ) {
      State.Pair pair = (State.Pair)itPair.next();
      ((Set)equivalenceSet.get(pair.s1())).add(pair.s2());
      ((Set)equivalenceSet.get(pair.s2())).add(pair.s1());
    }

    // Merge each state's set into the sets of its equivalent states
    Map<Set<State>, State> classMap = new HashMap();
    // Each state's set is propagated into the sets of its equivalents, so related states end up
    // sharing a closure. Equal sets are then used as class keys in classMap.
    for (Iterator itmap = equivalenceSet.entrySet().iterator(); itmap.hasNext(); ) {
      Map.Entry item = (Map.Entry)itmap.next();
      State klass = (State)item.getKey();
      Set transitiveClosure = (Set)item.getValue();
      for (Iterator tcIterator = transitiveClosure.iterator(); tcIterator.hasNext(); ) {
        Object toAdd = tcIterator.next();
        if (toAdd == klass) continue;
        ((Set)equivalenceSet.get(toAdd)).addAll(transitiveClosure);
      }
      classMap.put(transitiveClosure,null);
    }

    // Equivalencesets contains real state classes, except that
    // they are Set of states instead of State instances.

    XQueryTypeDFA minimized = new XQueryTypeDFA();
    // States are visited in their original order, so the class of the start state is created first
    // and stays at index 0.
    for (Iterator itState = states().iterator(); itState.hasNext(); ) {
      State s = (State)itState.next();
      Set klass = equivalenceSet.get(s);
      State classState = (State)classMap.get(klass);
      if (classState == null) {
        classState = new State(minimized);
        classState.setAccepting(s.isAccepting());
        classMap.put(klass, classState);
      }
      for (Iterator itTrans = s.transitions().iterator(); itTrans.hasNext(); ) {
        Transition t = (Transition)itTrans.next();
        Set tgtClass = equivalenceSet.get(t.toState());
        State tgtState = (State)classMap.get(tgtClass);
        if (tgtState == null) {
          tgtState = new State(minimized);
          tgtState.setAccepting(t.toState().isAccepting());
          classMap.put(tgtClass, tgtState);
        }
        new Transition(classState,t.type(),tgtState);
      }
    }

    // After merging, parallel edges with subtype-related types are redundant, because the
    // supertype edge already covers the subtype's inputs.
    minimized.removeSubtypeTransitions();
    minimized.validate(true);
    return minimized;
  }

  /**
   * @return a Map of Maps for predecessors of every state in the DFA.
   * i.e., map from p in preds(q) to the transition type(p,q) for q.
   */
  private HashMap<State, Map<State, XQueryTypeNode>> predecessorsMap() {
    HashMap<State, Map<State, XQueryTypeNode>> predecessors = new HashMap();
    for (State s1: (ArrayList<State>)states())
      predecessors.put(s1,new HashMap<State, XQueryTypeNode>());

    for (State s1: (ArrayList<State>)states()) {
      for (Transition t: (Set<Transition>)s1.transitions()) 
        // Self loops are not recorded; they are
        // accounted for separately.
        if (t.toState() != s1)
          predecessors.get(t.toState()).put(s1,t.type());
    }
    return predecessors;
  }

   /**
     * Removes each transition whose type is a subtype of another
     * transition to the same target state.
     */
  private void removeSubtypeTransitions() {
    for (State s: (ArrayList<State>)states()) {
      Object[] items = s.transitions().toArray();

      boolean outerChange;
      boolean change = false;
      do {
        outerChange = false;
        // A transition whose type is a subtype of another one to the same target is nulled out.
        // The loop repeats until a full pass changes nothing. After items[i] is removed, the break
        // stops comparing with it.
        for (int i = 0; i < items.length-1; i++) {
          Transition t1 = (Transition)items[i];
          if (t1 == null) continue;
          for (int j = i+1; j < items.length; j++) {
            Transition t2 = (Transition)items[j];
            if (t2 == null) continue;
            if (t1 != t2 && t1.toState() == t2.toState()) {
              if (t1.type().isSubtypeOf(t2.type())) {
                items[i] = null; outerChange=change=true;
                break;
              } else if (t2.type().isSubtypeOf(t1.type())) {
                items[j] = null; outerChange=change=true;
              }
            }
          }
        }
      } while (outerChange);
      // The transition set is rebuilt only when something was removed.
      if (change) {
        s.transitions().clear();
        for (int i = 0; i < items.length; i++)
          if (items[i] != null) s.transitions().add(items[i]);
      }
    }
    validate(true);
  }

  /**
   * @return a map of the successors for each state.  No duplicates.
   */
  private HashMap<State, Set<State>> successorsMap() {
    HashMap<State, Set<State>> successors = new HashMap();
    for (State s1: (ArrayList<State>)states()) {
      Set succs = new HashSet();
      successors.put(s1,succs);
      for (Transition t: (Set<Transition>)s1.transitions())
        // Ignore self-loops
        if (t.toState() != s1)  succs.add(t.toState());
    }
    return successors;
  }

  /**
   * Returns null when there is no edge. Star and sequence nodes receive that null, as in the
   * computeRSUTSU case with no loop.
   */
  private static XQueryTypeNode transitionType(State fromState, State toState) {
    for (Transition t: (Set<Transition>)fromState.transitions()) {
      if (t.toState() == toState) {
        return t.type();
      }
    }
    return null;
  }

  private static XQueryTypeDFA intersectionDFA(XQueryTypeDFA sa1,
      XQueryTypeDFA sa2, State deadState, boolean subsetTest) {
    // If either side has no states, it is returned as is. In the subset test an empty second
    // operand excludes nothing, so the first operand is returned instead.
    if (sa1.states().isEmpty()) {
      return sa1;
    }
    if (sa2.states().isEmpty()) {
      return (subsetTest ? sa1 : sa2);
    }
    XQueryTypeDFA merged = new XQueryTypeDFA();
    Map stateMap = stateCrossProduct(sa1, sa2, deadState);
    ArrayList mergedStates = new ArrayList(stateMap.size());
    for (Iterator itState = stateMap.entrySet().iterator(); itState.hasNext(); ) {
      Map.Entry item = (Map.Entry)itState.next();
      // For the subset test a pair accepts when the first state accepts
      // and the second does not.
      if (((State)((Pair)item.getKey()).first()).isAccepting() &&
          (subsetTest ? !((State)((Pair)item.getKey()).second()).isAccepting()
                      : ((State)((Pair)item.getKey()).second()).isAccepting())
      )
      {
        ((State)item.getValue()).setAccepting(true);
      }
      mergedStates.add(item.getValue());
    }
    merged.setStates(mergedStates);
    return merged;
  }

  private static XQueryTypeNFA intersectionNFA(XQueryTypeNFA sa1,
      XQueryTypeNFA sa2) {
    if (sa1.states().isEmpty()) {
      return sa1;
    }
    if (sa2.states().isEmpty()) {
      return sa2;
    }
    XQueryTypeNFA merged = new XQueryTypeNFA();
    Map stateMap = stateCrossProduct(sa1, sa2, null);
    ArrayList mergedStates = new ArrayList(stateMap.size());
    for (Iterator itState = stateMap.entrySet().iterator(); itState.hasNext(); ) {
      Map.Entry item = (Map.Entry)itState.next();
      if (((State)((Pair)item.getKey()).first()).isAccepting() &&
          ((State)((Pair)item.getKey()).second()).isAccepting()) {
        ((State)item.getValue()).setAccepting(true);
      }
      mergedStates.add(item.getValue());
    }
    merged.setStates(mergedStates);
    return merged;
  }

  /**
   * Breadth-first product over state pairs, starting from the pair of start states. The
   * LinkedHashMap keeps that pair first, so it becomes state 0 of the result. Only pairs that can
   * be reached are created.
   */
  private static Map stateCrossProduct(XQueryTypeNFA fa1, XQueryTypeNFA fa2, State dead) {
    Map stateMap = new LinkedHashMap();
    LinkedList queue = new LinkedList();
    Pair<State, State> start = new Pair<State, State>(fa1.startState(), fa2.startState());
    stateMap.put(start, new State());
    queue.add(start);
    while (! queue.isEmpty()) {
      Pair statePair = (Pair)queue.removeFirst();
      State state1 = (State)statePair.first();
      State state2 = (State)statePair.second();
      State cp_s = (State)stateMap.get(statePair);
      Set typeStates1 = state1.transitions();
      Map typeStateMap2 = (Map)state2.typeStateMap();
      for (Iterator itT = typeStates1.iterator(); itT.hasNext(); ) {
        Transition transition = (Transition)itT.next();
        XQueryTypeNode type = transition.type();
        if (typeStateMap2.containsKey(type)) {
          State to1 = transition.toState();
          Set to2 = (Set)typeStateMap2.get(type);
          for (Iterator itS = to2.iterator(); itS.hasNext(); ) {
            State to2State = (State)itS.next();
            State cp_t = addPair(new Pair<State, State>(to1, to2State),
                                      stateMap, queue);
            new Transition(cp_s, type, cp_t);
          }
        }
        else { // either m1 or m2 has more types than the other.
          // Without a dead state, a transition that the second automaton cannot match is dropped.
          // With a dead state, the path continues paired with it.
          if (dead != null) {
            // Route the unmatched transition to the dead state.
            State to1 = transition.toState();
            State cp_t = addPair(new Pair<State, State>(to1, dead),
                                                 stateMap, queue);
            new Transition(cp_s, type, cp_t);
          }
        }
      }
    }
    return stateMap;
  }

  private static State addPair(Pair<State, State> statePair, Map stateMap, LinkedList queue) {
    State state = (State)stateMap.get(statePair);
    if (state == null) {
      state = new State();
      stateMap.put(statePair, state);
      queue.add(statePair);
    }
    return state;
  }

  /**
   * A DFA is valid only if its start state has at least one transition. With throwException false,
   * the caller gets false instead of an exception, and intersectNonMinimal maps that to null.
   */
  private boolean validate(boolean throwException) {
    if (startState().transitions().size() > 0)
      return true;
    if (throwException)
      throw new RuntimeException("DFA start state has no transitions");
    return false;
  }

  /**
   * Sets up the transient identity and caches.
   */
  private Object readResolve() {
    m_identity = new Identity();
    m_subtypeCache = Collections.synchronizedMap(new WeakHashMap<Identity, Boolean>());
    m_intersectCache = Collections.synchronizedMap(new WeakHashMap<Identity, XQueryType>());

    return this;
  }

  /**
   * A cache key that compares equal only for the same enclosing DFA instance, whatever DFA.equals
   * says. Language-equal DFAs therefore have separate cache entries.
   */
  private class Identity {
    private final int m_hashCode;

    private Identity() {
      m_hashCode = System.identityHashCode(enclosingThis());
    }

    public boolean equals(Object obj) {
      if (obj == this) return true;
      if (!(obj instanceof Identity)) return false;
      Identity other = (Identity)obj;
      return (enclosingThis() == other.enclosingThis());
    }

    private XQueryTypeDFA enclosingThis() {
      return XQueryTypeDFA.this;
    }

    public int hashCode() {
      return m_hashCode; //this is identity of containing class
    }
  }
}
