package oracle.xml.xquery.compiler.parser;

import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.XQueryPragmaListener;

import org.antlr.runtime.RecognizerSharedState;

/**
 * Container class for shared state of parser or lexer instances.
 * <p>
 * XQuery-specific state of Antlr's <code>RecognizerSharedState</code>.
 */
public class XQueryRecognizerSharedState extends RecognizerSharedState implements
    XQueryTokenListener {

  XQueryTokenListener tokenListener;
  XQueryPragmaListener pragmaListener;

  RecoveryState recoveryState;

  XQueryLexerState lexerState;
  Context ctx;

  public XQueryRecognizerSharedState(Context ctx) {
    this.ctx = ctx;
    // Errors go to the context's exception listener and are tagged with the base URI as it was at
    // construction.
    this.recoveryState =
        new RecoveryState(ctx.getExceptionListener(), ctx.getBaseURIEntity());
    this.lexerState = new XQueryLexerState();
  }

  public RecoveryState getRecoveryState() {
    return recoveryState;
  }

  public XQueryLexerState getLexerState() {
    return lexerState;
  }

  /**
   * Sets the recovery state which collects the errors reported while parsing.
   */
  public void setRecoveryState(RecoveryState recoveryState) {
    this.recoveryState = recoveryState;
  }

  public XQueryPragmaListener getPragmaListener() {
    return pragmaListener;
  }

  /**
   * Sets the pragma listener of the parser.
   */
  public void setPragmaListener(XQueryPragmaListener pragma_listener) {
    this.pragmaListener = pragma_listener;
  }

  /**
   * Sets the token listener to which tokens passed to giveToken are forwarded.
   */
  void setTokenListener(XQueryTokenListener token_listener) {
    this.tokenListener = token_listener;
  }

  @Override
  public void giveToken(XQueryToken token) {
    // With no listener set, tokens are dropped.
    if(tokenListener != null)
      tokenListener.giveToken(token);
  }

  public Context getContext() {
    return ctx;
  }
}
