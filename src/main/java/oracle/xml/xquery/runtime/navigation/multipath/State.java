/*
 * Represents one state of an epsilon-NFA that matches path steps against a stream of XML events.
 * During construction, addTransition, addDescTransition and addDescOrSelfTransition register
 * target states under a node kind, namespace and local name, and reuse any target already
 * registered for the same test; merge folds another state's accept and descendant flags into this
 * one. At run time the lookup methods push the ids of the states reached on one element,
 * attribute, PI, text, comment or node event onto an IntListStack, and they turn ids back into
 * states through the shared allStates list. Accept states also carry consumer variable arrays and
 * paired begin/end token-index arrays, filled by addBegin and addEnd. printxml renders the
 * transition tree as indented XML-like text.
 */
package oracle.xml.xquery.runtime.navigation.multipath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;

//This class  is responsible for 
//1. create states by adding transitions
//2. do lookup given a ename/stext/rawtoken for an enfa
//3.	merge two enfas
//4. builds the consumer array
//5. build epsilon entries for
//- desendant or self axis e.g: descendant-or-self::book
//- desendant axis e.g: //book
//
final class State 
{
  /**
   * Initial length of both token-index arrays, allocated when a state first becomes accepting.
   */
  private static final int INITIAL_INDEX_SIZE = 500;
  /**
   * Multiplier applied to the array length each time increaseCapacity runs.
   */
  private static final double INDEX_GROW_SIZE = 1.5;
  
  //states
  private static final int ACCEPT                = 1; 
  /**
   * Flag bits OR-ed into the states byte; each value has its own bit, so a state can be accepting
   * and descendant at once, and all four fit in a byte.
   */
  private static final int DESCENDANT            = 2;
  private static final int DESCENDANT_OR_SELF    = 4;
  private static final int EPSILON_TRANSITION    = 8;
  /**
   * Reserved keys: the first two sit in the namespace-level maps for tests with no namespace and
   * with a namespace wildcard, while NODETEST_WILDCARD sits in a local-name map for a wildcard
   * local name.
   */
  private static final String NAMESPACE_EMPTY	 = "NS EMPTY";
  private static final String NAMESPACE_WILDCARD = "NS *";
  private static final String NODETEST_WILDCARD	 = "NT *";
  
  //matching maps
  HashMap elementMap = new HashMap();
  /**
   * Each kind map goes from namespace key to a local-name HashMap and then to a target State;
   * piMap can also hold a State directly under a bare PI node-type test.
   */
  HashMap piMap = new HashMap();
  HashMap attributeMap = new HashMap();
  /**
   * Single targets for node(), text() and comment() tests; the first state registered stays, and
   * later adds get it back.
   */
  State nodeState, textState, commentState;
  /**
   * Targets of the descendant and descendant-or-self steps taken from this state; the lookups
   * recurse into descState, and the descLookup methods consult descOrSelfState.
   */
  State descOrSelfState, descState;
  
  //optimizations
  boolean onlyEmptyNSForElements = true, onlyEmptyNSForAttributes = true;
  /**
   * Set by addTransition so that lookups can skip the wildcard and namespace-map probes; in this
   * class the wildcard flags only ever turn on and the onlyEmptyNS flags only ever turn off.
   */
  boolean wildcardsForElements = false, wildcardsForAttributes = false, wildcardsForPIs = false;
  /**
   * Shortcuts to the local-name map stored under NAMESPACE_EMPTY, set when that map is created;
   * the fast paths of doLookupElement and lookupAttribute read them without going through the
   * outer map.
   */
  HashMap elementLocalNameMap, attributeLocalNameMap;
  
  /**
   * Holds the ACCEPT, DESCENDANT, DESCENDANT_OR_SELF and EPSILON_TRANSITION bits.
   */
  private byte states;

  /**
   * Consumers of an accept state, null until setAcceptState; arrays use identity equality in a
   * HashSet, so only the very same array instance is deduplicated.
   */
  private Set<RTVariable[]> consumers;
  // State's id is its index in allStates

  private int id;

  
  /**
   * Lookups use this list to turn the ids stored in an IntListStack back into State objects, so
   * each state's id must be its index here.
   */
  private List<State> allStates;
  
  // begin and end token buffer indices
  int[] tokenBufferBeginIndices;
  /**
   * Parallel arrays with one slot per recorded match; the end entry of a slot that is still open
   * holds the negated index of the slot opened before it, which forms a stack that addEnd pops.
   */
  int[] tokenBufferEndIndices;
  /**
   * Number of slots in use; the next addBegin writes here.
   */
  int tokenBufferBeginPointer;
  /**
   * Slot of the innermost match still waiting for its addEnd.
   */
  int nextEndIndexPointerInsert;

  // ----------------------------------------------------------------

  /*
   * @param allStates all states in an enfa. This provides the way to lookup
   *          states by an id
   */
  public State(List<State> allStates) {
    this.allStates = allStates;
  }

  public final int getId() {
    return this.id;
  }

  public final void setId(int id) {
    this.id = id;
  }
    
  /**
   * Opens a slot: it records the begin index, links the slot to the currently open one by storing
   * that slot's negated index in the end array, and makes the new slot the open one. The arrays
   * exist only after setAcceptState. Example: begins 7, 9 and 11 fill slots 0 to 2, with end[2] =
   * -1 and open slot 2.
   */
  final public void addBegin(int beginTokenIndex) {
    // Grow before writing once every slot is in use.
    if (tokenBufferBeginPointer >= tokenBufferBeginIndices.length) {
      increaseCapacity();
    }
    tokenBufferBeginIndices[tokenBufferBeginPointer] = beginTokenIndex;
    tokenBufferEndIndices[tokenBufferBeginPointer] = -nextEndIndexPointerInsert;
    nextEndIndexPointerInsert = tokenBufferBeginPointer;
    tokenBufferBeginPointer++;
  }

  /**
   * Closes the innermost open slot: it reads the link to the slot opened before it, replaces the
   * link with the end index, and makes that earlier slot the open one, so ends pair with begins in
   * nesting order. Example: after begins at slots 0, 1 and 2, addEnd(20) sets end[2] = 20 and the
   * open slot to 1, and addEnd(21) then fills end[1].
   */
  final public void addEnd(int endTokenIndex) {
    int temp = -tokenBufferEndIndices[nextEndIndexPointerInsert];
    tokenBufferEndIndices[nextEndIndexPointerInsert] = endTokenIndex;
    nextEndIndexPointerInsert = temp;
  }

  final public int getSize() {
    return tokenBufferBeginPointer;
  }

  /**
   * Both getters return the live arrays; only slots below getSize() hold recorded matches.
   */
  final public int[] getBegin() {
    return tokenBufferBeginIndices;
  }

  final public int[] getEnd() {
    return tokenBufferEndIndices;
  }

  /**
   * Empties the buffer for reuse while keeping its capacity; zeroing the end array drops the end
   * values and links of the previous run.
   */
  final public void reset() {
    tokenBufferBeginPointer = 0;
    for (int i = 0; i < tokenBufferEndIndices.length; i++) {
      tokenBufferEndIndices[i] = 0;
    }
  }

  // ----------------------------------------------------------------

  public final boolean isAcceptState() {
    return (this.states & ACCEPT) == ACCEPT;
  }

  /**
   * The first call also allocates the consumer set and both 500-slot token-index arrays; later
   * calls only set the flag.
   */
  public final void setAcceptState() {
    if (consumers == null) {
      consumers = new HashSet<RTVariable[]>();
      tokenBufferBeginIndices = new int[INITIAL_INDEX_SIZE];
      tokenBufferEndIndices = new int[INITIAL_INDEX_SIZE];
    }
    this.states |= ACCEPT;
  }

  public final boolean hasEpsilonTransition() {
    return (this.states & EPSILON_TRANSITION) == EPSILON_TRANSITION;
  }

  /**
   * Marks the state so that the lookup loops call its descLookup methods after it has been
   * matched.
   */
  public final void setEpsilonTransition() {
    this.states |= EPSILON_TRANSITION;
  }

  public final boolean isDescendantState() {
    return (this.states & DESCENDANT) == DESCENDANT;
  }

  public final void setDescendantState() {
    this.states |= DESCENDANT;
  }

  public final boolean isDescendantOrSelfState() {
    return (this.states & DESCENDANT_OR_SELF) == DESCENDANT_OR_SELF;
  }

  public final void setDescendantOrSelfState() {
    this.states |= DESCENDANT_OR_SELF;
  } 
  
  final public Set<RTVariable[]> getConsumers() {
    return this.consumers;
  }

  /**
   * Only accepting states own a consumer set, so any other state rejects the call with
   * IllegalStateException instead of failing on a null set.
   */
  public final void addConsumer(RTVariable[] consumer) throws IllegalStateException {
    if (!isAcceptState()) {
      throw new IllegalStateException();
    } else {
      consumers.add(consumer);
    }
  }
  
  //----------------------------------------------------------------
  public final State addTransition(NodeTest nt, State nfa) {
  	
	  // Registers nfa as the target for test nt unless a target for the same test is already
	  // present, and returns whichever state is the target; callers go on building from the
	  // returned state, so equal steps of different paths share states. node(), text() and
	  // comment() use one slot each, while PI, attribute and element tests first pick a
	  // namespace-level map and then key its local-name map by name or NODETEST_WILDCARD.
	  NodeTypeTest ntt = nt.getTypeTest();
	  NameTest nameTest = nt.getNameTest();
	  HashMap localMap;
	  
	  //for anynode, text and comment
	  if(ntt.getKind() == NodeTypeTest.NODE) {
		  if(nodeState == null) {
			  nodeState = nfa;
		  }
		  return nodeState;
	  }
	  
	  if(ntt.getKind() == NodeTypeTest.TEXT) {
		  if(textState == null) {
			  textState = nfa;
		  }
		  return textState;	
	  }
	  
	  if(ntt.getKind() == NodeTypeTest.COMMENT) {
		  if(commentState == null) {
			  commentState = nfa;
		  }
		  return commentState;
	  }
	  
	  
	  //for pi and attribute and element
	  if(ntt.getKind() == NodeTypeTest.PROCINST) {	  
		  // A PI test with no name is stored straight in piMap under the node-type test object
		  // itself, outside any namespace map.
		  if(nameTest == null) {
			  //fall back to NodeTypeTest
			  Object ent;
			  if((ent = piMap.get(ntt)) != null) {
				  return (State)ent;
			  } else {
				  piMap.put(ntt, nfa);
				  return nfa; 
			  }
		  }

		  //NameTest
		  if(null != nameTest && nameTest.isNamespaceConstant()) {
			  // A constant namespace gets its own local-name map keyed by its URI, created on
			  // first use.
			  Object ent;
			  if((ent = piMap.get(nameTest.getURI()))!=null) {
				  localMap = (HashMap)ent;
			  } else {
				  localMap = new HashMap();
				  piMap.put(nameTest.getURI(), localMap);
			  }
		  }else if(null!=nameTest && nameTest.isNamespaceEmpty()) {
			  Object ent;
			  if((ent = piMap.get(NAMESPACE_EMPTY))!=null) {
				  localMap = (HashMap)ent;
			  } else {
				  localMap = new HashMap();
				  piMap.put(NAMESPACE_EMPTY, localMap);
			  }
		  } else {
			  // Any other name test counts as a namespace wildcard and is filed under
			  // NAMESPACE_WILDCARD.
			  wildcardsForPIs = true;
			  Object ent;
			  if((ent = piMap.get(NAMESPACE_WILDCARD))!=null) {
				  localMap = (HashMap)ent;
			  } else {
				  localMap = new HashMap();
				  piMap.put(NAMESPACE_WILDCARD, localMap);
			  }
		  }
	  } else if (ntt.getKind() == NodeTypeTest.ATTRIBUTE){ 
		  // Any attribute test with a constant or wildcard namespace turns off the empty-namespace
		  // fast path of lookupAttribute.
		  if(null!=nameTest && nameTest.isNamespaceConstant()) {
			  onlyEmptyNSForAttributes = false;
			  Object ent;
			  if((ent = attributeMap.get(nameTest.getURI()))!=null) {
				  localMap = (HashMap)ent;
			  } else {
				  localMap = new HashMap();
				  attributeMap.put(nameTest.getURI(), localMap);
			  }
		  }else if(null!=nameTest && nameTest.isNamespaceEmpty()) {
			  Object ent;
			  if((ent = attributeMap.get(NAMESPACE_EMPTY))!=null) {
				  localMap = (HashMap)ent;
			  } else {
				  localMap = new HashMap();
				  // Cached so that lookupAttribute can skip the outer map while only
				  // empty-namespace tests exist.
				  attributeLocalNameMap = localMap;
				  attributeMap.put(NAMESPACE_EMPTY, localMap);
			  }
		  } else {
			  // A null name test lands here as well, so an unnamed attribute test is treated as a
			  // full wildcard.
			  onlyEmptyNSForAttributes = false;
			  wildcardsForAttributes = true;
			  Object ent;
			  if((ent = attributeMap.get(NAMESPACE_WILDCARD))!=null) {
				  localMap = (HashMap)ent;
			  } else {
				  localMap = new HashMap();
				  attributeMap.put(NAMESPACE_WILDCARD, localMap);
			  }			  
		  }
	  } else { //ELEMENT
		  
		  // Mirrors the attribute branch: a constant namespace turns off the empty-namespace fast
		  // path of doLookupElement.
		  if(null!=nameTest && nameTest.isNamespaceConstant()) {
			  onlyEmptyNSForElements = false;
			  Object ent;
			  if((ent = elementMap.get(nameTest.getURI()))!=null) {
				  localMap = (HashMap)ent;
			  } else {
				  localMap = new HashMap();
				  elementMap.put(nameTest.getURI(), localMap);
			  }
		  }else if(null!=nameTest && nameTest.isNamespaceEmpty()) {
			  Object ent;
			  if((ent = elementMap.get(NAMESPACE_EMPTY))!=null) {
				  localMap = (HashMap)ent;
			  } else {
				  localMap = new HashMap();
				  // Cached for the fast path of doLookupElement.
				  elementLocalNameMap = localMap;
				  elementMap.put(NAMESPACE_EMPTY, localMap);
			  }
		  }  else {
			  // Also reached with a null name test, so an unnamed element test is filed as a full
			  // wildcard.
			  onlyEmptyNSForElements = false;
			  wildcardsForElements = true;
			  Object ent;
			  if((ent = elementMap.get(NAMESPACE_WILDCARD))!=null) {
				  localMap = (HashMap)ent;
			  } else {
				  localMap = new HashMap();
				  elementMap.put(NAMESPACE_WILDCARD, localMap);
			  }			  
		  }
	  }
	  
	  // A named test is keyed by its QName's name when it has one, or else by its local NCName;
	  // the wildcard kinds and a null name test take the else branch.
	  if(null!=nameTest && (nameTest.getKind() != NameTest.CONSTANT_WILDCARD && nameTest.getKind() != NameTest.WILDCARD)) {
		  String key = null;
		  if(null!=nameTest.asQName()) {
			  key = nameTest.asQName().getName();
		  } else if(null!=nameTest.getLocalNCName()){
			  key = nameTest.getLocalNCName();
		  }
		  
		  Object o;
		  // An existing target for the same name wins; nfa is not stored, and the caller receives
		  // the shared state.
		  if((o = localMap.get(key))!=null) {
			  return (State)o;
		  }
		  
		  localMap.put(key, nfa);

	  } else {

		  // The kind's wildcard flag is set here too, because a local-name wildcard under a
		  // constant or empty namespace never passes through the namespace-wildcard branch that
		  // sets it.
		  if(ntt.getKind() == NodeTypeTest.PROCINST) {
			  wildcardsForPIs = true;
		  } else if (ntt.getKind() == NodeTypeTest.ATTRIBUTE) {
			  wildcardsForAttributes = true;
		  } else {
			  wildcardsForElements = true;
		  }
		  
		  Object o;
		  if((o = localMap.get(NODETEST_WILDCARD))!=null) {
			  return (State)o;
		  }
		  
		  //wild card
		  localMap.put(NODETEST_WILDCARD, nfa);
	  }
	 
	  return nfa;
  }
  
  
  
   /**
    * Both of these keep only the first target given and return it to later callers, so a state has
    * at most one descendant successor and one descendant-or-self successor.
    */
   public final State addDescTransition(State nfa) {
	  if(this.descState == null) {
		  this.descState = nfa;
	  }
	  return this.descState;
   }
    
   public final State addDescOrSelfTransition(State nfa) {
	  if(descOrSelfState == null) {
		  descOrSelfState = nfa;
	  }
	  return descOrSelfState;
   }   
  
  
   /**
    * Collects the ids of the states reached from this state on an element event. Direct matches
    * come first; then each matched state with an epsilon transition adds its descendant-or-self
    * matches. A descendant-or-self state re-adds itself, the descState subtree is searched
    * recursively, and a descendant state re-adds itself.
    */
   public final void lookupElement(QualifiedName qname, IntListStack set) {
	  
	  int i;
	  State state;
	  doLookupElement(qname, set);
	  
	  // Scans the current group of the stack, which now holds the direct matches, for states with
	  // epsilon transitions; the bound is re-read on each pass.
	  for(i=set.getCurrentGroupStart();i<set.getCurrentGroupEnd();i++) {
		  
		  state = allStates.get(set.get(i));
		  if(state.hasEpsilonTransition()) {
			  state.descLookupElement(qname, set);
		  } 
	  }

	  // Re-adding its own id keeps a descendant-or-self state in the result whatever the element's
	  // name is.
	  if(isDescendantOrSelfState()) {
		  set.add(this.getId());
	  }
	  
	  
	  // A descendant step can apply at any depth, so the target's full lookup, including its own
	  // descendant handling, runs on this same event.
	  if(null!=descState) {
		  this.descState.lookupElement(qname, set);
	  }

	  if(isDescendantState()) {
		  set.add(this.getId());
	  }
	  
   }
   
   /**
    * Adds direct element matches only. While only empty-namespace tests exist, it reads just the
    * cached local-name map, so a name with a URI matches nothing but node(). Otherwise it probes
    * the name's own namespace map by name and, if element wildcards exist, by NODETEST_WILDCARD,
    * and then probes the NAMESPACE_WILDCARD map by both keys. Example: with tests {u}book and {u}*
    * registered, element {u}book adds both ids.
    */
   private final void doLookupElement(QualifiedName qname, IntListStack set) {
	   
	 Object matchingStateEntry = null;
	 Object matchingState2 = null;

	 String name = qname.getName();
	 if(onlyEmptyNSForElements) {
		 if(!qname.hasURI() && null!=elementLocalNameMap) {
			 if((matchingStateEntry = elementLocalNameMap.get(name)) !=null) {
				 set.add(((State)matchingStateEntry).getId());
			 }
		 } 
	 } else {
		 
		 if(!qname.hasURI()) {
			 if((matchingStateEntry = elementMap.get(NAMESPACE_EMPTY))!=null) {
				 if(matchingStateEntry instanceof State) {
					 set.add(((State)matchingStateEntry).getId());
				 } else {
					 HashMap map = (HashMap)matchingStateEntry;
					 if((matchingState2 = map.get(name))!=null) {
						 State s = (State)matchingState2;
						 set.add(((State)matchingState2).getId());
					 }
					 
					 if(wildcardsForElements) {
						 if((matchingState2 = map.get(NODETEST_WILDCARD))!=null) {
							 set.add(((State)matchingState2).getId());
						 }
					 }
				 } 
			 } 
		 } else {
			 if((matchingStateEntry = elementMap.get(qname.getURI()))!=null)  {
				 if(matchingStateEntry instanceof State) {
					 set.add(((State)matchingStateEntry).getId());
				 } else {
					 HashMap map = (HashMap)matchingStateEntry;
					 if((matchingState2 = map.get(name))!=null) {
						 State s = (State)matchingState2;
						 set.add(((State)matchingState2).getId());
					 }
					 
					 if(wildcardsForElements) {
						 if((matchingState2 = map.get(NODETEST_WILDCARD)) != null) {
							 set.add(((State)matchingState2).getId());
						 }
					 }
				 } 
			 }
		 }
		 
		 if(wildcardsForElements) {
			 if((matchingStateEntry = elementMap.get(NAMESPACE_WILDCARD)) != null) {
				 if(matchingStateEntry instanceof State) {
					 set.add(((State)matchingStateEntry).getId());
				 } else {
					 HashMap map = (HashMap)matchingStateEntry;
					 if((matchingState2 = map.get(name))!=null) {
						 set.add(((State)matchingState2).getId());
					 }
					 if((matchingState2 = map.get(NODETEST_WILDCARD)) != null) {
						 set.add(((State)matchingState2).getId());
					 }
				 }
			 }
		 }
	 }
	 
	 // node() matches every element, so its target is added on every call.
	 if(nodeState !=null ) {
		 set.add(nodeState.getId());
	 }
   }
   
   /**
    * Follows the epsilon edge of a matched state: it adds the direct matches of descOrSelfState
    * and then that state's own id, and adds nothing when there is no such state.
    */
   public final void descLookupElement(QualifiedName qname, IntListStack set) {
		
		if(descOrSelfState != null) {
			// step 1
			descOrSelfState.doLookupElement(qname, set);
			//add the state itself
			set.add(descOrSelfState.getId());
		}
		
	}  
  
   /**
    * Uses the same probe order as the slow path of doLookupElement, without an empty-namespace
    * fast path, and first checks the bare PI entry; node() matches as well.
    */
   public final void doLookupPI(QNameToken qname, IntListStack set) {
	   Object matchingStateEntry = null;
	   Object matchingState2 = null;

	   String name = qname.getName();
	   
	   // A bare processing-instruction() test matches every PI; the named entries are consulted
	   // as well, since they may lead to other states.
	   if((matchingStateEntry = piMap.get(NodeTypeTest.PROCINST_TEST))!=null) {
		   set.add(((State)matchingStateEntry).getId());
	   }
	   if(!qname.hasURI()) {
		   if((matchingStateEntry = piMap.get(NAMESPACE_EMPTY))!=null) {
			   if(matchingStateEntry instanceof State) {
				   set.add(((State)matchingStateEntry).getId());
			   } else {
				   HashMap map = (HashMap)matchingStateEntry;
				   if((matchingState2 = map.get(name))!=null) {
					   set.add(((State)matchingState2).getId());
				   }
				   
				   if(wildcardsForPIs) {
					   if((matchingState2 = map.get(NODETEST_WILDCARD))!=null) {
						   set.add(((State)matchingState2).getId());
					   }
				   }
			   } 
		   } 
	   } else {
		   if((matchingStateEntry = piMap.get(qname.getURI()))!=null)  {
			   if(matchingStateEntry instanceof State) {
				   set.add(((State)matchingStateEntry).getId());
			   } else { 
				   HashMap map = (HashMap)matchingStateEntry;
				   if((matchingState2 = map.get(name))!=null) {
					   set.add(((State)matchingState2).getId());
				   }
				   
				   if(wildcardsForPIs) {
					   if((matchingState2 = map.get(NODETEST_WILDCARD)) != null) {
						   set.add(((State)matchingState2).getId());
					   }
				   }
			   } 
		   }
	   }
	   
	   if(wildcardsForPIs) {
		   if((matchingStateEntry = piMap.get(NAMESPACE_WILDCARD)) != null) {
			   if(matchingStateEntry instanceof State) {
				   set.add(((State)matchingStateEntry).getId());
			   } else {
				   HashMap map = (HashMap)matchingStateEntry;
				   if((matchingState2 = map.get(name))!=null) {
					   set.add(((State)matchingState2).getId());
				   }
				   if((matchingState2 = map.get(NODETEST_WILDCARD)) != null) {
					   set.add(((State)matchingState2).getId());
				   }
			   }
		   }
	   }
	   
		
		if(nodeState != null) {
			set.add(nodeState.getId());
		}
   }
   
   
   /**
    * Applies the epsilon, descendant-or-self and descendant steps of lookupElement to a PI event.
    */
   public final void lookupPI(QNameToken qname, IntListStack set) {
	   int i;
	   State state;
	   doLookupPI(qname, set);
	 
	   for(i=set.getCurrentGroupStart();i<set.getCurrentGroupEnd();i++) {
		  state = allStates.get(set.get(i));
		  if(state.hasEpsilonTransition()) {
			  state.descLookupPI(qname, set);
		  } 
	   }
	  
	   if(isDescendantOrSelfState()) {
		   set.add(this.getId());
	   }
	   
	   
	   if(descState != null) {
		   this.descState.lookupPI(qname, set);
	   }
	   
	   if(isDescendantState()) {
		   set.add(this.getId());
	   }	   
	   
   }
   
   
   /**
    * PI counterpart of descLookupElement.
    */
   public final void descLookupPI(QNameToken rawToken, IntListStack set) {
		if(descOrSelfState != null) {
			// step 1
			descOrSelfState.doLookupPI(rawToken, set);
			//add the state itself
			set.add(descOrSelfState.getId());
		}
   }
   
   
   /**
    * Adds only direct attribute matches: unlike the element and PI lookups, it does no epsilon or
    * descendant handling and never adds nodeState. Its fast and slow paths mirror doLookupElement.
    */
   public final void lookupAttribute(QualifiedName qname, IntListStack set) {
	   Object matchingStateEntry = null;
	   Object matchingState2 = null;
	   
	   String name = qname.getName();
	   if(onlyEmptyNSForAttributes ) {
		   if(!qname.hasURI()) {
			   if(attributeLocalNameMap != null) {
				   if((matchingStateEntry = attributeLocalNameMap.get(name)) != null) {
					   set.add(((State)matchingStateEntry).getId());
				   }
			   }
		   } 
	   } else {
		   
		   if(!qname.hasURI()) {

			   if((matchingStateEntry = attributeMap.get(NAMESPACE_EMPTY))!=null) {
				   if(matchingStateEntry instanceof State) {
					   set.add(((State)matchingStateEntry).getId());
				   } else {
					   HashMap map = (HashMap)matchingStateEntry;
					   if((matchingState2 = map.get(name))!=null) {
						   set.add(((State)matchingState2).getId());
					   }
					   
					   if(wildcardsForAttributes) {
						   if((matchingState2 = map.get(NODETEST_WILDCARD))!=null) {
							   set.add(((State)matchingState2).getId());
						   }
					   }
				   } 
			   } 
		   } else {
			   if((matchingStateEntry = attributeMap.get(qname.getURI()))!=null)  {
				   if(matchingStateEntry instanceof State) {
					   set.add(((State)matchingStateEntry).getId());
				   } else {
					   HashMap map = (HashMap)matchingStateEntry;
					   if((matchingState2 = map.get(name))!=null) {
						   set.add(((State)matchingState2).getId());
					   }
					   
					   if(wildcardsForAttributes) {
						   if((matchingState2 = map.get(NODETEST_WILDCARD)) != null) {
							   set.add(((State)matchingState2).getId());
						   }
					   }
				   } 
			   }
		   }
		   
		   if(wildcardsForAttributes) {
			   if((matchingStateEntry = attributeMap.get(NAMESPACE_WILDCARD)) != null) {
				   if(matchingStateEntry instanceof State) {
					   set.add(((State)matchingStateEntry).getId());
				   } else {
					   HashMap map = (HashMap)matchingStateEntry;
					   
					   if((matchingState2 = map.get(name))!=null) {
						   set.add(((State)matchingState2).getId());
					   }
	
					   
					   if((matchingState2 = map.get(NODETEST_WILDCARD)) != null) {
						   set.add(((State)matchingState2).getId());
					   }
				   }
			   }
		   }    
	   }
   }
   
   /**
    * Handles an event that only node() targets can match, with the same epsilon and descendant
    * steps as lookupElement.
    */
   public final void lookupNode(IntListStack set) {
	  int i;
	  State state;
	  doLookupNode(set);
	  
	  for(i=set.getCurrentGroupStart();i<set.getCurrentGroupEnd();i++) {
		  state = allStates.get(set.get(i));
		  if(state.hasEpsilonTransition()) {
			  state.descLookupNode(set);
		  } 
	  }
	  
	 
	  if(isDescendantOrSelfState()) {
		  set.add(getId());
	  }
	  
	  
	  if(descState != null) {
		  this.descState.lookupNode(set);
	  }
	  
	  if(isDescendantState()) {
		  set.add(getId());
	  }
	  
   }
   
   private final void doLookupNode(IntListStack set) {
	   if(nodeState != null) {
		   set.add(nodeState.getId());
	   }
   }
   
   /**
    * Node counterpart of descLookupElement.
    */
   public final void descLookupNode(IntListStack set) {
		if(descOrSelfState != null) {
			// step 1
			descOrSelfState.doLookupNode(set);
			//add the state itself
			set.add(descOrSelfState.getId());
		}
   }   
   
   /**
    * Comments match comment() and node() targets; the remaining steps follow lookupElement.
    */
   public final void lookupComment(IntListStack set) {
	   int i;
	   State state;
	   
	   doLookupComment(set);

	   for(i=set.getCurrentGroupStart();i<set.getCurrentGroupEnd();i++) {
		  state = allStates.get(set.get(i));
		  if(state.hasEpsilonTransition()) {
			  state.descLookupComment(set);
		  } 
	   }
	
	   if(isDescendantOrSelfState()) {
		   set.add(this.getId());
	   }
	   
	   if(descState != null) {
		   this.descState.lookupComment(set);
	   }
	   
	   if(isDescendantState()) {
		   set.add(this.getId());
	   }	   
	   
   }
   
   private final void doLookupComment(IntListStack set) {
	   if(commentState != null) {
		   set.add(commentState.getId());
	   }
	   if(nodeState != null) {
		   set.add(nodeState.getId());
	   }
   }
   
   /**
    * Comment counterpart of descLookupElement.
    */
   public final void descLookupComment(IntListStack set) {
		if(descOrSelfState != null) {
			// step 1
			descOrSelfState.doLookupComment(set);
			//add the state itself
			set.add(descOrSelfState.getId());
		}
   }   
   
   
   /**
    * Text matches text() and node() targets; the remaining steps follow lookupElement.
    */
   public final void lookupText(IntListStack set) {
	   int i;
	   State state;
	   
	   doLookupText(set);
	   
	   for(i=set.getCurrentGroupStart();i<set.getCurrentGroupEnd();i++) {
		  state = allStates.get(set.get(i));
		  if(state.hasEpsilonTransition()) {
			  state.descLookupText(set);
		  } 
	   }
		
	   if(isDescendantOrSelfState()) {
		   set.add(this.getId());
	   }
	   
	   if(descState != null) {
		   this.descState.lookupText(set);
	   }
	   
	   if(isDescendantState()) {
		   set.add(this.getId());
	   }	   
	   
   }
   
   private final void doLookupText(IntListStack set) {
	   if(textState != null) {
		   set.add(textState.getId());
	   }
	   if(nodeState != null) {
		   set.add(nodeState.getId());
	   }
   }
   
   /**
    * Text counterpart of descLookupElement.
    */
   public final void descLookupText(IntListStack set) {
		if(descOrSelfState != null) {
			// step 1
			descOrSelfState.doLookupText(set);
			//add the state itself
			set.add(descOrSelfState.getId());
		}
   }
   
   
   /**
    * Folds the accept flag, consumers and descendant flags of s into this state; the transitions,
    * epsilon flag and token buffers of s are not copied. setAcceptState runs before addConsumer so
    * that the consumer set exists, and the consumer arrays of s are added by reference.
    */
   public final void merge(State s) {
	   if(s.isAcceptState()) {
		   this.setAcceptState();
		   Set<RTVariable[]> rtVar = s.consumers;
		   for(RTVariable[] r:rtVar) {
			   this.addConsumer(r);
		   }
	   }
 
	   if(s.isDescendantState()) {
		   this.setDescendantState();
	   }
	   
	   if(s.isDescendantOrSelfState()) {
		   this.setDescendantOrSelfState();
	   }
   }



	/**
	 * Appends a debug view of this state's transitions; a state without any transitions writes
	 * nothing. Target states print through printState, which calls printxml again, so the output
	 * follows the transition tree.
	 */
	public void printxml(StringBuilder buf, int depth) {
		if(elementMap.isEmpty() && piMap.isEmpty() && attributeMap.isEmpty() && nodeState==null && 
				textState==null && commentState==null && descState==null && descOrSelfState == null) {
			return;
		}
		// Ids in this output are hash codes with the sign dropped, not the ids used by the
		// lookups.
		int ind = hashCode();
		if(ind<0) {
			ind = -ind;
		}
		
		indent(buf, depth);
		buf.append("<PNTMap id=\"" + ind +"\">\n");
		
		indent(buf, depth+2);
		buf.append("<optimizations>\n");

		if(onlyEmptyNSForElements) {
			indent(buf, depth+2);
			buf.append("<OnlyEmptyNamespacesForElements/>\n");
		}
		if(!wildcardsForElements) {
			indent(buf, depth+2);
			buf.append("<NoWildcardsForElements/>\n");
		}

		if(!wildcardsForPIs) {
			indent(buf, depth+2);
			buf.append("<NoWildcardsForPIs/>\n");
		}		
	
		if(!wildcardsForAttributes) {
			indent(buf, depth+2);
			buf.append("<NoWildcardsForAttributes/>\n");
		}
		indent(buf, depth+2);
		buf.append("</optimizations>\n");		
		
		if(!elementMap.isEmpty()) {
			indent(buf, depth+2);
			buf.append("<pntentry id=\"" + elementMap.hashCode() + "\">\n");
			indent(buf, depth+3);
			buf.append("<name>ELEMENT</name>\n");
			printNamespaceMap(buf, elementMap, depth+ 2);
			indent(buf, depth+2);
			buf.append("</pntentry>\n");
		}
		
		if(!piMap.isEmpty()) {
			indent(buf, depth+2);
			buf.append("<pntentry id=\"" + piMap.hashCode() + "\">\n");
			indent(buf, depth+3);
			buf.append("<name>PI</name>\n");
			printNamespaceMap(buf, piMap, depth+ 2);
			indent(buf, depth+2);
			buf.append("</pntentry>\n");
		}
		
		if(!attributeMap.isEmpty()) {
			indent(buf, depth+2);
			buf.append("<pntentry id=\"" + attributeMap.hashCode() + "\">\n");
			indent(buf, depth+3);
			buf.append("<name>ATTR</name>\n");
			printNamespaceMap(buf, attributeMap, depth+ 2);
			indent(buf, depth+2);
			buf.append("</pntentry>\n");
		}
		
		if(descOrSelfState!=null) {
			indent(buf, depth+2);
			buf.append("<pntentry id=\"" + descOrSelfState.hashCode() + "\">\n");
			descOrSelfState.printState(buf, depth+2);
			indent(buf, depth+2);
			buf.append("</pntentry>\n");
		}
		
		if(descState!=null) {
			indent(buf, depth+2);
			buf.append("<pntentry id=\"" + descState.hashCode() + "\">\n");
			descState.printState(buf, depth+2);
			indent(buf, depth+2);
			buf.append("</pntentry>\n");
		}

		if(nodeState!=null) {
			State s = nodeState;
			indent(buf, depth+2);
			buf.append("<pntentry id=\"" + s.hashCode() + "\">\n");
			indent(buf, depth+3);
			buf.append("<name>NODE</name>\n");
			indent(buf, depth+3);
			s.printState(buf, depth);
			indent(buf, depth+2);
			buf.append("</pntentry>\n");
		}

		if(textState!=null) {
			State s = textState;
			indent(buf, depth+2);
			buf.append("<pntentry id=\"" + s.hashCode() + "\">\n");
			indent(buf, depth+3);
			buf.append("<name>TEXT</name>\n");
			indent(buf, depth+3);
			s.printState(buf, depth);
			indent(buf, depth+2);
			buf.append("</pntentry>\n");
		}
		
		if(commentState!=null) {
			State s = commentState;
			indent(buf, depth+2);
			buf.append("<pntentry id=\"" + s.hashCode() + "\">\n");
			indent(buf, depth+3);
			buf.append("<name>COMMENT</name>\n");
			indent(buf, depth+3);
			s.printState(buf, depth);
			indent(buf, depth+2);
			buf.append("</pntentry>\n");
		}	
		indent(buf, depth);
		buf.append("</PNTMap>\n");
	}	
   //----------------------------------------------------------------

  private final void increaseCapacity() {
    // Grows both arrays together so their slot indices stay aligned; 500 slots become 750.
    int newSize = (int) (this.tokenBufferBeginIndices.length * INDEX_GROW_SIZE);
    int[] newBegin = new int[newSize];
    int[] newEnd = new int[newSize];
    System.arraycopy(this.tokenBufferBeginIndices, 0, newBegin, 0, this.tokenBufferBeginIndices.length);
    System.arraycopy(this.tokenBufferEndIndices, 0, newEnd, 0, this.tokenBufferEndIndices.length);

    this.tokenBufferBeginIndices = newBegin;
    this.tokenBufferEndIndices = newEnd;
  }
  
  
  private final static void indent(StringBuilder buf, int indentation) {
	  for(int i=0;i<indentation;i++) {
		  buf.append(" ");
	  }
  }

  /**
   * Writes one entry per local-name key together with its target state; a key is printed through
   * getName when it is a QNameToken, and through its string form otherwise.
   */
  private StringBuilder printLocalNameMap(StringBuilder buf, HashMap map, int ind) {
	  
	  if(!map.isEmpty()) {
		indent(buf, ind);
		int id = map.hashCode();
		if(id<0) {
			id = -id;
		}
		buf.append("<LocalNameMap id=\"" + id + "\">\n");
	    Set s = map.keySet();
	    Iterator<?> iter = s.iterator();
	    State state;
	    Object key;
	    
	    while(iter.hasNext()) {
	    	 key = iter.next();
	    	 state = (State)map.get(key);
	    	 indent(buf, ind+1);
	    	 int hc = key.hashCode();
	    	 if(hc<0) {
	    		 hc = -hc;
	    	 }
	    	 buf.append("<localnameentry id=\"" + hc + "\">\n");
	    	 indent(buf, ind+2);
	    	 if(key instanceof QNameToken) {
	    		 QNameToken qt = (QNameToken)key;
	    	     buf.append("<name>" + qt.getName() + "</name>\n");	
	    	 } else {
	    	     buf.append("<name>" + key + "</name>\n");    		 
	    	 }
	    	 state.printState(buf, ind);
	    	 indent(buf, ind+1);
	    	 buf.append("</localnameentry>\n");
	    }
		indent(buf, ind);
		buf.append("</LocalNameMap>\n");
	  }
	   
	  return buf;
  }


  /**
   * Writes one entry per namespace key, casts each value to a local-name HashMap and passes it to
   * printLocalNameMap.
   */
  private StringBuilder printNamespaceMap(StringBuilder buf, HashMap map, int ind) {
    HashMap temp;
    if(!map.isEmpty()) {
    	indent(buf, ind+3);
    	int id = map.hashCode();
    	if(id<0) {
    		id = -id;
    	}
    	buf.append("<NamespaceMap id=\"" + id + "\">\n");
    	
	    Set s = map.keySet();
	    Iterator<?> iter = s.iterator();
	    Object key;
	    while(iter.hasNext()) {
	    	 key = iter.next();
	    	 temp = (HashMap)map.get(key);
	    	 indent(buf, ind + 4);
	    	 buf.append("<namespaceentry id=\""+key.hashCode()+"\">\n");
	    	 indent(buf, ind + 5);
	    	 buf.append("<name>" + key + "</name>\n");
	    	 printLocalNameMap(buf, temp, ind+5);
	    	 indent(buf, ind + 4);
	    	 buf.append("</namespaceentry>\n");
	    }
    	indent(buf, ind+3);
    	buf.append("</NamespaceMap>\n");
    }
	    
	return buf;
  }	
  
  /**
   * Writes the state's id and flags and, for an accept state, one consumer element per variable
   * name, then nests the state's own transitions through printxml three columns deeper.
   */
  private final void printState(StringBuilder buf, int ind) {
	  indent(buf, ind+2);
	  int id = getId();
	  if(id<0) { 
		  id = -id;
	  }
	  buf.append("<state id=\"" + id + "\">\n");
	  if(isDescendantState()) {
		  indent(buf, ind+3);
		  buf.append("<isDescendantState/>\n"); 
	  }
	  if(isDescendantOrSelfState()) {
		  indent(buf, ind+3);
		  buf.append("<isDescendantOrSelfState/>\n"); 
	  }
	  if(isAcceptState()) {
		  indent(buf, ind+3);
		  buf.append("<isAcceptState/>\n");
		  Set<RTVariable[]> a = getConsumers(); 
		  for(RTVariable[] i : a) {
			  i = (RTVariable[])i;
			  indent(buf, ind+3);
			  for(int j=0;j<i.length;j++) {
				  buf.append("<consumer>" + i[j].getName() + "</consumer>\n");
			  }
		  }
	  }

	  printxml(buf, ind + 3);
	  indent(buf, ind+2);
	  buf.append("</state>\n");
  }
}
