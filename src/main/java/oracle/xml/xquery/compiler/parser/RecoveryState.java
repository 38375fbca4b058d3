package oracle.xml.xquery.compiler.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.runtime.uri.AnyURI;

import org.antlr.runtime.RecognitionException;

/**
 * Collects the errors that the lexers, the parser and the compiler report while they go on past
 * them. Each error is kept and handed to the exception listener; an error the listener throws back
 * is not contained, and the caller then throws the first error collected.
 */
public class RecoveryState {

  private XQueryExceptionListener m_listener;
  private final AnyURI m_baseURI;
  private final List<XQueryException> m_exceptions = new ArrayList<XQueryException>();
  /**
   * Starts true and never turns back: one error thrown back by the listener is enough to make it
   * false.
   */
  private boolean m_contained = true;

  /**
   * @param listener receives each error as it is reported
   * @param baseURI the URI that locations of syntax errors name
   */
  public RecoveryState(XQueryExceptionListener listener, AnyURI baseURI) {
    m_listener = listener;
    m_baseURI = baseURI;
  }

  /**
   * Later errors go to the new listener; errors already reported are not handed to it.
   */
  public void setListener(XQueryExceptionListener listener) {
    m_listener = listener;
  }

  /**
   * Reports a syntax error of a lexer or parser as XPST0003 at its line and column.
   */
  public void reportError(RecognitionException e) {
    reportError(XQueryParserBase.lineColException(e, m_baseURI));
  }

  public void reportError(XQueryException x) {
    // The error is kept before the listener sees it, so it is counted and kept even if the
    // listener throws.
    m_exceptions.add(x);
    try {
      m_listener.giveException(x);
    } catch (XQueryException thrown) {
      // The thrown error is not rethrown here; callers find out through exceptionsContained.
      m_contained = false;
    }
  }

  public int getErrorCount() {
    return m_exceptions.size();
  }

  /** the errors in the order they were reported */
  public List<XQueryException> getExceptions() {
    // The list itself, so errors reported later also appear in a list already returned.
    return m_exceptions;
  }

  /** true while the listener has taken every error without throwing it back */
  public boolean exceptionsContained() {
    return m_contained;
  }
}
