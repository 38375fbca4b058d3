/*
 * Compiles every path passed to addPath into one NFA. On the first fetchNext it drains the
 * producer in a single pass, buffers the tokens that fall under accept states, binds each consumer
 * variable to its state's buffered ranges, and only then opens the function iterator whose tokens
 * it returns. Live state ids sit in an IntListStack with one group per open node: a begin token
 * pushes the states it reaches, and its end token pops them. Full-node tokens are read either
 * through their own token source, with suspended iterators kept on fntStack, or walked through
 * their data source. Paths must be added before the first fetchNext.
 */
package oracle.xml.xquery.runtime.navigation.multipath;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Evaluates several path expressions over the producer's tokens in a single pass
 * using an NFA, binds the matched ranges to the consumer variables and then
 * returns the tokens of the function iterator.
 */
public class MultiPathIterator extends GenericIterator {
  /**
   * In addPath, descendant and descendant-or-self each get an extra lineage state, while any other
   * operator, such as children or attributes, goes straight to addTransition.
   */
  public static final List<Operator> SUPPORTED_OPERATORS = new ArrayList<Operator>(4);
  static {
    SUPPORTED_OPERATORS.add(CompilerConstants.ATTRIBUTES);
    SUPPORTED_OPERATORS.add(CompilerConstants.CHILDREN);
    SUPPORTED_OPERATORS.add(CompilerConstants.DESCENDANT);
    SUPPORTED_OPERATORS.add(CompilerConstants.DESCENDANT_OR_SELF);
  }

  /**
   * True from open until the first fetchNext has drained the producer and opened the function;
   * close and doSkip use it to tell which iterator is live.
   */
  private boolean first;
  private TokenIterator producer;

  /**
   * Opened only after every consumer variable is bound, so it can read the buffered ranges; its
   * tokens are what this iterator returns.
   */
  private TokenIterator function;

  /**
   * Each consumer array with its path, kept so clone and draw can replay them; addPath has already
   * folded them into the NFA.
   */
  private List<Pair<RTVariable[], Path>> pathExpressions = new ArrayList<Pair<RTVariable[], Path>>();

  /**** NFA fields ***/
  private State rootState;

  /**
   * Iterators suspended while top reads the tokens of a nested full node, innermost last; when it
   * is non-empty, index 0 is the producer.
   */
  private List<TokenIterator> fntStack = new ArrayList<TokenIterator>();

  // the current token iterator (producer or the source of a full node token)
  private TokenIterator top;

  // buffer holding the output tokens
  private TokenBuffer resultBuffer;

  // number of active buffers
  private int noOfActiveBuffers;

  /**
   * Each state's id equals its index in allStates, which every allStates.get(stateId) lookup
   * relies on.
   */
  private int stateIdCounter = 0;

  /**
   * Distinct accept states, each collecting begin and end offsets into resultBuffer; paths ending
   * on the same state share one entry.
   */
  private List<State> acceptStates = new ArrayList<State>();

  private List<State> allStates = new ArrayList<State>();

  /**
   * One group per open node, holding the ids of the states live inside it; rebuilt by open and
   * dropped by close.
   */
  IntListStack stack;
  
  /**
   * Set by addPath so that text, comment and PI tokens bypass the NFA when no path could match
   * them, and so that attributes of walked elements are visited only when some path tests
   * attributes.
   */
  private boolean nfaContainsTextCommentPIOrNodeTests = false; 
  private boolean nfaContainsAttrTests = false; 

  /*******************/

  
  public MultiPathIterator(Context dynamicContext, Context staticContext, TokenIterator producer,
      TokenIterator function) {
    super(dynamicContext, staticContext);
    if (producer == null || function == null)
      throw new IllegalArgumentException();
    this.producer = producer;
    this.function = function;
    // States 0 and 1 get ids matching their allStates positions; addPath attaches every path at
    // state 1, so each path begins one transition below the root.
    rootState = new State(allStates);
    rootState.setId(stateIdCounter++);
    allStates.add(rootState);
    State initialSecondState = new State(allStates);
    initialSecondState.setId(stateIdCounter++);
    allStates.add(initialSecondState);
    NameTest wildCardNameTest = new NameTest(3, null, null);
    NodeTest nodeTestDocElem = new NodeTest(NodeTypeTest.NODE_TEST, wildCardNameTest);
    rootState.addTransition(nodeTestDocElem, initialSecondState);
  }

  @Override
  public TokenIterator clone(final CloningContext fork) throws CloneNotSupportedException {
    // Builds a fresh NFA by replaying each path with cloned consumers instead of copying states,
    // so the clone's ids and accept list are its own.
    MultiPathIterator clone = new MultiPathIterator(fork.getContext(), m_staticContext, fork.getCloneFor(producer), fork
        .getCloneFor(function));
    Iterator<Pair<RTVariable[], Path>> itPathExprs = pathExpressions.iterator();
    while (itPathExprs.hasNext()) {
      Pair<RTVariable[], Path> pair = itPathExprs.next();
      RTVariable[] consumers = pair.first();
      Path consumerPath = pair.second();
      clone.addPath(fork.getCloneFor(consumers), consumerPath);
    }
    clone.setTokenFactory(fork.getCloneFor(m_tokenFactory));
    clone.setFrom(this);
    return clone;

  }

  public void addPath(RTVariable[] consumers, Path consumerPath) {
    Pair<RTVariable[], Path> pair = new Pair<RTVariable[], Path>(consumers, consumerPath);
    pathExpressions.add(pair);
    State startState = allStates.get(1); // 0 is the root state, 1 is reached from it by a node() test
    State newState;
    for (int i = 0; i < consumerPath.getSize(); i++) {
      NodeTest nt = consumerPath.getNodeTest(i);
      Operator op = consumerPath.getOperator(i);
      
      int ntKind = nt.getTypeTest().getKind();
      // kinds 7, 6, 5 and 0 are text, comment, processing-instruction and node() tests
      if(ntKind == NodeTypeTest.TEXT || ntKind == NodeTypeTest.COMMENT || ntKind == NodeTypeTest.PROCINST || ntKind == NodeTypeTest.NODE) {
        nfaContainsTextCommentPIOrNodeTests = true;
      }
      
      // kind 3 is an attribute test
      if(ntKind == NodeTypeTest.ATTRIBUTE)
        nfaContainsAttrTests = true;
      
      // The target for this step; it is kept only if addTransition returns it, otherwise the
      // returned existing state is used and newState is dropped, or merged in on the last step.
      newState = new State(allStates);
      if (op == CompilerConstants.DESCENDANT_OR_SELF) { // create an epsilon move
        State lineageState = new State(allStates);
        lineageState.setDescendantOrSelfState();
        // A returned state other than the fresh lineageState means an existing lineage state is
        // shared, so no new id is assigned.
        startState.setEpsilonTransition();
        startState = startState.addDescOrSelfTransition(lineageState);
        if (startState == lineageState) {
          allStates.add(startState);
          startState.setId(stateIdCounter++);
        }
      } else if (op == CompilerConstants.DESCENDANT) { // create a *-descendant move
        // Descendant goes through a lineage state the same way, but without marking the current
        // state for an epsilon move.
        State lineageState = new State(allStates);
        lineageState.setDescendantState();
        startState = startState.addDescTransition(lineageState);
        if (startState == lineageState) {
          allStates.add(startState);
          startState.setId(stateIdCounter++);
        }
      } 
      startState = startState.addTransition(nt, newState);
      // On the last step, newState carries the consumers; when an existing state was returned
      // instead, it joins acceptStates only once and newState is merged into it, so two paths
      // ending there share one accept state.
      if (i == consumerPath.getSize() - 1) {
        // acceptState !
        newState.setAcceptState();
        newState.addConsumer(consumers); 

        if (startState == newState)
          acceptStates.add(startState);
        else {
          if (!startState.isAcceptState())
            acceptStates.add(startState);

          startState.merge(newState);
        }
      }
      // Only freshly created states enter allStates, and the id set right after equals the index
      // they land at; after the constructor the counter is 2, so the next state added gets id 2.
      if (startState == newState) {
        allStates.add(startState);
        startState.setId(stateIdCounter++);
      }
    }

  }

  @Override
  public final void open() throws XQueryException {
    super.open();
    // Each run starts with a fresh buffer and group stack, and the first group holds only the root
    // state id.
    resultBuffer = new TokenBuffer();
    stack = new IntListStack();
    fntStack.clear();
    
    //init the stack structure
    stack.pushNewGroup();
    stack.add(rootState.getId()); 
    
    producer.open();
    top = producer;
    first = true;
    // Calls reset on every accept state before the new pass records ranges.
    resetAcceptStates();
  }

  @Override
  public final void close() throws XQueryException {
    // Once first is false, consumeProducer has already closed the producer and only the function
    // is open; otherwise whatever part of the producer chain is still open gets closed.
    if (!first)
      function.close();
    else if (top != null) {
      // the producer and any nested full-node iterators are still open
      if (top != producer)
        top.close();
      // Index 0 of fntStack is the producer itself, closed just below, so the loop stops above it.
      for (int i = fntStack.size() - 1; i > 0; i--)
        fntStack.get(i).close();
      producer.close();
    }
    resultBuffer = null;
    stack = null;
    fntStack.clear();
    top = null;
    resetAcceptStates();
    super.close();
  }

  @Override
  public final void doSkip() throws XQueryException {
    // Before the first fetch nothing has been produced, so the generic skip runs; afterwards
    // skipping is delegated to the function.
    if (first)
      defaultSkipToNextNode();
    else
      function.skipToNextNode();
  }

  @Override
  public final Token fetchNext() throws XQueryException {
    if(first) {
      // The whole producer is consumed and every variable bound on the first call, before the
      // function sees any token; later calls only forward function tokens.
      consumeProducer();
      bindVariables();
      function.open();
      first = false;
    }
    
    Token token = function.next();
    return  token;
  }

  private void consumeProducer() throws XQueryException {
    // consuming the producer
    while (true) {
      // When top runs dry, exhaustedFNT resumes its parent; the loop ends only once the producer
      // itself is exhausted.
      if (top.hasNext()) {

        Token currentToken = top.next();
        Identifier tokenID = null;
        switch (currentToken.getKind()) {
        case Token.Kind.FULL_NODE: // full node
          FullNodeToken fullNode = (FullNodeToken) currentToken;
          tokenID = fullNode.getID();

          // A non-empty current group means some state may still match inside this node, so its
          // content is examined; otherwise the node passes through whole.
          if(stack.groupSize() > 0) {
            
            if(tokenID != null) {
              DataSource src = tokenID.getDataSource();
              // A node backed by a THICK data source is walked through that source's navigation
              // calls instead of its token stream.
              if(src.getKind() == DataSource.Kind.THICK) {
                  processFntWithDataSource(fullNode, src, false);
                  continue;
              }
            }
            
            // Suspend the current iterator and read this node's own tokens, so its begin and end
            // tokens pass through the cases below.
            fntStack.add(top);
            top = fullNode.getSource(false);
            top.open();

          } else {
            // found no match
            output(fullNode);
          }
          continue;
        case Token.Kind.COMMENT: // comment
        case Token.Kind.PI: // processing instruction
        case Token.Kind.TEXT: // text
          // Without text, comment, PI or node() tests these tokens cannot change the state set, so
          // they fall through and are only buffered.
          if(nfaContainsTextCommentPIOrNodeTests) {
            processCommentTextPi((NodeToken) currentToken);
            continue;
          }
          break;
        case Token.Kind.BEGIN_ELEMENT: // begin element
          NodeToken beginNodeToken = (NodeToken) currentToken;          
          tokenID = beginNodeToken.getID();
          
          if(tokenID != null) {
            DataSource src = tokenID.getDataSource();
            if(src.getKind() == DataSource.Kind.THICK) {
              FullNodeToken node = (FullNodeToken) src.getNode(tokenID);
              // The iterator is moved past this node's remaining tokens, since
              // processFntWithDataSource outputs the node as one full-node token.
              top.skipToNextNode(); // skip ahead here
              processFntWithDataSource(node, src, false);
              continue;
            }
          }
          
          // Order matters: the new group is pushed, ranges are opened at the current buffer size,
          // and then the begin token is output, so it is the first token of each range.
          processNodeToken(beginNodeToken);
          addForOutput();
          // output token
          output(currentToken);
          continue;
        case Token.Kind.BEGIN_ATTRIBUTE: // begin attribute
        case Token.Kind.BEGIN_DOCUMENT: // begin document
          beginNodeToken = (NodeToken) currentToken;          
          tokenID = beginNodeToken.getID();
          
          if(tokenID != null) {
            DataSource src = tokenID.getDataSource();
            if(src.getKind() == DataSource.Kind.THICK) {
              FullNodeToken node = (FullNodeToken) src.getNode(tokenID);
              top.skipToNextNode(); // skip ahead here
              processFntWithDataSource(node, src, false);
              continue;
            }
          }
          
          processNodeToken(beginNodeToken);
          addForOutput();
          // output token
          output(currentToken);
          continue;
          // Output comes before removeFromOutput, so the end token is the last token inside each
          // range; popGroup follows so the ranges closed belong to this node's group, and the
          // parent's states become current again.
          case Token.Kind.END_ATTRIBUTE: // end tokens
          case Token.Kind.END_DOCUMENT:
          case Token.Kind.END_ELEMENT:
            output(currentToken);
            removeFromOutput();
            stack.popGroup(); 
            continue;
        default:
          break;
        }

        output(currentToken);
      } else if (exhaustedFNT()) {
        assert (top == producer && fntStack.isEmpty());
        assert (noOfActiveBuffers == 0); // this should be the case if
                                                // application consumes
                                                // the tokens in correct
                                                // manner
        break;
      }
    }
    // top is nulled so that close knows the producer is already closed.
    producer.close();
    top = null;
  }

  /**
   * Leaf tokens have no end token, so the group push, range open, output, range close and pop
   * happen together, and each matching range holds exactly this token.
   */
  private void processCommentTextPi(NodeToken currentToken) {
    // process node test =>  inNewStack
    processNodeToken(currentToken);
    
    addForOutput();
    output(currentToken);
    removeFromOutput();
    stack.popGroup();
  }

  private final void processFntWithDataSource(FullNodeToken node, DataSource src, boolean nested) throws XQueryException {
      // The parent group's bounds are read before the push, because the new group starts at gEnd
      // and the lookups append to it.
      int gStart = stack.getCurrentGroupStart();
      int gEnd = stack.getCurrentGroupEnd();
      stack.pushNewGroup(); // target group
      
      short beginKind = node.getBeginKind();
      switch (beginKind) {
      case Token.Kind.BEGIN_ATTRIBUTE:
        //process attr
        for(int i=gStart; i < gEnd; i++)
        {
          int stateId = stack.get(i);
          allStates.get(stateId).lookupAttribute(node.getQName(), stack);
        }
        break;
  
      case Token.Kind.BEGIN_DOCUMENT:
        // process any node
        for(int i=gStart; i < gEnd; i++)
        {
          int stateId = stack.get(i);
          allStates.get(stateId).lookupNode(stack);
        }
        break;
      case Token.Kind.BEGIN_ELEMENT:
        // process elem
        for(int i=gStart; i < gEnd; i++)
        {
          int stateId = stack.get(i);
          allStates.get(stateId).lookupElement(node.getQName(), stack);
        }
        break;
      default:
        break;
      }
      
      // No state matched, so the subtree cannot match anything and is buffered whole only for the
      // ranges already open; a nested node is already inside its buffered ancestor.
      if(stack.groupSize() == 0) { 
        stack.popGroup();
        if (!nested)
          output(node);
        return;
      }
      
      // The node goes out as one full-node token, so each range opened here covers exactly that
      // token.
      addForOutput();
      output(node); // the whole thing is used as data source here
      removeFromOutput();
      
      if (beginKind == Token.Kind.BEGIN_ATTRIBUTE) {         
        stack.popGroup();
        return; // attributes have no children
      }
      
      Identifier id = node.getBeginID();

      // process the attributes if there are attribute tests, then all children
      
      if(nfaContainsAttrTests && beginKind == Token.Kind.BEGIN_ELEMENT)
      {
        // Attributes are visited before children, each as a nested call that records its own
        // single-token range when it matches.
        for (Identifier attrid : src.getAttributes(id)) {
          processFntWithDataSource((FullNodeToken) src.getNode(attrid), src, true);
        }
      }
      
      // Children are walked with getFirstChild and getNextSibling; full-node children recurse, and
      // other children reach the NFA only when text, comment, PI or node() tests exist.
      Identifier firstChild = src.getFirstChild(id);
      while (firstChild != null) {
        NodeToken child = src.getNode(firstChild);
        if(child.getKind() == Token.Kind.FULL_NODE)
        {
          processFntWithDataSource((FullNodeToken)child, src, true);
        }
        else
        {  
          if(nfaContainsTextCommentPIOrNodeTests)
            processCommentTextPi(child);
        }
        firstChild = src.getNextSibling(firstChild); // iterate
      }
      
      // Popping after the subtree makes the parent's group current again.
      stack.popGroup();
  }

  /**
   * Pushes a new group and lets each state of the parent group append the states its lookup
   * reaches for this token kind; gStart and gEnd are read before the push, so the loop visits only
   * the parent's entries.
   */
  private final void processNodeToken(NodeToken current)
  {
    int gStart = stack.getCurrentGroupStart();
    int gEnd = stack.getCurrentGroupEnd();
    stack.pushNewGroup(); // target group
    for(int i=gStart; i < gEnd; i++)
    {
      int stateId = stack.get(i);
      
      State s = allStates.get(stateId);
      switch (current.getKind()) {
      case Token.Kind.BEGIN_ATTRIBUTE: // begin attribute
        s.lookupAttribute(((BeginAttributeToken) current).getQName(), stack);
        break;
      case Token.Kind.BEGIN_DOCUMENT: // begin document
        s.lookupNode(stack);
        break;
      case Token.Kind.BEGIN_ELEMENT: // begin element
        s.lookupElement(((BeginElementToken) current).getQName(), stack);
        break;
      case Token.Kind.COMMENT: // comment
        s.lookupComment(stack);
        break;
      case Token.Kind.PI: // processing instruction
        s.lookupPI(((PIToken) current).getQName().asQNameToken(), stack);
        break;
      case Token.Kind.TEXT: // text
        s.lookupText(stack);
        break;
      default:
        // Only begin and leaf node kinds are passed in, so any other kind signals a misuse.
        throw new IllegalStateException();
      }
    }
  }

    
  /**
   * Returns true once the producer is the only source left, after closing any leftover nested
   * iterator; otherwise it closes the finished nested iterator and resumes the one that opened it.
   */
  private final boolean exhaustedFNT() throws XQueryException {
    if (fntStack.isEmpty()) {
      if (top != producer) {
        top.close();
        top = producer;
      }
      return true;
    }

    top.close();

    top = fntStack.remove(fntStack.size() - 1); 

    return false;
  }

  private void resetAcceptStates() {
    int size = acceptStates.size();
    for (int i = 0; i < size; i++) {
      acceptStates.get(i).reset();
    }
  }

  /***************************** OUTPUT **************************/

  private final void output(Token token) {
    // buffer the token while any accept state is collecting
    if (noOfActiveBuffers != 0) {
      resultBuffer.add(token);
    }
  }

  /**
   * Opens a range for each accept state in the current group: begin is the buffer size, the index
   * the next output token takes, and the count switches buffering on. At size 4, outputting begin,
   * text and end gives size 7, and removeFromOutput then records end 6, so the range spans 4 to 6
   * inclusive.
   */
  private final void addForOutput() {
    int startActiveOffset = stack.getCurrentGroupStart();

    for (int i = startActiveOffset; i < stack.getCurrentGroupEnd(); i++) {
      int stateId = stack.get(i);

      State s = allStates.get(stateId);
      if (s.isAcceptState()) {
        noOfActiveBuffers++;
        s.addBegin(resultBuffer.size());
      }
    }
  }

  /**
   * Must see the same group as the matching addForOutput so that the active count returns to its
   * earlier value.
   */
  private final void removeFromOutput() {
    int startActiveOffset = stack.getCurrentGroupStart();

    for (int i = startActiveOffset; i < stack.getCurrentGroupEnd(); i++) {
      int stateId = stack.get(i);

      State s = allStates.get(stateId);
      if (s.isAcceptState()) {
        noOfActiveBuffers--;
        s.addEnd(resultBuffer.size() - 1);
      }
    }
  }

  /**
   * For each accept state, every variable of each consumer array is bound to the empty iterator
   * when no range was recorded, otherwise to an iterator over all of that state's ranges in
   * resultBuffer.
   */
  private final void bindVariables() throws XQueryException {
    Iterator<RTVariable[]> itConsumers;
    RTVariable[] consumers;
    int acceptStateSize = acceptStates.size();
    for (int i = 0; i < acceptStateSize; i++) {
      State state = acceptStates.get(i);
      itConsumers = state.getConsumers().iterator();
      int[] begin = state.getBegin();
      int[] end = state.getEnd();
      int size = state.getSize();
      while (itConsumers.hasNext()) {
        consumers = itConsumers.next();
        for (int j = 0; j < consumers.length; j++) {
          if (size == 0)
            consumers[j].bind(EmptyIterator.INSTANCE);
          else
            consumers[j].bind(resultBuffer.rangeiterator(begin, end, size));
        }
      }
    }    
  }
  

  /***************************** DRAWABLE & DEBUGGING ******************************/

  @Override
  public void draw(Grapher grapher) {
    // One edge per consumer variable is labelled with its path, then edges go to the producer and
    // the function before those two are drawn.
    super.draw(grapher);
    Iterator<Pair<RTVariable[], Path>> itPathExprs = pathExpressions.iterator();
    while (itPathExprs.hasNext()) {
      Pair<RTVariable[], Path> pair = itPathExprs.next();
      RTVariable[] consumers = pair.first();
      Path consumerPath = pair.second();
      for (int i = 0; i < consumers.length; i++) {
        grapher.edge(this.getName(), consumers[i].getName(), consumerPath.toString(), "tomato");
      }
    }
    grapher.edge(this.getName(), producer.getName(), "sequence", "");
    grapher.edge(this.getName(), function.getName(), "function", "");
    ((Drawable) producer).draw(grapher);
    ((Drawable) function).draw(grapher);
  }

  /**
   * The body of the document is whatever the root state's printxml writes, starting at indent 2.
   */
  public void printNFA(PrintStream stream) {
    StringBuilder sb = new StringBuilder();
    sb.append("<?xml version=\"1.0\"?>\n");
    sb.append("<MultiPathMap>\n");
    rootState.printxml(sb, 2);
    sb.append("</MultiPathMap>");
    stream.println(sb.toString());
  }

}
