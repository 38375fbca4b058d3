/*
 * Filters a stream of X tokens, passing through only those that satisfy an XNodeTest. The iterator
 * opens and closes its one input along with itself and returns the next matching token on each
 * call. doNodeTest is the static check: it tests the node kind first, then the name, and leaves
 * the name comparison to the plain-token match iterator.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.core.MatchIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.update.compiler.XNodeTest;
import oracle.xml.xquery.update.compiler.XNodeTypeTest;
import oracle.xml.xquery.update.xxdm.XAttributeToken;
import oracle.xml.xquery.update.xxdm.XElementToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * XDM equivalent of MatchIterator.
 * <p>Returns the tokens of the sub iterator that pass the node test.
 */
public class XMatchIterator extends GenericIterator {

  private TokenIterator m_item;
  private XNodeTest m_nodeTest;
  /**
   * Set once the input is exhausted, so later calls return null without reading it again.
   */
  private boolean m_done;

  public XMatchIterator(Context unorderedContext, Context orderedContext, TokenIterator item, XNodeTest nodeTest) {
    super(unorderedContext, orderedContext);
    m_item = item;
    m_nodeTest = nodeTest;
  }

  @Override
  public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
    // The clone shares the node test and takes the cloning context's copy of the input iterator.
    return new XMatchIterator(cc.getContext(), m_staticContext, cc.getCloneFor(m_item), m_nodeTest);
  }

  @Override
  public void draw(Grapher g) {
    super.draw(g);
    g.attribute(getName(), "nodeTest", m_nodeTest.toString());
    g.edge(getName(), m_item.getName(), "iter", "");
    ((Drawable) m_item).draw(g);
  }

  @Override
  public void open() throws XQueryException {
    super.open();
    m_item.open();
    // Cleared on every open, so a reopened iterator reads its input again.
    m_done = false;
  }

  @Override
  public void close() throws XQueryException {
    m_item.close();
    super.close();
  }

  @Override
  protected Token fetchNext() throws XQueryException {
    if (m_done) {
      return null;
    }
    XToken token;
    // Non-matching tokens are skipped inside this loop, so one call may consume many input tokens.
    while ((token = (XToken) m_item.next()) != null) {
      if (doNodeTest(m_nodeTest, token)) {
        return token;
      }
    }
    m_done = true;
    return null;
  }
  
  /**
   * A null type test accepts any kind and a null name test accepts any name, so with both null
   * every token matches.
   */
  public static final boolean doNodeTest(XNodeTest nodeTest, XToken token) {
    int kind = token.getXKind();
    XNodeTypeTest kindTest = nodeTest.getTypeTest();
    // An X_NODE type test matches attributes and elements alike; any other token kind, such as an
    // atomic, fails whenever a type test is present.
    if (kindTest != null) { // need to match node kind
      switch (kind) {
      case XToken.XKind.X_ATTRIBUTE: // attribute
        if (kindTest.getKind() != XNodeTypeTest.X_ATTRIBUTE && kindTest.getKind() != XNodeTypeTest.X_NODE)
          return false;
        break;
      case XToken.XKind.X_ELEMENT: // element
        if (kindTest.getKind() != XNodeTypeTest.X_ELEMENT && kindTest.getKind() != XNodeTypeTest.X_NODE)
          return false;
        break;
      default:
        return false;
      }
    }

    NameTest nameTest = nodeTest.getNameTest();
    // Only attributes and elements carry a name here; with no type test, a name test on any other
    // kind throws instead of returning false.
    if (nameTest != null) {
      QNameToken qname;
      switch (kind) {
      case XToken.XKind.X_ATTRIBUTE:
        qname = ((XAttributeToken) token).getQName();
        break;
      case XToken.XKind.X_ELEMENT:
        qname = ((XElementToken) token).getQName();
        break;
      default:
        throw new IllegalArgumentException(token.toString());
      }
      if (!MatchIterator.doNameTest(nameTest, qname)) {
        return false;
      }
    }
    return true;
  }
}
