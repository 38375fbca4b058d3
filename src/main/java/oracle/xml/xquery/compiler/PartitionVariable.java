/*
 * A variable of the PARTITION kind whose static type is built from an ordered list of input
 * expressions. Each input's return type becomes one field of a tuple, and the variable's type is
 * zero or more of those tuples. fullCopyImpl builds a separate variable from copied inputs, while
 * copyExpressions rewrites the held inputs in place. Type checking checks every input before it
 * computes that tuple type.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeTupleNode;
import oracle.xml.xquery.xdbc.Context;

public class PartitionVariable extends Variable
{
  /**
   * Ordered inputs, where position i supplies field i of the tuple type. The constructor keeps the
   * caller's list itself, so copyExpressions writes into that same list, and the list must allow
   * set.
   */
  private List<Expression> m_inputExpressions;

  public PartitionVariable(Context ctx, QNameToken name, List<Expression> inputExpressions)
  {
    super(ctx, name, Variable.PARTITION);
    m_inputExpressions = inputExpressions;
  }

  /**
   * The name comes from CompilerTools.newVariableName for the PARTITION kind, so each call gets a
   * generated name.
   */
  public PartitionVariable(Context ctx, List<Expression> inputExpressions)
  {
    this(ctx, CompilerTools.newVariableName(Variable.PARTITION), inputExpressions);
  }

  public List<Expression> getInputExpressions()
  {
    return m_inputExpressions;
  }

  public void setInputExpressions(List<Expression> inputExpressions) throws XQueryException
  {
    m_inputExpressions = inputExpressions;
  }

  @Override
  protected Variable fullCopyImpl( Substitution originalToCopyMap )
  {
    // The copy goes through the two-argument constructor, so it gets a newly generated name and
    // not this variable's name.
    List<Expression> inputExpressions = new ArrayList<Expression>(m_inputExpressions.size());
    for (Expression inputExpr : m_inputExpressions)
      inputExpressions.add(inputExpr.copy(originalToCopyMap));

    // todo: preserve srcattrs
    Variable sVar = new PartitionVariable(m_ctx, inputExpressions);
    return sVar;
  }

  /**
   * Replaces each input expression with its copy under the given substitution.
   */
  public void copyExpressions(Substitution originalToCopyMap)
  {
    // Each slot is replaced by index with its own copy, so no new list is made and the list's size
    // is unchanged.
    for (int i = m_inputExpressions.size() - 1; i >= 0; --i)
    {
      m_inputExpressions.set(i, m_inputExpressions.get(i).copy(originalToCopyMap));
    }
  }

  @Override
  protected XQueryType returnTypeNoCache( boolean optimize )
  {
    // For example, inputs typed xs:integer and xs:string give the tuple node (xs:integer,
    // xs:string). The result is that tuple type with the star quantifier, meaning zero or more
    // such tuples.
    XQueryType types[] = new XQueryType[m_inputExpressions.size()];
    int idx = 0;
    for (Expression expr : m_inputExpressions)
    {
      types[idx++] = expr.returnType(optimize);
    }

    XQueryTypeTupleNode tupleNode = XQueryTypeTupleNode.of(types);
    XQueryType tupleType = XQueryType.of(tupleNode, m_ctx.getTypeManager());
    return XQueryType.of(tupleType, XQueryType.QUANT_STAR);
  }

  @Override
  public XQueryType typeCheckNoCache( boolean optimize, boolean dead )
      throws XQueryException
  {
    // Every input is type-checked first, and any check can throw, before the tuple type is derived
    // from their return types.
    for (Expression expr : m_inputExpressions)
    {
      expr.typeCheck(optimize, dead);
    }

    return returnType(optimize);
  }

  public void accept( ExpressionVisitor visitor )
  {
    visitor.visitPartitionVariable(this);
  }
}
