package oracle.xml.xquery.rewriting.rule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.IfThenElseExpression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * if (C) then f(A) else f(B) -> f(if (C) then A else B), for a one argument built-in function f
 * without side effects: f is then applied once to whichever branch is taken, and the branches
 * may become equal. Data, effective data of nodes, exists, empty and the effective boolean value
 * are left in the branches, where the rules pushing them through ifs put them.
 */
public class RuleHoistFunctionsFromIf extends AbstractTopDownRule {

  /**
   * These operators stay in the branches; hoisting them would undo the rules that push them into
   * ifs.
   */
  private static final Set<Operator> s_pushed = new HashSet<Operator>(Arrays.asList(new Operator[] {
    CompilerConstants.DATA, CompilerConstants.EFF_DATA_OF_NODE, CompilerConstants.EXISTS,
    CompilerConstants.EMPTY, CompilerConstants.BOOLEFFVALUE }));

  public Expression rewritePre(OptimizerData data, Expression expr) {
    if (expr.getExpressionKind() != Expression.IF) {
      return fail(0);
    }
    IfThenElseExpression ite = (IfThenElseExpression) expr;
    Expression t = ite.getThen();
    Expression e = ite.getElse();
    if (t.getExpressionKind() != Expression.FIRSTORDER || e.getExpressionKind() != Expression.FIRSTORDER) {
      return fail(1);
    }
    FirstOrderExpression ft = (FirstOrderExpression) t;
    FirstOrderExpression fe = (FirstOrderExpression) e;
    Operator op = ft.getOperator();
    // Both branches must call the same operator object with exactly one argument. User-defined and
    // side-effecting functions are not hoisted.
    if (op != fe.getOperator() || ft.getArguments().size() != 1 || fe.getArguments().size() != 1
        || !op.isBaseOperator() || op.hasSideEffects() || s_pushed.contains(op)) {
      return fail(2);
    }
    // The branches are replaced by the arguments first. The then-call ft is then reused as the
    // result, and the else-call is dropped.
    ite.setThen(ft.getArguments().get(0));
    ite.setElse(fe.getArguments().get(0));
    ite.resetType();
    // ite becomes the only argument of ft, so f runs once on the taken branch.
    ft.setArgument(0, ite);
    ft.resetType();
    // The result takes the if's source location, since it now stands where the if stood.
    ft.setSourceLocation(ite.getSourceLocation());
    return pass(0, ft);
  }
}
