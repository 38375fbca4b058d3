package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

/**
 * Replaces a reference to a global variable (declare variable $v := E) by a copy of E, when that
 * gives the same result and costs no more than reading the variable: E creates no nodes (their
 * identity would differ from copy to copy), is deterministic, refers to global variables only and
 * calls no expensive function (document access, SQL, external functions).
 * The variables of a debugged query stay as they are, so that the debugger can show them.
 */
public class RuleInlineGlobalVariables extends AbstractTopDownRule {

  public Expression rewritePre(OptimizerData data, Expression expr) throws XQueryException {
    if (data.isDebug()) {
      return fail(99);
    }
    if (expr.getExpressionKind() != '\u000b') {
      return fail(0);
    }
    Variable v = ((VariableRef) expr).getVariable();
    if (!(v instanceof ForLetVariable) || !v.isGlobal() || v.isAssignable()) {
      return fail(1);
    }
    if (((ForLetVariable) v).getSequence() == null) {
      return fail(2);
    }
    Expression def = getDefinition(expr.getContext(), (ForLetVariable) v);
    if (def.createsNewNodes() || !def.isFunction()) {
      return fail(3);
    }
    for (Variable free : def.getFreeVariables()) {
      if (!free.isGlobal()) {
        return fail(4);
      }
    }
    if (!inlineExpensive() && CompilerTools.containsExpensiveFunctions(def)) {
      return fail(5);
    }
    Expression copy = def.copy();
    copy.setSourceLocation(expr.getSourceLocation());
    return pass(0, copy);
  }

  /** The expression a reference to the global variable v is replaced by (a copy of it). */
  protected Expression getDefinition(Context ctx, ForLetVariable v) throws XQueryException {
    return v.getSequence();
  }

  /**
   * Whether definitions that call expensive functions are inlined too.
   */
  protected boolean inlineExpensive() {
    return false;
  }
}
