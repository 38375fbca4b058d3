package oracle.xml.xquery.compiler.parser;

/**
 * Lexical state changes for markup met where a tag of a direct constructor cannot hold it, so that
 * lexing goes on in a state that fits the markup; the parser reports the syntax error.
 */
final class LexerRecoveryUtil {

  private LexerRecoveryUtil() {}

  /** "&lt;/" inside a tag: the tag is taken as ended and an end tag begins */
  static void transitionUnexpectedBeginEndElementInTag(XQueryLexerState ls) {
    // The current tag state is replaced, not pushed, so the end tag pops to whatever the tag would
    // have returned to.
    ls.switchState(XQueryLexerState.S.END_TAG_PRE);
  }

  /** "/&gt;" before the name of a start tag or in an end tag: the element is taken as closed */
  static void transitionUnexpectedEmptyElementEndInTag(XQueryLexerState ls) {
    // Popping returns to the state saved when the tag began.
    ls.popState();
  }

  /**
   * "&gt;" before the name of a tag: a start tag goes on with element content, an end tag closes
   * the element
   */
  static void transitionUnexpectedEndElementInTag(XQueryLexerState ls) {
    // Only a start tag has content to go on with; an end tag returns to the saved state.
    if (ls.inState(XQueryLexerState.S.START_TAG_PRE))
      ls.switchState(XQueryLexerState.S.ELEMENT_CONTENT);
    else
      ls.popState();
  }

  /** a second name in an end tag: it stays in the end tag, where the parser rejects it */
  static void transitionUnexpectedQNameInTag(XQueryLexerState ls) {
    ls.switchState(XQueryLexerState.S.END_TAG_POST);
  }

  /** "&lt;" inside a tag: the tag is taken as ended and a nested start tag begins */
  static void transitionUnexpectedBeginElementInTag(XQueryLexerState ls) {
    // Element content is saved before the switch, so it is the state the nested start tag returns
    // to.
    ls.pushState(XQueryLexerState.S.ELEMENT_CONTENT);
    ls.switchState(XQueryLexerState.S.START_TAG_PRE);
  }
}
