/*
 * Represents a chain of child steps, each filtered by a node test, applied to one item expression.
 * Code generation builds a single runtime ChildPath iterator for the whole chain. The type is
 * derived step by step from the item's type. The step array is fixed at construction.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.navigation.ChildPath;
import oracle.xml.xquery.types.ChildAxisTypeVisitor;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A chain of child steps with node tests, item/t1/t2/.../tn, evaluated in one pass over the
 * item's nodes.
 */
public class MatchChildPathExpression extends Expression
{
  private Expression m_item;
  /**
   * Never empty. The array is shared by copies, while the getter and code generation hand out
   * clones.
   */
  private final NodeTest[] m_steps;

  public MatchChildPathExpression(Context ctx, Expression item, NodeTest[] steps)
  {
    super(ctx, MATCHCHILDPATH);
    if (item == null || steps == null || steps.length == 0) throw new IllegalArgumentException();
    m_item = item;
    m_steps = steps;
  }

  public Expression getItem()
  {
    return m_item;
  }

  public NodeTest[] getNodeTests()
  {
    return m_steps.clone();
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
    return new MatchChildPathExpression(m_ctx, m_item.copy(), m_steps);
  }

  protected Expression copyImpl(Substitution s)
  {
    return new MatchChildPathExpression(m_ctx, m_item.copy(s), m_steps);
  }

  /** Each step: the children of the previous result, narrowed by the step's test. */
  protected XQueryType returnTypeNoCache(boolean structural)
  {
    XQueryType t = m_item.returnType(structural);
    for (NodeTest step : m_steps) {
      // Each pass first widens to the children of the current type, keeping its cache setting,
      // then narrows them with the step's test. For steps b/c on an element a, the children of a
      // are narrowed to b, then the children of those to c.
      XQueryType children = XQueryType.of(t.visit(new ChildAxisTypeVisitor()), t.cache());
      t = XQueryType.of(children.visit(new MatchTypeVisitor(step)), children.cache());
    }
    return t;
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    m_item.typeCheck(structural, strongCheck);
    return returnType(structural);
  }

  protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
  {
    Context ctx = data.getContext();
    TokenIterator input = m_item.codeGenCommonImpl(data);
    // Passing a clone means changes made to that array do not reach this expression's steps.
    ChildPath it = new ChildPath(ctx, m_ctx, new TokenIterator[] { input }, m_steps.clone());
    it.setName(CompilerTools.newName(ctx, "ChildPath"));
    it.setSourceLocation(getSourceLocation());
    return it;
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitMatchChildPathExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    sb.append(StringTools.indent(indent)).append("child-path(\n");
    m_item.toString(sb, indent + 1);
    sb.append(",\n").append(StringTools.indent(indent + 1));
    // Steps are joined with slashes, as in b/c.
    for (int i = 0; i < m_steps.length; i++) {
      if (i > 0)
        sb.append('/');
      sb.append(m_steps[i]);
    }
    sb.append('\n').append(StringTools.indent(indent)).append(')');
  }
}
