/*
 * Keeps the lexer's current lexical state as an int bit mask, together with a stack of saved
 * states and a parallel stack of pending expectations. Each S constant is a separate bit, so
 * inState can test against several states OR'ed together. expect and consumeExpectation must be
 * called in pairs and in order, because each one pushes or pops both stacks. Brace depth and the
 * next top-level brace state decide which state a top-level brace opens, and the comment fields
 * record whether a comment was seen and where the first one was.
 */
package oracle.xml.xquery.compiler.parser;

import java.util.Stack;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;

public class XQueryLexerState {

  // masks for the individual states the XQuery lexer can be in
  public static class S {
    static final int DEFAULT = 0x0001; // default lexical state

    static final int OPERATOR = 0x0004; // for disambiguating operator + &#- and - | *
    static final int XQUERYVERSION = 0x0008;
    static final int NAMESPACEDECL = 0x0010;
    static final int URITOOPERATOR = 0x0020;
    static final int NAMESPACEKEYWORD = 0x0040;

    static final int ITEMTYPE = 0x0200;
    static final int KINDTEST = 0x0400;
    static final int KINDTESTFORPI = 0x0800;
    static final int CLOSEKINDTEST = 0x1000;
    static final int OCCURRENCEINDICATOR = 0x2000;
    static final int PRAGMACONTENTS = 0x10000;

    // the state we stay in until we hit syntactic sugar like <, {, &, etc.
    static final int ELEMENT_CONTENT = 0x20000;
    static final int XML_COMMENT = 0x40000; // <!-- --> XML comment
    static final int EXPR_COMMENT = 0x80000; // (: :) comment

    static final int PROCESSING_INSTRUCTION = 0x100000; // <? ?>
    static final int PROCESSING_INSTRUCTION_CONTENT = 0x200000; // everything inside of the PI
    // other than ? and whitespace
    static final int CDATA_SECTION = 0x400000; // <![CDATA[ ]]>
    static final int QUOT_ATTRIBUTE_CONTENT = 0x800000; // ELEMENT_CONTENT, but within "
    static final int APOS_ATTRIBUTE_CONTENT = 0x1000000; // ELEMENT_CONTENT, but within '
    static final int CATCH_CLAUSE = 0x02000000;

    static final int START_TAG_PRE = 0x04000000;
    static final int START_TAG_POST = 0x08000000; // if we saw '/>'
    static final int END_TAG_PRE = 0x10000000; // just after seeing '</'
    static final int END_TAG_POST = 0x20000000; // just after '</identifier'

    static final int EXPECT = 0x40000000;
    /**
     * 0x80000000 is the sign bit, so XQSE is the negative value Integer.MIN_VALUE; tests with &
     * still work, because only the bit matters.
     */
    public static final int XQSE = 0x80000000;

    /**
     * inState(XMLSTATES) is true inside any of the four start or end tag states.
     */
    static final int XMLSTATES = START_TAG_PRE | START_TAG_POST | END_TAG_PRE | END_TAG_POST;
  }

  /**
   * setDefaultBraceState sets this, and resetNextBraceState copies it into nextTopLevelBraceState.
   */
  int defaultTopLevelBraceState = S.DEFAULT;
  int nextTopLevelBraceState = defaultTopLevelBraceState;
  /**
   * While this is nonzero, getNextBraceState reports DEFAULT whatever the next top-level brace
   * state is.
   */
  int braceDepth = 0;
  /**
   * incBraceDepth clears this flag, so it stays set only until the next opening brace.
   */
  boolean inFunctionDecl;
  /** The type being lexed is the single type of "cast as" or "castable as": only '?' may follow it. */
  boolean singleType;

  private int lstate;
  /**
   * Holds one entry for each expect call still waiting for its consumeExpectation; stateStack gets
   * a matching push in the same call.
   */
  private Stack<Integer> expectStack = new Stack<Integer>();
  private final Stack<Integer> stateStack = new Stack<Integer>();
  protected boolean seenComment = false;
  private XQuerySourceLocation m_firstCommentLoc = null;

  /**
   * reset leaves the comment fields alone, so only construction clears them.
   */
  XQueryLexerState() {
    reset();
    m_firstCommentLoc = null;
    seenComment = false;
  }

  /**
   * defaultTopLevelBraceState and the comment tracking survive a reset; the next brace state falls
   * back to the default.
   */
  public void reset() {
    lstate = S.DEFAULT;
    expectStack.clear();
    stateStack.clear();
    nextTopLevelBraceState = defaultTopLevelBraceState;
    braceDepth = 0;
    inFunctionDecl = false;
  }

  XQuerySourceLocation getLocationOfFirstComment() {
    return m_firstCommentLoc;
  }

  void setLocationOfFirstComment(XQuerySourceLocation loc) {
    m_firstCommentLoc = loc;
  }

  /**
   * Replaces the whole mask; nothing is pushed, so the previous state cannot be restored unless
   * the caller saved it with pushState.
   */
  final void switchState(int nstate) {
    if(XQueryLexerLogger.loggable())
      XQueryLexerLogger.log(
          "SWITCH_STATE: " + stateAsString(lstate) + " --> " + stateAsString(nstate));
    lstate = nstate;
  }

  final int getState() {
    return lstate;
  }

  final boolean inState(int state) {
    // Matches if any bit is shared; for example, lstate END_TAG_PRE with a state argument of
    // XMLSTATES gives true.
    return (lstate & state) != 0;
  }

  final void popState() {
    // An empty stack leaves the current state unchanged instead of failing.
    if(stateStack.size() > 0)
      switchState(stateStack.pop());
    if(XQueryLexerLogger.loggable())
      XQueryLexerLogger.log("POP_STATE: now " + stateAsString());

  }

  final boolean topStateIs(int state) {
    if(stateStack.isEmpty()) return false;
    return ((stateStack.peek() & state) != 0);
  }

  final boolean isXQSE() {
    return defaultTopLevelBraceState == S.XQSE;
  }

  final void pushState() {
    pushState(lstate);
  }

  final void pushState(int state) {
    stateStack.push(state);
    if(XQueryLexerLogger.loggable())
      XQueryLexerLogger.log("PUSH_STATE: " + stateAsString(state));
  }

  final String stateAsString() {
    return stateAsString(lstate);
  }

  final void expect(int what) {
    // The current state must be saved before switching to EXPECT, so that popState in
    // consumeExpectation can return to it.
    pushState();
    switchState(S.EXPECT);
    expectStack.push(what);
    if(XQueryLexerLogger.loggable())
      XQueryLexerLogger.log("EXPECT: " + what);
  }

  final void consumeExpectation(int what) {
    // Stack.pop throws EmptyStackException when no expectation is pending; the asserts are checked
    // only when assertions are enabled.
    int top = expectStack.pop();
    assert (what == top);
    assert (inState(S.EXPECT));
    popState();
  }

  final boolean expecting(int what) {
    // Because && short-circuits, peek is only reached while the EXPECT bit is set.
    return inState(S.EXPECT) && (expectStack.peek() == what);
  }

  final boolean seenComment() {
    return seenComment;
  }

  final void seenComment(boolean seenComment) {
    this.seenComment = seenComment;
  }

  /**
   * for debugging
   */
  final String stateAsString(int state) {
    // Only exact single-state values match; a combined mask such as XMLSTATES falls through and
    // prints as its decimal number.
    switch(state) {
      case S.DEFAULT:
        return "DEFAULT";
      case S.XQSE:
        return "XQSE";

      case S.OPERATOR:
        return "OPERATOR";
      case S.XQUERYVERSION:
        return "XQUERYVERSION";
      case S.NAMESPACEDECL:
        return "NAMESPACEDECL";
      case S.URITOOPERATOR:
        return "URITOOPERATOR";
      case S.NAMESPACEKEYWORD:
        return "NAMESPACEKEYWORD";

      case S.ITEMTYPE:
        return "ITEMTYPE";
      case S.KINDTEST:
        return "KINDTEST";
      case S.KINDTESTFORPI:
        return "KINDTESTFORPI";
      case S.CLOSEKINDTEST:
        return "CLOSEKINDTEST";
      case S.OCCURRENCEINDICATOR:
        return "OCCURRENCEINDICATOR";
      case S.PRAGMACONTENTS:
        return "PRAGMACONTENTS";

      case S.ELEMENT_CONTENT:
        return "ELEMENT_CONTENT";
      case S.XML_COMMENT:
        return "XML_COMMENT";
      case S.EXPR_COMMENT:
        return "EXPR_COMMENT";

      case S.PROCESSING_INSTRUCTION:
        return "PROCESSING_INSTRUCTION";
      case S.PROCESSING_INSTRUCTION_CONTENT:
        return "PROCESSING_INSTRUCTION_CONTENT";
      case S.CDATA_SECTION:
        return "CDATA_SECTION";

      case S.QUOT_ATTRIBUTE_CONTENT:
        return "QUOT_ATTRIBUTE_CONTENT";
      case S.APOS_ATTRIBUTE_CONTENT:
        return "APOS_ATTRIBUTE_CONTENT";

      case S.START_TAG_PRE:
        return "START_TAG_PRE";
      case S.START_TAG_POST:
        return "START_TAG_POST";
      case S.END_TAG_PRE:
        return "END_TAG_PRE";
      case S.END_TAG_POST:
        return "END_TAG_POST";
      case S.EXPECT:
        return "EXPECT";
    }
    return String.valueOf(state);
  }

  boolean ignoreWhiteSpace() {
    // Whitespace counts inside tags, element content and attribute values, and is skipped
    // everywhere else.
    return !inState(S.XMLSTATES | S.ELEMENT_CONTENT | S.QUOT_ATTRIBUTE_CONTENT
        | S.APOS_ATTRIBUTE_CONTENT);
  }

  public void setNextBraceState(int state) {
    // The argument is checked only when XQRL.DEBUG_RUNTIME is set; otherwise any value is stored.
    if(XQRL.DEBUG_RUNTIME && state != S.DEFAULT && state != S.XQSE)
      throw new IllegalArgumentException();
    this.nextTopLevelBraceState = state;
  }

  public int getNextBraceState() {
    if(braceDepth != 0)
      return S.DEFAULT; // don't change anything in nested braces
    return this.nextTopLevelBraceState;
  }

  public void resetNextBraceState() {
    nextTopLevelBraceState = defaultTopLevelBraceState;
  }

  public void setDefaultBraceState(int defstate) {
    if(XQRL.DEBUG_RUNTIME && defstate != S.DEFAULT && defstate != S.XQSE)
      throw new IllegalArgumentException();
    this.defaultTopLevelBraceState = defstate;
    // Changing the default also discards any pending next state that setNextBraceState set
    // earlier.
    resetNextBraceState();
  }

  public void incBraceDepth() {
    braceDepth++;
    inFunctionDecl = false;
  }

  public void decBraceDepth() {
    braceDepth--;
  }

  public void setInFunctionDecl() {
    inFunctionDecl = true;
  }

  public boolean isInFunctionDecl() {
    return inFunctionDecl;
  }
}
