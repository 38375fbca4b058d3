/*
 * Base for the dispatching lexer and its sub-lexers. It takes the shared recognizer state and its
 * lexical-state tracker, and sends error reports to a shared recovery state. After a recognition
 * error it skips input until a '}' or ';' comes next, then resets the lexical state. The remaining
 * helpers forward to XQueryLexerState or read the language profile.
 */
package oracle.xml.xquery.compiler.parser;

import oracle.xml.xquery.compiler.LanguageProfile;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.util.StringTools;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Class to contain common lexical methods.
 *
 */
abstract class XQueryLexerBase extends Lexer {

  /**
   * Set by casting the ANTLR state passed to the constructor, so that state must be an
   * XQueryRecognizerSharedState; any other type throws ClassCastException.
   */
  protected XQueryRecognizerSharedState sharedState;
  
  /**
   * Tracks the lexer state & gives helper functions to manipulate.
   * 
   * @see XQueryLexerState
   */
  protected XQueryLexerState lexerState;
  
  /**
   * Leaves sharedState and lexerState null, so the state helpers cannot be used after this
   * constructor.
   */
  protected XQueryLexerBase() {}

  protected XQueryLexerBase(CharStream input, RecognizerSharedState state) {
    super(input, state);
    this.sharedState = (XQueryRecognizerSharedState)state;
    this.lexerState = sharedState.getLexerState();
  }

  /**
   * Errors are collected in the shared recovery state rather than going through the Lexer's
   * default reporting.
   */
  public void reportError(RecognitionException e) {
    this.sharedState.getRecoveryState().reportError(e);
  }

  /**
   * If we are recovering from an error, consume tokens until
   * we can recover from for example the end of an expression.
   */
  public void recover(RecognitionException re) {
    // XQueryLexer.emit reads this flag to mark the next token as already reported.
    state.errorRecovery = true;
    
    // The '}' or ';' found by checkReset is not consumed; it stays in the input, possibly after
    // whitespace, for the next token.
    while (input.LA(1)!=CharStream.EOF && !checkReset()) {
      input.consume();
    }
  }
  
  private final boolean checkReset() {   
    int idx = 0;
    
    // For remaining input "  } ;", nextIs(1,'}') returns 3 and nextIs(4,';') skips the space and
    // returns 5, so the state is reset. For "} x", the lookahead after '}' is 'x', giving -1 and
    // switchState(1).
    if ((idx = nextIs(1, '}')) != -1) {
      // a '}' not followed by ';' continues in the default state
      if ((idx = nextIs(idx + 1, ';')) == -1) {
        lexerState.switchState(1);
      } else {
        lexerState.reset();
      }
      return true;
    } else if ((idx = nextIs(1, ';')) != -1){
      lexerState.reset();
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Starting at lookahead position index, skips whitespace and returns the position of the first
   * other character if it equals charType, else -1; reaching end of input also gives -1.
   */
  private final int nextIs(int index, int charType) {
    int idx = index;
    
    while(input.LA(idx) != CharStream.EOF) {
      int la = input.LA(idx);
      if (StringTools.isWhitespace(la)) {
        idx++;
        continue;
      } else if (la == charType) {
        return idx;
      }
      
      return -1;   
    }
    
    return -1;
  }
  
  final void switchState(int newState) {
    lexerState.switchState(newState);
  }

  final int getState() {
    return lexerState.getState();
  }
  
  final boolean inState(int s) {
    return lexerState.inState(s);
  }
  
  final boolean expecting(int expectState) {
    return lexerState.expecting(expectState);
  }
  
  final void consumeExpectation(int expectState){
    lexerState.consumeExpectation(expectState);
  }
  
  final void expect(int expectState) {
    lexerState.expect(expectState);
  }
  
  final void popState() {
    lexerState.popState();
  }
  
  final void pushState() {
    lexerState.pushState();
  }
  
  final void pushState(int state) {
    lexerState.pushState(state);
  }
  
  final boolean topStateIs(int type){
    return lexerState.topStateIs(type);
  }
  
  final boolean isXQSE(){
    return lexerState.isXQSE();
  }

  final boolean isXPath() {
    return sharedState.getContext().getLanguageProfile() == LanguageProfile.XPATH;
  }
  
  /**
   * Only the strings "1.0" and "1" pass; null and any other spelling return false.
   */
  public static boolean isValidVersion(String v) {
    return "1.0".equals(v) || "1".equals(v);
  }
  
  /**
   * The source name is the stream name set when the lexer's input was created, so it is null for
   * an unnamed stream.
   */
  XQuerySourceLocation createLocation(int line, int charPositionInLine) {
    XQuerySourceLocation loc = new XQuerySourceLocation(getSourceName());
    loc.setLineColumn(line, charPositionInLine);
    return loc;
  }
  
}
