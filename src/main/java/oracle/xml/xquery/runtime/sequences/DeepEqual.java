/*
 * Builds fn:deep-equal on a tree of Item values: readItems turns each argument's token stream into
 * items, calling itself to gather the attributes and children of nodes, and equal then compares
 * the two lists recursively. execute reads both sequences, then sets the collator and comparator
 * fields that equal and atomicEqual use. So equal is valid only after execute has set them.
 */
package oracle.xml.xquery.runtime.sequences;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.runtime.compare.ValueEqual;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:deep-equal($parameter1 as item()*, $parameter2 as item()*[, $collation as xs:string]) as
 * xs:boolean: both sequences read into items (atomic values, and nodes with their attributes and
 * children) and compared pairwise: atomic values by eq under the collation (values that cannot
 * be compared are not equal, NaN equals NaN), nodes by kind, name, attributes in any order, and
 * children in order leaving out comments and processing instructions.
 */
public class DeepEqual extends FunctionIterator
{
  public DeepEqual(Context context, Context staticContext, TokenIterator[] subIters)
  {
    super(context, staticContext, subIters);
  }

  protected void init() throws XQueryException
  {
    super.init();
    if (XQRL.DEBUG_RUNTIME) assertArity(2, 3);
  }

  protected Token execute() throws XQueryException
  {
    // Both sequences are read in full before any comparison, so a difference in length is found
    // only after all tokens of both have been read.
    List<Item> s1 = readItems(m_subIters[0], false);
    List<Item> s2 = readItems(m_subIters[1], false);
    if (m_subIters.length == 3) {
      // The third argument appears only in the three-argument call; its string is resolved as a
      // collation relative to the static context.
      m_collator = XQueryCollatorFactory.getCollatorRelative(
          ((StringToken)m_subIters[2].next()).getStringValue(), m_staticContext, m_context,
          m_sourceLoc);
    } else {
      m_collator = XQueryCollatorFactory.getDefaultCollator(m_staticContext, m_context,
                                                            m_sourceLoc);
    }
    // The comparator is made on the first execution and kept for later ones. The collator is reset
    // on every call because the collation argument can change.
    if (m_comparator == null) {
      m_comparator = new ValueEqual(m_context, m_staticContext, null);
      m_comparator.setTokenFactory(m_tokenFactory);
    }
    return m_tokenFactory.createBoolean(equal(s1, s2));
  }

  /** One item: an atomic value (m_atomic) or a node of the kind m_kind. */
  private static final class Item
  {
    /**
     * The token kind of the item's begin token, or of its atomic value.
     */
    short m_kind;
    Token m_atomic;
    QualifiedName m_name;
    String m_prefix, m_value;
    final List<Item> m_attributes = new ArrayList<Item>();
    final List<Item> m_children = new ArrayList<Item>();
  }

  /**
   * The items of a stream, up to its end or, inside a node (nested), up to the end token of that
   * node; the attributes of an element go to its m_attributes.
   */
  private List<Item> readItems(TokenIterator it, boolean nested) throws XQueryException
  {
    List<Item> items = new ArrayList<Item>();
    Token t;
    while ((t = it.next()) != null) {
      short kind = t.getKind();
      // Nested begin tokens are consumed by recursive calls, so the first end token met here
      // closes the node being read. It is consumed so the caller carries on after that node.
      if (nested && Token.Kind.isEnd(kind)) {
        break;
      }
      // Full-node tokens are not materialized because their contents are read through their own
      // source below.
      if (kind != Token.Kind.FULL_NODE) {
        // the items outlive the token stream
        t = t.materialize();
      }
      Item item = new Item();
      item.m_kind = kind;
      switch (kind) {
      case Token.Kind.FULL_NODE: {
        TokenIterator src = ((FullNodeToken)t).getSource(false);
        src.open();
        try {
          // The full node's tokens form a separate top-level stream whose items are added
          // directly; the continue drops the unused Item made for the wrapper token.
          items.addAll(readItems(src, false));
        } finally {
          src.close();
        }
        continue;
      }
      case Token.Kind.BEGIN_DOCUMENT:
        item.m_children.addAll(readItems(it, true));
        break;
      case Token.Kind.BEGIN_ELEMENT:
        item.m_name = ((BeginElementToken)t).getQName();
        // The attributes arrive among the element's nested items and are moved apart by kind, so
        // only the children keep their order.
        for (Item c : readItems(it, true)) {
          (c.m_kind == Token.Kind.BEGIN_ATTRIBUTE ? item.m_attributes : item.m_children).add(c);
        }
        break;
      case Token.Kind.BEGIN_ATTRIBUTE:
        item.m_name = ((BeginAttributeToken)t).getQName();
        item.m_children.addAll(readItems(it, true));
        break;
      case Token.Kind.TEXT:
        item.m_value = ((TextToken)t).toString();
        break;
      case Token.Kind.COMMENT:
        item.m_value = ((CommentToken)t).getStringContent().getStringValue();
        break;
      case Token.Kind.PI:
        item.m_name = ((PIToken)t).getQName();
        item.m_value = ((PIToken)t).getStringContent().getStringValue();
        break;
      case Token.Kind.NAMESPACE:
        item.m_prefix = ((NamespaceToken)t).getPrefix();
        item.m_value = ((NamespaceToken)t).getURI();
        break;
      default:
        // Kinds not handled above that are not simple (atomic) yield no item at all.
        if (!Token.Kind.isSimple(kind)) {
          continue;
        }
        item.m_atomic = t;
      }
      items.add(item);
    }
    return items;
  }

  private boolean equal(List<Item> s1, List<Item> s2) throws XQueryException
  {
    // Items are then compared pairwise in order, stopping at the first unequal pair.
    if (s1.size() != s2.size()) {
      return false;
    }
    for (int i = 0; i < s1.size(); i++) {
      if (!equal(s1.get(i), s2.get(i))) {
        return false;
      }
    }
    return true;
  }

  private boolean equal(Item a, Item b) throws XQueryException
  {
    // An atomic value never equals a node; two atomic values go to atomicEqual.
    if (a.m_atomic != null || b.m_atomic != null) {
      return a.m_atomic != null && b.m_atomic != null && atomicEqual(a.m_atomic, b.m_atomic);
    }
    // Kinds that carry no name have null names on both sides, which sameName treats as equal.
    if (a.m_kind != b.m_kind || !sameName(a.m_name, b.m_name)) {
      return false;
    }
    switch (a.m_kind) {
    case Token.Kind.BEGIN_ELEMENT:
      // With equal counts, each attribute of a must find the first same-named attribute of b and
      // equal it; a missing or differing one fails.
      if (a.m_attributes.size() != b.m_attributes.size()) {
        return false;
      }
      for (Item x : a.m_attributes) {
        boolean found = false;
        for (Item y : b.m_attributes) {
          if (sameName(x.m_name, y.m_name)) {
            found = equal(x, y);
            break;
          }
        }
        if (!found) {
          return false;
        }
      }
      return equal(content(a.m_children), content(b.m_children));
    case Token.Kind.BEGIN_DOCUMENT:
    case Token.Kind.BEGIN_ATTRIBUTE:
      return equal(content(a.m_children), content(b.m_children));
    case Token.Kind.NAMESPACE:
      return eq(a.m_prefix, b.m_prefix) && eq(a.m_value, b.m_value);
    default:
      // Text, comment and processing-instruction values are compared by the collator; for
      // instructions the name was checked above.
      return m_collator.compare(a.m_value, b.m_value) == 0;
    }
  }

  /** The children that count: no comments, no processing instructions. */
  private static List<Item> content(List<Item> children)
  {
    List<Item> l = new ArrayList<Item>(children.size());
    for (Item c : children) {
      if (c.m_kind != Token.Kind.COMMENT && c.m_kind != Token.Kind.PI) {
        l.add(c);
      }
    }
    return l;
  }

  private boolean atomicEqual(Token a, Token b) throws XQueryException
  {
    // Two numeric NaNs are equal here even though eq would give false; the check is done on their
    // serialized form.
    if (Token.Kind.isNumeric(a.getKind()) && Token.Kind.isNumeric(b.getKind())
        && "NaN".equals(((AtomicToken)a).serialize()) && "NaN".equals(((AtomicToken)b).serialize())) {
      return true;
    }
    try {
      return m_comparator.compare(a, b, m_collator);
    } catch (XQueryException e) {
      // values that cannot be compared are not equal
      if (e.equals(XQueryTypeException.ITEMS_NOT_COMPARABLE)) {
        return false;
      }
      throw e;
    }
  }

  private static boolean sameName(QualifiedName a, QualifiedName b)
  {
    // Two null names are equal; one null and one not differ.
    if (a == null || b == null) {
      return a == b;
    }
    // A null namespace URI counts as the empty one, and prefixes are not compared, so p:a and q:a
    // in the same namespace match.
    return eq(a.getName(), b.getName()) && eq(emptyIfNull(a.getURI()), emptyIfNull(b.getURI()));
  }

  private static String emptyIfNull(String s)
  {
    return s == null ? "" : s;
  }

  private static boolean eq(String a, String b)
  {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Set by each execute and read during the comparison that follows.
   */
  private XQueryCollator m_collator;
  private ValueEqual m_comparator;
}
