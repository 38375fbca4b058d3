/*
 * Holds a precomputed sequence as a token buffer and replays it. Code generation returns a new
 * iterator over the buffer. The static type is the one given at construction and is not derived
 * from the tokens. The node is a leaf with no children, so replaceChild does nothing, and both
 * copies share the same buffer and type object.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A constant sequence of any items (nodes included), held as the tokens of the sequence, with
 * the type it was given.
 */
public class ComplexConstantExpression extends Expression
{
  private final TokenBuffer m_value;
  private final XQueryType m_type;

  public ComplexConstantExpression(Context ctx, TokenBuffer value, XQueryType type)
  {
    super(ctx, COMPLEXCONSTANT);
    // Both value and type are required, so a null fails here and not later during typing or code
    // generation.
    if (value == null || type == null) throw new IllegalArgumentException();
    m_value = value;
    m_type = type;
  }

  public TokenBuffer getValue()
  {
    return m_value;
  }

  public boolean isLeafExpression()
  {
    return true;
  }

  public List<Expression> getChildren()
  {
    return Collections.emptyList();
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
  }

  protected Expression copyImpl()
  {
    return new ComplexConstantExpression(m_ctx, m_value, m_type);
  }

  protected Expression copyImpl(Substitution s)
  {
    // The substitution is ignored because a constant refers to no variables.
    return new ComplexConstantExpression(m_ctx, m_value, m_type);
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    return m_type;
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck)
  {
    // Nothing below the node needs checking, so type checking reports the given type as it is.
    return m_type;
  }

  protected TokenIterator codeGenImpl(CodeGenData data)
  {
    // Each code generation gets its own iterator over the shared buffer, so several generated
    // plans can read the same constant.
    TokenBuffer.Iterator it = m_value.iterator();
    it.setName(CompilerTools.newName(data.getContext(), "ComplexConstant"));
    return it;
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitComplexConstantExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    sb.append(StringTools.indent(indent)).append("constant(").append(m_type).append(')');
  }
}
