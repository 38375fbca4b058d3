/*
 * Builds one X attribute or X element from its sub-iterators and returns it once per open. The
 * first sub-iterator supplies the name. In computed mode, the second yields finished X tokens:
 * they are sorted into typed-value content, attributes and children, and their update kinds are
 * merged into one. Otherwise, the second gives the update kind as an integer, the third new values
 * and the fourth original values; these are wrapped as X atomics with kinds derived from that
 * integer. The iterator's own token factory creates the result.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.xxdm.XAttributeToken;
import oracle.xml.xquery.update.xxdm.XElementToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.update.xxdm.XTokenFactory;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Operator for constructing XDM elements and attributes.
 * Returns at most one token.
 *
 */
public class XNodeConstructor extends GenericIterator {

  /**
   * Index 0 gives the name and index 1 gives X tokens or the update kind; indexes 2 and 3 give new
   * and original values and are read only when the kind is not computed.
   */
  private TokenIterator[] m_subIters;

  /**
   * 0 builds an attribute and 1 an element; only the element case creates attribute and child
   * buffers.
   */
  private int m_constructorKind;
  /**
   * True means the update kind is derived from the content tokens; false means it is read from
   * sub-iterator 1.
   */
  private boolean m_computeUpdateKind;

  /**
   * Set on the first fetch, so each open yields at most one token.
   */
  private boolean m_done;


  // Ignored element and attribute names for calculating the update kind
  // null if should consider all names
  private Set<QNameToken> m_noComputeAttributes;
  private Set<QNameToken> m_noComputeElements;
  
  public XNodeConstructor(Context unorderedContext, Context orderedContext, 
                          TokenIterator[] subIters,
                          int constructorKind, boolean computeUpdateKind,
                          Set<QNameToken> noComputeElements,
                          Set<QNameToken> noComputeAttributes)
  {
    super(unorderedContext, orderedContext);
    m_subIters = subIters;
    m_constructorKind = constructorKind;
    m_computeUpdateKind = computeUpdateKind;
    m_noComputeElements = noComputeElements;
    m_noComputeAttributes = noComputeAttributes;
    // Four sub-iterators are needed unless the update kind is computed, in which case two suffice.
    assert(m_subIters.length == 4 || (m_computeUpdateKind && m_subIters.length == 2));
  }
  
  public XNodeConstructor(Context unorderedContext, Context orderedContext, 
                          TokenIterator[] subIters,
                          int constructorKind, boolean computeUpdateKind)
  {
    // With no excluded names, every attribute and every non-empty element counts toward the update
    // kind.
    this(unorderedContext, orderedContext, subIters, constructorKind, computeUpdateKind, null, null);
  }

  @Override
  public void open() throws XQueryException {
    super.open();
    m_done = false;
    // Sub-iterators are opened in index order here and closed in reverse order in close.
    for (int i = 0; i < m_subIters.length; i++) {
      m_subIters[i].open();
    }
  }

  @Override
  public void close() throws XQueryException {
    for (int i = m_subIters.length - 1; i >= 0; i--) {
      m_subIters[i].close();
    }
    super.close();
  }

  @Override
  protected Token fetchNext() throws XQueryException {
    if (m_done)
      return null;
    m_done = true;

    // The name iterator is read only once, and its first token must be a QNameToken.
    QNameToken qname = (QNameToken) m_subIters[0].next();
    
    TokenBuffer attributes = null;
    TokenBuffer children = null;
    TokenBuffer content = new TokenBuffer();
    if (m_constructorKind == 1) {
      attributes = new TokenBuffer();
      children = new TokenBuffer();
    }
    // The inherited token factory must be an XTokenFactory; clone gives the copy a cloned factory
    // through setTokenFactory.
    XTokenFactory xf = (XTokenFactory) m_tokenFactory;
    
    // -1 stays until the first contributing token or the integer input supplies a real kind.
    int updateKind = -1; // meaning: not determined/undefined
    
    if (m_computeUpdateKind) {
      // iterate over all Tokens and compute update kind
      while (m_subIters[1].hasNext()) {
        XToken token = (XToken) m_subIters[1].next();
        // The first contributing token sets the kind and each later one is folded in with
        // CombineUpdateKind.combine; tokens that do not count are still added to the node.
        if (contributesToUpdateKind(token)) {
          if (updateKind == -1)
            updateKind = token.getUpdateKind();
          else
            updateKind = CombineUpdateKind.combine(updateKind, token.getUpdateKind());
        }
        addToken(token, content, attributes, children);
      }
      // A node built only from empty elements or excluded names therefore gets NONE.
      if (updateKind == -1) // no contributing tokens
        updateKind = XToken.UpdateKind.NONE;
    }
    else {
      // subIters[1] gives update kind
      Token updateKindToken = m_subIters[1].next();
      // With an empty update-kind input no node is built; m_done is already set, so later calls
      // also return null.
      if (updateKindToken == null)
        return null;
      // Worked cases: MODIFIED reads new values as CREATED and original values as DELETED, CREATED
      // reads only new values, and NONE or DELETED read only original values, which keep that
      // kind.
      updateKind = CompilerTools.intValue((IntegerToken) updateKindToken);
      // subIters[2]: new values, added with update kind 1
      if (updateKind == XToken.UpdateKind.CREATED ||
          updateKind == XToken.UpdateKind.MODIFIED) {
        // Wrapped values are atomics, so addToken puts every one of them into content.
        while (m_subIters[2].hasNext()) {
          addToken(xf.createXAtomic((AtomicToken) m_subIters[2].next(), XToken.UpdateKind.CREATED), 
              content, attributes, children);
        }
      }
      // subIters[3]: original values
      if (updateKind == XToken.UpdateKind.NONE ||
          updateKind == XToken.UpdateKind.MODIFIED ||
          updateKind == XToken.UpdateKind.DELETED) {
        // for update kind 2 the original values get update kind 3
        while (m_subIters[3].hasNext()) {
          addToken(xf.createXAtomic((AtomicToken) m_subIters[3].next(), 
                updateKind == XToken.UpdateKind.MODIFIED ? XToken.UpdateKind.DELETED : updateKind), 
                   content, attributes, children);
        }
      }
    }
    
    // Attributes get the anySimpleType profile and elements the anyType profile, whatever their
    // content.
    switch (m_constructorKind) {
    case 0: // attribute
      return xf.createXAttribute(qname, XQueryType.ANYSIMPLETYPE.profile(), content, updateKind);
    case 1: // element
      return xf.createXElement(qname, XQueryType.ANYTYPE.profile(), attributes, children, content, updateKind);
    default:
      throw new IllegalArgumentException(XToken.XKind.toString(m_constructorKind));
    }
  }

  /**
   * Attributes count unless their name is excluded. Elements count only if they have a typed
   * value, children or attributes and their name is not excluded. Any other kind, such as an
   * atomic, always counts.
   */
  private boolean contributesToUpdateKind(XToken token) throws XQueryException {
    // Empty elements and ignored names don't participate in update kind.
    if (token.getXKind() == XToken.XKind.X_ATTRIBUTE) {
      if (m_noComputeAttributes == null)
        return true;
      XAttributeToken attributeToken = (XAttributeToken) token;
      return !m_noComputeAttributes.contains(attributeToken.getQName());
    }
    if (token.getXKind() == XToken.XKind.X_ELEMENT) {
      XElementToken elementToken = (XElementToken) token;
      if (isEmpty(elementToken))
        return false;
      if (m_noComputeElements == null)
        return true;
      return !m_noComputeElements.contains(elementToken.getQName());
    }
    return true;
  }

  /**
   * Opens the iterator only to check for a first token, closes it again, and returns true when
   * there was none.
   */
  private boolean isEmpty(TokenIterator iter) throws XQueryException {
    iter.open();
    boolean ret = iter.hasNext();
    iter.close();
    return !ret;
  }

  private boolean isEmpty(XElementToken element) throws XQueryException {
    // An element is empty only when its typed value, children and attributes are all empty; the
    // check stops at the first non-empty one.
    return isEmpty(element.getTypedValue()) && 
           isEmpty(element.getChildren()) && 
           isEmpty(element.getAttributes());
  }
  
  /**
   * Routes each token by X kind: atomics go to content, attributes to attributes and elements to
   * children; any other kind throws.
   */
  private static void addToken(XToken token, TokenBuffer content, TokenBuffer attributes, TokenBuffer children) {
    switch (token.getXKind()) {
    case XToken.XKind.X_ATOMIC: // typed value
      content.add(token);
      break;
    case XToken.XKind.X_ATTRIBUTE: // attribute
      attributes.add(token);
      break;
    case XToken.XKind.X_ELEMENT: // element
      children.add(token);
      break;
    default:
      throw new IllegalArgumentException(token.toString());
    }
  }
  
  @Override
  public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
    // The clone reuses the same exclusion sets and gets its sub-iterators from the cloning
    // context.
    TokenIterator[] subIters = cc.getCloneFor(m_subIters);
    XNodeConstructor iter = new XNodeConstructor(cc.getContext(), m_staticContext, subIters, 
                                                 m_constructorKind, m_computeUpdateKind,
                                                 m_noComputeElements, m_noComputeAttributes);
    iter.setTokenFactory(cc.getCloneFor(m_tokenFactory));
    return iter;
  }

  @Override
  public void draw(Grapher g) {
    super.draw(g);
    g.attribute(getName(), "constructorKind", Integer.toString(m_constructorKind));
    g.attribute(getName(), "computeUpdateKind", Boolean.toString(m_computeUpdateKind));
    for (int i = 0; i < m_subIters.length; i++) {
      g.edge(getName(), m_subIters[i].getName(), "subIters[" + i + "]", "");
    }
    for (int i = 0; i < m_subIters.length; i++) {
      ((Drawable) m_subIters[i]).draw(g);
    }
  }
}
