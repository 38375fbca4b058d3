/*
 * Represents a single literal token as a leaf node. Type checking reports the same type as
 * returnType, and code generation wraps the token in a ConstantIterator that is named and tagged
 * with the source location. The static type comes from looking up the token's type name when a
 * type manager is available, and otherwise from the primitive type of the token's kind. Copies
 * share the token object.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A literal: one atomic value, given as a token. Its type is the token's (a derived type by its
 * name, else the primitive type of its kind), with exactly-one cardinality.
 */
public class ConstantExpression extends Expression
{
  private final Token m_value;

  public ConstantExpression(Context ctx, Token value)
  {
    super(ctx, CONSTANT);
    if (value == null) throw new IllegalArgumentException();
    m_value = value;
  }

  public Token getValue()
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
    return new ConstantExpression(m_ctx, m_value);
  }

  protected Expression copyImpl(Substitution s)
  {
    return new ConstantExpression(m_ctx, m_value);
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    // A token with a type name is resolved through the context's type manager. If the name is
    // null, the context or manager is missing, or the lookup finds nothing, the code falls through
    // to the base atomic type of the token's kind.
    QualifiedName typeName = m_value.getTypeQName();
    if (typeName != null && m_ctx != null && m_ctx.getTypeManager() != null) {
      XQueryType t = m_ctx.getTypeManager().findType(typeName);
      if (t != null)
        return t;
    }
    return Token.Kind.getBaseAtomicType(m_value.getKind());
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck)
  {
    // Goes through returnType, which uses the cached type, because a literal has nothing further
    // to check.
    return returnType(structural);
  }

  protected TokenIterator codeGenImpl(CodeGenData data)
  {
    Context ctx = data.getContext();
    ConstantIterator it = new ConstantIterator(ctx, m_ctx, m_value);
    it.setName(CompilerTools.newName(ctx, "Constant"));
    it.setSourceLocation(getSourceLocation());
    return it;
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitConstantExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    sb.append(StringTools.indent(indent));
    // String literals print their string value between double quotes, and every other token prints
    // through its own toString.
    if (m_value instanceof StringToken)
      sb.append('"').append(((StringToken) m_value).getStringValue()).append('"');
    else
      sb.append(m_value.toString());
  }
}
