/*
 * Wraps one operand of a comparison so that its untypedAtomic items are converted to a target
 * type. The static type is derived from the child's type by a ConvertUntypedAtomicTypeVisitor for
 * the target. Code generation wraps the child's iterator in a ConvertSimpleOperand iterator. Type
 * checking checks the child first and then reports the derived type, and replacing the child drops
 * the cached type because that type depends on the child.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.typing.ConvertSimpleOperand;
import oracle.xml.xquery.types.ConvertUntypedAtomicTypeVisitor;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The operand conversion of comparisons: every xs:untypedAtomic item of the (atomic) operand is
 * cast to the target type, the other items pass unchanged.
 */
public class ConvertSimpleOperandExpression extends Expression
{
  private Expression m_child;
  private final XQueryType m_targetType;

  public ConvertSimpleOperandExpression(Context ctx, Expression child, XQueryType targetType)
  {
    super(ctx, CONVERTSIMPLEOPERAND);
    // Both the child and the target type are required at construction.
    if (child == null || targetType == null) throw new IllegalArgumentException();
    m_child = child;
    m_targetType = targetType;
  }

  public Expression getChild()
  {
    return m_child;
  }

  public XQueryType getTargetType()
  {
    return m_targetType;
  }

  public List<Expression> getChildren()
  {
    return Collections.singletonList(m_child);
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
    // Matching is by identity, so an equal but distinct expression is not replaced.
    if (m_child == oldChild) {
      m_child = newChild;
      // The cached return type was computed from the old child, so it is cleared here; without
      // this, typing would keep reporting the old child's converted type.
      resetType();
    }
  }

  protected Expression copyImpl()
  {
    return new ConvertSimpleOperandExpression(m_ctx, m_child.copy(), m_targetType);
  }

  protected Expression copyImpl(Substitution s)
  {
    return new ConvertSimpleOperandExpression(m_ctx, m_child.copy(s), m_targetType);
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    XQueryType t = m_child.returnType(structural);
    // The visitor maps the child's type with its untypedAtomic parts taken to the target type.
    // XQueryType.of then rebuilds the result together with the child type's cache() value.
    return XQueryType.of(t.visit(new ConvertUntypedAtomicTypeVisitor(m_targetType)), t.cache());
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    // The child's check runs so that its errors are raised. Its result is not used because
    // returnType derives the converted type from the child's return type.
    m_child.typeCheck(structural, strongCheck);
    return returnType(structural);
  }

  protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
  {
    Context ctx = data.getContext();
    // The child iterator is generated before the conversion iterator that consumes it.
    TokenIterator input = m_child.codeGenCommonImpl(data);
    ConvertSimpleOperand it = new ConvertSimpleOperand(ctx, m_ctx, input, m_targetType);
    it.setName(CompilerTools.newName(ctx, "ConvertSimpleOperand"));
    it.setSourceLocation(getSourceLocation());
    return it;
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitConvertSimpleOperandExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    sb.append(StringTools.indent(indent)).append("convert-simple-operand(\n");
    m_child.toString(sb, indent + 1);
    sb.append(",\n").append(StringTools.indent(indent + 1)).append(m_targetType);
    sb.append('\n').append(StringTools.indent(indent)).append(')');
  }
}
