/*
 * Wraps the tokens of an enclosed-expression constructor between a begin-document and an
 * end-document token. fetchNext is a three-state machine: BEGIN emits begin-document carrying the
 * static base URI, CONTENT passes content tokens through while tracking nesting depth, and DONE
 * returns null. At depth zero it rejects attribute nodes and treats namespace or document tokens
 * as internal errors. It also merges runs of adjacent text tokens into one and drops any merged
 * text whose value is empty. setTokenFactory forwards the factory to the content, so both build
 * tokens from the same one.
 */
package oracle.xml.xquery.runtime.constructor;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class DocumentConstructor extends GenericIterator {
  private enum State {
    BEGIN, CONTENT, DONE
  }

  private State m_state;
  EnclosedExpressionConstructor m_content;
  /**
   * Nesting depth of content tokens; zero means the next token is a top-level child of the
   * document.
   */
  int m_depth;

  public DocumentConstructor(Context runtimeContext, Context staticContext, EnclosedExpressionConstructor content) {
    super(runtimeContext, staticContext);
    m_content = content;
  }

  @Override
  public void setTokenFactory(TokenFactory tfactory) {
    super.setTokenFactory(tfactory);
    m_content.setTokenFactory(tfactory);
  }

  @Override
  public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
    DocumentConstructor clone = new DocumentConstructor(cc.getContext(), m_staticContext,
        (EnclosedExpressionConstructor)cc.getCloneFor(m_content));
    clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
    clone.setFrom(this);
    return clone;
  }

  public XQueryException getUnexpectedAttributeException() {
    return XQueryTypeException.UNEXPECTED_NODE_KIND;
  }

  @Override
  public final void open() throws XQueryException {
    super.open();
    m_content.open();
    m_state = State.BEGIN;
    m_depth = 0;
  }

  @Override
  protected final Token fetchNext() throws XQueryException {
    for (;;) {
      switch (m_state) {
      case BEGIN: {
        URIToken uri = null;
        // With no static context, or no base URI, the begin-document token carries a null URI.
        if (m_staticContext != null) {
          AnyURI docURI = m_staticContext.getBaseURI();
          uri = docURI != null ? docURI.createURIToken() : null;
        }
        m_state = State.CONTENT;
        return m_tokenFactory.createBeginDocument(uri, null, null);
      }
      case CONTENT: {
        Token m = m_content.next();
        if (m == null) {
          m_state = State.DONE;
          return m_tokenFactory.createEndDocument();
        }
        short kind = m.getKind();
        // top-level content: check the node kind and merge adjacent text nodes
        if (m_depth == 0) {
          // A full-node token carries a whole node, so its begin kind is what gets checked. A full
          // attribute node is therefore rejected just like a begin-attribute token.
          checkNodeKind(kind == Token.Kind.FULL_NODE ? ((FullNodeToken)m).getBeginKind() : kind);
          if (kind == Token.Kind.TEXT) {
            TextToken tm = mergeAdjacentText((TextToken)m.materialize());
            // continue loops back for the next content token instead of emitting an empty text
            // node.
            if ("".equals(tm.getContent().getStringValue())) {
              continue;
            }
            return tm;
          }
        }
        if (Token.Kind.isBegin(kind)) {
          m_depth++;
        }
        else if (Token.Kind.isEnd(kind)) {
          m_depth--;
        }
        return m;
      }
      case DONE:
        return null;
      default:
        throw new IllegalStateException();
      }
    }
  }

  private TextToken mergeAdjacentText(TextToken tm) throws XQueryException {
    // Peeks without consuming, so the first non-text token stays in the content stream. For
    // example, texts "a" and "b" followed by a begin-element become the single text "ab", and the
    // begin-element is then returned as usual.
    Token next = m_content.peekNext();
    if (next == null || next.getKind() != Token.Kind.TEXT) {
      return tm;
    }
    StringBuilder sb = new StringBuilder();
    sb.append(tm.getContent().getStringValue());
    do {
      sb.append(((TextToken)next).getContent().getStringValue());
      // Consumes the token whose text was just appended.
      m_content.next();
      next = m_content.peekNext();
    } while (next != null && next.getKind() == Token.Kind.TEXT);
    return m_tokenFactory.createText(sb.toString());
  }

  @Override
  public final void close() throws XQueryException {
    super.close();
    m_content.close();
    m_state = State.DONE;
  }

  /**
   * Only namespace and begin-document kinds reach the throw through break. Begin-attribute is
   * reported as a user error, and every other kind returns with no effect.
   */
  private void checkNodeKind(short kind) throws XQueryException {
    // attributes are a user error; the other listed kinds must not occur here
    switch (kind) {
    case Token.Kind.NAMESPACE:
    case Token.Kind.BEGIN_DOCUMENT:
      break;

    case Token.Kind.BEGIN_ATTRIBUTE:
      reportUserError(getUnexpectedAttributeException(), Token.Kind.getName(kind));
      break;

    default:
      return;
    }
    throw new IllegalStateException(Token.Kind.toString(kind));
  }
}
