/*
 * Compiler node for a scripting assignment. It pairs an assignable variable with the expression
 * whose value goes into it, and it is typed as the empty sequence and categorized as sequential.
 * Only the value is a child, so the variable is reported through usesVariable and the free and
 * all-variable sets instead, and a substitution can retarget it on copy. Code is produced as
 * instructions: the value is computed into the variable, through a type match when a type is
 * declared, and then the result variable gets the empty sequence.
 */
package oracle.xml.xquery.compiler;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryScriptingException;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.Context;

/**
 * Scripting assignment "set $v := value": evaluates value into the (assignable) variable; the
 * expression itself gives the empty sequence. Compiled into instructions only.
 */
public class SetExpression extends Expression
{
  private Variable m_variable;
  private Expression m_sequence;

  public SetExpression(Context ctx, Variable variable, Expression sequence)
  {
    super(ctx, SET);
    // Both the variable and the value are required at construction.
    if (variable == null || sequence == null) throw new IllegalArgumentException();
    m_variable = variable;
    m_sequence = sequence;
  }

  public Variable getVariable()
  {
    return m_variable;
  }

  /** The assigned value. */
  public Expression getSequence()
  {
    return m_sequence;
  }

  public List<Expression> getChildren()
  {
    // Only the value is a child, so tree walks over children never reach the variable; the
    // variable methods below add it by hand. The returned list cannot be modified.
    return Collections.singletonList(m_sequence);
  }

  public void replaceChild(Expression oldChild, Expression newChild)
  {
    // Only the value can be replaced; the variable changes only through a substituted copy.
    if (m_sequence == oldChild)
      m_sequence = newChild;
  }

  public boolean usesVariable(Variable var)
  {
    // This is true for the assigned variable itself even when the value never reads it, because
    // writing to it counts as a use.
    return var == m_variable || super.usesVariable(var);
  }

  public void getFreeVariables(java.util.Set<Variable> vars)
  {
    // The variable is added as free because this node assigns it without binding it.
    vars.add(m_variable);
    super.getFreeVariables(vars);
  }

  public void getAllVariables(java.util.Set<Variable> vars)
  {
    vars.add(m_variable);
    super.getAllVariables(vars);
  }

  protected Expression copyImpl()
  {
    // A plain copy keeps the same variable object and copies only the value.
    return new SetExpression(m_ctx, m_variable, m_sequence.copy());
  }

  /** The assigned variable follows the substitution when it maps it to another variable. */
  protected Expression copyImpl(Substitution s)
  {
    Variable var = m_variable;
    // No mapping, or a mapping to something other than a variable, keeps the original variable.
    // For example, a substitution that maps it to an expression still assigns the old variable.
    TreeNode n = s.get(m_variable);
    if (n != null && n.getTreeNodeKind() == TreeNodeKind.VARIABLE)
      var = (Variable) n;
    return new SetExpression(m_ctx, var, m_sequence.copy(s));
  }

  protected XQueryType returnTypeNoCache(boolean structural)
  {
    // The type is empty-sequence whatever the value's type, because the assignment itself yields
    // nothing.
    return XQueryType.EMPTY_SEQ;
  }

  /** The variable must be assignable (SXTY0006). */
  protected XQueryType typeCheckNoCache(boolean structural, boolean strongCheck) throws XQueryException
  {
    // The value is checked first, so its own errors are raised before SXTY0006.
    m_sequence.typeCheck(structural, strongCheck);
    // For example, assigning to a variable whose isAssignable is false fails with SXTY0006, which
    // names the variable by its original name.
    if (!m_variable.isAssignable())
      throw XQueryScriptingException.SXTY0006.create(getSourceLocation(),
                                                      m_variable.getOriginalName().serialize());
    return returnType(structural);
  }

  protected ExpressionCategory getCategoryNoCache()
  {
    return ExpressionCategory.SEQUENTIAL;
  }

  /** The value must not be updating (SXST0002). */
  protected ExpressionCategory categoryCheckNoCache() throws XQueryException
  {
    // The value's category is checked first. assertNoCategory fails when the value is updating,
    // and that failure is reported as SXST0002 at this node's location.
    ExpressionCategory valueCat = m_sequence.categoryCheck();
    try {
      ExpressionCategory.assertNoCategory(valueCat, ExpressionCategory.S_UPDATING);
    } catch (ExpressionCategory.InvalidCategoryException e) {
      throw XQueryScriptingException.SXST0002.create(getSourceLocation(), new Object[0]);
    }
    return ExpressionCategory.SEQUENTIAL;
  }

  /**
   * The value is evaluated into the variable (matched against its declared type, SXDY0003);
   * the result variable gets the empty sequence.
   */
  protected void instructionGenImpl(InstructionGenData igd, MutableVariable resultVar) throws XQueryException
  {
    // The variable is cast to MutableVariable, the type that instructions write to; any other
    // variable class fails with ClassCastException here.
    MutableVariable target = (MutableVariable) m_variable;
    Expression value = m_sequence;
    XQueryType declared = m_variable.getDeclaredType();
    // With a declared type, the value goes into a fresh temporary and is matched before the store,
    // so the variable is written only with a value that passed the match; a mismatch raises
    // SXDY0003.
    if (declared != null) {
      MutableVariable tmp = igd.newMutableVariable(m_ctx);
      value.instructionGen(igd, tmp);
      TypeMatchExpression tm = new TypeMatchExpression(m_ctx, tmp.createRef(m_ctx), declared);
      tm.setErrors(XQueryScriptingException.SXDY0003);
      tm.setSourceLocation(getSourceLocation());
      igd.addInstruction(new MSet(new ExpressionHandle(tm), target, true));
    } else {
      // With no declared type, the value's instructions write straight into the variable.
      value.instructionGen(igd, target);
    }
    // Last, the result variable gets an empty concatenation, the empty sequence the assignment
    // yields. It is added after the assignment instructions, so it runs after them.
    igd.addInstruction(new MSet(
        new ExpressionHandle(new FirstOrderExpression(m_ctx, CompilerConstants.CONCATENATE,
                                                      Collections.<Expression>emptyList())),
        resultVar, true));
  }

  public void accept(ExpressionVisitor visitor)
  {
    visitor.visitSetExpression(this);
  }

  public void toString(StringBuilder sb, int indent)
  {
    // Prints "set", the variable's own string form and ":=", then the value on the next line one
    // level deeper.
    sb.append(StringTools.indent(indent)).append("set ").append(m_variable).append(" :=\n");
    m_sequence.toString(sb, indent + 1);
  }
}
