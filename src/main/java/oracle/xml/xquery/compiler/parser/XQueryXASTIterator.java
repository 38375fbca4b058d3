/*
 * Replays an ANTLR tree of XQueryX tokens as an XQuery node-token stream, turning a compiled tree
 * back into document events. After open(), each fetchNext call walks the tree depth-first,
 * pre-order, one node per call, between a begin-document token and an end-document token. Element
 * and attribute nodes map to prebuilt begin tokens. End-element nodes in the tree emit end tokens,
 * and text under an attribute becomes an atomic value followed by a synthesized end-attribute
 * token.
 */
package oracle.xml.xquery.compiler.parser;

import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.antlr.runtime.tree.Tree;

public final class XQueryXASTIterator
  extends GenericIterator
{
  /**
   * Begin tokens are built once per token type and shared, so every visit to the same element name
   * returns the same instance.
   */
  private static Map<XQueryXTokenType, NodeToken> NODE_TOKEN_MAP = XQueryXLexer.XQUERYX_TOKENS.createNodeTokenMap();

  private static final int ST_BEGIN_DOCUMENT = 0;
  private static final int ST_NEXT = 1;
  private static final int ST_END_ATTRIBUTE = 2;
  private static final int ST_END_DOCUMENT = 3;
  private static final int ST_DONE = 4;

  private final Tree m_rootNode;
  private Tree m_curNode;
  private int m_state;
  /**
   * Set when an attribute node is visited, so the next text node is emitted as the attribute value
   * rather than as element text.
   */
  private boolean m_inAttr;


  public XQueryXASTIterator(final Tree rootNode)
  {
    m_rootNode = rootNode;
  }

	public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
		return new XQueryXASTIterator(m_rootNode);
	}

  @Override
  public void open()
    throws XQueryException
  {
    super.open();

    // Rewinds to the root, so reopening replays the whole tree from the beginning.
    m_curNode = m_rootNode;
    m_state = ST_BEGIN_DOCUMENT;
  }

  @Override
  protected Token fetchNext()
    throws XQueryException
  {
    Token token = null;

    switch (m_state) {
    case ST_BEGIN_DOCUMENT: {
      m_state = ST_NEXT;

      token = m_tokenFactory.createBeginDocument(null, null, null);

      break;
    }

    case ST_NEXT: {
      // The tree node's ANTLR type indexes the shared XQueryX token table to find its kind and
      // name.
      XQueryXTokenType type = XQueryXLexer.XQUERYX_TOKENS.getTokenType(m_curNode.getType());

      switch (type.getKind()) {
      // Attributes produce their begin token like elements do, but also switch text handling to
      // attribute mode.
      case ATTRIBUTE:
        m_inAttr = true;

      // fall through

      case ELEMENT: {
        token = NODE_TOKEN_MAP.get(type);

        break;
      }

      case TEXT: {
        String text = m_curNode.getText();

        // An attribute's value is followed by an end-attribute token on the next call, which also
        // clears attribute mode.
        if (m_inAttr) {
          token = m_tokenFactory.createUntypedAtomic(text);

          m_state = ST_END_ATTRIBUTE;
        }
        else {
          token = m_tokenFactory.createText(text);
        }

        break;
      }

      case END_ELEMENT: {
        token = m_tokenFactory.createEndElement();

        break;
      }
      }

      // Advances before returning: first to the first child, otherwise to the next sibling of the
      // nearest ancestor that has one; running out ends the document.
      if (m_curNode.getChildCount() > 0) {
        m_curNode = m_curNode.getChild(0);
      }
      else {
        m_curNode = findNextSibling(m_curNode);
        if (null == m_curNode) {
          m_state = ST_END_DOCUMENT;
        }
      }
      break;
    }

    case ST_END_ATTRIBUTE: {
      m_state = ST_NEXT;
      m_inAttr = false;

      token = m_tokenFactory.createEndAttribute();

      break;
    }

    case ST_END_DOCUMENT: {
      m_state = ST_DONE;

      token = m_tokenFactory.createEndDocument();

      break;
    }

    case ST_DONE: {
      token = null;

      break;
    }

    default: {
      throw new IllegalStateException(String.valueOf(m_state));
    }

    }

    return token;
  }

  /**
   * Climbs ancestors until one has a following sibling. For example, the last child of the last
   * child of the root yields null.
   */
  private Tree findNextSibling(Tree node)
  {
    Tree parent = node.getParent();
    if (null == parent) {
      return null;
    }

    int index = node.getChildIndex();
    if (index < parent.getChildCount() - 1) {
      Tree sibling = parent.getChild(index + 1);

      return sibling;
    }

    return findNextSibling(parent);
  }
}
