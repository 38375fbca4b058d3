/*
 * Adapts the tokens of an enclosed expression for insertion into a constructed node. Input is read
 * through a DeflateRec wrapped around the original iterator. Each run of top-level atomic values
 * becomes one space-separated text token, and document begin and end tokens are dropped. Depending
 * on the construction and copy-namespaces modes, element and attribute types are reset to untyped
 * forms, elements are rebuilt without auxiliary namespaces, and namespace-sensitive atomic values
 * are rejected. A token buffer holds the value and end tokens made for a stripped attribute and is
 * drained before more input is read.
 */
package oracle.xml.xquery.runtime.constructor;

import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.strings.StringValue;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.common.BEA_QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Detect nodes, check their namespace bindings, and attach them to the stream
 */
public class EnclosedExpressionConstructor extends GenericIterator {
  boolean m_inherit;
  boolean m_preserve;
  /**
   * True under construction mode strip: nested atomic values are dropped and node types are reset
   * to untyped forms.
   */
  boolean m_strip;
  DeflateRec m_input;
  TokenIterator m_orig;
  /**
   * Nesting depth of returned node tokens; zero means the top level of the enclosed expression.
   */
  int m_depth;
  /**
   * Set when a begin-attribute is returned and cleared by any later node token. Together with a
   * depth of 1, it marks an atomic value sitting directly inside an attribute.
   */
  boolean m_inAttribute;
  /**
   * Holds the synthesized value and end-attribute tokens for a stripped attribute; m_attrIndex is
   * the position of the next buffered token to return.
   */
  TokenBuffer m_attrBuffer;
  int m_attrIndex;

  public EnclosedExpressionConstructor(Context runtimeContext, Context staticContext, TokenIterator orig,
      CopyNamespacesMode copyNSMode, ConstructionMode constructionMode, NamespaceContext nsonly) {
    super(runtimeContext, staticContext);
    if (nsonly != null) {
      throw new IllegalStateException("TODO");
    }
    m_inherit = copyNSMode.inherit();
    m_preserve = copyNSMode.preserve();
    m_strip = (constructionMode == ConstructionMode.STRIP);
    m_orig = orig;
    // All reads go through this wrapper, not m_orig directly. clone rebuilds the wrapper around a
    // clone of m_orig.
    m_input = new DeflateRec(runtimeContext, staticContext, new TokenIterator[] { m_orig });
    m_attrBuffer = new TokenBuffer();
  }

  @Override
  public void setTokenFactory(TokenFactory tokenFactory) {
    super.setTokenFactory(tokenFactory);
    m_input.setTokenFactory(tokenFactory);
  }

  @Override
  public void open() throws XQueryException {
    super.open();
    m_input.open();
    m_depth = 0;
    m_inAttribute = false;
  }

  @Override
  public void close() throws XQueryException {
    super.close();
    m_input.close();
    m_attrBuffer.clear();
  }

  @Override
  protected Token fetchNext() throws XQueryException {
    for (;;) {
      // Buffered tokens are returned first, so a stripped attribute's value and end token follow
      // its begin token before any further input is read.
      if (m_attrIndex < m_attrBuffer.size()) {
        return m_attrBuffer.get(m_attrIndex++);
      }
      Token m = m_input.next();
      if (m == null) {
        return null;
      }
      short mk = m.getKind();
      // Handling for simple types
      if (Token.Kind.isSimple(mk)) {
        // A top-level atomic value starts a text node that absorbs every atomic value directly
        // after it.
        if (m_depth == 0) {
          return constructText((AtomicToken)m);
        }
        else if (!m_strip) {
          if (mk == Token.Kind.QNAME || mk == Token.Kind.NOTATION) {
            if (!m_preserve || (m_depth == 1 && m_inAttribute)) {
              throw XQueryTypeException.NAMESPACE_SENSITIVE_VALUE.create(((AtomicToken)m).serialize());
            }
          }
          return m;
        }
        continue;
      }
      m_inAttribute = false;
      // Handling for nodes
      switch (mk) {
      case Token.Kind.BEGIN_ELEMENT: {
        m_depth++;
        BeginElementToken bt = (BeginElementToken)m;
        if (m_strip) {
          // stripElement returns the same token when the element is already untyped with no ID.
          m = bt = stripElement(bt);
        }
        // Without namespace preservation the element is rebuilt with no auxiliary namespaces,
        // keeping its name, type and nilled flag: none under no-inherit, and under inherit those
        // the element constructor receiving it gives.
        if (!m_preserve && bt.getAuxNamespaces() != null) {
          m = m_tokenFactory.createBeginElement(bt.getQName().asQNameToken(), bt.getTypeProfile(),
              m_inherit ? null : NamespaceContext.EMPTY, bt.getNilled());
        }
      }
        break;

      case Token.Kind.BEGIN_ATTRIBUTE: {
        BeginAttributeToken bat = (BeginAttributeToken)m;
        if (m_strip) {
          BeginAttributeToken btx = (BeginAttributeToken)bat.materialize();
          // The attribute's string value is read from m_input before the replacement begin token
          // is returned.
          String sv = StringValue.Attribute.getStringValue(m_input);
          // The stripped attribute gets type untypedAtomic; its string value and
          // end token are buffered and returned after it.
          bat = stripAttribute(btx);
          m_attrBuffer.clear();
          m_attrBuffer.add(m_tokenFactory.createUntypedAtomic(sv));
          m_attrBuffer.add(m_tokenFactory.createEndAttribute());
          m_attrIndex = 0;
          m = bat;
        }
        else {
          // Depth rises only for a non-stripped attribute, because a stripped attribute's end
          // token comes from the buffer and never reaches the decrement below.
          m_depth++;
        }
        m_inAttribute = true;
      }
        break;

      case Token.Kind.END_ATTRIBUTE:
      case Token.Kind.END_ELEMENT:
        // Balances the increments made for begin-element and non-stripped begin-attribute tokens.
        m_depth--;
        break;

      case Token.Kind.END_DOCUMENT:
      case Token.Kind.BEGIN_DOCUMENT:
        // Document tokens are dropped, so a document node's children are inserted directly.
        continue;

      default:
        break;
      }
      return m;
    }
  }

  private BeginAttributeToken stripAttribute(BeginAttributeToken bat) {
    // An attribute that is already untypedAtomic with no ID is returned unchanged. Any other is
    // rebuilt keeping only its name, with the untypedAtomic profile.
    if (BEA_QNameToken.qualifiedNameEquals(XMLSchemaType.UNTYPEDATOMIC, bat.getTypeQName()) && bat.getID() == null) {
      return bat;
    }
    return m_tokenFactory.createBeginAttribute(bat.getQName().asQNameToken(), XQueryType.UNTYPEDATOMIC.profile());
  }

  private BeginElementToken stripElement(BeginElementToken m) {
    // An untyped element with no ID is kept; any other is rebuilt with its name and the
    // untyped profile.
    if (BEA_QNameToken.qualifiedNameEquals(XMLSchemaType.UNTYPED, m.getTypeQName()) && m.getID() == null) {
      return m;
    }
    return m_tokenFactory.createBeginElement(m.getQName().asQNameToken(), XQueryType.UNTYPED.profile());
  }

  /**
   * For example, the atomic values 1, 2 and "x" in a row become the single text token "1 2 x". The
   * loop stops at the first non-atomic token, which stays unread.
   */
  private Token constructText(AtomicToken atomic) throws XQueryException {
    AtomicToken atomic2 = (AtomicToken)atomic.materialize();
    Token peek = m_input.peekNext();
    String result = atomic2.serialize();
    if (peek != null && Token.Kind.isSimple(peek)) {
      StringBuilder buf = new StringBuilder();
      buf.append(result);
      do {
        buf.append(' ');
        buf.append(((AtomicToken)peek).serialize());
        m_input.next();
        peek = m_input.peekNext();
      } while (peek != null && Token.Kind.isSimple(peek));
      result = buf.toString();
    }
    return m_tokenFactory.createText(result);
  }

  @Override
  public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
    // Rebuilt through the public constructor from the stored flags. m_strip maps back to STRIP or
    // PRESERVE, and the constructor tests only whether the mode equals STRIP.
    TokenIterator orig2 = cc.getCloneFor(m_orig);
    EnclosedExpressionConstructor clone = new EnclosedExpressionConstructor(cc.getContext(), m_staticContext, orig2,
        CopyNamespacesMode.valueOf(m_preserve, m_inherit), m_strip ? ConstructionMode.STRIP : ConstructionMode.PRESERVE,
        null);
    clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
    clone.setFrom(this);
    return clone;
  }
}
