/*
 * Holds the operand and target type shared by the cast and castable expressions; each subclass
 * supplies its operator name and the result type through returnType. Both setItem and replaceChild
 * swap the item and then call resetType, so the type is worked out again after the operand
 * changes.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;

/**
 * Common base of "cast as" and "castable as": one operand (the item) and the target type, an
 * atomic type with quantifier one or '?'.
 */
public abstract class CastBaseExpression extends Expression
{
  protected Expression m_item;
  protected final XQueryType m_castType;

  protected CastBaseExpression(Context ctx, char exprKind, Expression item, XQueryType castType)
  {
    super(ctx, exprKind);
    // A null item or target type is rejected before any field is set.
    if (item == null || castType == null) throw new IllegalArgumentException();
    m_item = item;
    m_castType = castType;
  }

  public Expression getItem()
  {
    return m_item;
  }

  public void setItem(Expression item)
  {
    m_item = item;
    resetType();
  }

  /** The target type, with its quantifier. */
  public XQueryType getCastType()
  {
    return m_castType;
  }

  public List<Expression> getChildren()
  {
    return Collections.singletonList(m_item);
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
    // Matches by identity, so an equal but different expression passed as oldChild leaves the item
    // and type untouched.
    if (m_item == oldChild) {
      m_item = newChild;
      resetType();
    }
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    // The operand is checked first; strongCheck goes only to the operand, while returnType gets
    // only the structural flag.
    m_item.typeCheck(structural, strongCheck);
    return returnType(structural);
  }

  protected abstract String getOperatorName();

  public void toString(StringBuilder sb, int indent)
  {
    // At indent 0 this prints the operator name and "(", then the item and the target type each at
    // indent 1, separated by a comma, then ")" on its own line.
    sb.append(StringTools.indent(indent)).append(getOperatorName()).append("(\n");
    m_item.toString(sb, indent + 1);
    sb.append(",\n").append(StringTools.indent(indent + 1)).append(m_castType);
    sb.append('\n').append(StringTools.indent(indent)).append(')');
  }
}
