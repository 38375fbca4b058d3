/*
 * Type nodes with children. Hashing walks the whole subtree and caches the result. Conversion to
 * an automaton follows the Glushkov construction: the tree is first rewritten into star normal
 * form, then positions are computed with their first, last, follow and nullable data, and each
 * position is turned into a state. The result is a plain NFA, or an XQueryTypeDFA filled the same
 * way when deterministic is set.
 */
package oracle.xml.xquery.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class XQueryTypeNonLeafNode extends XQueryTypeNode {
  
  @Override
  public final int hashCode() {
    // Zero means not yet computed; the cache field is inherited.
    if (m_hashCode == 0) {
      RecursiveHashCodeVisitor visitor = new RecursiveHashCodeVisitor();
      visit(visitor, 0);
      m_hashCode = visitor.getHashCode();
    }

    return m_hashCode;
  }

  final int nonRecursiveHashCode() {
    // The non-recursiveness is not dependent on this method,
    // it is dependent on how this method's result (i.e. the
    // hash code) is used.
    return super.hashCode();
  }

  @Override
  XQueryTypeNFA toNFA(boolean deterministic) {
    return toGlushkovNFA(deterministic);
  }

  private XQueryTypeNFA toGlushkovNFA(boolean deterministic) {
    // Transform to star normal form.
    StarNormalFormVisitor snfVisitor = new StarNormalFormVisitor();
    // Star normal form must come first, because the Glushkov positions are computed on the
    // rewritten node, not on this one.
    visit(snfVisitor, 0);

    // Calculate Glushkov properties (producing positions in Glushkov terminology).
    GlushkovNFAVisitor glushkovVisitor = new GlushkovNFAVisitor();
    snfVisitor.getStarNormalNode().visit(glushkovVisitor, 0);
    GlushkovNFAVisitor.Position rootPosition = glushkovVisitor.getRootPosition();

    // Build the actual NFA.
    return buildGlushkovNFA(glushkovVisitor.getPositions(), rootPosition.first, rootPosition.last, rootPosition.nullable, deterministic);
  }
  
  private static XQueryTypeNFA buildGlushkovNFA(List<GlushkovNFAVisitor.Position> positions,
                                                List<GlushkovNFAVisitor.Position> first,
                                                List<GlushkovNFAVisitor.Position> last,
                                                boolean nullable, boolean deterministic) {
    XQueryTypeNFA nfa           = null;
    ArrayList     states        = new ArrayList();
    Map           positionMap   = new HashMap();
    // The start state is the only state without a position and stays at index 0; the last list
    // entry, which endState reads, belongs to the last element of positions, or is the start state
    // if there are no positions.
    State         startState    = new State();
    
    states.add(startState);

    // Each edge into a position is labelled with that position's type node: for (a, b), first is
    // {a}, a is followed by b, and last is {b}, which gives start -a-> A -b-> B with B accepting.
    for (GlushkovNFAVisitor.Position pos1 : first) {
      State state = getStateFor(pos1, positionMap);
      new Transition(startState, pos1.xqueryTypeNode, state);
    }
    
    for (GlushkovNFAVisitor.Position pos1 : positions) {
      State state = getStateFor(pos1, positionMap);
      states.add(state);

      for (GlushkovNFAVisitor.Position pos2 : pos1.follow) {
        State state2 = getStateFor(pos2, positionMap);
        new Transition(state, pos2.xqueryTypeNode, state2);
      }
      // Follow lists are emptied as they are used, so the same positions cannot be built into a
      // second automaton.
      pos1.follow.clear();
    }

    if (nullable) {
      // A nullable type accepts the empty sequence, so the start state itself accepts.
      startState.setAccepting(true);
    }
    
    for (GlushkovNFAVisitor.Position pos1 : last) {
      State state = getStateFor(pos1, positionMap);
      state.setAccepting(true);
    }

    if (deterministic) {
      nfa = new XQueryTypeDFA();
    } else {
      nfa = new XQueryTypeNFA();
    }
    
    nfa.setStates(states);
    return nfa;
  }
  
  private static State getStateFor(GlushkovNFAVisitor.Position pos, Map<GlushkovNFAVisitor.Position,State> positionMap) {
    // Memoizes by position, so each position maps to exactly one State however often it is
    // reached.
    State res = positionMap.get(pos);
    
    if (res != null) {
      return res;
    }
    
    res = new State();
    positionMap.put(pos, res);
    return res;
  }
}
