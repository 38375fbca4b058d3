package oracle.xml.xquery.compiler.parser;

import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.xdbc.XQueryPragmaListener;

/**
 * The pragma listener of a parser whose context names no listener factory. A pragma the
 * implementation does not recognize is ignored (XQuery 1.0, 3.14 Extension Expressions), and
 * operators keep the settings they were declared with.
 */
final class DefaultPragmaListener implements XQueryPragmaListener {

  /**
   * One instance serves every parser; the listener holds no fields, so sharing it carries no state
   * between parsers.
   */
  static final DefaultPragmaListener INSTANCE = new DefaultPragmaListener();

  /**
   * Private, so INSTANCE is the only instance.
   */
  private DefaultPragmaListener() {
  }

  public void pragma(int type, String namespace, String contents, XQuerySourceLocation location) {
    // no pragma is recognized, so each is ignored
  }

  public void configureOperator(Operator operator) {
    // pragmas set nothing here, so the operator stays as declared
  }
}
