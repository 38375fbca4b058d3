/*
 * Represents a node-test filter over an item expression's result and compiles it to a
 * NodeTestFilterIterator. Its type is the item's type narrowed by MatchTypeVisitor. The node-order
 * properties the optimizer asks about are taken from the item, since dropping items never adds
 * nodes. Copies share the node test object.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.NodeTestFilterIterator;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The node test of a path step: the items of the item expression (usually an axis call) that
 * pass the node test, in their order.
 */
public class MatchExpression extends Expression
{
  private Expression m_item;
  private final NodeTest m_nodeTest;

  public MatchExpression(Context ctx, Expression item, NodeTest nodeTest)
  {
    super(ctx, MATCH);
    if (item == null || nodeTest == null) throw new IllegalArgumentException();
    m_item = item;
    m_nodeTest = nodeTest;
  }

  public Expression getItem()
  {
    return m_item;
  }

  public NodeTest getNodeTest()
  {
    return m_nodeTest;
  }

  public List<Expression> getChildren()
  {
    return Collections.singletonList(m_item);
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
    if (m_item == oldChild) {
      m_item = newChild;
      // The type is derived from the item's type, so the cache is cleared when the item changes.
      resetType();
    }
  }

  protected Expression copyImpl()
  {
    return new MatchExpression(m_ctx, m_item.copy(), m_nodeTest);
  }

  protected Expression copyImpl(Substitution s)
  {
    return new MatchExpression(m_ctx, m_item.copy(s), m_nodeTest);
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    XQueryType t = m_item.returnType(structural);
    // MatchTypeVisitor drops the node kinds and names the test cannot accept, and the result keeps
    // the cache setting of the item's type.
    return XQueryType.of(t.visit(new MatchTypeVisitor(m_nodeTest)), t.cache());
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    m_item.typeCheck(structural, strongCheck);
    return returnType(structural);
  }

  /** Filtering keeps the level, order and distinctness of the item's nodes. */
  public boolean returnsNodesOnSameLevel(TypeChecker tc)
  {
    // The item's answer is enough when it holds; otherwise the superclass's generic check decides.
    return m_item.returnsNodesOnSameLevel(tc) || super.returnsNodesOnSameLevel(tc);
  }

  public int computeDescendantLevelOffset(Variable var)
  {
    return m_item.computeDescendantLevelOffset(var);
  }

  public boolean returnsDuplicateNodes(TypeChecker tc)
  {
    // Duplicates are claimed only when both the item and the generic check say so, since filtering
    // can remove them but never create them.
    return m_item.returnsDuplicateNodes(tc) && super.returnsDuplicateNodes(tc);
  }

  public boolean returnsNodesInDocumentOrder(TypeChecker tc)
  {
    // Document order holds if the item keeps it, because filtering preserves relative order.
    return m_item.returnsNodesInDocumentOrder(tc) || super.returnsNodesInDocumentOrder(tc);
  }

  public boolean isIdentityOnEmptySeq(Variable var)
  {
    // Filtering an empty input still gives the empty sequence, so the item's answer carries over.
    return m_item.isIdentityOnEmptySeq(var);
  }

  protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
  {
    Context ctx = data.getContext();
    TokenIterator input = m_item.codeGenCommonImpl(data);
    // The filter pulls from the item's iterator and passes on the items that satisfy the node
    // test.
    NodeTestFilterIterator it = new NodeTestFilterIterator(ctx, m_ctx, input, m_nodeTest);
    it.setName(CompilerTools.newName(ctx, "Match"));
    it.setSourceLocation(getSourceLocation());
    return it;
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitMatchExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    sb.append(StringTools.indent(indent)).append("match(\n");
    m_item.toString(sb, indent + 1);
    sb.append(",\n").append(StringTools.indent(indent + 1)).append(m_nodeTest);
    sb.append('\n').append(StringTools.indent(indent)).append(')');
  }
}
