/*
 * Represents a for-return mapping in the compiler's expression tree: a bound for variable, an
 * optional positional variable and a function expression evaluated once per item. The input
 * sequence is held inside the for variable, so children, rewriting and code generation reach it
 * through m_variable. Copying registers fresh variables in the substitution before the function is
 * copied. Type checking works out the variable's type before the count and the function. Code
 * generation hands the sequence, the function and the binding to a runtime MapIterator.
 */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.MapIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.core.RTVariableBinder;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * for $v [at $i] in seq return function: the function evaluated once per item of the sequence
 * of the for variable, the results concatenated.
 */
public class MapExpression extends SecondOrderExpression
{
  /**
   * Holds both the bound variable and, through getSequence, the input sequence.
   */
  private final ForLetVariable m_variable;
  private final Variable m_count;
  /**
   * Not final, because setFunction and replaceChild swap it.
   */
  private Expression m_function;

  public MapExpression(Context ctx, ForLetVariable variable, Variable count, Expression function)
  {
    super(ctx, MAP);
    if (variable == null || function == null) throw new IllegalArgumentException();
    m_variable = variable;
    m_count = count;
    m_function = function;
  }

  public ForLetVariable getVariable()
  {
    return m_variable;
  }

  /** The positional variable, null when there is none. */
  public Variable getCount()
  {
    return m_count;
  }

  public Expression getFunction()
  {
    return m_function;
  }

  public void setFunction(Expression function)
  {
    m_function = function;
    // The cached type depends on the function's type, so it is cleared whenever the function
    // changes.
    resetType();
  }

  public List<Variable> getSecondOrderVariables()
  {
    List<Variable> vars = new ArrayList<Variable>(2);
    vars.add(m_variable);
    if (m_count != null)
      vars.add(m_count);
    return vars;
  }

  public List<Expression> getSecondOrderFunctions()
  {
    List<Expression> fns = new ArrayList<Expression>(1);
    fns.add(m_function);
    return fns;
  }

  public List<Expression> getChildren()
  {
    List<Expression> kids = new ArrayList<Expression>(2);
    // Only the sequence and the function are children; the variables are reported separately by
    // getSecondOrderVariables.
    kids.add(m_variable.getSequence());
    kids.add(m_function);
    return kids;
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
    // Compared by identity, so only the exact child object is replaced; a match on neither leaves
    // the tree unchanged.
    if (m_variable.getSequence() == oldChild)
      m_variable.setSequence(newChild);
    if (m_function == oldChild)
      m_function = newChild;
  }

  protected Expression copyImpl(Substitution sub)
  {
    ForLetVariable newVar = (ForLetVariable) m_variable.fullCopy(sub);
    // The mapping is added before the function is copied, so references to the old variables
    // inside it point to the copies. The entries are removed afterwards so they do not apply
    // outside this expression.
    sub.put(m_variable, newVar);
    Variable newCount = null;
    if (m_count != null) {
      newCount = m_count.fullCopy(sub);
      sub.put(m_count, newCount);
    }
    MapExpression copy = new MapExpression(m_ctx, newVar, newCount, m_function.copy(sub));
    sub.remove(m_variable);
    if (m_count != null)
      sub.remove(m_count);
    return copy;
  }

  protected ExpressionCategory getCategoryNoCache()
  {
    return m_function.getCategory();
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    XQueryType seqType = m_variable.getSequence().returnType(structural);
    // A for variable of type none binds nothing, so the map yields the empty sequence. Otherwise
    // the result takes the function's type with the sequence's quantifier: a sequence quantified +
    // and a function of type xs:string give xs:string with +.
    if (m_variable.returnType(structural).equals(XQueryType.NONE))
      return XQueryType.EMPTY_SEQ;
    return XQueryType.of(m_function.returnType(structural), seqType.quantifier());
  }

  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    XQueryType varType = m_variable.typeCheck(structural, strongCheck);
    // Returns early, without checking the count or the function, when the variable can bind
    // nothing.
    if (XQueryType.NONE.equals(varType))
      return XQueryType.EMPTY_SEQ;
    if (m_count != null)
      m_count.typeCheck(structural, strongCheck);
    m_function.typeCheck(structural, strongCheck);
    return returnType(structural);
  }

  protected TokenIterator codeGenImpl(CodeGenData data) throws XQueryException
  {
    Context ctx = data.getContext();
    // Returns the generated code paired with the binder for the for variable; both are passed to
    // the MapIterator.
    Pair<TokenIterator, RTVariableBinder> gen =
      RTVariableBinder.commonItemBindingCodegen(m_variable.getSequence(), m_function, m_variable, data);
    // Without a positional variable, the iterator gets null position variables.
    RTVariable[] positionVars = (m_count != null) ? m_count.getRTVariables(data) : null;
    MapIterator it = new MapIterator(ctx, m_ctx, gen.first(), gen.second(), positionVars);
    it.setName(CompilerTools.newName(ctx, "MapIterator"));
    it.setSourceLocation(getSourceLocation());
    return it;
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitMapExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    sb.append(StringTools.indent(indent)).append("for ").append(m_variable);
    if (m_count != null)
      sb.append(" at ").append(m_count);
    sb.append(" in\n");
    m_variable.getSequence().toString(sb, indent + 1);
    sb.append('\n').append(StringTools.indent(indent)).append("return\n");
    m_function.toString(sb, indent + 1);
  }
}
