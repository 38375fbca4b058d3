package oracle.xml.xquery.compiler;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.ExpressionHandle;
import oracle.xml.xquery.update.compiler.MSet;
import oracle.xml.xquery.update.compiler.MutableVariable;
import oracle.xml.xquery.xdbc.Context;

/**
 * An expression that binds variables (its second-order variables) and evaluates expressions
 * (its second-order functions) under those bindings: FLWOR, let, quantified, sort, group by,
 * join, block, transform, try/catch and multi-path expressions. The variables it binds are not
 * free in it; the looping functions are the ones evaluated once per binding, so a variable used
 * in one of them is read repeatedly.
 */
public abstract class SecondOrderExpression extends Expression
{
  protected SecondOrderExpression(Context ctx, char exprKind)
  {
    super(ctx, exprKind);
  }

  /** The variables this expression binds. */
  public abstract List<Variable> getSecondOrderVariables();

  /** The expressions evaluated under the bindings of the second-order variables. */
  public abstract List<Expression> getSecondOrderFunctions();

  /**
   * The second-order functions evaluated more than once per evaluation of this expression; all of
   * them unless a subclass knows better. Null when the subclass decides usesInsideLoop itself.
   */
  public List<Expression> getLoopingFunctions()
  {
    return getSecondOrderFunctions();
  }

  public final boolean isSecondOrder()
  {
    return true;
  }

  /**
   * A simple second-order expression (a FLWOR of the optimized body of a function, say) is set
   * as one expression, as a first-order one is; only updating or sequential ones need their own
   * instructions.
   */
  protected void instructionGenImpl(InstructionGenData data, MutableVariable returnVar)
    throws XQueryException
  {
    // In debugger mode, even a simple expression goes through the superclass's instruction
    // generation.
    if (getCategory() != ExpressionCategory.SIMPLE || m_ctx.isDebuggerMode())
      super.instructionGenImpl(data, returnVar);
    else
      data.addInstruction(new MSet(new ExpressionHandle(this), returnVar, true));
  }

  protected Expression copyImpl()
  {
    // Copying goes through an empty substitution, so subclasses implement only the substituting
    // copy.
    return copyImpl(new Substitution());
  }

  public boolean usesInsideLoop(Variable var)
  {
    List<Expression> loops = getLoopingFunctions();
    // Null means this class gives no looping functions, and the answer comes from the superclass
    // alone.
    if (loops != null) {
      for (Expression e : loops) {
        if (e.usesVariable(var))
          return true;
      }
    }
    return super.usesInsideLoop(var);
  }

  public void getFreeVariables(Set<Variable> vars)
  {
    // The variables are collected into a fresh set first. Removing the bound variables straight
    // from vars would also drop matching variables the caller had already collected.
    Set<Variable> free = new LinkedHashSet<Variable>();
    super.getFreeVariables(free);
    free.removeAll(getSecondOrderVariables());
    vars.addAll(free);
  }

  public void getAllVariables(Set<Variable> vars)
  {
    // Unlike getFreeVariables, the bound variables are included here.
    vars.addAll(getSecondOrderVariables());
    super.getAllVariables(vars);
  }
}
