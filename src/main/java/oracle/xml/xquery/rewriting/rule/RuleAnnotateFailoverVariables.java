package oracle.xml.xquery.rewriting.rule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.xml.xquery.compiler.Annotations;
import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Marks the for and let variables that the guarded (first) argument of a fail-over or time-out
 * call reads as failover variables: the argument may be abandoned and its alternative evaluated,
 * so the values of those variables must be kept apart from the abandoned evaluation.
 */
public final class RuleAnnotateFailoverVariables extends AbstractTopDownRule {

  /**
   * These are the fail-over and time-out operators whose first argument is the guarded one.
   */
  private static final Set<Operator> s_failover = new HashSet<Operator>(Arrays.asList(new Operator[] {
    CompilerConstants.FAILOVER, CompilerConstants.FAILOVER_LABEL, CompilerConstants.FAILOVER_RETRY2,
    CompilerConstants.FAILOVER_RETRY3, CompilerConstants.TIMEOUT3, CompilerConstants.TIMEOUT4,
    CompilerConstants.TIMEOUTL4, CompilerConstants.TIMEOUTL5 }));

  /**
   * This marks a call already handled, so later passes do not mark its variables again and report
   * a change every time.
   */
  private static final String DONE = "alreadyAnnotatedFailoverVars";

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(0);
    }
    FirstOrderExpression call = (FirstOrderExpression) expr;
    if (!s_failover.contains(call.getOperator()) || call.getArguments().isEmpty()) {
      return fail(1);
    }
    if (call.getAnnotation(DONE) != null) {
      return fail(2);
    }
    // The mark is set before the scan, so a call without for or let variables is not scanned again
    // either.
    call.putAnnotation(DONE, Boolean.TRUE);
    boolean modified = false;
    for (Variable v : call.getArguments().get(0).getFreeVariables()) {
      char kind = v.getVariableKind();
      if (kind == Variable.FOR || kind == Variable.LET) {
        v.replaceAnnotation(Annotations.FAILOVER_VARIABLE, Boolean.TRUE);
        modified = true;
      }
    }
    // A change is reported whenever at least one variable qualified, even if it already carried
    // the mark.
    return modified ? pass(0, call) : fail(3);
  }
}
