/*
 * Turns a stream of ordinary XDM tokens into update-aware X tokens, each stamped with a given
 * update kind. As an iterator it reads from its one sub-iterator and returns one converted item
 * per call. The static convert methods do the work recursively: a begin-attribute or begin-element
 * token starts a read of the item's whole event sequence up to its end token, filling attribute,
 * child and typed-value buffers that a token factory turns into a single X token. Full-node tokens
 * are opened, converted the same way and materialized. Other simple tokens become X atomics, and
 * anything else passes through unchanged.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.update.xxdm.XAtomicToken;
import oracle.xml.xquery.update.xxdm.XAttributeToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.update.xxdm.XTokenFactory;
import oracle.xml.xquery.update.xxdm.basic.BasicXTokenFactory;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class PromoteToXXDM extends FirstOrderIterator {

  /**
   * Update kind given to every converted value; it is fixed when the iterator is built.
   */
  private int m_updateKind;
  /**
   * Set once the sub-iterator runs dry, so later calls return null without reading it again.
   */
  private boolean m_done;
  /**
   * Factory used by fetchNext; the static convert overload without a factory uses the same basic
   * instance.
   */
  private XTokenFactory m_xtf = BasicXTokenFactory.INSTANCE;
  
  public PromoteToXXDM(Context unorderedContext, Context orderedContext, TokenIterator[] args, int updateKind) {
    super(unorderedContext, orderedContext, args);
    m_updateKind = updateKind;
  }

  @Override
  protected void init() {
    m_done = false;
  }

  @Override
  protected void deinit() throws XQueryException {
  }

  @Override
  protected Token fetchNext() throws XQueryException {
    if (m_done) {
      return null;
    } else if (m_subIters[0].hasNext()) {
      // Each call consumes all tokens of one input item, so an element's begin-to-end events come
      // back as one token.
      return convert(m_subIters[0], m_updateKind, m_xtf);
    } else {
      m_done = true;
      return null;
    }
  }
  
  public static Token convert(TokenIterator tokens, int updateKind) throws XQueryException {
  	return convert(tokens, updateKind, BasicXTokenFactory.INSTANCE);
  }

  /**
   * Precondition: tokens is positioned at the start of an item; for a begin-attribute or
   * begin-element token the stream must go on to the matching end token, because the loops below
   * read until they reach it.
   */
  public static Token convert(TokenIterator tokens, int updateKind, XTokenFactory xtf) throws XQueryException {
    Token token = tokens.next();
    switch (token.getKind()) {
    case Token.Kind.FULL_NODE: // full node
      // The full node's own event stream is opened, converted, and the result is materialized
      // before that stream is closed.
      TokenIterator fullIter = ((FullNodeToken) token).getSource(false);
      fullIter.open();
      Token fullToken = convert(fullIter, updateKind, xtf).materialize();
      fullIter.close();
      return fullToken;
      
    case Token.Kind.BEGIN_ATTRIBUTE: // begin attribute
      BeginAttributeToken attr = (BeginAttributeToken) token;
      // The name is materialized before more tokens are read, because the new attribute keeps it
      // after the input has moved on.
      QNameToken qname = (QNameToken) attr.getQName().asQNameToken().materialize();
      TokenBuffer contentBuffer = new TokenBuffer();
      token = tokens.next();
      // Every token between the begin and end attribute is taken as an atomic value; any other
      // token fails the cast in convertAtomic.
      while (token.getKind() != Token.Kind.END_ATTRIBUTE) {
        contentBuffer.add(convertAtomic(token, updateKind, xtf));
        token = tokens.next();
      }
      return xtf.createXAttribute(qname, attr.getTypeProfile(), contentBuffer, updateKind);

    case Token.Kind.BEGIN_ELEMENT: // begin element
      BeginElementToken elem = (BeginElementToken) token;
      qname = (QNameToken) elem.getQName().asQNameToken().materialize();
      XQueryTypeProfile type = elem.getTypeProfile();
      BooleanToken nilledToken = elem.getNilled();
      // A true nilled flag gives the nilled value the update kind and makes readAttribute drop any
      // xsi:nil attribute; a false flag stores it with kind NONE and keeps xsi:nil attributes.
      final boolean nilledValue = nilledToken.getBooleanValue();
      XAtomicToken nilled;
      boolean useXsiNilAttributes;
      if (nilledValue) {
        nilled = convertAtomic(nilledToken, updateKind, xtf);
        useXsiNilAttributes = true;
      } else {
        nilled = xtf.createXAtomic(nilledToken, XToken.UpdateKind.NONE);
        useXsiNilAttributes = false;
      }

      TokenBuffer attributes = new TokenBuffer();
      TokenBuffer children = new TokenBuffer();
      TokenBuffer simplValue = new TokenBuffer();
      TextToken textContent = null;

      // Peeking leaves attributes and child elements unread, so the recursive calls start at their
      // begin token; only simple, text and unknown tokens are consumed here.
      token = tokens.peekNext();

      while (token.getKind() != Token.Kind.END_ELEMENT) {
      	switch (token.getKind()) {
      	case Token.Kind.FULL_NODE:
      		// A full node inside an element is routed by the kind of its begin token; only
      		// attribute and element full nodes are accepted.
      		switch (((FullNodeToken) token).getBeginKind()) {
      		case Token.Kind.BEGIN_ATTRIBUTE:
            readAttribute(attributes, tokens, useXsiNilAttributes, updateKind, xtf);
      			break;
      		case Token.Kind.BEGIN_ELEMENT:
      			children.add(convert(tokens, updateKind, xtf));
      			break;
      		default:
      			throw new IllegalArgumentException(String.valueOf(token));
      		}
      		break;

      	case Token.Kind.BEGIN_ATTRIBUTE:
          readAttribute(attributes, tokens, useXsiNilAttributes, updateKind, xtf);
      		break;

      	case Token.Kind.BEGIN_ELEMENT:
      		children.add(convert(tokens, updateKind, xtf));
      		break;

      	default:
      		// Simple tokens are gathered as the element's typed value in the order they arrive.
      		if (Token.Kind.isSimple(token)) {
      			simplValue.add(convertAtomic(tokens.next(), updateKind, xtf));
      		} else if (token.getKind() == Token.Kind.TEXT) {
            // Text is accepted only while no child element has been seen; if several text tokens
            // arrive, the last one is kept.
            if (!children.isEmpty())
              throw new IllegalArgumentException("complex content is not supported");
      			textContent = (TextToken) tokens.next();
      		} else {
      			tokens.next(); // unknown token -> ignore
      		}
      		break;
      	}
    		token = tokens.peekNext();
      }

      tokens.next(); // skip end element token

      // Text becomes the typed value only when no simple token was seen; for example, text "5"
      // alone gives a one-item typed value, but any explicit simple token takes precedence over
      // it.
      if (simplValue.isEmpty() && textContent != null) {
        simplValue.add(convertAtomic(textContent.getContent(), updateKind, xtf));
      }

      return xtf.createXElement(qname, type, attributes, children, simplValue, updateKind, nilled);

    default:
      // Simple tokens become X atomics; every other kind is returned as it is.
      return Token.Kind.isSimple(token) ? convertAtomic(token, updateKind, xtf) : token;
    }
  }

  /**
   * Name matched against each attribute of a nilled element so that attribute can be left out.
   */
  private static final QNameToken XSI_NIL = Namespace.XSI_NS.createQName("nil");

  /**
   * Converts the attribute at the current position and appends it, unless nilled is true and its
   * name equals xsi:nil; the converted token must be an XAttributeToken.
   */
  static void readAttribute(TokenBuffer attributes, TokenIterator tokens, boolean nilled, int updateKind, XTokenFactory xtf) throws XQueryException {
    XAttributeToken token = (XAttributeToken) convert(tokens, updateKind, xtf);
    if (nilled && XSI_NIL.equals(token.getQName()))
      return;
    attributes.add(token);
  }

  /**
   * Wraps one token as an X atomic with the given update kind; the token must be an AtomicToken or
   * the cast fails.
   */
  static XAtomicToken convertAtomic(Token token, int updateKind, XTokenFactory xtf) {
    return xtf.createXAtomic((AtomicToken) token, updateKind);
  }
}
