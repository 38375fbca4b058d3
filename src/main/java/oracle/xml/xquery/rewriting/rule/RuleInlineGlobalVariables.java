package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

/**
 * Replaces a reference to a global variable (declare variable $v := E) by a copy of E:
 * <ul>
 * <li>where nothing in the tree binds the variable (the body of a function that is not inlined,
 * which runs apart from the main module's bindings), always, unless the statement hands the value
 * on to such functions (annotated {@link #HANDED_ON}): they read it then;</li>
 * <li>where the tree binds it (the main module's body binds the global variables in let clauses
 * at its top), when E is a constant or a variable reference, so that nothing is computed twice.</li>
 * </ul>
 * Where the tree binds it, the variable of a debugged query stays as it is, so that the debugger can
 * show it.
 */
public class RuleInlineGlobalVariables extends AbstractTopDownRule {

  /** The annotation of a global variable whose value the statement hands on to the routines. */
  public static final String HANDED_ON = "handed_on";

  public Expression rewritePre(OptimizerData data, Expression expr) throws XQueryException {
    if (expr.getExpressionKind() != Expression.VARIABLE_REF) {
      return fail(0);
    }
    Variable v = ((VariableRef) expr).getVariable();
    // Only non-assignable global variables bound by a let are inlined.
    if (!(v instanceof ForLetVariable) || !v.isGlobal() || v.isAssignable()) {
      return fail(1);
    }
    // A global variable without a definition expression has nothing to inline.
    if (((ForLetVariable) v).getSequence() == null) {
      return fail(2);
    }
    Expression def = getDefinition(expr.getContext(), (ForLetVariable) v);
    // data.getExpression() is the root of the tree being optimized.
    boolean bound = isBoundAtTop(data.getExpression(), v);
    // An unbound variable marked HANDED_ON is read by the functions, so its references stay.
    if (!bound && v.getAnnotation(HANDED_ON) != null) {
      return fail(4);
    }
    // The top let already computes the value once, so only trivial definitions are copied in. A
    // debugged query keeps the variable.
    if (bound && (data.isDebug() || !RuleConservativelyInlineLetClauses.isTrivial(def))) {
      return fail(3);
    }
    // Each reference gets its own copy, because the definition is shared by every reference.
    Expression copy = def.copy();
    copy.setSourceLocation(expr.getSourceLocation());
    return pass(0, copy);
  }

  /** The expression a reference to the global variable v is replaced by (a copy of it). */
  protected Expression getDefinition(Context ctx, ForLetVariable v) throws XQueryException {
    return v.getSequence();
  }

  /** Whether root is a FLWGDOR with a let clause binding v. */
  private static boolean isBoundAtTop(Expression root, Variable v) {
    // Only the root is examined; a let clause in a nested FLWGDOR does not count as binding at
    // top.
    if (root.getExpressionKind() != Expression.FLWGDOR) {
      return false;
    }
    for (Clause c : ((GeneralFLWGDORExpression) root).getClauses()) {
      if (c.getKind() == Clause.LET_CLAUSE && ((GeneralFLWGDORExpression.LetClause) c).getLetVariable() == v) {
        return true;
      }
    }
    return false;
  }
}
