/*
 * Represents an XQuery instance-of test on a single operand expression against a fixed target
 * type, as a node in the compiler's expression tree. Type checking recurses into the operand, and
 * the node's own type is always boolean. Code generation compiles the operand into an iterator and
 * wraps it in a runtime InstanceOf iterator that carries the target type. Copies duplicate the
 * operand but share the same XQueryType object.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.typing.InstanceOf;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class InstanceOfExpression extends Expression
{
  public InstanceOfExpression (Context ctx, Expression expr, XQueryType ofType)
  {
    super(ctx, Expression.INSTANCEOF);
    // Both the operand and the target type are required, because the other members dereference
    // them without null checks.
    if (expr == null || ofType == null) throw new IllegalArgumentException();
    m_expr = expr; m_ofType = ofType;
  }
  /**
   * Only the operand is deep-copied, and the target type instance is shared between the original
   * and the copy. The Substitution overload passes the mapping down so that variable references
   * inside the operand are rebound.
   */
  public Expression copyImpl () { return new InstanceOfExpression(m_ctx, m_expr.copy(), m_ofType); }
  public Expression copyImpl (Substitution sub) { return new InstanceOfExpression(m_ctx, m_expr.copy(sub), m_ofType); }
  
  /**
   * The match is by reference: a structurally equal but distinct child object is left in place.
   */
  public void replaceChild (Expression subExpr, Expression newSubExpr) { if (m_expr == subExpr) m_expr= newSubExpr; }
  public List<Expression> getChildren () { return Collections.singletonList(m_expr); }
  
  public XQueryType  getInstanceOfType () { return m_ofType; }

  /**
   * The result is boolean whatever the operand's type or the cardinality flag.
   */
  protected XQueryType returnTypeNoCache (boolean entailedCardinality)
  {
    return XQueryType.BOOLEAN;
  }
  protected XQueryType typeCheckNoCache (boolean prelimCheck, boolean oneExact)
    throws XQueryException
  {
    // The operand is checked so that its own type errors surface, but the result does not depend
    // on the operand's type.
    m_expr.typeCheck(prelimCheck, oneExact);
    return returnType(prelimCheck);
  }

  protected TokenIterator codeGenImpl (CodeGenData codeGenData) throws XQueryException
  {
    Context ctx = codeGenData.getContext();
    // The operand's iterator must be generated first because it is passed to the InstanceOf
    // constructor as its input.
    TokenIterator arg = m_expr.codeGenCommonImpl(codeGenData);
    // Two contexts are passed: the one from codeGenData and this node's own m_ctx.
    InstanceOf tok = new InstanceOf(ctx, m_ctx, m_ofType, arg);
    tok.setName(CompilerTools.newName(ctx, "InstanceOf"));
    tok.setSourceLocation(getSourceLocation());
    return tok;
  }

  public void accept (ExpressionVisitor visitor) { visitor.visitInstanceOfExpression(this); }

  public void toString (StringBuilder buffer, int indent)
  {
    buffer.append(StringTools.indent(indent)).append("instanceof(\n");
    m_expr.toString(buffer, indent+1);
    buffer.append(",\n").append(StringTools.indent(indent+1)).append(m_ofType.toString());
    buffer.append("\n").append(StringTools.indent(indent)).append(")");
  }
  public void draw (Grapher g)
  {
    String exprName= this.getExprName();
    g.node(exprName);
    g.attribute(exprName, "type", m_ofType.toString());
    g.edge(exprName, m_expr.getExprName(), "", "");
    m_expr.draw(g);
  }

  private Expression  m_expr;
  private XQueryType m_ofType;
}
