package oracle.xml.xquery.runtime.constructor;

import java.util.BitSet;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.schema.XMLValidatorFactory;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * @semanticsNote: no new attribute nodes can be constructed when the value of an attribute is
 * being atomized into a string
 */
public class AttributeConstructor extends GenericIterator {
  private static final int ST_DONE = 0;
  private static final int ST_BEGIN_ATTR = 1;
  private static final int ST_VALUE = 2;
  private static final int ST_END_ATTR = 3;

  private final TokenIterator[] m_stuff;
  private final BitSet m_directStuff;
  private final boolean m_squish;
  private final BeginAttributeToken m_ba;
  private final boolean m_isXmlIdStatic;

  private int m_state;
  private int m_cur;
  private boolean m_isXmlId;
  private ConstructionMode m_constructionMode;

  public AttributeConstructor(Context runtimeContext, Context staticContext, TokenIterator[] stuff)
      throws XQueryException {
    this(runtimeContext, staticContext, stuff, null, false, null);
  }

  public AttributeConstructor(Context runtimeContext, Context staticContext, TokenIterator[] stuff, BitSet directStuff,
      boolean squish, QNameToken tempAttrLabel) throws XQueryException {
    this(runtimeContext, staticContext, stuff, directStuff, squish, tempAttrLabel != null ? createBeginAttributeStatic(
        tempAttrLabel, runtimeContext, staticContext) : null, tempAttrLabel != null && isXmlId(tempAttrLabel));
  }

  private AttributeConstructor(Context runtimeContext, Context staticContext, TokenIterator[] stuff, BitSet directStuff,
      boolean squish, BeginAttributeToken ba, boolean isXmlId) {
    super(runtimeContext, staticContext);
    m_stuff = stuff;
    m_directStuff = directStuff;
    m_squish = squish;
    m_constructionMode = staticContext.getConstructionMode();
    m_ba = ba;
    m_isXmlIdStatic = isXmlId;
  }

  @Override
  public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
    TokenIterator[] iters = new TokenIterator[m_stuff.length];
    for (int i = 0; i < m_stuff.length; i++) {
      iters[i] = cc.getCloneFor(m_stuff[i]);
    }
    AttributeConstructor clone = new AttributeConstructor(cc.getContext(), m_staticContext, iters, m_directStuff,
        m_squish, m_ba, m_isXmlIdStatic);
    clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
    clone.setFrom(this);
    return clone;
  }

  @Override
  public void draw(Grapher gr) {
    super.draw(gr);
    gr.attribute(getName(), "squish", m_squish ? "true" : "false");
    if (m_directStuff != null) {
      gr.attribute(getName(), "direct", m_directStuff.toString());
    }
    for (int i = 0; i < m_stuff.length; i++) {
      gr.edge(getName(), m_stuff[i].getName(), "stuff[" + i + "]", "");
    }
    for (int i = 0; i < m_stuff.length; i++) {
      ((Drawable)m_stuff[i]).draw(gr);
    }
  }

  @Override
  public final void open() throws XQueryException {
    super.open();
    for (int i = 0; i < m_stuff.length; i++) {
      m_stuff[i].open();
    }
    m_state = ST_BEGIN_ATTR;
    if (XQRL.DEBUG_RUNTIME && m_stuff.length < 1) {
      throw new IllegalArgumentException();
    }
    m_cur = ConstructionMode.X_PRESERVE_FULL == m_constructionMode ? 1 : -1;
  }

  @Override
  protected final Token fetchNext() throws XQueryException {
    switch (m_state) {
    case ST_DONE:
      return null;

    case ST_BEGIN_ATTR:
      if (m_squish) {
        boolean allEmpty = true;
        for (int i = 1; allEmpty && i < m_stuff.length; i++) {
          allEmpty &= !m_stuff[i].hasNext();
        }
        if (allEmpty) {
          m_state = ST_DONE;
          return null;
        }
      }
      m_state = ST_VALUE;
      if (m_ba != null) {
        m_isXmlId = m_isXmlIdStatic;
        return m_ba;
      }
      // the first iterator yields the attribute name
      Token t = m_stuff[0].next();
      final QNameToken name = getName(t, m_staticContext, m_tokenFactory, m_sourceLoc);
      m_isXmlId = isXmlId(name);
      return createBeginAttribute(name, m_constructionMode, m_tokenFactory);

    case ST_VALUE:
      if (ConstructionMode.X_PRESERVE_FULL == m_constructionMode) {
        while (m_cur < m_stuff.length) {
          if (m_stuff[m_cur].hasNext()) {
            Token tv = m_stuff[m_cur].next();
            if (m_isXmlId && tv.getKind() == Token.Kind.UNTYPEDATOMIC) {
              tv = m_tokenFactory.createUntypedAtomic(XMLBeansUtil.normalizeXmlIdValue(((UntypedAtomicToken)tv)
                  .serialize()));
            }
            return tv;
          }
          m_cur++;
        }
      }
      else {
        StringBuilder value = new StringBuilder();
        for (int i = 1; i < m_stuff.length; i++) {
          if (m_stuff[i].hasNext()) {
            if (XQRL.DEBUG_RUNTIME) { // check the token kind
              short kind = m_stuff[i].peekNext().getKind();
              if (kind != Token.Kind.UNTYPEDATOMIC && kind != Token.Kind.STRING) {
                throw new IllegalArgumentException("Unexpected token type " + Token.Kind.toString(kind));
              }
            }
            Token tat = m_stuff[i].next();
            value.append(((AtomicToken)tat).serialize());
            while (m_stuff[i].hasNext()) {
              value.append(' ');
              tat = m_stuff[i].next();
              value.append(((AtomicToken)tat).serialize());
            }
          }
        }
        m_state = ST_END_ATTR;
        return m_tokenFactory.createUntypedAtomic(m_isXmlId ? XMLBeansUtil.normalizeXmlIdValue(value.toString())
            : value.toString());
      }
      // we've traversed the list, fall in state ST_END_ATTR
    case ST_END_ATTR:
      m_state = ST_DONE;
      return m_tokenFactory.createEndAttribute();
    default:
      throw new IllegalStateException();
    }
  }

  public static QNameToken getName(Token t, Context m_staticContext, TokenFactory m_tokenFactory,
      XQuerySourceLocation loc) throws XQueryException {
    return getName(t, m_staticContext, m_tokenFactory, loc, '\u0002');
  }

  /** The name t (a QName, or a lexical QName resolved in the static namespaces by mode); XQDY0074 if it is not one. */
  public static QNameToken getName(Token t, Context m_staticContext, TokenFactory m_tokenFactory,
      XQuerySourceLocation loc, char mode) throws XQueryException {
    final QNameToken name;
    if (t.getKind() == Token.Kind.QNAME) {
      name = (QNameToken)t;
    }
    else {
      String lex = ((AtomicToken)t).serialize();
      SimpleXMLValidator sv = XMLValidatorFactory.createSimpleValidator(m_staticContext.getSchemaManager());
      try {
        name = (QNameToken)sv.validate(lex, XMLSchemaType.QNAME, m_tokenFactory, m_staticContext.getNamespaceContext(),
            mode);
      }
      catch (XQueryException e) {
        throw XQueryDynamicException.NAME_NOT_QNAME.create(loc, new Object[] { lex });
      }
    }
    return name;
  }

  @Override
  public final void close() throws XQueryException {
    super.close();
    for (int i = 0; i < m_stuff.length; i++) {
      m_stuff[i].close();
    }
  }

  private static BeginAttributeToken createBeginAttributeStatic(QNameToken tempAttrLabel, Context runtimeContext,
      Context staticContext) throws XQueryException {
    return createBeginAttribute(tempAttrLabel, staticContext.getConstructionMode(), runtimeContext.getTokenFactory());
  }

  private static BeginAttributeToken createBeginAttribute(QNameToken name, ConstructionMode constructionMode,
      TokenFactory tokenFactory) throws XQueryException {
    String nsURI = name.getURI();
    String prefix = name.getPrefix();
    if (nsURI != null && prefix == null) {
      if ("http://www.w3.org/XML/1998/namespace".equals(nsURI)) {
        prefix = "xml";
      }
      else {
        prefix = "autogen_pfx";
      }
      name = tokenFactory.createQName(name.getName(), nsURI, prefix);
    }
    validateAttributeName(name);
    return tokenFactory.createBeginAttribute(name, ConstructionMode.X_PRESERVE_FULL == constructionMode ? XQueryType.ANYSIMPLETYPE
        .profile() : XQueryType.UNTYPEDATOMIC.profile());
  }

  public static void validateAttributeName(QNameToken name) throws XQueryException {
    QName qname = name.asQName();
    String prefix = qname.getPrefix();
    String nsURI = qname.getNamespaceURI();
    String lname = qname.getLocalPart();
    if ("xmlns".equals(prefix) || "http://www.w3.org/2000/xmlns/".equals(nsURI)
        || "xml".equals(prefix) && !"http://www.w3.org/XML/1998/namespace".equals(nsURI) || !"xml".equals(prefix)
        && "http://www.w3.org/XML/1998/namespace".equals(nsURI) || ("".equals(prefix) && "xmlns".equals(lname))) {
      throw XQueryDynamicException.BAD_ATTR_QNAME.create();
    }
  }

  private static boolean isXmlId(QNameToken name) {
    return "id".equals(name.getName()) && "http://www.w3.org/XML/1998/namespace".equals(name.getURI());
  }
}
